/*
 * Caches each study's content listing as a JSON file under the configured cache directory, in one
 * subdirectory per session id. cacheContent copies chosen study attributes and each content entry
 * into a Folder, replacing every contentUid with the result of makeEncryptedId, then writes it
 * through saveToFile; loadFolder reads the same file back. Both locate the file through getPath
 * from the session id and study uid, so a load finds data only after a cache call for that same
 * pair.
 */
package com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.utils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.exception.UncheckedException;

import java.io.File;
import java.net.URLConnection;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContentService {

    /**
     * One static mapper is shared by every instance; Jackson's ObjectMapper can be shared across
     * threads once configured.
     */
    private static final ObjectMapper objectMapper = new ObjectMapper();

    private final PluginConfiguration configuration;
    private final EncryptionUtils encryptionUtils;

    public ContentService(PluginConfiguration configuration) {
        this.configuration = configuration;
        this.encryptionUtils = EncryptionUtils.getInstance();
    }

    /**
     * Each map must hold String values under "contentUid" and "contentType", the shape
     * FolderService.getFolders builds; any other value type fails the cast with
     * ClassCastException.
     */
    public void cacheContent(Study study, List<Map<String, Object>> contents, ExtraParameters extraParameters) {
        Folder folder = new Folder();
        folder.uid = study.getUid();
        folder.date = (String)study.getAttribute(Tags.STUDY_DATE);
        folder.time = (String)study.getAttribute(Tags.STUDY_TIME);
        folder.description = (String)study.getAttribute(Tags.STUDY_DESCRIPTION);
        folder.patientName = (String)study.getAttribute(Tags.PATIENT_NAME);
        folder.patientId = (String)study.getAttribute(Tags.PATIENT_ID);
        // Only a Boolean TRUE counts; a missing attribute or the string "true" gives false.
        folder.sensitive = Boolean.TRUE.equals(study.getAttribute(Tags.SENSITIVE));
        folder.restricted = Boolean.TRUE.equals(study.getAttribute(Tags.RESTRICTED));
        folder.dob = (String)study.getAttribute(Tags.PATIENT_BIRTH_DATE);
        folder.gender = (String)study.getAttribute(Tags.PATIENT_SEX);

        folder.contents = new ArrayList<>(contents.size());
        for (Map<String, Object> content: contents) {
            folder.contents.add(new Content(makeEncryptedId((String)content.get("contentUid")), (String)content.get("contentType")));
        }
        // Overwrites any earlier cache file for the same session and study uid.
        saveToFile(folder, extraParameters);
    }

    /**
     * Every failure, including a missing file and the IllegalArgumentException from getPath,
     * reaches the caller wrapped in UncheckedException.
     */
    public Folder loadFolder(String uid, ExtraParameters extraParameters) {
        try {
            var path = getPath(uid, extraParameters);
            return objectMapper.readValue(path.toFile(), Folder.class);
        } catch (Exception e) {
            throw new UncheckedException(e.getMessage(), e);
        }
    }

    public String makeEncryptedId(String path) {
        return encryptionUtils.encrypt(path);
    }

    public String getDecryptedId(String id) {
        return encryptionUtils.decrypt(id);
    }

    /**
     * Static so FolderService can call it without an instance; ".MP4" also matches, and for names
     * the JDK table does not know the result is null.
     */
    public static String getContentType(File file) {
        if (file.getName().toLowerCase().endsWith(".mp4")) {
            return "video/mp4";
        } else {
            return URLConnection.guessContentTypeFromName(file.getName());
        }
    }

    private void saveToFile(Folder folder, ExtraParameters extraParameters) {
        try {
            var path = getPath(folder.uid, extraParameters);
            // mkdirs creates the cache and session directories as needed; if it fails, writeValue
            // throws and the error is wrapped below.
            if (!path.getParent().toFile().exists()) {
                path.getParent().toFile().mkdirs();
            }
            objectMapper.writeValue(path.toFile(), folder);
        } catch (Exception e) {
            throw new UncheckedException(e.getMessage(), e);
        }
    }

    /**
     * Both checks reject any id that normalizes outside its parent or onto it: with base /cache,
     * session "abc" and uid "1.2" give /cache/abc/1.2.json, while session "../x" (giving /x), "."
     * or "" (giving /cache) is rejected, and a null session id makes resolve throw
     * NullPointerException.
     */
    private Path getPath(String uid, ExtraParameters extraParameters) {
        Path base = Paths.get(configuration.getCacheDirectory()).toAbsolutePath().normalize();
        Path sessionDir = base
                .resolve((String)extraParameters.getParameter(ExtraParameters.Parameter.SESSION_ID))
                .normalize();
        if (!sessionDir.startsWith(base) || sessionDir.equals(base)) {
            throw new IllegalArgumentException("Invalid session id");
        }
        Path path = sessionDir.resolve(uid + ".json").normalize();
        if (!path.startsWith(sessionDir) || path.equals(sessionDir)) {
            throw new IllegalArgumentException("Invalid study uid");
        }
        return path;
    }

    /**
     * Serialized form of one cached study; content uids in it are the values from makeEncryptedId.
     */
    public static class Folder {
        private String uid;
        private String date;
        private String time;
        private String description;
        private String patientName;
        private String patientId;
        boolean sensitive;
        boolean restricted;
        private String dob;
        private String gender;
        private List<Content> contents;

        public String getUid() {
            return uid;
        }

        public String getDate() {
            return date;
        }

        public String getTime() {
            return time;
        }

        public String getDescription() {
            return description;
        }

        public String getPatientName() {
            return patientName;
        }

        public String getPatientId() {
            return patientId;
        }

        public List<Content> getContents() {
            return contents;
        }

        public boolean isSensitive() {
            return sensitive;
        }

        public boolean isRestricted() {
            return restricted;
        }

        public String getDob() {
            return dob;
        }

        public String getGender() {
            return gender;
        }
    }

    /**
     * The no-argument constructor lets Jackson create instances when loadFolder reads a file.
     */
    public static class Content {
        private String contentUid;
        private String contentType;

        public Content() {
        }

        public Content(String contentUid, String contentType) {
            this.contentUid = contentUid;
            this.contentType = contentType;
        }

        public String getContentUid() {
            return contentUid;
        }

        public String getContentType() {
            return contentType;
        }
    }
}

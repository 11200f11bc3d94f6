/*
 * Builds a study listing from one directory on disk, and retrieveFolderContent opens a single file
 * for reading. getFolders takes the study's attributes from the directory's study-patient.json,
 * then adds one entry for every other directory entry, giving it "contentUid" (absolute path) and
 * "contentType", the map shape ContentService.cacheContent reads.
 */
package com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.utils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.PluginConfiguration;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class FolderService {

    private final static ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    public FolderService(PluginConfiguration configuration) {
    }

    public Map<String, Object> getFolders(Path path) throws IOException {
        var contents = new ArrayList<Map<String, Object>>();
        var ret = OBJECT_MAPPER.readValue(path.resolve("study-patient.json").toFile(), HashMap.class);
        // Replaces any "uid" read from the JSON with the directory's absolute path.
        ret.put("uid", path.toAbsolutePath().toString());
        ret.put("contents", contents);

        // Sorting by file name keeps the contents order the same on every call; subdirectories are
        // listed as contents too.
        var fileStream = Arrays.stream(path.toFile().listFiles()).sorted(Comparator.comparing(File::getName));
        fileStream.forEach(file -> {
            // Excluding study-patient.json
            if (!"study-patient.json".equals(file.getName())) {
                var map = new HashMap<String, Object>();
                map.put("contentUid", file.getAbsolutePath());
                map.put("contentType", ContentService.getContentType(file));
                contents.add(map);
            }
        });
        return ret;
    }

    public InputStream retrieveFolderContent(Path path) throws IOException {
        // The caller owns the returned stream and must close it.
        return Files.newInputStream(path);
    }
}

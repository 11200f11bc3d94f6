package com.ellerel.pacs.gateway.plugin.filesystem.non.dicom;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.Event;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.gateway.sdk.non.dicom.DocumentAPI;
import com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.exception.DocumentApiException;
import com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.exception.SearchApiException;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Every test works on the one study folder made in setUp, each under its own session id, because
 * search results and the cache are kept per session.
 */
class NonDicomPluginTest {

    private static final String STORAGE = "non-dicom-test";
    /**
     * The thumbnail test expects exactly these bytes back, so an image thumbnail is the stored
     * file unchanged.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

    @TempDir
    static Path dir;
    static Path studyFolder;
    static Path cache;
    static SearchApi search = new SearchApi();
    static DocumentApi documents = new DocumentApi();
    static EventApi events = new EventApi();

    @BeforeAll
    static void setUp() throws Exception {
        studyFolder = Files.createDirectories(dir.resolve("study"));
        // This file supplies the study attributes; the other files in the folder become the
        // study's contents.
        Files.writeString(studyFolder.resolve("study-patient.json"), "{\"patientId\":\"P1\",\"patientName\":\"Doe^Jane\","
                + "\"description\":\"Visit\",\"date\":\"2026-01-02\",\"sensitive\":true,\"restricted\":false}");
        // The a- and b- prefixes match the order the tests index by: 0 is the text report and 1 is
        // the image.
        Files.writeString(studyFolder.resolve("a-report.txt"), "report text");
        Files.write(studyFolder.resolve("b-photo.png"), PNG);
        cache = dir.resolve("cache");
        Properties properties = new Properties();
        properties.setProperty("id", STORAGE);
        // Each session gets its own subfolder under this directory, named by the session id.
        properties.setProperty("cacheDirectory", cache.toString());
        search.configure(Map.of(STORAGE, properties));
        documents.configure(Map.of(STORAGE, properties));
        events.configure(Map.of(STORAGE, properties));
    }

    /**
     * Each call carries the storage id and a session id, because the cache and the known study
     * uids belong to a session.
     */
    private static ExtraParameters session(String id) {
        return new ExtraParameters(STORAGE).setParameter(ExtraParameters.Parameter.SESSION_ID, id);
    }

    private static Study findStudy(String session) {
        // The folder path is passed as the PATH_TO_STUDY filter value.
        SearchAPI.Query query = new SearchAPI.Query(Map.of(Tags.PATH_TO_STUDY.getTag(), studyFolder.toString()), List.of());
        Collection<Study> studies = search.findStudies(query, session(session));
        assertEquals(1, studies.size());
        return studies.iterator().next();
    }

    private static List<Series> contents(String session) {
        // The search must run first in the same session, because findStudy accepts only a uid that
        // this session's search returned.
        Study study = search.findStudy(findStudy(session).getUid(), List.of(), session(session)).orElseThrow();
        return new ArrayList<>(study.getSeries());
    }

    @Test
    void searchReadsTheStudyFolderOnlyWhenAFolderIsGiven() throws Exception {
        Study study = findStudy("s1");
        assertEquals("P1", study.getAttribute(Tags.PATIENT_ID));
        assertEquals("Visit", study.getAttribute(Tags.STUDY_DESCRIPTION));
        assertEquals(true, study.getAttribute(Tags.SENSITIVE));
        // The uid must not expose the folder path.
        assertFalse(study.getUid().contains(studyFolder.toString()));

        // A query with no folder gives an empty result rather than an error.
        assertTrue(search.findStudies(new SearchAPI.Query(Map.of(), List.of()), session("s1")).isEmpty());
        SearchAPI.Query noStudy = new SearchAPI.Query(Map.of(Tags.PATH_TO_STUDY.getTag(), dir.toString()), List.of());
        // A folder with no study-patient.json is an error, not an empty result.
        assertThrows(SearchApiException.class, () -> search.findStudies(noStudy, session("s1")));
        assertTrue(search.findStudy(new SearchAPI.Query(Map.of(), List.of()), session("s1")).isEmpty());
        Path withoutFlags = Files.createDirectories(dir.resolve("without-flags"));
        // A patient file without the sensitive and restricted flags still gives one study.
        Files.writeString(withoutFlags.resolve("study-patient.json"), "{\"patientId\":\"P2\"}");
        SearchAPI.Query plain = new SearchAPI.Query(Map.of(Tags.PATH_TO_STUDY.getTag(), withoutFlags.toString()), List.of());
        assertEquals(1, search.findStudies(plain, session("s1")).size());
    }

    @Test
    void studyListsTheFolderContentsFromTheSessionCache() {
        List<Series> contents = contents("s2");
        assertEquals(2, contents.size());
        assertEquals("text/plain", contents.get(0).getAttribute(Tags.CONTENT_TYPE));
        assertEquals("image/png", contents.get(1).getAttribute(Tags.CONTENT_TYPE));
        // Another session does not know this uid and gets an empty result.
        assertTrue(search.findStudy(findStudy("s2").getUid(), List.of(), session("other")).isEmpty());
    }

    @Test
    void documentStreamAndContentType() throws Exception {
        String report = contents("s3").get(0).getUid();
        assertEquals("text/plain", documents.getContentType(report, session("s3")));
        try (InputStream in = documents.getDocumentInputStream(report, session("s3"))) {
            assertEquals("report text", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // An unknown document id throws rather than returning null.
        assertThrows(DocumentApiException.class, () -> documents.getContentType("not-an-id", session("s3")));
    }

    @Test
    void thumbnailOnlyForImages() throws Exception {
        List<Series> contents = contents("s4");
        DocumentAPI.Thumbnail thumbnail = documents.getDocumentThumbnail(contents.get(1).getUid(), session("s4"));
        assertEquals("image/png", thumbnail.getContentType());
        try (InputStream in = thumbnail.getContent()) {
            assertArrayEquals(PNG, in.readAllBytes());
        }
        // A document that is not an image has no thumbnail and throws.
        assertThrows(DocumentApiException.class, () -> documents.getDocumentThumbnail(contents.get(0).getUid(), session("s4")));
    }

    @Test
    void sessionDestroyClearsTheSessionCache() {
        findStudy("s5");
        assertTrue(Files.isDirectory(cache.resolve("s5")));
        // The destroy event removes that session's cache folder.
        events.pushEvent(new Event(Event.EventType.HTTP_SESSION_DESTROY, "s5"), session("s5"));
        assertFalse(Files.exists(cache.resolve("s5")));
    }
}

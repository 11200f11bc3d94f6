/*
 * Runs the s3 storage's search, image and event APIs against a local study-structure server that
 * serves a temporary folder of DICOM files. setUp writes four files, three in one study and one in
 * another. It starts the server with port 0 and builds the service URL from the port the server
 * reports. It then configures all three APIs with one set of properties, so every test shares that
 * server and one cache folder; tearDown stops the server. The last test downloads an image into
 * that cache and clears it through an event.
 */
package com.ellerel.pacs.gateway.plugin.amazon.s3;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.Event;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.gateway.structure.StudyStructureServer;
import com.ellerel.pacs.gateway.plugin.DicomFiles;
import com.ellerel.pacs.gateway.plugin.amazon.s3.exception.AmazonS3PluginException;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.ellerel.pacs.gateway.plugin.Searches.uids;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Against the study-structure service stand-in, serving a folder of DICOM files.
 */
class AmazonS3PluginTest {

    /**
     * Study UID; each series UID extends it by one component and each image UID by one more.
     */
    static final String STUDY = "1.2.826.0.1.3680043.10.54.10";
    static final ExtraParameters EXTRA = new ExtraParameters("s3");

    @TempDir
    static Path dir;
    static StudyStructureServer service;
    static SearchApi search = new SearchApi();
    static ImageApi images = new ImageApi();
    static EventApi events = new EventApi();

    @BeforeAll
    static void setUp() throws Exception {
        // a.dcm holds image .1.2 and b.dcm holds image .1.1, so the order the files are written
        // differs from the image order the tests expect. Series .1 is given 2 and series .2 is
        // given 1, which matches the expected series order of .2 before .1.
        DicomFiles.image(dir.resolve("files/a.dcm"), STUDY, STUDY + ".1", 2, STUDY + ".1.2", 2);
        DicomFiles.image(dir.resolve("files/b.dcm"), STUDY, STUDY + ".1", 2, STUDY + ".1.1", 1);
        DicomFiles.image(dir.resolve("files/c.dcm"), STUDY, STUDY + ".2", 1, STUDY + ".2.1", 1);
        // A file from another study, which the study-UID search must leave out.
        DicomFiles.image(dir.resolve("files/other.dcm"), "9.9.9", "9.9.9.1", 1, "9.9.9.1.1", 1);
        service = new StudyStructureServer(0, dir.resolve("files"));
        Properties properties = new Properties();
        properties.putAll(Map.of("id", "s3", "studyStructureServiceUrl", "http://127.0.0.1:" + service.getPort() + "/structure",
                "dicomCacheDirectory", dir.resolve("cache").toString()));
        search.configure(Map.of("s3", properties));
        images.configure(Map.of("s3", properties));
        events.configure(Map.of("s3", properties));
    }

    @AfterAll
    static void tearDown() {
        service.stop();
    }


    @Test
    void searchByStudyUidOnly() {
        // A query with only the study UID returns the study, with its date and patient ID read
        // from the files. The same kind of query without the study UID must throw the plugin
        // exception.
        Study study = List.copyOf(search.findStudies(new SearchAPI.Query(Map.of(Tags.STUDY_INSTANCE_UID.getTag(), STUDY), List.of()), EXTRA)).get(0);
        assertEquals(STUDY, study.getUid());
        assertEquals("2026-01-02", study.getAttribute(Tags.STUDY_DATE));
        assertEquals("P001", study.getAttribute(Tags.PATIENT_ID));
        assertThrows(AmazonS3PluginException.class,
                () -> search.findStudies(new SearchAPI.Query(Map.of(Tags.PATIENT_ID.getTag(), "P001"), List.of()), EXTRA));
    }

    @Test
    void studyWithSeriesAndImagesInOrder() {
        Study study = search.findStudy(STUDY, List.of(), EXTRA).orElseThrow();
        assertEquals(List.of(STUDY + ".2", STUDY + ".1"), uids(study.getSeries()));
        assertEquals(List.of(STUDY + ".1.1", STUDY + ".1.2"), uids(study.getSeries(STUDY + ".1").getImages()));
    }

    @Test
    void imageIsDownloadedIntoTheCacheAndTheCacheCleared() throws Exception {
        Path path = images.getImagePath(STUDY, STUDY + ".1", STUDY + ".1.2", EXTRA);
        // The cache path is cacheDirectory/studyUid/seriesUid/imageUid.dcm, built from the UIDs
        // and not from the source file name a.dcm.
        assertEquals(dir.resolve("cache").resolve(STUDY).resolve(STUDY + ".1").resolve(STUDY + ".1.2.dcm"), path);
        try (InputStream in = images.getImageInputStream(STUDY, STUDY + ".1", STUDY + ".1.2", EXTRA)) {
            assertArrayEquals(Files.readAllBytes(dir.resolve("files/a.dcm")), in.readAllBytes());
        }
        assertTrue(Files.exists(path));
        // The cache key carries only the study UID; clearing it must remove the whole study
        // folder, not just the one downloaded file.
        events.pushEvent(new Event(Event.EventType.CACHED_STUDY_CLEAR, new Event.CacheKey(null, STUDY, null, null)), EXTRA);
        assertFalse(Files.exists(dir.resolve("cache").resolve(STUDY)));
    }
}

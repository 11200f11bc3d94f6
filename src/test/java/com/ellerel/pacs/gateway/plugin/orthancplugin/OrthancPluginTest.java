package com.ellerel.pacs.gateway.plugin.orthancplugin;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.Event;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.DicomFiles;
import com.ellerel.pacs.gateway.plugin.orthancplugin.exceptions.OrthancPluginException;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.ellerel.pacs.gateway.plugin.Searches.upload;
import static com.ellerel.pacs.gateway.plugin.Searches.uids;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Against the Orthanc that .ci/start-orthanc runs (ORTHANC_URL, default http://127.0.0.1:8042).
 */
class OrthancPluginTest {

    static final String URL = System.getenv().getOrDefault("ORTHANC_URL", "http://127.0.0.1:8042");
    // Orthanc keeps what earlier runs stored: each run uploads a study of its own
    static final String STUDY = "1.2.826.0.1.3680043.10.54." + System.currentTimeMillis();
    /**
     * The series and SOP instance UIDs are requested so that findStudy fills in series and images.
     */
    static final List<Integer> FIELDS = List.of(Tags.PATIENT_NAME.getTag(), Tags.STUDY_DATE.getTag(),
            Tags.MODALITY.getTag(), Tags.SERIES_INSTANCE_UID.getTag(), Tags.SOP_INSTANCE_UID.getTag());
    /**
     * DIRECT has no cache directory, and CACHED writes under cache, as storage() shows.
     */
    static final ExtraParameters DIRECT = new ExtraParameters("orthanc");
    static final ExtraParameters CACHED = new ExtraParameters("orthanc-cached");

    @TempDir
    static Path dir;
    static Path cache;
    static SearchApi search = new SearchApi();
    static ImageApi images = new ImageApi();
    static EventApi events = new EventApi();

    @BeforeAll
    static void setUp() throws Exception {
        // series 2 (MR) has the lower series number, images are numbered against their UIDs
        for (int i = 1; i <= 2; i++) {
            // The last argument is 3 - i: i = 1 gives 2 and i = 2 gives 1, so image .1.2 is
            // expected before .1.1.
            upload(DicomFiles.image(dir.resolve("ct" + i + ".dcm"), STUDY, STUDY + ".1", 2, STUDY + ".1." + i, 3 - i));
        }
        // Written with the same study UID as the CT files, so both series belong to one study.
        upload(DicomFiles.write(dir.resolve("mr.dcm"), 0x00080016, "1.2.840.10008.5.1.4.1.1.4", 0x00080018, STUDY + ".2.1",
                0x00080020, "20260102", 0x00080060, "MR", 0x00100010, "Doe^Jane", 0x00100020, "P001",
                0x0020000D, STUDY, 0x0020000E, STUDY + ".2", 0x00200011, "1", 0x00200013, "1"));
        cache = dir.resolve("cache");
        // Nothing listens on port 1, so wrong-port exists only to make a connection fail.
        Map<String, Properties> storages = Map.of("orthanc", storage("orthanc", URL, null),
                "orthanc-cached", storage("orthanc-cached", URL, cache), "wrong-port", storage("wrong-port", "http://127.0.0.1:1", null));
        search.configure(storages);
        images.configure(storages);
        events.configure(storages);
    }

    /**
     * The cache directory is set only when a path is given; without it getImagePath throws.
     */
    static Properties storage(String id, String url, Path cache) {
        Properties properties = new Properties();
        properties.setProperty("id", id);
        properties.setProperty("baseUrl", url);
        if (cache != null) {
            properties.setProperty("dicomCacheDirectory", cache.toString());
        }
        return properties;
    }


    /**
     * Filters come as tag-and-value pairs. An odd count throws ArrayIndexOutOfBoundsException, and
     * a non-Tags key throws ClassCastException.
     */
    static List<Study> find(ExtraParameters extra, Object... filters) {
        Map<Integer, Object> map = new java.util.HashMap<>();
        for (int i = 0; i < filters.length; i += 2) {
            map.put(((Tags) filters[i]).getTag(), filters[i + 1]);
        }
        return List.copyOf(search.findStudies(new SearchAPI.Query(map, FIELDS), extra));
    }


    @Test
    void searchByPatientNameModalityAndDate() {
        List<Study> studies = find(DIRECT, Tags.PATIENT_NAME, "Doe*");
        // This uses contains rather than equals, because studies kept from earlier runs can also
        // match "Doe*".
        assertTrue(uids(studies).contains(STUDY));
        Study study = studies.stream().filter(s -> s.getUid().equals(STUDY)).findFirst().orElseThrow();
        // The date is returned with dashes, while the file stores 20260102.
        assertEquals("2026-01-02", study.getAttribute(Tags.STUDY_DATE));
        // Modalities come back as one comma-separated string in no fixed order, so they are sorted
        // before comparing.
        assertEquals(List.of("CT", "MR"), List.of(((String) study.getAttribute(Tags.MODALITY)).split(", ")).stream().sorted().toList());

        assertEquals(List.of(STUDY), uids(find(DIRECT, Tags.STUDY_INSTANCE_UID, STUDY, Tags.MODALITY, "MR",
                Tags.STUDY_DATE, "20260101-20260131")));
        // The study date falls outside this range, so the study is left out.
        assertEquals(List.of(), uids(find(DIRECT, Tags.STUDY_INSTANCE_UID, STUDY, Tags.STUDY_DATE, "20250101-20251231")));
        // No series has this description, so the series-level filter removes the study.
        assertEquals(List.of(), uids(find(DIRECT, Tags.STUDY_INSTANCE_UID, STUDY, Tags.SERIES_DESCRIPTION, "x")));
    }

    @Test
    void studyStructureInSeriesAndInstanceOrder() {
        Study study = search.findStudy(STUDY, FIELDS, DIRECT).orElseThrow();
        assertEquals(List.of(STUDY + ".2", STUDY + ".1"), uids(study.getSeries()));
        Series ct = study.getSeries(STUDY + ".1");
        assertEquals(List.of(STUDY + ".1.2", STUDY + ".1.1"), uids(ct.getImages()));
        assertEquals("CT", ct.getAttribute(Tags.MODALITY));
    }

    @Test
    void imageStreamAndCachedPath() throws Exception {
        byte[] original = Files.readAllBytes(dir.resolve("ct1.dcm"));
        try (InputStream in = images.getImageInputStream(STUDY, STUDY + ".1", STUDY + ".1.1", DIRECT)) {
            assertArrayEquals(original, in.readAllBytes());
        }
        // Without a cache directory there is no file path to return.
        assertThrows(RuntimeException.class, () -> images.getImagePath(STUDY, STUDY + ".1", STUDY + ".1.1", DIRECT));

        Path path = images.getImagePath(STUDY, STUDY + ".1", STUDY + ".1.1", CACHED);
        // The cache layout is study/series/sop.dcm.
        assertEquals(cache.resolve(STUDY).resolve(STUDY + ".1").resolve(STUDY + ".1.1.dcm"), path);
        assertArrayEquals(original, Files.readAllBytes(path));
    }

    @Test
    void fromDicomFileReadsTheCachedFilesEvenWithTheCachedStructure() {
        // The cached structure and one image file must exist before FROM_DICOM_FILE can read
        // anything.
        search.findStudy(STUDY, FIELDS, CACHED).orElseThrow();
        images.getImagePath(STUDY, STUDY + ".2", STUDY + ".2.1", CACHED);
        ExtraParameters fromFile = new ExtraParameters("orthanc-cached")
                .setParameter(ExtraParameters.Parameter.FROM_DICOM_FILE, "1");
        List<Study> studies = find(fromFile, Tags.STUDY_INSTANCE_UID, STUDY);
        // A name read from the file has its ^ separator returned as a space.
        assertEquals("Doe Jane", studies.get(0).getAttribute(Tags.PATIENT_NAME));
        Study study = search.findStudy(STUDY, FIELDS, fromFile).orElseThrow();
        assertTrue(uids(study.getSeries()).contains(STUDY + ".2"));
    }

    @Test
    void cacheClearEventsDeleteTheirLevel() {
        images.getImagePath(STUDY, STUDY + ".1", STUDY + ".1.2", CACHED);
        search.findStudy(STUDY, FIELDS, CACHED).orElseThrow();
        Path studyDir = cache.resolve(STUDY);
        // The findStudy call with CACHED has written the study structure to a "struct" file.
        assertTrue(Files.exists(studyDir.resolve("struct")));

        // Clearing a series also removes "struct", because the cached structure would otherwise
        // list a series with no files.
        events.pushEvent(new Event(Event.EventType.CACHED_SERIES_CLEAR,
                new Event.CacheKey(null, STUDY, STUDY + ".1", null)), CACHED);
        assertFalse(Files.exists(studyDir.resolve(STUDY + ".1")));
        assertFalse(Files.exists(studyDir.resolve("struct")));
        events.pushEvent(new Event(Event.EventType.CACHED_STUDY_CLEAR, new Event.CacheKey(null, STUDY, null, null)), CACHED);
        assertFalse(Files.exists(studyDir));
    }

    @Test
    void unreachableServerGivesThePluginError() {
        // A refused connection surfaces as OrthancPluginException.
        assertThrows(OrthancPluginException.class,
                () -> search.findStudies(new SearchAPI.Query(Map.of(), FIELDS), new ExtraParameters("wrong-port")));
    }
}

/*
 * Runs the query/retrieve plugin's search, image, event and storage APIs over DICOM against a
 * remote PACS. A local storage SCP listens as GATEWAY on port 11112 and receives moved images into
 * the cache directory. setUp starts the SCP and configures the APIs with two storages: one names
 * the real remote AE, the other an AE the remote does not know. It then sends three files through
 * StorageApi, leaving one study on the remote with a two-image CT series and a one-image MR
 * series. The SCP is closed after all tests.
 */
package com.ellerel.pacs.gateway.plugin.qr;

import com.ellerel.gateway.host.StorageScp;
import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.Event;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.DicomFiles;
import com.ellerel.pacs.gateway.plugin.Searches;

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
 * Against the DICOM port of the Orthanc that .ci/start-orthanc runs (ORTHANC_DICOM_PORT, default 4242), whose
 * DicomModalities name this test's storage SCP: AE GATEWAY on port 11112.
 */
class QrPluginTest {

    /**
     * Remote DICOM port, overridable by environment; storage() fixes the host to the loopback
     * address.
     */
    static final String PORT = System.getenv().getOrDefault("ORTHANC_DICOM_PORT", "4242");
    // Orthanc keeps what earlier runs stored: each run stores a study of its own
    static final String STUDY = "1.2.826.0.1.3680043.10.54.3" + System.currentTimeMillis();
    /**
     * A patient ID unique per run, so patient-ID searches see only this run's study.
     */
    static final String PATIENT = "QR" + System.currentTimeMillis();
    static final List<Integer> FIELDS = List.of(Tags.PATIENT_NAME.getTag(), Tags.PATIENT_ID.getTag(),
            Tags.STUDY_DATE.getTag(), Tags.STUDY_TIME.getTag(), Tags.MODALITY.getTag(),
            Tags.SERIES_INSTANCE_UID.getTag(), Tags.SOP_INSTANCE_UID.getTag());
    /**
     * Storage id used by most tests; find() builds its own for other ids.
     */
    static final ExtraParameters EXTRA = new ExtraParameters("qr");

    @TempDir
    static Path dir;
    /**
     * The same directory is the SCP's storage root and every storage's cacheDir, so an image the
     * remote moves lands where ImageApi looks for it.
     */
    static Path cache;
    static StorageScp scp;
    static SearchApi search = new SearchApi();
    static ImageApi images = new ImageApi();
    static EventApi events = new EventApi();
    static StorageApi storage = new StorageApi();

    @BeforeAll
    static void setUp() throws Exception {
        cache = dir.resolve("cache");
        // Started before any store or retrieve, since the remote delivers moved images to this AE
        // and port.
        scp = new StorageScp(11112, "GATEWAY", cache);
        // unknown-aet differs from qr only in remoteAET, so remoteAetUnknownToThePacsIsRefused
        // tests just that one difference.
        Map<String, Properties> storages = Map.of("qr", storage("qr", "ORTHANC"), "unknown-aet", storage("unknown-aet", "NOBODY"));
        search.configure(storages);
        images.configure(storages);
        events.configure(storages);
        storage.configure(storages);

        // the MR series has the lower series number, the CT images are numbered against their UIDs
        for (int i = 1; i <= 2; i++) {
            // For i = 1 the instance number is 2, and for i = 2 it is 1, so the instance order
            // runs opposite to SOP UID order.
            store(file("ct" + i, STUDY + ".1", "CT", "2", STUDY + ".1." + i, String.valueOf(3 - i)));
        }
        store(file("mr", STUDY + ".2", "MR", "1", STUDY + ".2.1", "1"));
    }

    @AfterAll
    static void tearDown() {
        scp.close();
    }

    /**
     * The local AE is the SCP's, and storageApiEnabled lets store() upload through StorageApi.
     */
    static Properties storage(String id, String remoteAet) {
        Properties properties = new Properties();
        properties.setProperty("id", id);
        properties.setProperty("localAET", "GATEWAY");
        properties.setProperty("remoteAET", remoteAet);
        properties.setProperty("remoteHost", "127.0.0.1");
        properties.setProperty("remotePort", PORT);
        properties.setProperty("cacheDir", cache.toString());
        properties.setProperty("storageApiEnabled", "true");
        // no background prefetch after a study structure: the event test sees only what it moved
        properties.setProperty("cmove.requestAfterStructure", "false");
        return properties;
    }

    /**
     * Writes a minimal DICOM file from alternating tag and value pairs; all three files share
     * patient, name, study, date and time, and differ in series, modality, SOP UID and the two
     * numbers.
     */
    static Path file(String name, String series, String modality, String seriesNumber, String sop, String instanceNumber)
            throws Exception {
        return DicomFiles.write(dir.resolve(name + ".dcm"), 0x00080016, "1.2.840.10008.5.1.4.1.1.7", 0x00080018, sop,
                0x00080020, "20260102", 0x00080030, "101112", 0x00080060, modality, 0x00100010, "Qr^Quinn",
                0x00100020, PATIENT, 0x0020000D, STUDY, 0x0020000E, series, 0x00200011, seriesNumber,
                0x00200013, instanceNumber);
    }

    /**
     * Sends one file to the remote through the qr storage, closing the stream once store returns.
     */
    static void store(Path file) throws Exception {
        try (InputStream in = Files.newInputStream(file)) {
            storage.store(in, EXTRA);
        }
    }

    static List<String> find(String storageId, Object... filters) {
        return Searches.find(search, new ExtraParameters(storageId), FIELDS, filters);
    }


    /**
     * A name prefix, the MR modality and a range covering the study date still find the study; a
     * range a year earlier, or a modality in neither series, returns nothing.
     */
    @Test
    void storedStudyIsFoundByPatientModalityAndDate() {
        assertEquals(List.of(STUDY), find("qr", Tags.PATIENT_ID, PATIENT));
        assertEquals(List.of(STUDY), find("qr", Tags.PATIENT_ID, PATIENT, Tags.PATIENT_NAME, "Qr",
                Tags.MODALITY, "MR", Tags.STUDY_DATE, "20260101-20260131"));
        assertEquals(List.of(), find("qr", Tags.PATIENT_ID, PATIENT, Tags.STUDY_DATE, "20250101-20251231"));
        assertEquals(List.of(), find("qr", Tags.PATIENT_ID, PATIENT, Tags.MODALITY, "US"));
    }

    /**
     * Date and time come back with dashes and colons rather than as stored DICOM text; the
     * modality attribute joins all series modalities with ", " and is sorted here, so its order
     * does not matter.
     */
    @Test
    void searchAttributes() {
        Study study = List.copyOf(search.findStudies(new SearchAPI.Query(Map.of(Tags.PATIENT_ID.getTag(), PATIENT), FIELDS), EXTRA)).get(0);
        assertEquals("2026-01-02", study.getAttribute(Tags.STUDY_DATE));
        assertEquals("10:11:12", study.getAttribute(Tags.STUDY_TIME));
        assertEquals(List.of("CT", "MR"), List.of(((String) study.getAttribute(Tags.MODALITY)).split(", ")).stream().sorted().toList());
    }

    /**
     * Series follow series number (MR 1 before CT 2) and images follow instance number (.1.2
     * before .1.1), not UID order.
     */
    @Test
    void studyStructureInSeriesAndInstanceOrder() {
        Study study = search.findStudy(STUDY, FIELDS, EXTRA).orElseThrow();
        assertEquals(List.of(STUDY + ".2", STUDY + ".1"), uids(study.getSeries()));
        assertEquals(List.of(STUDY + ".1.2", STUDY + ".1.1"), uids(study.getSeries(STUDY + ".1").getImages()));
    }

    /**
     * getImagePath moves the image into cache/study/series/sop.dcm and returns that path, and the
     * stream for the same image yields those bytes.
     */
    @Test
    void imageIsMovedIntoTheCache() throws Exception {
        Path path = images.getImagePath(STUDY, STUDY + ".1", STUDY + ".1.1", EXTRA);
        assertEquals(cache.resolve(STUDY).resolve(STUDY + ".1").resolve(STUDY + ".1.1.dcm"), path);
        try (InputStream in = images.getImageInputStream(STUDY, STUDY + ".1", STUDY + ".1.1", EXTRA)) {
            assertArrayEquals(Files.readAllBytes(path), in.readAllBytes());
        }
    }

    /**
     * Fetching the MR image first ensures the study directory exists, so the final check shows
     * that the event deleted it.
     */
    @Test
    void cacheClearEventDeletesTheStudy() {
        images.getImagePath(STUDY, STUDY + ".2", STUDY + ".2.1", EXTRA);
        assertTrue(Files.isDirectory(cache.resolve(STUDY)));
        events.pushEvent(new Event(Event.EventType.CACHED_STUDY_CLEAR, new Event.CacheKey(null, STUDY, null, null)), EXTRA);
        assertFalse(Files.exists(cache.resolve(STUDY)));
    }

    /**
     * An AE the remote does not know makes the search throw QRPluginException rather than return
     * an empty list.
     */
    @Test
    void remoteAetUnknownToThePacsIsRefused() {
        assertThrows(QRPluginException.class, () -> find("unknown-aet", Tags.PATIENT_ID, PATIENT));
    }
}

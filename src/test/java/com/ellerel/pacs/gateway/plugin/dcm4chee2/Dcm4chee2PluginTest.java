/*
 * Runs the dcm4chee2 search, image and event APIs against PostgreSQL and MariaDB databases that
 * are built from the dcm4chee2 scripts and filled with the same study. The files lie under a
 * temporary storage folder, which both storages reach by mapping the archive root /archive onto
 * it. The MariaDB storage also gets C-MOVE settings and a patient row updated after the study
 * arrived. A storage SCP on port 11114 receives into the same cache folder the plugin is given, so
 * the move test finds the moved image there; tearDown closes the SCP.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee2;

import com.ellerel.gateway.host.StorageScp;
import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.Event;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.DicomFiles;
import com.ellerel.pacs.gateway.plugin.Searches;
import com.ellerel.pacs.gateway.plugin.TestDatabases;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import static com.ellerel.pacs.gateway.plugin.Searches.upload;
import static com.ellerel.pacs.gateway.plugin.Searches.uids;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Against archive databases made each run from stubs/sql/dcm4chee2 on the PostgreSQL and MariaDB servers
 * (TestDatabases), with files under the storage path; the C-MOVE peer is the Orthanc that .ci/start-orthanc runs,
 * whose DicomModalities name this test's storage SCP: AE D2GATEWAY on port 11114.
 */
class Dcm4chee2PluginTest {

    static final String SQL = "stubs/sql/dcm4chee2/";
    /**
     * The time suffix gives each run a different study UID.
     */
    static final String STUDY = "1.2.826.0.1.3680043.10.54.6" + System.currentTimeMillis();
    /**
     * Requested in every query; SOURCE_AE_TITLE comes from the series rows.
     */
    static final List<Integer> FIELDS = List.of(Tags.PATIENT_NAME.getTag(), Tags.PATIENT_ID.getTag(),
            Tags.STUDY_DATE.getTag(), Tags.MODALITY.getTag(), Tags.SOURCE_AE_TITLE.getTag(),
            Tags.SERIES_INSTANCE_UID.getTag(), Tags.SOP_INSTANCE_UID.getTag());

    @TempDir
    static Path dir;
    static Path storage;
    static StorageScp scp;
    static SearchApi search = new SearchApi();
    static ImageApi images = new ImageApi();
    static EventApi events = new EventApi();

    @BeforeAll
    static void setUp() throws Exception {
        storage = dir.resolve("storage");
        // the files stand under the archive's old root, which mappedStorageLocations maps to where they are now
        DicomFiles.image(storage.resolve("fs/2026/ct1.dcm"), STUDY, STUDY + ".1", 2, STUDY + ".1.1", 1);
        DicomFiles.image(storage.resolve("fs/2026/mr1.dcm"), STUDY, STUDY + ".2", 1, STUDY + ".2.1", 1);
        // Listens as D2GATEWAY on 11114 and writes into the cache folder that the mariadb storage
        // names as cacheDir, so the move test's received files land where the plugin looks.
        scp = new StorageScp(11114, "D2GATEWAY", dir.resolve("cache"));

        // Both databases are named d2_test, each on its own server, and each is dropped and
        // recreated by TestDatabases.
        String postgres = TestDatabases.postgres("d2_test", SQL + "create-postgresql.sql");
        String mariadb = TestDatabases.mariadb("d2_test", SQL + "create-mysql.sql");
        // On PostgreSQL the patient's updated time equals its created time and the study's
        // received time.
        fill(postgres, "2026-01-05 10:20:00");
        // on MariaDB the patient was updated after the study came in: its study is fetched again by C-MOVE
        fill(mariadb, "2026-01-06 12:00:00");
        Map<String, Properties> storages = new HashMap<>();
        storages.put("pg", storage("pg", postgres));
        // The mariadb storage adds the DICOM peer settings; the remote port comes from an
        // environment variable and defaults to 4242.
        Properties moving = storage("mariadb", mariadb);
        moving.putAll(Map.of("localAET", "D2GATEWAY", "remoteAET", "ORTHANC", "remoteHost", "127.0.0.1",
                "remotePort", System.getenv().getOrDefault("ORTHANC_DICOM_PORT", "4242"),
                "cacheDir", dir.resolve("cache").toString(), "patientUpdateCacheDir", dir.resolve("updates").toString()));
        storages.put("mariadb", moving);
        search.configure(storages);
        images.configure(storages);
        events.configure(storages);
    }

    @AfterAll
    static void tearDown() {
        scp.close();
    }

    /**
     * Both storages use the default path /archive and map it onto the temporary storage folder.
     * With filesystem row 'fs' and the files row's relative path for the MR file, the path test
     * expects storage/fs/ followed by that relative path.
     */
    static Properties storage(String id, String url) {
        Properties properties = new Properties();
        properties.putAll(Map.of("id", id, "url", url, "username", TestDatabases.USER, "password", TestDatabases.PASSWORD,
                "defaultStoragePath", "/archive", "mappedStorageLocations", "/archive=" + storage));
        return properties;
    }

    /**
     * Inserts one patient, one study, two series, two instances, one filesystem and two file rows,
     * all with explicit keys. Only the patient's updated time differs between databases. The
     * positional VALUES depend on the column order in the create scripts.
     */
    static void fill(String url, String patientUpdated) throws Exception {
        TestDatabases.execute(url, TestDatabases.USER, TestDatabases.PASSWORD,
                "INSERT INTO patient VALUES (1, 'P001', 'Doe^Jane', NULL, NULL, '19700506', 'F', '2026-01-05 10:20:00', '" + patientUpdated + "')",
                "INSERT INTO study VALUES (1, 1, '" + STUDY + "', 'S1', '2026-01-02 10:11:12', 'ACC1', 'Who^Doctor', NULL, NULL, 'Head', 'CT', '2026-01-05 10:20:00')",
                "INSERT INTO series VALUES (1, 1, '" + STUDY + ".1', '2', 'CT', 'CT series', 'CT1'), (2, 1, '" + STUDY + ".2', '1', 'MR', 'MR series', 'MR1')",
                "INSERT INTO instance VALUES (1, 1, '" + STUDY + ".1.1', '1.2.840.10008.5.1.4.1.1.2', '1', NULL), "
                        + "(2, 2, '" + STUDY + ".2.1', '1.2.840.10008.5.1.4.1.1.2', '1', NULL)",
                "INSERT INTO filesystem VALUES (1, 'fs')",
                "INSERT INTO files VALUES (1, 1, 1, '2026/ct1.dcm', '1.2.840.10008.1.2.1', NULL, '2026-01-05 10:20:00'), "
                        + "(2, 2, 1, '2026/mr1.dcm', '1.2.840.10008.1.2.1', NULL, '2026-01-05 10:20:00')");
    }

    /**
     * Runs a study search on one storage with FIELDS and alternating tag and value filters; the
     * tests compare the result with lists of study UIDs.
     */
    static List<String> find(String storageId, Object... filters) {
        return Searches.find(search, new ExtraParameters(storageId), FIELDS, filters);
    }


    @ParameterizedTest
    @ValueSource(strings = {"pg", "mariadb"})
    void searchByPatientModalityDateAndSourceAe(String storageId) {
        // The lower-case prefix doe must find Doe^Jane.
        Study study = List.copyOf(search.findStudies(new SearchAPI.Query(Map.of(Tags.PATIENT_NAME.getTag(), "doe"), FIELDS),
                new ExtraParameters(storageId))).get(0);
        assertEquals(STUDY, study.getUid());
        assertEquals("P001", study.getAttribute(Tags.PATIENT_ID));
        // The two series carry source AEs CT1 and MR1, which come back joined; they are split and
        // sorted so the order does not matter.
        assertEquals(List.of("CT1", "MR1"), List.of(((String) study.getAttribute(Tags.SOURCE_AE_TITLE)).split(", ?")).stream().sorted().toList());
        // P00 is only part of the patient ID, so this filter must match by prefix.
        assertEquals(List.of(STUDY), find(storageId, Tags.PATIENT_ID, "P00", Tags.MODALITY, "MR", Tags.STUDY_DATE, "20260101-20260131"));
        assertEquals(List.of(STUDY), find(storageId, Tags.SOURCE_AE_TITLE, "MR1"));
        assertEquals(List.of(), find(storageId, Tags.STUDY_DATE, "20250101-20251231"));
    }

    @Test
    void studyWithSeriesAndImagesInOrderAndUnknownStudy() {
        Study study = search.findStudy(STUDY, FIELDS, new ExtraParameters("pg")).orElseThrow();
        assertEquals(List.of(STUDY + ".2", STUDY + ".1"), uids(study.getSeries()));
        assertEquals(List.of(STUDY + ".1.1"), uids(study.getSeries(STUDY + ".1").getImages()));
        // An unknown UID gives an empty result rather than an exception.
        assertTrue(search.findStudy("9.9.9", FIELDS, new ExtraParameters("pg")).isEmpty());
    }

    @Test
    void imagePathAndStreamFromTheMappedStorage() throws Exception {
        Path path = images.getImagePath(STUDY, STUDY + ".2", STUDY + ".2.1", new ExtraParameters("pg"));
        assertEquals(storage.resolve("fs/2026/mr1.dcm"), path);
        try (InputStream in = images.getImageInputStream(STUDY, STUDY + ".2", STUDY + ".2.1", new ExtraParameters("pg"))) {
            assertArrayEquals(Files.readAllBytes(path), in.readAllBytes());
        }
    }

    @Test
    void studyIsMovedAgainAfterAPatientUpdateAndItsCacheCleared() throws Exception {
        // The test needs the CT file on the remote peer so the move has an instance to send back,
        // so the file is uploaded first.
        upload(storage.resolve("fs/2026/ct1.dcm"));
        ExtraParameters extra = new ExtraParameters("mariadb");
        // The returned study is not used; after this lookup the image path must lie in the cache,
        // not in the mapped storage.
        search.findStudy(STUDY, FIELDS, extra).orElseThrow();
        Path path = images.getImagePath(STUDY, STUDY + ".1", STUDY + ".1.1", extra);
        assertEquals(dir.resolve("cache").resolve(STUDY).resolve(STUDY + ".1").resolve(STUDY + ".1.1.dcm"), path);

        // Clearing by study UID alone must remove the moved study's whole cache folder.
        events.pushEvent(new Event(Event.EventType.CACHED_STUDY_CLEAR, new Event.CacheKey(null, STUDY, null, null)), extra);
        assertFalse(Files.exists(dir.resolve("cache").resolve(STUDY)));
    }

}

/*
 * Runs the dcm4chee5 search, image and event APIs against databases in three schema generations,
 * chosen by pacsVersion. These are PostgreSQL at 5.7, 5.23 and 5.31 and MariaDB at 5.23, each made
 * by running the create script and then the update scripts in order. setUp fills these four
 * through fill, which writes one study of two series in the row shape its generation needs. Two
 * more storages reuse those databases without being filled: one with a wrong password, and moving,
 * which points at the 5.31 database. moving adds C-MOVE settings and a cache served by a storage
 * SCP on port 11113 until tearDown closes it.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5;

import com.ellerel.gateway.host.StorageScp;
import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.Event;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.DicomFiles;
import com.ellerel.pacs.gateway.plugin.Searches;
import com.ellerel.pacs.gateway.plugin.TestDatabases;
import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.DateTimeAttribute;
import com.pixelmed.dicom.PersonNameAttribute;
import com.pixelmed.dicom.SequenceAttribute;
import com.pixelmed.dicom.TagFromName;
import com.pixelmed.dicom.TransferSyntax;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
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
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Against archive databases made each run from stubs/sql/dcm4chee5 on the PostgreSQL and MariaDB servers
 * (TestDatabases), with files under a storage root; the C-MOVE peer is the Orthanc that .ci/start-orthanc runs, whose
 * DicomModalities name this test's storage SCP: AE D5GATEWAY on port 11113.
 */
class Dcm4chee5PluginTest {

    static final String SQL = "stubs/sql/dcm4chee5/";
    /**
     * The time suffix gives each run a different study UID.
     */
    static final String STUDY = "1.2.826.0.1.3680043.10.54.5" + System.currentTimeMillis();
    /**
     * Requested in every query; SOURCE_AE_TITLE comes from the series rows.
     */
    static final List<Integer> FIELDS = List.of(Tags.PATIENT_NAME.getTag(), Tags.PATIENT_ID.getTag(),
            Tags.STUDY_DATE.getTag(), Tags.MODALITY.getTag(), Tags.SOURCE_AE_TITLE.getTag(),
            Tags.SERIES_INSTANCE_UID.getTag(), Tags.SOP_INSTANCE_UID.getTag());

    @TempDir
    static Path dir;
    static Path storage;
    /**
     * Kept so markPatientUpdated can write into the 5.31 database, which both pg-5.31 and moving
     * read.
     */
    static String pg531;
    static StorageScp scp;
    static SearchApi search = new SearchApi();
    static ImageApi images = new ImageApi();
    static EventApi events = new EventApi();

    @BeforeAll
    static void setUp() throws Exception {
        storage = dir.resolve("storage");
        // the CT series has the higher series number
        DicomFiles.image(storage.resolve("a/ct1.dcm"), STUDY, STUDY + ".1", 2, STUDY + ".1.1", 1);
        // The MR file is written from raw tag and value pairs into the same folder as the CT file.
        DicomFiles.write(storage.resolve("a/mr1.dcm"), 0x00080016, "1.2.840.10008.5.1.4.1.1.4", 0x00080018, STUDY + ".2.1",
                0x00100020, "P001", 0x0020000D, STUDY, 0x0020000E, STUDY + ".2", 0x00200011, "1", 0x00200013, "1");
        // Listens as D5GATEWAY on 11113 and writes into the cache folder that the moving storage
        // names as cacheDir.
        scp = new StorageScp(11113, "D5GATEWAY", dir.resolve("cache"));

        Map<String, Properties> storages = new HashMap<>();
        // Each generation gets its own database name; a later generation applies its update
        // scripts on top of the create script, in order.
        storages.put("pg-5.7", storage("pg-5.7", "5.7", TestDatabases.postgres("d5_57", SQL + "create-postgresql.sql")));
        storages.put("pg-5.23", storage("pg-5.23", "5.23", TestDatabases.postgres("d5_523",
                SQL + "create-postgresql.sql", SQL + "update-5.23.sql")));
        pg531 = TestDatabases.postgres("d5_531", SQL + "create-postgresql.sql", SQL + "update-5.23.sql", SQL + "update-5.31.sql");
        storages.put("pg-5.31", storage("pg-5.31", "5.31", pg531));
        // MariaDB's database is also named d5_523, on its own server, and is the only backend that
        // is not PostgreSQL.
        String mariadb = TestDatabases.mariadb("d5_523", SQL + "create-mysql.sql", SQL + "update-5.23.sql");
        storages.put("mariadb-5.23", storage("mariadb-5.23", "5.23", mariadb));
        // Reuses the MariaDB storage's properties with a different password, so connecting must
        // fail.
        Properties wrongPassword = storage("wrong-password", "5.23", mariadb);
        wrongPassword.setProperty("password", "wrong");
        storages.put("wrong-password", wrongPassword);
        // the archive behind pg-5.31 is also a DICOM peer: the patient's data changed after the study was stored
        Properties moving = storage("moving", "5.31", pg531);
        moving.putAll(Map.of("localAET", "D5GATEWAY", "remoteAET", "ORTHANC", "remoteHost", "127.0.0.1",
                "remotePort", System.getenv().getOrDefault("ORTHANC_DICOM_PORT", "4242"),
                "cacheDir", dir.resolve("cache").toString(), "patientUpdateCacheDir", dir.resolve("updates").toString()));
        storages.put("moving", moving);
        // Fills every storage except wrong-password and moving; both point at databases already
        // filled through another storage, so filling them would insert the same rows a second
        // time.
        for (Properties properties : storages.values()) {
            if (!"wrong-password".equals(properties.getProperty("id")) && !"moving".equals(properties.getProperty("id"))) {
                fill(properties.getProperty("url"), properties.getProperty("pacsVersion"));
            }
        }
        search.configure(storages);
        images.configure(storages);
        events.configure(storages);
    }

    @AfterAll
    static void tearDown() {
        scp.close();
    }

    /**
     * The storage property maps id fs1, which every location row uses, to the temporary root, so
     * location a/mr1.dcm resolves to storage/a/mr1.dcm.
     */
    static Properties storage(String id, String pacsVersion, String url) {
        Properties properties = new Properties();
        properties.putAll(Map.of("id", id, "url", url, "username", TestDatabases.USER, "password", TestDatabases.PASSWORD,
                "storage", "fs1=" + storage, "pacsVersion", pacsVersion));
        return properties;
    }

    /** One study, two series, two instances, in the generation's own shape. */
    static void fill(String url, String generation) throws Exception {
        // v523 holds for every generation but 5.7, so it covers 5.23 and 5.31; v531 holds only for
        // 5.31. Together they pick the row shape. At 5.7 names are split into family and given
        // parts, and from 5.23 on one alphabetic name is kept. Before 5.31 the patient points at
        // its patient_id row, while from 5.31 the patient_id row points at the patient. The series
        // AE column is src_aet at 5.7 and sending_aet later.
        boolean v523 = !"5.7".equals(generation);
        boolean v531 = "5.31".equals(generation);
        TestDatabases.execute(url, TestDatabases.USER, TestDatabases.PASSWORD,
                v523 ? "INSERT INTO person_name (pk, alphabetic_name) VALUES (1, 'Doe^Jane'), (2, 'Who^Doctor')"
                        : "INSERT INTO person_name (pk, family_name, given_name) VALUES (1, 'Doe', 'Jane'), (2, 'Who', 'Doctor')",
                v531 ? "INSERT INTO patient (pk, pat_birthdate, pat_sex, pat_name_fk) VALUES (1, '19700506', 'F', 1)"
                        : "INSERT INTO patient (pk, pat_birthdate, pat_sex, pat_name_fk, patient_id_fk) VALUES (1, '19700506', 'F', 1, 1)",
                v531 ? "INSERT INTO patient_id (pk, pat_id, patient_fk) VALUES (1, 'P001', 1)"
                        : "INSERT INTO patient_id (pk, pat_id) VALUES (1, 'P001')",
                "INSERT INTO study VALUES (1, '" + STUDY + "', 'S1', 'Head', '20260102', '101112', 'ACC1', '2026-01-05 10:20:00', 1, 2)",
                "INSERT INTO series (pk, study_fk, modality, series_iuid, series_desc, series_no, " + (v523 ? "sending_aet" : "src_aet")
                        + ") VALUES (1, 1, 'CT', '" + STUDY + ".1', 'CT series', 2, 'CT1'), (2, 1, 'MR', '" + STUDY + ".2', 'MR series', 1, 'CT1')",
                "INSERT INTO instance VALUES (1, '1.2.840.10008.5.1.4.1.1.2', '" + STUDY + ".1.1', 1, 1, 1), "
                        + "(2, '1.2.840.10008.5.1.4.1.1.4', '" + STUDY + ".2.1', 1, 2, 1)",
                "INSERT INTO location VALUES (1, 'fs1', 'a/ct1.dcm', '1.2.840.10008.1.2.1', 0, 1), "
                        + "(2, 'fs1', 'a/mr1.dcm', '1.2.840.10008.1.2.1', 0, 2)");
    }

    /**
     * Runs a study search on one storage with FIELDS and alternating tag and value filters; the
     * tests compare the result with lists of study UIDs.
     */
    static List<String> find(String storageId, Object... filters) {
        return Searches.find(search, new ExtraParameters(storageId), FIELDS, filters);
    }


    @ParameterizedTest
    @ValueSource(strings = {"pg-5.7", "pg-5.23", "pg-5.31", "mariadb-5.23"})
    void searchByPatientModalityAndDates(String storageId) {
        // Only the start of the name is checked, so name components that follow Doe^Jane do not
        // fail the test.
        Study study = List.copyOf(search.findStudies(new SearchAPI.Query(Map.of(Tags.PATIENT_NAME.getTag(), "doe"), FIELDS),
                new ExtraParameters(storageId))).get(0);
        assertTrue(((String) study.getAttribute(Tags.PATIENT_NAME)).startsWith("Doe^Jane"));
        // Both series record CT1, so the joined AE list is a single value.
        assertEquals("CT1", study.getAttribute(Tags.SOURCE_AE_TITLE));
        assertEquals(List.of(STUDY), find(storageId, Tags.PATIENT_ID, "P001", Tags.MODALITY, "MR", Tags.STUDY_DATE, "20260101-20260131"));
        assertEquals(List.of(), find(storageId, Tags.STUDY_DATE, "20250101-20251231"));
        // The received-date filter uses the study's stored creation time: a one-day range on that
        // day matches, and a range starting the next day does not.
        assertEquals(List.of(STUDY), find(storageId, Tags.STUDY_RECEIVED_DATE, "20260105-20260105"));
        assertEquals(List.of(), find(storageId, Tags.STUDY_RECEIVED_DATE, "20260106-20260107"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"pg-5.7", "pg-5.31", "mariadb-5.23"})
    void studyWithSeriesAndImagesInOrder(String storageId) {
        Study study = search.findStudy(STUDY, FIELDS, new ExtraParameters(storageId)).orElseThrow();
        assertEquals(List.of(STUDY + ".2", STUDY + ".1"), uids(study.getSeries()));
        assertEquals(List.of(STUDY + ".1.1"), uids(study.getSeries(STUDY + ".1").getImages()));
        // A second lookup asks for MODALITIES_IN_STUDY. The expected "MR, CT" follows series
        // order, with the MR series numbered 1 before the CT series numbered 2.
        List<Integer> withModalities = List.of(Tags.MODALITIES_IN_STUDY.getTag(), Tags.SERIES_INSTANCE_UID.getTag());
        Study modalities = search.findStudy(STUDY, withModalities, new ExtraParameters(storageId)).orElseThrow();
        assertEquals("MR, CT", modalities.getAttribute(Tags.MODALITIES_IN_STUDY));
    }

    @ParameterizedTest
    @ValueSource(strings = {"pg-5.23", "mariadb-5.23"})
    void imagePathAndStreamFromTheStorageRoot(String storageId) throws Exception {
        // The location row's storage id and relative path resolve under the mapped root.
        Path path = images.getImagePath(STUDY, STUDY + ".2", STUDY + ".2.1", new ExtraParameters(storageId));
        assertEquals(storage.resolve("a/mr1.dcm"), path);
        try (InputStream in = images.getImageInputStream(STUDY, STUDY + ".2", STUDY + ".2.1", new ExtraParameters(storageId))) {
            assertArrayEquals(Files.readAllBytes(path), in.readAllBytes());
        }
    }

    @Test
    void studyIsMovedAgainAfterAPatientUpdateAndItsCacheCleared() throws Exception {
        // The CT file goes to the remote peer first so a move has an instance to send back, and
        // the patient record is marked modified; only then does the lookup through moving run.
        upload(storage.resolve("a/ct1.dcm"));
        markPatientUpdated();
        ExtraParameters extra = new ExtraParameters("moving");
        // The returned study is not used; after this lookup the image path must lie in the cache,
        // not in the storage root.
        search.findStudy(STUDY, FIELDS, extra).orElseThrow();
        Path path = images.getImagePath(STUDY, STUDY + ".1", STUDY + ".1.1", extra);
        assertEquals(dir.resolve("cache").resolve(STUDY).resolve(STUDY + ".1").resolve(STUDY + ".1.1.dcm"), path);

        // Clearing by study UID alone must remove the moved study's whole cache folder.
        events.pushEvent(new Event(Event.EventType.CACHED_STUDY_CLEAR, new Event.CacheKey(null, STUDY, null, null)), extra);
        assertFalse(Files.exists(dir.resolve("cache").resolve(STUDY)));
    }


    /** The patient's dicomattrs records a modification (Original Attributes Sequence), as the archive does. */
    static void markPatientUpdated() throws Exception {
        // Builds an attribute list whose Original Attributes Sequence holds one item, and that
        // item holds a Modified Attributes Sequence with the new patient name plus an Attribute
        // Modification DateTime. The list is written in Explicit VR Little Endian into a byte
        // array. The bytes are stored as dicomattrs row 1 in the 5.31 database, and patient 1 is
        // linked to that row.
        AttributeList modified = new AttributeList();
        PersonNameAttribute name = new PersonNameAttribute(TagFromName.PatientName);
        name.addValue("Doe^Janet");
        modified.put(name);
        SequenceAttribute modifiedSequence = new SequenceAttribute(TagFromName.ModifiedAttributesSequence);
        modifiedSequence.addItem(modified);
        AttributeList original = new AttributeList();
        original.put(modifiedSequence);
        DateTimeAttribute when = new DateTimeAttribute(TagFromName.AttributeModificationDateTime);
        when.addValue("20260106120000");
        original.put(when);
        SequenceAttribute originalSequence = new SequenceAttribute(TagFromName.OriginalAttributesSequence);
        originalSequence.addItem(original);
        AttributeList attrs = new AttributeList();
        attrs.put(originalSequence);
        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        attrs.write(blob, TransferSyntax.ExplicitVRLittleEndian, false, true);
        try (Connection connection = DriverManager.getConnection(pg531, TestDatabases.USER, TestDatabases.PASSWORD);
             PreparedStatement insert = connection.prepareStatement("INSERT INTO dicomattrs VALUES (1, ?)")) {
            insert.setBytes(1, blob.toByteArray());
            insert.executeUpdate();
            connection.createStatement().executeUpdate("UPDATE patient SET dicomattrs_fk = 1 WHERE pk = 1");
        }
    }

    @Test
    void wrongPasswordGivesThePluginError() {
        // A failed login on the search must raise the plugin's own exception.
        assertThrows(Dcm4chee5PluginException.class, () -> find("wrong-password", Tags.PATIENT_ID, "P001"));
    }
}

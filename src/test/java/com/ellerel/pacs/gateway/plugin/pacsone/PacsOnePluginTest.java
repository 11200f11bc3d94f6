/*
 * Runs the plugin's search, image, event and forward APIs against databases seeded in setUp, with
 * one image on local disk and one in an S3 bucket. setUp writes two DICOM files and uploads one of
 * them to the bucket. It then builds one Properties set per storage id and inserts the same
 * patient, studies, series, images and bucket rows into both databases. Only after that does it
 * configure all four APIs with the one shared storages map. Each test then picks a backend purely
 * by the storage id it puts into ExtraParameters.
 */
package com.ellerel.pacs.gateway.plugin.pacsone;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.Event;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.gateway.sdk.dicom.model.ForwardStatus;
import com.ellerel.pacs.gateway.plugin.DicomFiles;
import com.ellerel.pacs.gateway.plugin.Searches;
import com.ellerel.pacs.gateway.plugin.TestDatabases;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import static com.ellerel.pacs.gateway.plugin.Searches.uids;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Against PacsOne databases made each run from stubs/sql/pacsone on the PostgreSQL and MariaDB servers
 * (TestDatabases), files on disk, and S3 objects in the s3rver that .ci/run starts (S3_URL, default
 * http://127.0.0.1:4568), which the AWS SDK reaches through its endpoint setting.
 */
class PacsOnePluginTest {

    /**
     * Environment override for the S3 endpoint; setUp hands this value to the AWS SDK, and put
     * uses it for its direct HTTP uploads.
     */
    static final String S3 = System.getenv().getOrDefault("S3_URL", "http://127.0.0.1:4568");
    static final String BUCKET = "pacs-bucket";
    /**
     * The millisecond clock suffix gives each run distinct UIDs; series UIDs append .1 or .2 and
     * image UIDs a further .1, so every UID in the test derives from this one.
     */
    static final String STUDY = "1.2.826.0.1.3680043.10.54.8" + System.currentTimeMillis();
    /**
     * A second study of the same patient, inserted with its private flag set and a referring
     * physician, used only to check who may see it.
     */
    static final String PRIVATE_STUDY = STUDY + ".9";
    /**
     * Return fields asked for by every search in this class, whether through findStudies,
     * findStudy or Searches.find.
     */
    static final List<Integer> FIELDS = List.of(Tags.PATIENT_NAME.getTag(), Tags.PATIENT_ID.getTag(),
            Tags.STUDY_DATE.getTag(), Tags.MODALITY.getTag(), Tags.SERIES_INSTANCE_UID.getTag(), Tags.SOP_INSTANCE_UID.getTag());

    @TempDir
    static Path dir;
    /**
     * Shared by all tests and configured once in setUp; tests differ only in the storage id they
     * pass.
     */
    static SearchApi search = new SearchApi();
    static ImageApi images = new ImageApi();
    static EventApi events = new EventApi();
    static ForwardApi forwards = new ForwardApi();

    @BeforeAll
    static void setUp() throws Exception {
        // Set before any image is read, so the AWS SDK inside the plugin sends its S3 requests to
        // the local server.
        System.setProperty("aws.endpointUrlS3", S3);
        // The CT file stays on disk under archive/, and its full path goes into its image row; the
        // MR file is only uploaded and later compared byte for byte.
        Path ct = DicomFiles.image(dir.resolve("archive/ct1.dcm"), STUDY, STUDY + ".1", 2, STUDY + ".1.1", 1);
        Path mr = DicomFiles.image(dir.resolve("mr1.dcm"), STUDY, STUDY + ".2", 1, STUDY + ".2.1", 1);
        // A PUT on the bare bucket path with an empty body creates the bucket; put accepts 409, so
        // an existing bucket does not fail setup.
        put("/" + BUCKET, null);
        // The object key is STUDY/mr1.dcm, the same key the MR image row names after its 'aws_s3:'
        // prefix.
        put("/" + BUCKET + "/" + STUDY + "/mr1.dcm", mr);

        // Keyed by storage id, the same id each test passes in its ExtraParameters.
        Map<String, Properties> storages = new HashMap<>();
        String postgres = TestDatabases.postgres("pacsone_test", "stubs/sql/pacsone/create-postgresql.sql");
        String mariadb = TestDatabases.mariadb("pacsone_test", "stubs/sql/pacsone/create-mysql.sql");
        storages.put("pg", storage("pg", postgres, false));
        storages.put("mariadb", storage("mariadb", mariadb, false));
        // Same database as "mariadb", differing only in the optimized flag, so both query paths
        // are checked against identical rows.
        storages.put("mariadb-optimized", storage("mariadb-optimized", mariadb, true));
        // The same seed statements go to both databases, so every storage id sees the same
        // studies; the CT image row holds a file path, while the MR row holds 'aws_s3:' plus the
        // object key.
        for (String url : List.of(postgres, mariadb)) {
            TestDatabases.execute(url, TestDatabases.USER, TestDatabases.PASSWORD,
                    "INSERT INTO patient (origid, lastname, firstname, birthdate) VALUES ('P001', 'Doe', 'Jane', '1970-05-06')",
                    "INSERT INTO study (uuid, id, studydate, studytime, description, sourceae, received, private, referringphysician, patientid, modality_list) VALUES "
                            + "('" + STUDY + "', 'S1', '2026-01-02', '101112', 'Head', 'CT1', '2026-01-05 10:20:00', 0, NULL, 'P001', 'CT, MR'), "
                            + "('" + PRIVATE_STUDY + "', 'S2', '2026-01-03', '101112', 'Private', 'CT1', '2026-01-05 10:20:00', 1, 'Who^Doctor', 'P001', 'CT')",
                    "INSERT INTO series VALUES ('" + STUDY + ".1', '" + STUDY + "', 'CT', 'CT series', 2), ('" + STUDY + ".2', '" + STUDY + "', 'MR', 'MR series', 1)",
                    "INSERT INTO image VALUES ('" + STUDY + ".1.1', '1.2.840.10008.5.1.4.1.1.2', '1.2.840.10008.1.2.1', 1, '" + STUDY + ".1', '" + ct + "', 1), "
                            + "('" + STUDY + ".2.1', '1.2.840.10008.5.1.4.1.1.2', '1.2.840.10008.1.2.1', 1, '" + STUDY + ".2', 'aws_s3:" + STUDY + "/mr1.dcm', 1)",
                    "INSERT INTO applentity VALUES ('CT1', 'aws_s3:" + BUCKET + ":eu-west-1')",
                    "INSERT INTO amazons3bucket VALUES ('" + BUCKET + "', 'eu-west-1', 'S3RVER', 'S3RVER')");
        }
        // Again the mariadb database, plus a dicomCacheDirectory; S3 reads through this storage
        // leave a copy under dir/cache, which s3ImageIsCachedAndTheCacheCleared checks.
        Properties cached = storage("mariadb-cached", mariadb, false);
        cached.setProperty("dicomCacheDirectory", dir.resolve("cache").toString());
        storages.put("mariadb-cached", cached);
        // Configured only once rows and bucket exist; all four APIs receive the same map.
        search.configure(storages);
        images.configure(storages);
        events.configure(storages);
        forwards.configure(storages);
    }

    /**
     * Properties for one storage; forwardApiEnabled is set on every storage, so ForwardApi accepts
     * whichever id a test uses.
     */
    static Properties storage(String id, String url, boolean optimized) {
        Properties properties = new Properties();
        properties.putAll(Map.of("id", id, "url", url, "username", TestDatabases.USER, "password", TestDatabases.PASSWORD,
                "optimized", String.valueOf(optimized), "forwardApiEnabled", "true"));
        return properties;
    }

    /**
     * Sends a raw HTTP PUT to the S3 server, with the file's bytes or, when file is null, an empty
     * body; any status below 300, or 409, passes, and the path serves as the assertion message.
     */
    static void put(String path, Path file) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(S3 + path).openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        connection.getOutputStream().write(file == null ? new byte[0] : Files.readAllBytes(file));
        assertTrue(connection.getResponseCode() < 300 || connection.getResponseCode() == 409, path);
        connection.disconnect();
    }

    /**
     * A web user limited to public studies and known by first and last name;
     * privateStudyOnlyForItsPhysician pairs these names with the last^first referring physician
     * stored on the private study.
     */
    static ExtraParameters user(String storageId, String firstName, String lastName) {
        return new ExtraParameters(storageId)
                .setParameter(ExtraParameters.Parameter.PACSONE_VIEW_ONLY_PUBLIC, true)
                .setParameter(ExtraParameters.Parameter.USERNAME, "web")
                .setParameter(ExtraParameters.Parameter.PACSONE_USER_FIRST_NAME, firstName)
                .setParameter(ExtraParameters.Parameter.PACSONE_USER_LAST_NAME, lastName);
    }

    /**
     * Shorthand for Searches.find with the shared fields; filters alternate tag and value, as the
     * calls below show.
     */
    static List<String> find(ExtraParameters extra, Object... filters) {
        return Searches.find(search, extra, FIELDS, filters);
    }


    /**
     * The first query uses a patient ID and a one-day range on the public study's date and takes
     * the first result. The name is checked only with startsWith. The second query's range ends on
     * the public study's date, one day before the private study's, and the private study lists
     * only CT, so each filter alone keeps it out. A range a year earlier finds nothing.
     */
    @ParameterizedTest
    @ValueSource(strings = {"pg", "mariadb", "mariadb-optimized"})
    void searchByPatientModalityAndDate(String storageId) {
        ExtraParameters extra = new ExtraParameters(storageId);
        Study study = List.copyOf(search.findStudies(new SearchAPI.Query(Map.of(Tags.PATIENT_ID.getTag(), "P001",
                Tags.STUDY_DATE.getTag(), "20260102-20260102"), FIELDS), extra)).get(0);
        assertEquals(STUDY, study.getUid());
        assertTrue(((String) study.getAttribute(Tags.PATIENT_NAME)).startsWith("Doe^Jane"));
        assertEquals(List.of(STUDY), find(extra, Tags.PATIENT_NAME, "Jane", Tags.MODALITY, "MR", Tags.STUDY_DATE, "20260101-20260102"));
        assertEquals(List.of(), find(extra, Tags.PATIENT_ID, "P001", Tags.STUDY_DATE, "20250101-20251231"));
    }

    /**
     * With view-only-public set, the matching physician finds the private study by UID, and both
     * studies by patient ID with the private one first. Another name gets an empty search, yet
     * findStudy on the same UID throws rather than returning empty.
     */
    @ParameterizedTest
    @ValueSource(strings = {"pg", "mariadb", "mariadb-optimized"})
    void privateStudyOnlyForItsPhysician(String storageId) {
        assertEquals(List.of(PRIVATE_STUDY), find(user(storageId, "Doctor", "Who"), Tags.STUDY_INSTANCE_UID, PRIVATE_STUDY));
        assertEquals(List.of(PRIVATE_STUDY, STUDY), find(user(storageId, "Doctor", "Who"), Tags.PATIENT_ID, "P001"));
        assertEquals(List.of(), find(user(storageId, "Jim", "Other"), Tags.STUDY_INSTANCE_UID, PRIVATE_STUDY));
        assertThrows(PacsOnePluginException.class, () -> search.findStudy(PRIVATE_STUDY, FIELDS, user(storageId, "Jim", "Other")));
    }

    /**
     * Not run on mariadb-optimized; the expected order puts the .2 series first, so ordering by
     * UID would fail it.
     */
    @ParameterizedTest
    @ValueSource(strings = {"pg", "mariadb"})
    void studyWithSeriesAndImagesInOrder(String storageId) {
        Study study = search.findStudy(STUDY, FIELDS, new ExtraParameters(storageId)).orElseThrow();
        assertEquals(List.of(STUDY + ".2", STUDY + ".1"), uids(study.getSeries()));
        assertEquals(List.of(STUDY + ".1.1"), uids(study.getSeries(STUDY + ".1").getImages()));
    }

    /**
     * The disk image resolves to the exact path written in setUp, and the S3 image streams back
     * equal to the uploaded bytes, both directly (pg) and through the cache (mariadb-cached).
     */
    @ParameterizedTest
    @ValueSource(strings = {"pg", "mariadb-cached"})
    void imagesFromDiskAndFromS3(String storageId) throws Exception {
        ExtraParameters extra = new ExtraParameters(storageId);
        assertEquals(dir.resolve("archive/ct1.dcm"), images.getImagePath(STUDY, STUDY + ".1", STUDY + ".1.1", extra));
        try (InputStream in = images.getImageInputStream(STUDY, STUDY + ".2", STUDY + ".2.1", extra)) {
            assertArrayEquals(Files.readAllBytes(dir.resolve("mr1.dcm")), in.readAllBytes());
        }
    }

    /**
     * Reading the S3 image through mariadb-cached leaves a copy at cache/study/series/sop.dcm; a
     * cache-clear event keyed only by study UID then removes the whole study directory.
     */
    @Test
    void s3ImageIsCachedAndTheCacheCleared() throws Exception {
        ExtraParameters extra = new ExtraParameters("mariadb-cached");
        images.getImageInputStream(STUDY, STUDY + ".2", STUDY + ".2.1", extra).close();
        Path cached = dir.resolve("cache").resolve(STUDY).resolve(STUDY + ".2").resolve(STUDY + ".2.1.dcm");
        assertArrayEquals(Files.readAllBytes(dir.resolve("mr1.dcm")), Files.readAllBytes(cached));
        events.pushEvent(new Event(Event.EventType.CACHED_STUDY_CLEAR, new Event.CacheKey(null, STUDY, null, null)), extra);
        assertFalse(Files.exists(dir.resolve("cache").resolve(STUDY)));
    }

    /**
     * A new forward job reads as WORKING; after its dbjob row is set to 'failed' directly in the
     * database it reads as ERROR, so the status follows the row. The seed data holds no
     * destinations, hence the empty list.
     */
    @Test
    void forwardJobStatusAndDestinations() throws Exception {
        ExtraParameters extra = new ExtraParameters("mariadb");
        String job = forwards.forward(STUDY, "OTHERPACS", extra);
        assertEquals(ForwardStatus.WORKING, forwards.getForwardStatus(job, extra));
        TestDatabases.execute(TestDatabases.mariadbUrl("pacsone_test"), TestDatabases.USER, TestDatabases.PASSWORD,
                "UPDATE dbjob SET status = 'failed' WHERE id = " + job);
        assertEquals(ForwardStatus.ERROR, forwards.getForwardStatus(job, extra));
        assertEquals(List.of(), forwards.getForwardDestinations(extra));
    }
}

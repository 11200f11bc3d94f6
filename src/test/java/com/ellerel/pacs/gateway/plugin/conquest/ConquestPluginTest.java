/*
 * Runs the Conquest search and image APIs against four storages that share one dicom.ini. Two are
 * PostgreSQL and MariaDB databases built from the same create.sql, one is a folder of DBF files
 * holding the same rows, and one is an SQLite URL that the plugin must reject. setUp writes two
 * DICOM files on two MAG devices named in the ini, creates and fills each database, and then
 * configures both APIs with the whole map. The parameterized tests repeat each check on pg,
 * mariadb and dbf, so a change to one backend's handling fails on that storage alone.
 */
package com.ellerel.pacs.gateway.plugin.conquest;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.DicomFiles;
import com.ellerel.pacs.gateway.plugin.Searches;
import com.ellerel.pacs.gateway.plugin.TestDatabases;
import com.ellerel.pacs.gateway.plugin.conquest.utils.ConquestPluginException;
import com.linuxense.javadbf.DBFDataType;
import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFWriter;

import java.io.InputStream;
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
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Against Conquest databases made each run from stubs/sql/conquest on the PostgreSQL and MariaDB servers
 * (TestDatabases) and as DBF files (through HxttDbfDialect and the DBFDriver stand-in), with files on two MAG devices
 * named in a dicom.ini.
 */
class ConquestPluginTest {

    /**
     * The time suffix gives each run a different study UID.
     */
    static final String STUDY = "1.2.826.0.1.3680043.10.54.7" + System.currentTimeMillis();
    /**
     * Attributes requested in every query; NUMBER_OF_FRAMES is included so the empty-column case
     * gets read.
     */
    static final List<Integer> FIELDS = List.of(Tags.PATIENT_NAME.getTag(), Tags.PATIENT_ID.getTag(),
            Tags.STUDY_DATE.getTag(), Tags.MODALITY.getTag(), Tags.SERIES_INSTANCE_UID.getTag(),
            Tags.SOP_INSTANCE_UID.getTag(), Tags.NUMBER_OF_FRAMES.getTag());

    @TempDir
    static Path dir;
    static SearchApi search = new SearchApi();
    static ImageApi images = new ImageApi();

    @BeforeAll
    static void setUp() throws Exception {
        // The CT file sits on device 0 and the MR file on device 1; the image rows name these
        // devices MAG0 and MAG1.
        DicomFiles.image(dir.resolve("mag0/P001/ct1.dcm"), STUDY, STUDY + ".1", 2, STUDY + ".1.1", 1);
        DicomFiles.image(dir.resolve("mag1/P001/mr1.dcm"), STUDY, STUDY + ".2", 1, STUDY + ".2.1", 1);
        // Each device path ends with a slash. The path test expects the relative ObjectFile from
        // the image row to resolve beneath it.
        Path ini = Files.writeString(dir.resolve("dicom.ini"), "[sscscp]\nMAGDevices = 2\nMAGDevice0 = " + dir.resolve("mag0")
                + "/\nMAGDevice1 = " + dir.resolve("mag1") + "/\n");
        Map<String, Properties> storages = new HashMap<>();
        storages.put("pg", storage("pg", TestDatabases.postgres("conquest_test", "stubs/sql/conquest/create.sql"), ini));
        storages.put("mariadb", storage("mariadb", TestDatabases.mariadb("conquest_test", "stubs/sql/conquest/create.sql"), ini));
        // No SQLite database is created; only the plugin's rejection of this kind of URL is
        // tested.
        storages.put("unsupported", storage("unsupported", "jdbc:sqlite:/tmp/conquest.db", ini));
        // The DBF folder's path becomes the JDBC URL.
        storages.put("dbf", storage("dbf", "jdbc:dbf:" + writeDbfTables(), ini));
        // Only the two SQL servers get INSERTs; the DBF storage gets the same rows from
        // writeDbfTables. The CT image's ObjectFile uses a backslash and the MR image's uses a
        // forward slash, so both separators must resolve under their device. The CT image's empty
        // NumberOfFr must be read as 0.
        for (String id : List.of("pg", "mariadb")) {
            TestDatabases.execute(storages.get(id).getProperty("url"), TestDatabases.USER, TestDatabases.PASSWORD,
                    "INSERT INTO DICOMPatients VALUES ('P001', 'Doe^Jane')",
                    "INSERT INTO DICOMStudies VALUES ('" + STUDY + "', 'S1', 'P001', '20260102', '101112', 'Head', 'ACC1', 'Who^Doctor')",
                    "INSERT INTO DICOMSeries VALUES ('" + STUDY + ".1', '" + STUDY + "', '2', 'CT series', 'CT'), "
                            + "('" + STUDY + ".2', '" + STUDY + "', '1', 'MR series', 'MR')",
                    // Conquest leaves NumberOfFr empty when the file has none
                    "INSERT INTO DICOMImages VALUES ('" + STUDY + ".1.1', '" + STUDY + ".1', '1.2.840.10008.5.1.4.1.1.2', '1', '', '12', 'P001\\\\ct1.dcm', 'MAG0'), "
                            + "('" + STUDY + ".2.1', '" + STUDY + ".2', '1.2.840.10008.5.1.4.1.1.4', '1', '1', '12', 'P001/mr1.dcm', 'MAG1')");
        }
        // Both APIs get the same map, so a storage id names the same database to each.
        search.configure(storages);
        images.configure(storages);
    }

    /** The same rows as DBF files, as a Conquest server on DBF keeps them. */
    static Path writeDbfTables() throws Exception {
        // The folder these tables go into is the one the dbf storage's URL points at.
        Path folder = Files.createDirectories(dir.resolve("dbf"));
        // Column names are cut to ten characters, the DBF field-name limit, which is why the table
        // uses names such as PatientNam.
        dbf(folder.resolve("DICOMPatients.dbf"), new String[] {"PatientID", "PatientNam"}, new Object[] {"P001", "Doe^Jane"});
        dbf(folder.resolve("DICOMStudies.dbf"), new String[] {"StudyInsta", "StudyID", "PatientID", "StudyDate", "StudyTime",
                "StudyDescr", "AccessionN", "ReferPhysi"}, new Object[] {STUDY, "S1", "P001", "20260102", "101112", "Head", "ACC1", "Who^Doctor"});
        dbf(folder.resolve("DICOMSeries.dbf"), new String[] {"SeriesInst", "StudyInsta", "SeriesNumb", "SeriesDesc", "Modality"},
                new Object[] {STUDY + ".1", STUDY, "2", "CT series", "CT"}, new Object[] {STUDY + ".2", STUDY, "1", "MR series", "MR"});
        dbf(folder.resolve("DICOMImages.dbf"), new String[] {"SOPInstanc", "SeriesInst", "SOPClassUI", "ImageNumbe", "NumberOfFr",
                "BitsStored", "ObjectFile", "DeviceName"},
                new Object[] {STUDY + ".1.1", STUDY + ".1", "1.2.840.10008.5.1.4.1.1.2", "1", "", "12", "P001\\ct1.dcm", "MAG0"},
                new Object[] {STUDY + ".2.1", STUDY + ".2", "1.2.840.10008.5.1.4.1.1.4", "1", "1", "12", "P001/mr1.dcm", "MAG1"});
        return folder;
    }

    /**
     * Writes one DBF table in which every column is CHARACTER of width 64. Each row's values line
     * up with the names by position, and rows are added in the order given; close writes the file
     * out.
     */
    static void dbf(Path file, String[] names, Object[]... rows) throws Exception {
        DBFWriter writer = new DBFWriter(file.toFile());
        DBFField[] fields = new DBFField[names.length];
        for (int i = 0; i < names.length; i++) {
            fields[i] = new DBFField(names[i], DBFDataType.CHARACTER, 64);
        }
        writer.setFields(fields);
        for (Object[] row : rows) {
            writer.addRecord(row);
        }
        writer.close();
    }

    static Properties storage(String id, String url, Path ini) {
        Properties properties = new Properties();
        properties.putAll(Map.of("id", id, "url", url, "username", TestDatabases.USER, "password", TestDatabases.PASSWORD,
                "pathToDicomIni", ini.toString()));
        return properties;
    }

    /**
     * Runs a study search on one storage with FIELDS and alternating tag and value filters; the
     * tests compare the result with lists of study UIDs.
     */
    static List<String> find(String storageId, Object... filters) {
        return Searches.find(search, new ExtraParameters(storageId), FIELDS, filters);
    }


    @ParameterizedTest
    @ValueSource(strings = {"pg", "mariadb", "dbf"})
    void searchByPatientModalityAndDate(String storageId) {
        // The lower-case name with a space must find Doe^Jane on every backend, so matching must
        // ignore case and accept a space where the stored name has a caret.
        Study study = List.copyOf(search.findStudies(new SearchAPI.Query(Map.of(Tags.PATIENT_NAME.getTag(), "doe jane"), FIELDS),
                new ExtraParameters(storageId))).get(0);
        assertEquals("2026-01-02", study.getAttribute(Tags.STUDY_DATE));
        // The modality attribute joins the series modalities with a comma. It is split and sorted,
        // so the order a backend returns them in does not matter.
        assertEquals(List.of("CT", "MR"), List.of(((String) study.getAttribute(Tags.MODALITY)).split(", ?")).stream().sorted().toList());
        // Date ranges are written as start-end; the first range covers the study date, the second
        // covers the year before it.
        assertEquals(List.of(STUDY), find(storageId, Tags.PATIENT_ID, "P001", Tags.MODALITY, "MR", Tags.STUDY_DATE, "20260101-20260131"));
        assertEquals(List.of(), find(storageId, Tags.PATIENT_ID, "P001", Tags.STUDY_DATE, "20250101-20251231"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"pg", "mariadb", "dbf"})
    void studyWithSeriesAndImagesInOrder(String storageId) {
        Study study = search.findStudy(STUDY, FIELDS, new ExtraParameters(storageId)).orElseThrow();
        assertEquals(List.of(STUDY + ".2", STUDY + ".1"), uids(study.getSeries()));
        // The CT image row has an empty NumberOfFr, which must come out as 0.
        assertEquals(0, study.getSeries(STUDY + ".1").getImages().iterator().next().getAttribute(Tags.NUMBER_OF_FRAMES));
    }

    @ParameterizedTest
    @ValueSource(strings = {"pg", "mariadb", "dbf"})
    void imagePathAndStreamOnEachDevice(String storageId) throws Exception {
        ExtraParameters extra = new ExtraParameters(storageId);
        // MAG0 resolves to the mag0 folder, and the backslashed ObjectFile resolves beneath it.
        assertEquals(dir.resolve("mag0/P001/ct1.dcm"), images.getImagePath(STUDY, STUDY + ".1", STUDY + ".1.1", extra));
        Path mr = images.getImagePath(STUDY, STUDY + ".2", STUDY + ".2.1", extra);
        assertEquals(dir.resolve("mag1/P001/mr1.dcm"), mr);
        try (InputStream in = images.getImageInputStream(STUDY, STUDY + ".2", STUDY + ".2.1", extra)) {
            assertArrayEquals(Files.readAllBytes(mr), in.readAllBytes());
        }
    }

    @Test
    void unsupportedDatabaseGivesThePluginError() {
        // The SQLite URL must raise the plugin's own exception during the search.
        assertThrows(ConquestPluginException.class, () -> find("unsupported", Tags.PATIENT_ID, "P001"));
    }
}

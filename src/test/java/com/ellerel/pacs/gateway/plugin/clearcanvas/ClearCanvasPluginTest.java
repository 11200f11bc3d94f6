/*
 * Checks that the ClearCanvas image API locates files from database rows plus a mapped filesystem
 * root. The test writes two DICOM files into a temporary folder laid out as filesystem, partition,
 * storage folder, study and series. It creates a fresh PostgreSQL database from create.sql and
 * inserts rows that link the series, through its study and storage, to that filesystem, partition
 * and folder. The API is configured so the recorded root maps onto the temporary folder. Known
 * images must give their path and bytes; an unknown image or series must throw.
 */
package com.ellerel.pacs.gateway.plugin.clearcanvas;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.pacs.gateway.plugin.DicomFiles;
import com.ellerel.pacs.gateway.plugin.TestDatabases;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Against ImageServer tables made each run from stubs/sql/clearcanvas on the PostgreSQL server (TestDatabases).
 */
class ClearCanvasPluginTest {

    /**
     * The time suffix gives each run a different study UID.
     */
    static final String STUDY = "1.2.826.0.1.3680043.10.54.9" + System.currentTimeMillis();

    @TempDir
    Path dir;

    @Test
    void imagesAreFoundThroughTheMappedFilesystem() throws Exception {
        // the ImageServer knows its filesystem as D:\fs1, which the storage maps to where the files are now
        Path series = dir.resolve("fs1/ONLINE/20260102/" + STUDY + "/" + STUDY + ".1");
        // Each folder level matches a row inserted below: fs1 is the Filesystem path, ONLINE is
        // the partition, then come the FilesystemStudyStorage folder, the study UID and the series
        // UID.
        Path first = DicomFiles.image(series.resolve(STUDY + ".1.1.dcm"), STUDY, STUDY + ".1", 1, STUDY + ".1.1", 1);
        Path second = DicomFiles.image(series.resolve(STUDY + ".1.2.dcm"), STUDY, STUDY + ".1", 1, STUDY + ".1.2", 2);
        String url = TestDatabases.postgres("clearcanvas_test", "stubs/sql/clearcanvas/create.sql");
        // Rows go in parent-first order, each naming the key of the row it hangs from.
        TestDatabases.execute(url, TestDatabases.USER, TestDatabases.PASSWORD,
                "INSERT INTO Filesystem VALUES ('f1', 'D:\\fs1')",
                "INSERT INTO ServerPartition VALUES ('p1', 'ONLINE')",
                "INSERT INTO StudyStorage VALUES ('st1', 'p1')",
                "INSERT INTO FilesystemStudyStorage VALUES ('fss1', 'st1', 'f1', '20260102')",
                "INSERT INTO Study VALUES ('s1', 'st1', '" + STUDY + "')",
                "INSERT INTO Series VALUES ('sr1', 's1', '" + STUDY + ".1')");
        Properties properties = new Properties();
        // The map key uses a forward slash while the Filesystem row holds a backslash, so the
        // assertions below need the plugin to treat both as the same root.
        properties.putAll(Map.of("id", "clearcanvas", "url", url, "username", TestDatabases.USER,
                "password", TestDatabases.PASSWORD, "mappedStorageLocation", "D:/fs1=" + dir.resolve("fs1")));
        ImageApi images = new ImageApi();
        images.configure(Map.of("clearcanvas", properties));
        ExtraParameters extra = new ExtraParameters("clearcanvas");

        assertEquals(first, images.getImagePath(STUDY, STUDY + ".1", STUDY + ".1.1", extra));
        try (InputStream in = images.getImageInputStream(STUDY, STUDY + ".1", STUDY + ".1.2", extra)) {
            assertArrayEquals(Files.readAllBytes(second), in.readAllBytes());
        }
        // Neither an unknown image nor an unknown series yields a path; both must throw.
        assertThrows(ClearCanvasPluginException.class, () -> images.getImagePath(STUDY, STUDY + ".1", "9.9", extra));
        assertThrows(ClearCanvasPluginException.class, () -> images.getImagePath(STUDY, "9.9", STUDY + ".1.1", extra));
    }
}

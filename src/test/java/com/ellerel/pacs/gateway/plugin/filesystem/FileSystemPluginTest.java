package com.ellerel.pacs.gateway.plugin.filesystem;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.DicomFiles;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.ellerel.pacs.gateway.plugin.Searches.uids;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FileSystemPluginTest {

    private static final String STORAGE = "filesystem-test";
    private static final ExtraParameters EXTRA = new ExtraParameters(STORAGE);
    private static final List<Integer> FIELDS = List.of(Tags.PATIENT_NAME.getTag(), Tags.STUDY_DATE.getTag(),
            Tags.STUDY_TIME.getTag(), Tags.MODALITY.getTag(), Tags.SERIES_INSTANCE_UID.getTag(),
            Tags.SERIES_NUMBER.getTag(), Tags.SOP_INSTANCE_UID.getTag(), Tags.INSTANCE_NUMBER.getTag());

    @TempDir
    static Path root;
    static SearchApi search = new SearchApi();
    static ImageApi images = new ImageApi();

    @BeforeAll
    static void setUp() throws Exception {
        // files named against the order the plugin must give: series by number, images by instance number
        for (int s = 1; s <= 2; s++) {
            for (int i = 1; i <= 3; i++) {
                DicomFiles.image(root.resolve("study/s" + s + "i" + i + ".dcm"), "1.2.3", "1.2.3." + s, 3 - s,
                        "1.2.3." + s + "." + i, 4 - i);
            }
        }
        Files.createDirectories(root.resolve("empty"));
        Properties properties = new Properties();
        properties.setProperty("id", STORAGE);
        properties.setProperty("rootDirectory", root.toString());
        search.configure(Map.of(STORAGE, properties));
        images.configure(Map.of(STORAGE, properties));
    }

    private static Study searchStudy() {
        SearchAPI.Query query = new SearchAPI.Query(Map.of(Tags.PATH_TO_STUDY.getTag(), "study"), FIELDS);
        List<Study> studies = List.copyOf(search.findStudies(query, EXTRA));
        assertEquals(1, studies.size());
        return studies.get(0);
    }


    @Test
    void searchReadsTheStudyFolderInOrder() {
        Study study = searchStudy();
        assertEquals("1.2.3", study.getUid());
        assertEquals("Doe Jane", study.getAttribute(Tags.PATIENT_NAME));
        assertEquals("2026-01-02", study.getAttribute(Tags.STUDY_DATE));
        assertEquals("10:11:00", study.getAttribute(Tags.STUDY_TIME));
        assertEquals(List.of("1.2.3.2", "1.2.3.1"), uids(study.getSeries()));
        Series first = study.getSeries().iterator().next();
        assertEquals(1, first.getAttribute(Tags.SERIES_NUMBER));
        assertEquals(List.of("1.2.3.2.3", "1.2.3.2.2", "1.2.3.2.1"), uids(first.getImages()));
        assertEquals("1", first.getImages().iterator().next().getAttribute(Tags.INSTANCE_NUMBER));
    }

    @Test
    void studyByUidGivesOnlyTheLevelsAsked() {
        searchStudy();
        Study study = search.findStudy("1.2.3", FIELDS, EXTRA).orElseThrow();
        assertEquals(2, study.getSeries().size());
        assertEquals(3, study.getSeries().iterator().next().getImages().size());

        Study studyOnly = search.findStudy("1.2.3", List.of(Tags.PATIENT_ID.getTag()), EXTRA).orElseThrow();
        assertEquals("P001", studyOnly.getAttribute(Tags.PATIENT_ID));
        assertTrue(studyOnly.getSeries().isEmpty());
        assertTrue(search.findStudy("9.9", FIELDS, EXTRA).isEmpty());
    }

    @Test
    void imagePathAndStream() throws Exception {
        searchStudy();
        Path path = images.getImagePath("1.2.3", "1.2.3.1", "1.2.3.1.2", EXTRA);
        assertEquals(root.resolve("study/s1i2.dcm").toAbsolutePath(), path);
        try (InputStream in = images.getImageInputStream("1.2.3", "1.2.3.1", "1.2.3.1.2", EXTRA)) {
            assertArrayEquals(Files.readAllBytes(path), in.readAllBytes());
        }
        assertThrows(PluginException.class, () -> images.getImagePath("1.2.3", "1.2.3.1", "9.9", EXTRA));
        assertThrows(PluginException.class, () -> images.getImagePath("1.2.3", "-1", "1.2.3.1.2", EXTRA));
    }

    @Test
    void foldersOutsideTheRootOrWithoutDicomFilesAreRefused() {
        for (String folder : List.of("../elsewhere", "empty")) {
            SearchAPI.Query query = new SearchAPI.Query(Map.of(Tags.PATH_TO_STUDY.getTag(), folder), FIELDS);
            assertThrows(PluginException.class, () -> search.findStudies(query, EXTRA), folder);
        }
    }
}

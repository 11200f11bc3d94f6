/*
 * Runs LinksViewer on a copy of the built links jar, with a JSON file of three link descriptors
 * beside it, then checks the merge. Ids follow the array order, and a viewer property named after
 * a link overrides that link's JSON field while other JSON parameters stay. The layout survives
 * for the iframe open type but not for a new window. A second run without the JSON yields no
 * links.
 */
package com.ellerel.medcad.plugin;

import com.ellerel.medcad.definitions.Position;
import com.ellerel.medcad.definitions.links.LinkDescriptor;
import com.ellerel.medcad.definitions.links.OpenType;
import com.ellerel.medcad.viewer.LinksViewer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Starts the bundle jar the build makes in Apache Felix, the way the viewer stand-in does.
 */
class LinksBundleTest {

    /**
     * The path is relative to the working directory, so the package step must have built the jar
     * before this test runs; otherwise the copy fails.
     */
    static final Path BUNDLE = Path.of("target/back-end-1.0-SNAPSHOT-links.jar");

    @TempDir
    Path dir;

    @Test
    void descriptorsComeFromTheJsonBesideTheBundleWithTheViewersParameters() throws Exception {
        Path jar = Files.copy(BUNDLE, dir.resolve("links.jar"), StandardCopyOption.REPLACE_EXISTING);
        Files.writeString(dir.resolve("medcad-links.json"), "["
                + "{\"name\":\"Report\",\"position\":\"TOOLBAR\",\"openType\":\"NEW_TAB\",\"url\":\"https://reports/view\","
                + "\"searchParams\":{\"study\":\"{studyUid}\"},\"parameters\":{\"color\":\"blue\",\"url\":\"https://reports/v2\"}},"
                + "{\"name\":\"Chart\",\"position\":\"MENU\",\"openType\":\"NEW_WINDOW\",\"windowWidth\":800,\"url\":\"https://his/chart\","
                + "\"layout\":{\"rows\":2,\"columns\":2,\"viewport\":3}},"
                + "{\"name\":\"Atlas\",\"position\":\"TOOLBAR\",\"openType\":\"CONFIGURED_VIEWPORT_IFRAME\",\"url\":\"https://atlas\","
                + "\"layout\":{\"rows\":1,\"columns\":2,\"viewport\":1}}]");
        Properties viewer = new Properties();
        // Keys take the form link name, dot, field; here they replace the Report url and the Chart
        // window width.
        viewer.setProperty("Report.url", "https://reports/v3");
        viewer.setProperty("Chart.windowWidth", "1024");

        List<LinkDescriptor> links = LinksViewer.run(jar, viewer, dir.resolve("felix"));
        assertEquals(List.of("link-to-0", "link-to-1", "link-to-2"), links.stream().map(LinkDescriptor::getId).toList());
        LinkDescriptor report = links.get(0);
        assertEquals(Position.TOOLBAR, report.getPosition());
        // The JSON gives .../view as the url and .../v2 among the parameters, yet the viewer's
        // .../v3 wins over both.
        assertEquals("https://reports/v3", report.getLink().getUrl());
        assertEquals("{studyUid}", report.getLink().getSearchParams().get(0).getValue());
        assertEquals("blue", report.getParameters().get("color"));
        assertEquals(1024, links.get(1).getLink().getWindowWidth());
        assertNull(links.get(1).getLink().getLayout());
        assertEquals(OpenType.CONFIGURED_VIEWPORT_IFRAME, links.get(2).getLink().getOpenType());
        assertEquals(2, links.get(2).getLink().getLayout().getColumns());

        // With the JSON gone, run returns an empty list rather than throwing, even with no viewer
        // properties.
        Files.delete(dir.resolve("medcad-links.json"));
        assertTrue(LinksViewer.run(jar, new Properties(), dir.resolve("felix")).isEmpty());
    }
}

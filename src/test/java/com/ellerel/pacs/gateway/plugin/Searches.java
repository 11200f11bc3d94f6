package com.ellerel.pacs.gateway.plugin;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.Element;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Tags;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * What the plugin tests share: searching as the host does, and storing test files in the test Orthanc.
 */
public final class Searches {

    /**
     * The ORTHANC_URL environment variable overrides this. It takes no trailing slash, since
     * "/instances" is appended to it.
     */
    static final String ORTHANC = System.getenv().getOrDefault("ORTHANC_URL", "http://127.0.0.1:8042");

    private Searches() {
    }

    /** The UIDs of the studies found with (Tags, value) filters. */
    public static List<String> find(SearchAPI search, ExtraParameters extra, List<Integer> fields, Object... filters) {
        Map<Integer, Object> map = new HashMap<>();
        // Filters alternate a Tags constant and its value. A later pair with the same tag replaces
        // the earlier one.
        for (int i = 0; i < filters.length; i += 2) {
            map.put(((Tags) filters[i]).getTag(), filters[i + 1]);
        }
        return uids(search.findStudies(new SearchAPI.Query(map, fields), extra));
    }

    public static List<String> uids(Collection<? extends Element> elements) {
        return elements.stream().map(Element::getUid).collect(Collectors.toList());
    }

    /** Stores a file in the test Orthanc (ORTHANC_URL) through its REST API. */
    public static void upload(Path file) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(ORTHANC + "/instances").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().write(Files.readAllBytes(file));
        // Any answer other than 200 fails the test before the connection is closed.
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }
}

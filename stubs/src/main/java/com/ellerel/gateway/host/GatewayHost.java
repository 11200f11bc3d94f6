/*
 * Stand-in for the PACS gateway host (not served anywhere): it loads one plugin for one storage, the way the host
 * does, runs one command and prints the result as JSON.
 */
package com.ellerel.gateway.host;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.impl.BaseApi;
import com.ellerel.gateway.sdk.common.model.Element;
import com.ellerel.gateway.sdk.common.model.Event;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.gateway.sdk.common.EventAPI;
import com.ellerel.gateway.sdk.dicom.ForwardAPI;
import com.ellerel.gateway.sdk.dicom.ImageAPI;
import com.ellerel.gateway.sdk.dicom.StorageAPI;
import com.ellerel.gateway.sdk.non.dicom.DocumentAPI;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * {@code GatewayHost <storage.properties> [--session ID] [--param NAME=VALUE]... <command> [arguments]}
 * <p>
 * The storage file holds {@code id}, {@code plugin} (the plugin's package) and the plugin's own keys; with
 * {@code storageScpPort} the host also receives C-MOVEs there, as the first {@code localAET}, into {@code cacheDir}.
 * Commands:
 * {@code search [TAG=value]... [TAG]...}, {@code study <studyUid> [TAG]...},
 * {@code image <study> <series> <image> <outFile>}, {@code event <type> <sessionId | study [series [image]]>},
 * {@code store <file>}, {@code forward <study> <aet>}, {@code forward-status <id>}, {@code destinations},
 * {@code document <id> <outFile>}, {@code thumbnail <id> <outFile>}. A TAG is a {@link Tags} constant's name or
 * 8 hex digits. Without a command, the host stays up and runs one command per line of standard input.
 */
public final class GatewayHost {

    private static final ObjectMapper JSON = new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT);

    private final Properties storage;
    private final ExtraParameters extraParameters;

    public GatewayHost(Properties storage, ExtraParameters extraParameters) {
        this.storage = storage;
        this.extraParameters = extraParameters;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: GatewayHost <storage.properties> [--session ID] [--param NAME=VALUE]... [<command> [arguments]]");
            System.exit(2);
        }
        Properties storage = new Properties();
        try (Reader reader = Files.newBufferedReader(Path.of(args[0]))) {
            storage.load(reader);
        }
        ExtraParameters extra = new ExtraParameters(storage.getProperty("id"))
                .setParameter(ExtraParameters.Parameter.SESSION_ID, "session");
        int i = 1;
        for (; i + 1 < args.length && args[i].startsWith("--"); i += 2) {
            if ("--session".equals(args[i])) {
                extra.setParameter(ExtraParameters.Parameter.SESSION_ID, args[i + 1]);
            } else {
                String[] pair = args[i + 1].split("=", 2);
                ExtraParameters.Parameter parameter = ExtraParameters.Parameter.valueOf(pair[0]);
                boolean flag = "true".equals(pair[1]) || "false".equals(pair[1]);
                extra.setParameter(parameter, parameter == ExtraParameters.Parameter.RESTRICTIONS_PATIENTS
                        ? List.of(pair[1].split(",")) : flag ? Boolean.valueOf(pair[1]) : pair[1]);
            }
        }
        GatewayHost host = new GatewayHost(storage, extra);
        if (storage.containsKey("storageScpPort")) {
            // the host is the C-MOVE destination of the plugins that retrieve
            new StorageScp(Integer.parseInt(storage.getProperty("storageScpPort")),
                    storage.getProperty("localAET").split(",")[0].trim(), Path.of(storage.getProperty("cacheDir")));
        }
        if (i < args.length) {
            System.exit(host.print(args[i], Arrays.copyOfRange(args, i + 1, args.length)) ? 0 : 1);
        }
        // No command: the host stays up and runs one command per line of standard input.
        BufferedReader commands = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = commands.readLine(); line != null; line = commands.readLine()) {
            String[] words = line.trim().split("\\s+");
            if (!words[0].isEmpty()) {
                host.print(words[0], Arrays.copyOfRange(words, 1, words.length));
            }
        }
        System.exit(0);
    }

    private boolean print(String command, String... args) {
        try {
            System.out.println(JSON.writeValueAsString(run(command, args)));
            return true;
        } catch (Exception e) {
            System.err.println(e.getClass().getSimpleName() + ": " + e.getMessage());
            return false;
        }
    }

    /** Runs one command through the plugin's wrapper classes and returns what it prints. */
    public Object run(String command, String... args) throws Exception {
        switch (command) {
            case "search":
                SearchAPI.Query query = query(args);
                List<Object> studies = new ArrayList<>();
                this.<SearchAPI>api("SearchApi").findStudies(query, extraParameters).forEach(s -> studies.add(toMap(s)));
                return studies;
            case "study":
                List<Integer> fields = new ArrayList<>(query(Arrays.copyOfRange(args, 1, args.length)).getFields());
                return this.<SearchAPI>api("SearchApi").findStudy(args[0], fields, extraParameters).map(this::toMap).orElse(null);
            case "image":
                ImageAPI images = api("ImageApi");
                Map<String, Object> image = new LinkedHashMap<>();
                try {
                    image.put("path", String.valueOf(images.getImagePath(args[0], args[1], args[2], extraParameters)));
                    BasicFileAttributes attributes = images.getImageAttributes(args[0], args[1], args[2], extraParameters);
                    image.put("size", attributes.size());
                    image.put("lastModified", attributes.lastModifiedTime().toString());
                } catch (RuntimeException e) {
                    // no file to point at (not cached, or held remotely): the image is streamed
                    image.put("path", null);
                    image.put("pathError", e.getMessage());
                }
                image.put("bytes", copy(images.getImageInputStream(args[0], args[1], args[2], extraParameters), args[3]));
                return image;
            case "event":
                Event.EventType type = Event.EventType.valueOf(args[0]);
                Object data = type == Event.EventType.HTTP_SESSION_DESTROY ? args[1] : new Event.CacheKey(
                        extraParameters.getParameter(ExtraParameters.Parameter.SESSION_ID, String.class),
                        args[1], args.length > 2 ? args[2] : null, args.length > 3 ? args[3] : null);
                this.<EventAPI>api("EventApi").pushEvent(new Event(type, data), extraParameters);
                return Map.of("event", type, "data", data.toString());
            case "store":
                try (InputStream in = Files.newInputStream(Path.of(args[0]))) {
                    this.<StorageAPI>api("StorageApi").store(in, extraParameters);
                }
                return Map.of("stored", args[0]);
            case "forward":
                return Map.of("forwardId", this.<ForwardAPI>api("ForwardApi").forward(args[0], args[1], extraParameters));
            case "forward-status":
                return Map.of("status", this.<ForwardAPI>api("ForwardApi").getForwardStatus(args[0], extraParameters));
            case "destinations":
                return this.<ForwardAPI>api("ForwardApi").getForwardDestinations(extraParameters);
            case "document":
                DocumentAPI documents = api("DocumentApi");
                return Map.of("contentType", documents.getContentType(args[0], extraParameters),
                        "bytes", copy(documents.getDocumentInputStream(args[0], extraParameters), args[1]));
            case "thumbnail":
                DocumentAPI.Thumbnail thumbnail = this.<DocumentAPI>api("DocumentApi").getDocumentThumbnail(args[0], extraParameters);
                return Map.of("contentType", thumbnail.getContentType(), "bytes", copy(thumbnail.getContent(), args[1]));
            default:
                throw new IllegalArgumentException("Unknown command " + command);
        }
    }

    /** Creates the plugin's wrapper with its no-arg constructor and configures it with this storage. */
    @SuppressWarnings("unchecked")
    private <T> T api(String wrapper) throws ReflectiveOperationException {
        BaseApi api = (BaseApi) Class.forName(storage.getProperty("plugin") + "." + wrapper)
                .getDeclaredConstructor().newInstance();
        api.configure(Map.of(storage.getProperty("id"), storage));
        return (T) api;
    }

    /** TAG=value pairs are filters, bare TAGs are fields. */
    private static SearchAPI.Query query(String... args) throws ReflectiveOperationException {
        Map<Integer, Object> filters = new LinkedHashMap<>();
        List<Integer> fields = new ArrayList<>();
        for (String arg : args) {
            String[] pair = arg.split("=", 2);
            int tag = tag(pair[0]);
            if (pair.length == 2) {
                filters.put(tag, pair[1]);
            } else {
                fields.add(tag);
            }
        }
        return new SearchAPI.Query(filters, fields);
    }

    private static int tag(String name) throws ReflectiveOperationException {
        if (name.matches("[0-9A-Fa-f]{8}")) {
            return Integer.parseUnsignedInt(name, 16);
        }
        return ((Tags) Tags.class.getField(name).get(null)).getTag();
    }

    private static long copy(InputStream in, String file) throws Exception {
        try (in) {
            return Files.copy(in, Path.of(file), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private Map<String, Object> toMap(Element element) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("uid", element.getUid());
        Map<String, Object> attributes = new LinkedHashMap<>();
        element.getAttributes().forEach((tag, value) -> {
            Tags known = Tags.getTagsByTag(tag);
            attributes.put(known != null ? known.getApiNames().get(0) : Tags.getTagHexString(tag),
                    value == null || value instanceof Boolean || value instanceof Number ? value : value.toString());
        });
        map.put("attributes", attributes);
        if (element instanceof Study) {
            List<Object> series = new ArrayList<>();
            ((Study) element).getSeries().forEach(s -> series.add(toMap(s)));
            map.put("series", series);
        } else if (element instanceof Series) {
            List<Object> images = new ArrayList<>();
            ((Series) element).getImages().forEach(image -> images.add(toMap(image)));
            map.put("images", images);
        }
        return map;
    }
}

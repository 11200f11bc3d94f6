package com.ellerel.pacs.gateway.plugin.dicomweb;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.Event;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.gateway.signin.SignInServer;
import com.ellerel.pacs.gateway.plugin.DicomFiles;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.InputStreamExceptionFilter;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.InputStreamUtf8Filter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.util.Base64;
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

import static com.ellerel.pacs.gateway.plugin.Searches.uids;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Against the DICOMweb of the Orthanc that .ci/start-orthanc runs (ORTHANC_URL), which checks credentials with
 * .ci/orthanc.lua; the sign-in services are the SignInServer stand-in.
 */
class DicomWebPluginTest {

    static final String URL = System.getenv().getOrDefault("ORTHANC_URL", "http://127.0.0.1:8042") + "/dicom-web";
    // Orthanc keeps what earlier runs stored: each run stores a study of its own
    static final String STUDY = "1.2.826.0.1.3680043.10.54.2" + System.currentTimeMillis();
    static final List<Integer> FIELDS = List.of(Tags.PATIENT_NAME.getTag(), Tags.STUDY_DATE.getTag(),
            Tags.STUDY_TIME.getTag(), Tags.MODALITY.getTag(), Tags.SERIES_INSTANCE_UID.getTag(), Tags.SOP_INSTANCE_UID.getTag());

    @TempDir
    static Path dir;
    static SignInServer signIn;
    static SearchApi search = new SearchApi();
    static ImageApi images = new ImageApi();
    static EventApi events = new EventApi();
    static StorageApi storage = new StorageApi();

    @BeforeAll
    static void setUp() throws Exception {
        Path googleAccount = googleServiceAccount();
        Properties accounts = new Properties();
        accounts.putAll(Map.of("username", "alice", "password", "secret", "clientId", "gateway", "clientSecret", "gateway-secret",
                "token", "signed-in-token", "cookie", "signed-in-session", "googleAccount", googleAccount.toString()));
        signIn = new SignInServer(0, accounts);
        String signInUrl = "http://127.0.0.1:" + signIn.getPort();
        Files.writeString(googleAccount, Files.readString(googleAccount).replace("TOKEN_URI", signInUrl + "/token"));

        Map<String, Properties> storages = new HashMap<>();
        storages.put("web", storage("web", "NONE", "dicomCacheDirectory", dir.resolve("cache").toString(),
                "storageApiEnabled", "true", "uploadUrl", URL + "/studies"));
        storages.put("web-basic", storage("web-basic", "BASIC", "username", "alice", "password", "secret"));
        storages.put("web-basic-wrong", storage("web-basic-wrong", "BASIC", "username", "alice", "password", "wrong"));
        storages.put("web-form", storage("web-form", "CUSTOM", "loginUrl", signInUrl + "/login", "username", "alice", "password", "secret"));
        storages.put("web-azure", storage("web-azure", "AZURE", "loginUrl", signInUrl + "/token", "clientId", "gateway", "clientSecret", "gateway-secret"));
        storages.put("web-azure-wrong", storage("web-azure-wrong", "AZURE", "loginUrl", signInUrl + "/token", "clientId", "gateway", "clientSecret", "wrong"));
        storages.put("web-google", storage("web-google", "GOOGLE", "googleCloudConfigFile", googleAccount.toString()));
        storages.put("web-dcmsys", storage("web-dcmsys", "DCMSYS", "loginUrl", signInUrl + "/token", "clientId", "gateway",
                "clientSecret", "gateway-secret", "username", "alice", "password", "secret"));
        search.configure(storages);
        images.configure(storages);
        events.configure(storages);
        storage.configure(storages);

        // the CT series has the higher series number, its images are numbered against their UIDs
        for (int i = 1; i <= 2; i++) {
            store(DicomFiles.image(dir.resolve("ct" + i + ".dcm"), STUDY, STUDY + ".1", 2, STUDY + ".1." + i, 3 - i));
        }
        store(DicomFiles.write(dir.resolve("mr.dcm"), 0x00080016, "1.2.840.10008.5.1.4.1.1.4", 0x00080018, STUDY + ".2.1",
                0x00080020, "20260102", 0x00080030, "1011", 0x00080060, "MR", 0x00100010, "Doe^Jane", 0x00100020, "P001",
                0x0020000D, STUDY, 0x0020000E, STUDY + ".2", 0x00200011, "1", 0x00200013, "1"));
    }

    @AfterAll
    static void tearDown() {
        signIn.stop();
    }

    static Properties storage(String id, String authType, String... settings) {
        Properties properties = new Properties();
        properties.setProperty("id", id);
        properties.setProperty("authType", authType);
        properties.setProperty("qidoRsUrl", URL);
        properties.setProperty("wadoRsUrl", URL);
        properties.setProperty("dicomFileUrl", URL + "/studies/{study}/series/{series}/instances/{image}");
        properties.setProperty("fileAcceptHeader", "multipart/related; type=\"application/dicom\"");
        for (int i = 0; i < settings.length; i += 2) {
            properties.setProperty(settings[i], settings[i + 1]);
        }
        return properties;
    }

    /** A service account file with a new RSA key; its token URI is set once the sign-in stand-in runs. */
    static Path googleServiceAccount() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        String key = "-----BEGIN PRIVATE KEY-----\\n"
                + Base64.getEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded())
                + "\\n-----END PRIVATE KEY-----\\n";
        return Files.writeString(dir.resolve("google.json"), "{\"type\":\"service_account\",\"project_id\":\"test\","
                + "\"private_key_id\":\"1\",\"private_key\":\"" + key + "\",\"client_email\":\"gateway@test.iam.gserviceaccount.com\","
                + "\"client_id\":\"1\",\"token_uri\":\"TOKEN_URI\"}");
    }

    static void store(Path file) throws Exception {
        try (InputStream in = Files.newInputStream(file)) {
            storage.store(in, new ExtraParameters("web"));
        }
    }

    static List<Study> find(String storageId, Object... filters) {
        Map<Integer, Object> map = new HashMap<>();
        for (int i = 0; i < filters.length; i += 2) {
            map.put(((Tags) filters[i]).getTag(), filters[i + 1]);
        }
        return List.copyOf(search.findStudies(new SearchAPI.Query(map, FIELDS), new ExtraParameters(storageId)));
    }


    @Test
    void searchByPatientNameModalityAndDate() {
        Study study = find("web", Tags.STUDY_INSTANCE_UID, STUDY, Tags.PATIENT_NAME, "Doe").get(0);
        assertEquals("2026-01-02", study.getAttribute(Tags.STUDY_DATE));
        assertEquals("10:11:00", study.getAttribute(Tags.STUDY_TIME));
        assertEquals(List.of(STUDY), uids(find("web", Tags.STUDY_INSTANCE_UID, STUDY, Tags.MODALITY, "MR",
                Tags.STUDY_DATE, "20260101-20260131")));
        assertEquals(List.of(), uids(find("web", Tags.STUDY_INSTANCE_UID, STUDY, Tags.STUDY_DATE, "20250101-20251231")));
        assertEquals(List.of(), uids(find("web", Tags.STUDY_INSTANCE_UID, STUDY, Tags.PATIENT_NAME, "Roe")));
    }

    @Test
    void studyMetadataInSeriesAndInstanceOrder() {
        Study study = search.findStudy(STUDY, FIELDS, new ExtraParameters("web")).orElseThrow();
        assertEquals(List.of(STUDY + ".2", STUDY + ".1"), uids(study.getSeries()));
        assertEquals(List.of(STUDY + ".1.2", STUDY + ".1.1"), uids(study.getSeries(STUDY + ".1").getImages()));
        assertEquals("CT", study.getSeries(STUDY + ".1").getAttribute(Tags.MODALITY));
    }

    @Test
    void imageStreamAndCachedFile() throws Exception {
        byte[] original = Files.readAllBytes(dir.resolve("ct1.dcm"));
        try (InputStream in = images.getImageInputStream(STUDY, STUDY + ".1", STUDY + ".1.1", new ExtraParameters("web-basic"))) {
            assertArrayEquals(original, in.readAllBytes());
        }
        Path cached = images.getImagePath(STUDY, STUDY + ".1", STUDY + ".1.1", new ExtraParameters("web"));
        assertEquals(dir.resolve("cache").resolve(STUDY).resolve(STUDY + ".1").resolve(STUDY + ".1.1.dcm"), cached);
        assertArrayEquals(original, Files.readAllBytes(cached));
    }

    @Test
    void cacheClearEventDeletesTheCachedStudy() {
        images.getImagePath(STUDY, STUDY + ".2", STUDY + ".2.1", new ExtraParameters("web"));
        Path cachedStudy = dir.resolve("cache").resolve(STUDY);
        assertTrue(Files.isDirectory(cachedStudy));
        events.pushEvent(new Event(Event.EventType.CACHED_STUDY_CLEAR, new Event.CacheKey(null, STUDY, null, null)),
                new ExtraParameters("web"));
        assertFalse(Files.exists(cachedStudy));
    }

    @ParameterizedTest
    @ValueSource(strings = {"web-basic", "web-form", "web-azure", "web-google", "web-dcmsys"})
    void eachSignInMethodReachesTheProtectedServer(String storageId) {
        assertEquals(List.of(STUDY), uids(find(storageId, Tags.STUDY_INSTANCE_UID, STUDY)));
    }

    @ParameterizedTest
    @ValueSource(strings = {"web-basic-wrong", "web-azure-wrong"})
    void wrongCredentialsGiveThePluginError(String storageId) {
        assertThrows(DicomWebPluginException.class, () -> find(storageId, Tags.STUDY_INSTANCE_UID, STUDY));
    }

    @Test
    void trackedResponseEndsWhereItsLastChunkIsMissing() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            Thread truncating = new Thread(() -> {
                try (Socket client = server.accept()) {
                    client.getInputStream().read(new byte[1024]);
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n5\r\nhello\r\n"
                            .getBytes(StandardCharsets.US_ASCII));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
            truncating.start();
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getLocalPort()).openConnection();
            InputStream in = new InputStreamExceptionFilter(connection.getInputStream(), true);
            assertEquals("hello", new String(in.readAllBytes(), StandardCharsets.US_ASCII));
        }
    }

    @Test
    void utf8FilterKeepsItsOrderAcrossBlockAndByteReads() throws Exception {
        byte[] text = {'a', 'b', (byte) 0xFF, 'c', (byte) 0xC3, (byte) 0xA9};
        InputStreamUtf8Filter filter = new InputStreamUtf8Filter(new ByteArrayInputStream(text), true);
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        byte[] block = new byte[2];
        read.write(block, 0, filter.read(block));
        read.write(filter.read());
        read.write(filter.readAllBytes());
        assertEquals("ab\uFFFDc\u00E9", read.toString(StandardCharsets.UTF_8));
    }
}

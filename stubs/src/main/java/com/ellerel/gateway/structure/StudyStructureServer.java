/*
 * Stand-in for the host side's study-structure service that the amazon/s3 plugin asks (not to be had): a small HTTP
 * server on 127.0.0.1 that computes a study's structure from the DICOM files in a folder and serves those files.
 */
package com.ellerel.gateway.structure;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.io.DicomInputStream;

/**
 * {@code StudyStructureServer <port> <folder>}: {@code GET /structure?studyInstanceUID=<uid>} answers the structure of
 * the study whose files are under the folder (404 when there are none); {@code GET /files/<path>} serves a file, the
 * {@code dicomUrl} of each instance.
 */
public final class StudyStructureServer {

    private static final ObjectMapper JSON = new ObjectMapper();

    private final Path folder;
    private final HttpServer server;

    public StudyStructureServer(int port, Path folder) throws IOException {
        this.folder = folder.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/structure", this::structure);
        server.createContext("/files/", this::file);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new StudyStructureServer(Integer.parseInt(args[0]), Path.of(args[1]));
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void structure(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String studyUid = query == null || !query.startsWith("studyInstanceUID=") ? ""
                : URLDecoder.decode(query.substring("studyInstanceUID=".length()), StandardCharsets.UTF_8);
        Map<String, Object> study = new LinkedHashMap<>();
        List<Map<String, Object>> sops = new ArrayList<>();
        Set<String> modalities = new LinkedHashSet<>();
        try (Stream<Path> files = Files.walk(folder)) {
            for (Path file : files.filter(Files::isRegularFile).toList()) {
                Attributes dicom;
                try (DicomInputStream in = new DicomInputStream(Files.newInputStream(file))) {
                    dicom = in.readDataset();
                } catch (IOException notDicom) {
                    continue;
                }
                if (studyUid.isEmpty() || !studyUid.equals(dicom.getString(0x0020000D, null))) {
                    continue;
                }
                if (study.isEmpty()) {
                    study.put("studyInstanceUid", studyUid);
                    study.put("studyDate", dicom.getString(0x00080020, null));
                    study.put("studyTime", dicom.getString(0x00080030, null));
                    study.put("studyDescription", dicom.getString(0x00081030, null));
                    study.put("accessionNumber", dicom.getString(0x00080050, null));
                    study.put("studyId", dicom.getString(0x00200010, null));
                    study.put("patientId", dicom.getString(0x00100020, null));
                    study.put("patientName", dicom.getString(0x00100010, null));
                    study.put("patientBirthDate", dicom.getString(0x00100030, null));
                    study.put("sourceAETitle", dicom.getString(0x00020016, null));
                }
                modalities.add(dicom.getString(0x00080060, ""));
                Map<String, Object> sop = new LinkedHashMap<>();
                sop.put("seriesInstanceUid", dicom.getString(0x0020000E, null));
                sop.put("seriesNumber", number(dicom.getString(0x00200011, null)));
                sop.put("instanceNumber", number(dicom.getString(0x00200013, null)));
                sop.put("modality", dicom.getString(0x00080060, null));
                sop.put("seriesDescription", dicom.getString(0x0008103E, null));
                sop.put("sopInstanceUid", dicom.getString(0x00080018, null));
                sop.put("sopClassUid", dicom.getString(0x00080016, null));
                sop.put("transferSyntaxUid", dicom.getString(0x00020010, null));
                sop.put("numberOfFrames", number(dicom.getString(0x00280008, "1")));
                sop.put("dicomUrl", "http://127.0.0.1:" + getPort() + "/files/" + folder.relativize(file.toAbsolutePath()));
                sops.add(sop);
            }
        }
        if (study.isEmpty()) {
            answer(exchange, 404, "application/json", "{\"error\":\"study not found\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        modalities.remove("");
        study.put("modalitiesInStudy", String.join("\\", modalities));
        study.put("sops", sops);
        answer(exchange, 200, "application/json", JSON.writeValueAsBytes(study));
    }

    private void file(HttpExchange exchange) throws IOException {
        String relative = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring("/files/".length()), StandardCharsets.UTF_8);
        Path file = folder.resolve(relative).normalize();
        if (!file.startsWith(folder) || !Files.isRegularFile(file)) {
            answer(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        answer(exchange, 200, "application/dicom", Files.readAllBytes(file));
    }

    private static Integer number(String value) {
        return value == null || value.isBlank() ? null : Integer.valueOf(value.trim());
    }

    private static void answer(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        try (InputStream ignored = exchange.getRequestBody()) {
            exchange.getResponseHeaders().add("Content-Type", contentType);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
        } finally {
            exchange.close();
        }
    }
}

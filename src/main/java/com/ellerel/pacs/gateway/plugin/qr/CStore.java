/*
 * Uploads one DICOM object to the configured remote PACS. The caller's stream is spooled to a
 * temporary file, a C-STORE is issued for that file, and the returned status is mapped: success
 * and warning statuses return normally, while other statuses or any error during the transfer
 * throw QRPluginException. The temporary file is removed on both paths.
 */
package com.ellerel.pacs.gateway.plugin.qr;

import com.archimed.dicom.network.Command;
import com.archimed.dicom.scu.CStoreSCUFactory;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.dicom.StorageAPI;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Upload a file to external PACS.
 */
public class CStore implements StorageAPI {

    private static final Logger LOG = LoggerFactory.getLogger(CStore.class);
    private final PluginConfiguration pluginConfiguration;

    public CStore(PluginConfiguration pluginConfiguration) {
        this.pluginConfiguration = pluginConfiguration;
    }

    /**
     * Upload the study.
     * @param imageInputStream stream of dcm file
     * @param extraParameters not supported
     */
    @Override
    public void store(InputStream imageInputStream,
                      ExtraParameters extraParameters) {
        // extraParameters is ignored; this behaves exactly like store(InputStream).
        store(imageInputStream);
    }

    /**
     * Upload the study.
     * @param imageInputStream stream of dcm file
     */
    public void store(InputStream imageInputStream) {
        Path tmpPath = null;
        int operationStatus;
        try {
            // The sender takes a file path, not a stream, so the data goes to disk first; the
            // input stream is read to its end but not closed here.
            tmpPath = Files.createTempFile("qr", "cstore");
            try (OutputStream out = Files.newOutputStream(tmpPath)) {
                copy(imageInputStream, out, new byte[1 << 12]);
            }
            Command cmd = CStoreSCUFactory.executeCStore(
                    pluginConfiguration.getRemoteHost(),
                    pluginConfiguration.getRemotePort(),
                    pluginConfiguration.getLocalAET(),
                    pluginConfiguration.getRemoteAET(),
                    tmpPath.toAbsolutePath().toString());
            operationStatus = cmd.getStatus();
        } catch (Exception e) {
            LOG.error("Failed to store local AET:{}, remote:{}@{}:{}",
                    pluginConfiguration.getLocalAET(),
                    pluginConfiguration.getRemoteAET(),
                    pluginConfiguration.getRemoteHost(),
                    pluginConfiguration.getRemotePort());
            throw new QRPluginException("Failed to store", e);
        } finally {
            // Runs whether or not the transfer succeeded; a failed delete is only logged and does
            // not hide the store result.
            removeTemp(tmpPath);
        }
        // Status 0 is success. For example, 0xB000 (45056) lies in the third warning range and is
        // only logged, while 0xA700 (42752) is outside all three ranges and throws.
        if (operationStatus != 0) {
            String hexValue = String.format("%04X", operationStatus);
            // Warning statuses: 0x0001, 0x0100-0x01FE, 0xB000-0xBFFE
            if (operationStatus == 1 ||
                    (operationStatus >= 256 &&
                            operationStatus < 511) ||
                    (operationStatus >= 45056 &&
                            operationStatus < 49151)) {
                LOG.warn("store completed with Warning {}H", hexValue);
            } else {
                LOG.error("store to {}@{}:{} completed with Status {}H",
                        pluginConfiguration.getRemoteAET(),
                        pluginConfiguration.getRemoteHost(),
                        pluginConfiguration.getRemotePort(),
                        hexValue);
                throw new QRPluginException("Failed to store");
            }
        }
    }

    /**
     * Null means createTempFile itself failed, so there is nothing to delete.
     */
    private static void removeTemp(Path tmpPath) {
        if (tmpPath != null) {
            try {
                Files.delete(tmpPath);
            } catch (IOException e) {
                LOG.error("Files delete failed in path={} with error", tmpPath, e);
            }
        }
    }

    /**
     * Copies in 4096-byte chunks until read returns -1, writing only the n bytes each read
     * actually filled.
     */
    private static void copy(InputStream input, OutputStream output, byte[] buffer) throws IOException {
        int n;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
        }
    }

}

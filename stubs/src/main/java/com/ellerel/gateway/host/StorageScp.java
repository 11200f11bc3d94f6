/*
 * Stand-in for the gateway host's DICOM storage SCP (part of the host, not served anywhere): the C-MOVE destination
 * of the plugins that retrieve (qr, dcm4chee2, dcm4chee5), over PixelMed's storage SCP.
 */
package com.ellerel.gateway.host;

import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.StoredFilePathStrategy;
import com.pixelmed.dicom.TagFromName;
import com.pixelmed.network.ReceivedObjectHandler;
import com.pixelmed.network.StorageSOPClassSCPDispatcher;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receives instances on a port and AE title and files each as {@code <cacheDir>/<study>/<series>/<sop>.dcm}, moved
 * there whole once received, which is the layout the plugins wait for.
 */
public final class StorageScp implements AutoCloseable {

    private static final Logger LOG = LoggerFactory.getLogger(StorageScp.class);

    private final StorageSOPClassSCPDispatcher dispatcher;

    public StorageScp(int port, String aeTitle, Path cacheDir) throws IOException {
        Path incoming = Files.createDirectories(cacheDir.resolve(".incoming"));
        dispatcher = new StorageSOPClassSCPDispatcher(port, aeTitle, incoming.toFile(),
                StoredFilePathStrategy.BYSOPINSTANCEUIDINSINGLEFOLDER, new ReceivedObjectHandler() {
                    @Override
                    public void sendReceivedObjectIndication(String fileName, String transferSyntax, String callingAE)
                            throws IOException {
                        file(Path.of(fileName), cacheDir);
                    }
                });
        Thread thread = new Thread(dispatcher, "storage-scp-" + aeTitle);
        thread.setDaemon(true);
        thread.start();
        while (!dispatcher.isReady()) {
            Thread.onSpinWait();
        }
    }

    private static void file(Path received, Path cacheDir) throws IOException {
        AttributeList list = new AttributeList();
        try {
            list.read(received.toString(), TagFromName.PixelData);
        } catch (com.pixelmed.dicom.DicomException e) {
            throw new IOException(e.getMessage(), e);
        }
        Path target = cacheDir.resolve(uid(list, TagFromName.StudyInstanceUID))
                .resolve(uid(list, TagFromName.SeriesInstanceUID))
                .resolve(uid(list, TagFromName.SOPInstanceUID) + ".dcm");
        Files.createDirectories(target.getParent());
        Files.move(received, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        LOG.debug("Stored {}", target);
    }

    private static String uid(AttributeList list, com.pixelmed.dicom.AttributeTag tag) {
        return com.pixelmed.dicom.Attribute.getSingleStringValueOrEmptyString(list, tag);
    }

    @Override
    public void close() {
        dispatcher.shutdown();
    }
}

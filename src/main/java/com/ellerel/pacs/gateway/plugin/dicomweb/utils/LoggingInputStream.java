/*
 * Wraps a source stream and copies the start of what its array reads return, up to a byte limit,
 * into an in-memory sink, while counting every byte those reads return. logCollectedData, called
 * directly or from close, logs the captured bytes through CommonUtils.dump. If setReferenceDetails
 * gave a start time, it also logs a summary with the byte count and the elapsed milliseconds. It
 * logs once per instance, and capture only happens if debug logging was enabled when the stream
 * was built.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.time.Instant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Captures the first bytes flowing through a stream and logs them at debug level.
 */
public class LoggingInputStream extends InputStream {
    /**
     * Added to the capture message when the source returned more data than the capture limit
     * allowed.
     */
    private static final String INCOMPLETE = ", INCOMPLETE";
    private static final Logger LOG = LoggerFactory.getLogger(LoggingInputStream.class);

    private final InputStream source;
    private final ByteArrayOutputStream sink;

    /**
     * Remaining capture budget, reduced by each copied chunk; once it reaches zero nothing more is
     * copied.
     */
    private int limit;
    private boolean alreadyLogged;
    /**
     * Set when the budget runs out or capturing fails, so that any later read returning data marks
     * the capture as incomplete.
     */
    private boolean bufferExhausted;
    private String incompleteMark;

    /**
     * Total bytes returned by the array reads, whether captured or not, reported in the summary.
     */
    private int numBytesRead;
    private Instant referenceStartTime;
    private String referenceStorageId;
    private String referenceObjectUid;
    private String referenceContext;

    /**
     * Plain initialization.
     *
     * @param source  original stream
     * @param limit  maximum number of bytes to capture
     */
    public LoggingInputStream(InputStream source, int limit) {
        this.source = source;

        // nothing is captured if debug is disabled
        if (LOG.isDebugEnabled()) {
            this.limit = limit;
        }
        else {
            this.limit = 0;
        }

        this.alreadyLogged = false;
        this.bufferExhausted = false;
        this.incompleteMark = "";
        this.sink = new ByteArrayOutputStream();
        this.numBytesRead = 0;
        this.referenceStartTime = null;
    }

    @Override
    public int read() throws IOException {
        return(-1);
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        int numRead = source.read(buffer);
        // At end of stream numRead is -1, which interceptData ignores because it only handles
        // positive lengths.
        interceptData(buffer, 0, numRead);

        return(numRead);
    }

    @Override
    public int read(byte[] buffer, int off, int len) throws IOException {
        int numRead = source.read(buffer, off, len);
        interceptData(buffer, off, numRead);

        return(numRead);
    }

    @Override
    public void close() throws IOException {
        // Logging here makes the output appear even if the caller never calls logCollectedData;
        // the alreadyLogged guard stops a later explicit call from logging again.
        logCollectedData();
        super.close();
    }

    /**
     * Details to be mentioned in the download summary.
     *
     * @param startTime when the download started
     * @param storageId storage identifier
     * @param objectUid object identifier
     * @param context arbitrary context description
     *
     * @see #logCollectedData()
     */
    public void setReferenceDetails(Instant startTime, String storageId, String objectUid, String context) {
        this.referenceStartTime = startTime;
        this.referenceStorageId = storageId;
        this.referenceObjectUid = objectUid;
        this.referenceContext = context;
    }

    /**
     * Logs the captured part of the data and the download summary, only once per instance.
     */
    public void logCollectedData() {
        if (!alreadyLogged) {
            try {
                int numBytes = sink.size();

                if (numBytes > 0 && LOG.isDebugEnabled()) {
                    LOG.debug("Captured {} byte(s){}: {}", numBytes, incompleteMark, CommonUtils.dump(sink.toByteArray()));
                }
            }
            catch (Exception e) {
                LOG.debug("Warning: can't log the captured part of a stream", e);
            }

            // The summary needs a start time from setReferenceDetails, and the elapsed time is
            // measured up to this logging call.
            if (referenceStartTime != null) {
                LOG.debug("Downloaded {} byte(s) of storageId={} imageUid={} {}, done in {} ms",
                        numBytesRead, referenceStorageId, referenceObjectUid, referenceContext, Duration.between(referenceStartTime, Instant.now()).toMillis());
            }

            alreadyLogged = true;
        }
    }

    private void interceptData(byte[] buffer, int offset, int actualLength) {
        int chunkSize;

        if (actualLength > 0) {
            if (bufferExhausted) {
                incompleteMark = INCOMPLETE;  // reporting
            }

            if (limit > 0) {
                try {
                    // Example: with a limit of 100, a first read of 60 copies 60 and leaves 40; a
                    // second read of 50 copies only 40, brings the limit to 0 and marks the
                    // capture incomplete because 50 exceeds 40.
                    chunkSize = Math.min(actualLength, limit);
                    sink.write(buffer, offset, chunkSize);
                    limit -= chunkSize;

                    if (limit == 0) {
                        // If a read fills the budget exactly, nothing is marked yet; the mark
                        // comes from the bufferExhausted check only if a later read returns more
                        // data.
                        if (actualLength > chunkSize) {
                            incompleteMark = INCOMPLETE;
                        }
                        bufferExhausted = true;  // capture limit reached
                    }
                }
                catch (Exception e) {
                    // stop capturing on any failure
                    limit = 0;
                    bufferExhausted = true;
                    LOG.debug("Warning: can't capture an InputStream, disabling further attempts for this instance", e);
                }
            }
            // Counted outside the capture branch, so the total covers the bytes read after
            // capturing stopped.
            numBytesRead += actualLength;
        }
    }
}

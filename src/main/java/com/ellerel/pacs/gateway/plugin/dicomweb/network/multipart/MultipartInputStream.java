/*
 * Exposes a multipart/related HTTP body as a plain InputStream by passing reads through a
 * StreamingDecoder. The decoder is built from the boundary in the Content-Type header. The wrapped
 * LoggingInputStream is both the decoder's source and the target of the logging calls, which are
 * delegated to it.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network.multipart;

import com.ellerel.pacs.gateway.plugin.dicomweb.utils.LoggingInputStream;

import java.io.IOException;
import java.time.Instant;

/**
 * The body of the first part of a multipart/related stream.
 */
public class MultipartInputStream extends LoggingInputStream {
    private final LoggingInputStream in;
    private final StreamingDecoder decoder;
    /**
     * Set once close has flushed the decoder, so a second close does not flush again.
     */
    private boolean flushed;

    public MultipartInputStream(LoggingInputStream in, String contentType) {
        super(in, 0);
        this.in = in;
        String boundary = StreamingDecoder.extractBoundaryFromHeader(contentType);
        // The decoder's buffer size is derived from the boundary by getRecommendedBufferSize.
        this.decoder = new StreamingDecoder(in, boundary, StreamingDecoder.getRecommendedBufferSize(boundary));
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        // Reads through the array method with a one-byte buffer. The & 0xFF turns a signed byte
        // such as -1 into 255, which keeps it apart from the end-of-stream value -1.
        return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public int read(byte[] buffer, int off, int len) throws IOException {
        // A zero-length request returns at once without touching the decoder, as InputStream's
        // contract allows.
        if (len == 0) {
            return 0;
        }
        int numRead;
        do {
            // the decoder may give nothing for a call while it refills its buffer
            numRead = decoder.decode(buffer, off, len);
        } while (numRead == 0);
        // After the loop, a non-zero len never gets 0 back: the result is either a positive count
        // or the decoder's negative end value.
        return numRead;
    }

    @Override
    public void close() throws IOException {
        if (!flushed) {
            flushed = true;
            decoder.flush();
        }
        // The wrapped stream is closed on every call, even when the decoder was flushed before.
        in.close();
    }

    @Override
    public void setReferenceDetails(Instant startTime, String storageId, String objectUid, String context) {
        in.setReferenceDetails(startTime, storageId, objectUid, context);
    }

    @Override
    public void logCollectedData() {
        in.logCollectedData();
    }
}

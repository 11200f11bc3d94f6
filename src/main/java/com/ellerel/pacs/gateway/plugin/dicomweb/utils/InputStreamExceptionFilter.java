package com.ellerel.pacs.gateway.plugin.dicomweb.utils;

import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Intercepts the "Premature EOF" errors of chunked transfer encoding and treats them as the end of stream.
 *
 * <p>It only mimics {@link java.io.FilterInputStream} behavior, {@link java.io.InputStream#close} is not overridden.</p>
 */
public class InputStreamExceptionFilter extends InputStream {
    private static final Logger LOG = LoggerFactory.getLogger(InputStreamExceptionFilter.class);

    private final InputStream source;
    private final Boolean trackUnexpectedEofByteWise;

    /**
     * Simple initialization only.
     *
     * @param source                      original stream
     * @param trackUnexpectedEofByteWise  if <code>true</code>, errors are tracked byte-wise, if <code>false</code> block-wise,
     *                                    if <code>null</code> nothing is intercepted
     */
    public InputStreamExceptionFilter(InputStream source, Boolean trackUnexpectedEofByteWise) {
        this.source = source;
        this.trackUnexpectedEofByteWise = trackUnexpectedEofByteWise;
    }

    @Override
    public int read() throws IOException {
        return(source.read());
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        if (trackUnexpectedEofByteWise == null) {
            return(source.read(buffer));
        }
        if (Boolean.FALSE.equals(trackUnexpectedEofByteWise)) {
            return(readBlockWiseIgnoringEofException(buffer, 0, buffer.length));
        }

        return(readByteWiseIgnoringEofException(buffer, 0, buffer.length));
    }

    @Override
    public int read(byte[] buffer, int off, int len) throws IOException {
        if (trackUnexpectedEofByteWise == null) {
            return(source.read(buffer, off, len));
        }
        if (Boolean.FALSE.equals(trackUnexpectedEofByteWise)) {
            return(readBlockWiseIgnoringEofException(buffer, off, len));
        }

        return(readByteWiseIgnoringEofException(buffer, off, len));
    }

    private int readBlockWiseIgnoringEofException(byte[] buffer, int off, int len) throws IOException {
        try {
            return(source.read(buffer, off, len));
        }
        catch (IOException e) {
            if (isNotRelatedToMissingTransferEncodingChunk(e)) {
                throw e;
            }

            // signal end of stream
            LOG.trace("The content has likely been truncated at block level, ignoring", e);
            return(-1);
        }
    }

    // reads one byte per call, so the data received before the error is kept
    private int readByteWiseIgnoringEofException(byte[] buffer, int off, int len) throws IOException {
        int numRead = 0;
        int n;

        while (numRead < len) {
            try {
                n = source.read(buffer, off + numRead, 1);
            }
            catch (IOException e) {
                if (isNotRelatedToMissingTransferEncodingChunk(e)) {
                    throw e;
                }

                // signal end of stream
                n = -1;
                if (numRead > 0) {
                    LOG.debug("Ignoring unexpected EOF related to chunked encoding, was detected after receiving {} byte(s)", numRead);
                }
                else {
                    LOG.trace("Ignoring unexpected EOF related to chunked encoding, no data has been lost for this buffer", e);
                }
            }
            if (n < 0) {
                break;
            }
            numRead += n;
        }

        if (numRead == 0) {
            numRead = -1;  // signal end of stream
        }

        return(numRead);
    }

    private boolean isNotRelatedToMissingTransferEncodingChunk(Exception e) {
        StackTraceElement[] trace;

        if (!"Premature EOF".equals(e.getMessage())) {
            return(true);
        }
        trace = e.getStackTrace();

        return(trace.length == 0 || !trace[0].toString().contains("sun.net.www.http.ChunkedInputStream.readAheadBlocking"));
    }
}

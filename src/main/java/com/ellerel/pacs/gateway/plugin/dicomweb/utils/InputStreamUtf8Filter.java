package com.ellerel.pacs.gateway.plugin.dicomweb.utils;

import com.ellerel.pacs.gateway.plugin.dicomweb.utils.utf8.Validator;

import java.io.IOException;
import java.io.InputStream;

/**
 * Intercepts and filters out invalid UTF-8 sequences.
 */

public class InputStreamUtf8Filter extends InputStream {
    private final InputStream source;
    private final boolean enabled;
    private final Validator validator;

    private final byte[] buffer;
    private int srcLength;
    private int srcOffset;

    // valid bytes that read() has not handed out yet: room for the longest sequence
    private final byte[] pending = new byte[4];
    private int pendingLength;
    private int pendingOffset;

    /**
     * Same as {@link #InputStreamUtf8Filter(InputStream, boolean, int)} with the 4096 bytes block size used by default.
     *
     * @param source  original stream
     * @param enabled if <code>false</code> the bytes are passed through unchanged
     *
     * @see #InputStreamUtf8Filter(InputStream, boolean, int)
     */
    public InputStreamUtf8Filter(InputStream source, boolean enabled) {
        this(source, enabled, 4096);
    }

    /**
     * Constructor.
     *
     * @param source  original stream
     * @param enabled if <code>false</code> the bytes are passed through unchanged
     * @param bufferSize  size of the buffer for intermediate storage
     *
     * @see Validator
     */
    public InputStreamUtf8Filter(InputStream source, boolean enabled, int bufferSize) {
        this.source = source;
        this.enabled = enabled;
        this.validator = new Validator();

        this.buffer = new byte[bufferSize];
        this.srcOffset = 0;
        this.srcLength = 0;
    }

    /**
     * Reads one valid UTF-8 byte, keeping the rest of its sequence for the next reads.
     *
     * @return the byte, or -1 at the end of stream
     *
     * @see #read(byte[], int, int)
     */
    @Override
    public int read() throws IOException {
        if (!enabled) {
            return(source.read());
        }
        if (pendingOffset == pendingLength) {
            pendingLength = Math.max(read(pending, 0, pending.length), 0);
            pendingOffset = 0;
        }

        return(pendingOffset < pendingLength ? pending[pendingOffset++] & 0xFF : -1);
    }

    /**
     * Reads valid UTF-8 bytes into the given array.
     *
     * @param src array to store the valid bytes into
     * @return number of bytes stored, or -1 at the end of stream
     */
    @Override
    public int read(byte[] src) throws IOException {
        int numConverted;

        if (!enabled) {
            return(source.read(src));
        }
        if (pendingOffset < pendingLength) {
            return(readPending(src, 0, src.length));
        }

        boolean afterEof = false;

        while ((numConverted = filteredRead(src, 0, src.length, afterEof)) < 1) {
            // next block transparently replaces the original
            srcOffset = 0;
            srcLength = source.read(buffer);

            if (srcLength < 0) {
                if (afterEof) {
                    return(-1);
                }
                else {
                    // will process what left in the buffer for one more time
                    afterEof = true;
                    // and restart with guaranteed EOF at hand
                }
            }
        }

        return(numConverted);
    }

    /**
     * Reads valid UTF-8 bytes into the given part of the array.
     *
     * @param src destination array
     * @param dstOffset offset of the destination array to store into
     * @param dstSpace maximal number of bytes that may be used
     * @return number of bytes stored, or -1 at the end of stream
     */
    @Override
    public int read(byte[] src, int dstOffset, int dstSpace) throws IOException {
        int numConverted;

        if (!enabled) {
            return(source.read(src, dstOffset, dstSpace));
        }
        if (pendingOffset < pendingLength) {
            return(readPending(src, dstOffset, dstSpace));
        }

        boolean afterEof = false;

        while ((numConverted = filteredRead(src, dstOffset, dstSpace, afterEof)) < 1) {
            // next block transparently replaces the original
            srcOffset = 0;
            srcLength = source.read(buffer, 0, buffer.length);

            if (srcLength < 0) {
                if (afterEof) {
                    return(-1);
                }
                else {
                    // will process what left in the buffer for one more time
                    afterEof = true;
                    // and restart with guaranteed EOF at hand
                }
            }
        }

        return(numConverted);
    }

    private int readPending(byte[] target, int off, int len) {
        int numCopied = Math.min(pendingLength - pendingOffset, len);

        System.arraycopy(pending, pendingOffset, target, off, numCopied);
        pendingOffset += numCopied;

        return(numCopied);
    }

    private int filteredRead(byte[] target, int off, int len, boolean afterEof) {
        validator.processBlock(buffer, srcOffset, afterEof ? -1 : srcLength, target, off, len);

        srcOffset += validator.getNumBytesRead();
        srcLength -= validator.getNumBytesRead();

        return(validator.getNumBytesWritten());
    }
}

package com.ellerel.pacs.gateway.plugin.dicomweb.utils.utf8;

import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A helper class for the {@link Validator} class that processes byte by byte
 * and caches one UTF-8 codepoint at a time to be able to decide whether
 * to fix it or leave it be. 
 * 
 * <p>It is not thread-safe.
 *
 */
public class ByteSequence {
    private static final Logger LOG = LoggerFactory.getLogger(ByteSequence.class);
    
    /**
     * The three bytes written once for each invalid run, ahead of any bytes that are kept.
     */
    private static final byte[] REPLACEMENT = "\uFFFD".getBytes(StandardCharsets.UTF_8);
    
    /**
     * Sized for the 5- and 6-byte lead forms that classify still returns as lengths.
     */
    private final byte[] seq = new byte[6]; // could be 4 for codes up to U+10FFFF
    private int index;
    private int length;
    /**
     * Counts every byte seen and is incremented after logging, so logged offsets are 0-based
     * positions of the offending byte in the whole input.
     */
    private int numProcessed = 0;
    private boolean isInvalid;
    private boolean mustFlush;
    private boolean inSequence;


    /**
     * Constructor.
     */
    public ByteSequence() {
        length = 0;
        index = 0;
        inSequence = false;
        mustFlush = false;
        isInvalid = false;
    }

    /**
     * Process the given next byte.
     * 
     * @param b the input byte
     * @return true if a codepoint was completed or an invalid byte was met,
     * i.e. it is ready for a call to {@link #flushTo(byte[], int)}
     */
    public boolean codePointWasCompletedBy(byte b) {
        // Each completed or invalid result must be flushed before the next byte. Otherwise seq
        // could overrun or a pending replacement would be lost.
        if (mustFlush) {
            throw new IllegalStateException(
                    "Cached sequence of " + index + " byte(s) still not flushed");
        }
        
        // classify itself marks and logs 0xFE/0xFF, so the -1 branches below do not call
        // markInvalid.
        final int kindOrLength = classify(b);
        if (inSequence) {
            if ( kindOrLength == 0) {
                seq[index++] = b;
            } else if ( kindOrLength > 0) { // invalid UTF-8
                // A start byte cuts the pending sequence. Its bytes are discarded in favour of one
                // U+FFFD, and b begins a new sequence. For ASCII, length 1 and index 1 make it
                // flush at once, after the replacement.
                markInvalid(b);
                seq[0] = b;
                index = 1;
                length = kindOrLength;
                inSequence = kindOrLength > 1;
            } else {
                // invalid byte: drop the unfinished sequence
                length = 0;
                // With length 0, index >= length sets mustFlush, and flushTo then writes only the
                // replacement.
                index = 0;
                inSequence = false;
            }
        } else {    // otherwise, start new sequence (if kindOrLength>0, it must be 1 or more)
            // A stray continuation byte yields one replacement and leaves nothing buffered.
            if (kindOrLength == 0) { // invalid UTF-8
                markInvalid(b);
                length = 0;
                index = 0;
            } else if (kindOrLength == 1) { // ASCII
                seq[index++] = b;
                length = 1;
            } else if (kindOrLength > 1) {
                seq[index++] = b;
                length = kindOrLength;
                inSequence = true;
            }
        }
        
        //invariant: length > 0 || index == 0
        numProcessed++;
        // A partial valid sequence stays buffered across calls, and so across Validator blocks.
        mustFlush = isInvalid || index >= length;
        return mustFlush;
    }
    
    /**
     * Returns the number of bytes (potentially) queued and not yet written.
     * @return the number of bytes (potentially) queued
     */
    public int getBytesInQueue() {
        int num = 0;
        if (mustFlush) {
            if (isInvalid) { // the replacement string will be written
                num += REPLACEMENT.length;
            }
            // This may exceed what flushTo writes. For 0xC3 then 0xE2 it reports 3 + 3 = 6, while
            // flushTo writes only the 3 replacement bytes and keeps 0xE2 buffered.
            num += length;
        }
        return num;
    }
    
    /**
     * Flush to the given byte array, store the result there then return the number
     * of flushed bytes. Will turn invalid UTF-8 sequences into the "\uFFFD" sign.
     * 
     * <p>If the number of bytes to flush exceeds dst.length - dstIndex (i.e. the
     * destination array does not have enough "room"), a call to
     * {@link java.lang.System#arraycopy(Object, int, Object, int, int)} will throw exception.
     * The client may call {@link #getBytesInQueue()} to estimate the room needed,
     * i.e. <code>dst</code> length will be at least <code>this.getBytesInQueue() + dstIndex</code>
     * 
     * @param dst the destination array
     * @param dstIndex the index to start storing from
     * @return number of written bytes
     */
    public int flushTo(byte[] dst, int dstIndex) {
        if (!mustFlush) {
            if (length == 0) {
                throw new IllegalStateException("No previous call to codePointWasCompletedBy()"
                        + " or signalInputEnd()");
            } else {
                int missing = length - index;
                throw new IllegalStateException("Incomplete UTF-8 sequence, " + missing
                        + " byte(s) missing out of " + length);
            }
        }
        
        int numFlushed = 0;
        if (isInvalid) {
            System.arraycopy(REPLACEMENT, 0, dst, dstIndex, REPLACEMENT.length);
            numFlushed += REPLACEMENT.length;
        }
        
        // After a start byte broke a sequence, index < length here, so the new partial sequence
        // survives the flush.
        if (index >= length && length > 0) { // last condition to check if we have just called signalInputEnd()
            System.arraycopy(seq, 0, dst, dstIndex + numFlushed, length);
            numFlushed += length;
                
            length = 0;
            index = 0;
            inSequence = false;
        }
        mustFlush = false;
        isInvalid = false;
        return numFlushed;
    }
    
    /**
     * Perform any actions required at the end of input stream. This must be called after
     * the last call to {@link #codePointWasCompletedBy(byte)} but not necessarily with
     * an empty buffer. It sets the internal states so that the next call to
     * {@link #flushTo(byte[], int)} will handle any buffered bytes.
     * @return false when the buffered bytes are invalid, e.g. the last sequence is incomplete
     */
    public boolean signalInputEnd() {
        // missing is 0 both when nothing is buffered and when a complete sequence still awaits
        // flushing.
        final int missing = length - index;
        if (missing > 0) { // incomplete UTF-8 sequence
            LOG.warn("Incomplete UTF-8 sequence, {} byte(s) missing out of {},"
                    + " at global offset {}",
                    missing, length, numProcessed);
            // The partial bytes become a single U+FFFD on the next flush.
            isInvalid = true;
            // no need to actually empty the buffer:
            length = 0;
            index = 0;
        }
        // Set even with nothing buffered, so flushTo does not throw and writes 0 bytes.
        mustFlush = true;
        return !isInvalid;
    }

    /** Marks the buffered codepoint as invalid */
    private void markInvalid(byte b) {
        if (LOG.isWarnEnabled()) {
            LOG.warn("Invalid UTF-8 byte {}, position in sequence {}, global offset {}",
                    String.format("%02X", b), index, numProcessed);
        }
        isInvalid = true;
    }
    
    /** 
     * Classify the byte.
     * @return 0 if it is a continuation byte, -1 if invalid,
     * or the length of the UTF-8 sequence if it is a start byte.
     */
    private int classify(byte b) {
        int cls;
        
        if ((b & 0x80) == 0x00) { // ASCII
            cls = 1;
        } else if ((b & 0xC0) == 0x80) { // 10xxxxxx - continuation byte
            cls = 0;
        } else if ((b & 0xE0) == 0xC0) { // 110xxxxx
            cls = 2;
        } else if ((b & 0xF0) == 0xE0) { // 1110xxxx
            cls = 3;
        } else if ((b & 0xF8) == 0xF0) { // 11110xxx
            // Only the bit pattern is checked, so 5- and 6-byte lead bytes get a length like any
            // other.
            cls = 4;
        } else if ((b & 0xFC) == 0xF8) { // 111110xx
            cls = 5;
        } else if ((b & 0xFE) == 0xFC) { // 1111110x
            cls = 6;
        } else { // either 0xFE or 0xFF, never valid
            markInvalid(b);
            cls = -1;
        }
        return cls;
    }

} // ByteSequence

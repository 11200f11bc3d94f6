package com.ellerel.pacs.gateway.plugin.dicomweb.utils.utf8;

/**
 * Validates an UTF-8 encoded and fixes invalid UTF-8 sequences, i.e. parts of the
 * input that cannot be interpreted as valid UTF-8, by substituting them with
 * UTF-8 representation of the Unicode's replacement character U+FFFD (&#xFFFD;),
 * which looks like a diamond with a question mark inside.
 * 
 * <p>That UTF-8 representation consists of 3 bytes:
 * 0xEF, 0xBF, 0xBD. The UTF-16 representation is a single character '\uFFFD'.
 * 
 */
public class Validator {
    // TODO: this should be able to fix UTF-8 sequences that would be UTF-16 surrogate code points
    
    private final ByteSequence sequence = new ByteSequence();
    /**
     * Per-call counters, reset by every processBlock.
     */
    private int numConsumed;
    private int numFlushed;
    /**
     * Room left in dst from dstIndex. A flush larger than this is not written.
     */
    private int numRoomFree;
    
    /**
     * Constructor.
     */
    public Validator() {
    }
    
    /**
     * Validates and fixes invalid UTF-8 sequences. Input stream can be provided block-by-block.
     * 
     * <p>If the output does not have enough room for the next flushed bytes, the method
     * stops and returns false; the unread input has to be passed again in a later call.
     * 
     * @param src     the source byte buffer
     * @param srcIndex the index in buffer at which to start
     * @param srcLength the number of valid bytes in the buffer, or a negative value
     * to signal the end of input
     * @param dst     the destination byte buffer
     * @param dstIndex the index in buffer at which to start
     * @param dstLength the room available in the buffer
     * @return true when all input bytes have been processed, false when the output ran
     * out of room; {@link #getNumBytesRead()} and {@link #getNumBytesWritten()} tell
     * how many bytes have been read and written
     */
    public boolean processBlock(byte[] src, int srcIndex, int srcLength,
            byte[] dst, int dstIndex, int dstLength) {
        numFlushed = 0;
        numConsumed = 0;
        numRoomFree = dstLength;
        
        // if there's buffered input, complete it first
        if (sequence.getBytesInQueue() > 0 && !flushIfEnoughRoom(dst, dstIndex)) {
            return false;
        }
        // A negative srcLength skips the loop. A truncated last sequence still needs its U+FFFD
        // written.
        if (srcLength < 0 && !sequence.signalInputEnd()) { // There was a missing last codepoint sequence
            return flushIfEnoughRoom(dst, dstIndex);
        }
        
        while (numConsumed < srcLength) { // some data to process
            // The byte counts as read before the flush attempt. On false it already sits in
            // sequence, so the caller resumes at srcIndex + getNumBytesRead() without passing it
            // again.
            if (sequence.codePointWasCompletedBy(src[srcIndex + numConsumed++])
                    && !flushIfEnoughRoom(dst, dstIndex)) {
                return false;
            }
        } // while still something to process
        // An unfinished sequence at the block end stays buffered. A block ending in 0xE2 0x82
        // reads 2 bytes and writes 0 of them.
        return true;
    }

    /**
     * Returns the number of bytes read by the last call to {@link #processBlock(byte[], int, int, byte[], int, int)}.
     * @return the number of bytes read
     */
    public int getNumBytesRead() {
        return numConsumed;
    }
    
    /**
     * Returns the number of bytes successfully written by the last call to
     * {@link #processBlock(byte[], int, int, byte[], int, int)}, For some inputs it may be
     * less than {@link #getNumBytesRead()}.
     * @return the number of bytes written
     */
    public int getNumBytesWritten() {
        return numFlushed;
    }

    /**
     * Copies the contents of the ByteSequence's cache, if it is not too long
     * compared to {@link #numRoomFree}, which typically is initialized with
     * the size of the destination array.
     * @return true when the cache has been flushed
     */
    private boolean flushIfEnoughRoom(byte[] dst, int dstIndex) {
        // All or nothing: with 2 bytes free, a 3-byte U+FFFD is not split; it returns false and
        // writes nothing.
        if (sequence.getBytesInQueue() > numRoomFree)
            return false;
        
        // Appends after what this call has already written.
        int num = sequence.flushTo(dst, dstIndex + numFlushed);
        numFlushed += num;
        numRoomFree -= num;
        return true;
    }
    
} // Validator

package com.ellerel.pacs.gateway.plugin.dicomweb.network.multipart;

/**
 * A region of the shared buffer: where it starts and how many bytes it holds.
 */
class BufferParameters {
    private int offset;
    private int length;

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    /** The first {@code amount} bytes of the region are used up. */
    public void consumeAmount(int amount) {
        // Example: offset 4, length 10, consume 3 gives offset 7, length 7, and the end stays at
        // 14. Nothing here checks amount against length.
        offset += amount;
        length -= amount;
    }

    /** The region is the first {@code amount} bytes of the buffer. */
    public void initializeAmount(int amount) {
        offset = 0;
        length = amount;
    }
}

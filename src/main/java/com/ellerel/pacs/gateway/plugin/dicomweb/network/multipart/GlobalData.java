package com.ellerel.pacs.gateway.plugin.dicomweb.network.multipart;

// Note, fromBuffer and fromMarker should be manipulated by Parser(s):
// methods should not influence or check their state, because
// only last active parser "promises" to modify them correctly, asserting its state.
class GlobalData {

    /** start marker excluding trailing CRLF */
    public final byte[] nextPartMarkerStart; // CRLF "--" boundary
    public final byte[] firstPartMarkerStart; // "--" boundary, no CRLF before it
    /** trailing CRLF for start marker */
    private static final String PART_MARKER_END = "\r\n";
    public final byte[] partMarkerEnd;
    public final byte[] headersEndMarker; // CRLF CRLF
    public final byte[] streamEndMarker; // "--" following the closing boundary

    public final byte[] buffer;
    private final int size;
    /**
     * Set when a boundary candidate was rejected. Preamble or Body then takes the marker bytes
     * back.
     */
    private boolean fallbackIsActive;
    public final BufferParameters fromBuffer;
    /**
     * Offsets into nextPartMarkerStart, not into buffer. Body exports rejected marker bytes from
     * here.
     */
    public final BufferParameters fromMarker;

    public GlobalData(int size, String boundary) {
        this.size = size;
        buffer = new byte[size];
        fallbackIsActive = false;
        fromBuffer = new BufferParameters();
        fromMarker = new BufferParameters();

        nextPartMarkerStart = getNextPartMarkerStart(boundary).getBytes();
        firstPartMarkerStart = ("--" + boundary).getBytes();
        headersEndMarker = "\r\n\r\n".getBytes();
        streamEndMarker = "--".getBytes();
        partMarkerEnd = PART_MARKER_END.getBytes();

        int minLength = getMinimumBufferLength(boundary);
        if (minLength > size) {
            throw new IllegalArgumentException("Expecting buffer size at least "
                    + minLength + ", available " + size);
        }
    }

    public static int getMinimumBufferLength(String boundary) {
        // Example: boundary "abc" gives a 7-byte marker, plus 2 for CRLF and 1, so 10 bytes.
        return getNextPartMarkerStart(boundary).length() + PART_MARKER_END.length() + 1;
    }

    public int getSize() {
        return size;
    }

    public boolean getFallbackIsActive() {
        return fallbackIsActive;
    }

    public void setFallbackIsActive(boolean b) {
        fallbackIsActive = b;
    }

    private static String getNextPartMarkerStart(String boundary) {
        return PART_MARKER_END + "--" + boundary;
    }

}

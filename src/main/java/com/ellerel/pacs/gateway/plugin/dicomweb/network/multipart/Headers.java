/*
 * Skips the header lines of a part up to the blank line that ends them, then hands over to BODY.
 * Header bytes are only counted and logged; nothing is written to dst. When the end is not yet in
 * the buffer, the tail that might start the end marker is kept at the buffer start and the rest is
 * discarded, so headers longer than the buffer can be passed over.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network.multipart;

import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Headers implements Parser {

    private final static Logger LOG = LoggerFactory.getLogger(Headers.class);

    private final GlobalData globals;
    private int totalAmountOfHeaders;
    private State nextState;

    public Headers(GlobalData globals) {
        this.globals = globals;
        this.totalAmountOfHeaders = 0;
    }

    @Override
    public int export(byte[] unused1, int unused2, int unused3) {
        int amountOfMarkers = globals.headersEndMarker.length;
        int foundAt = CommonUtils.binsearch(globals.buffer,
                globals.fromBuffer.getOffset(), globals.fromBuffer.getLength(),
                globals.headersEndMarker);
        if (foundAt < 0) {
            // With no CRLF CRLF in view and no header bytes counted yet, a buffer starting with
            // CRLF is taken as a part with no headers, and only that CRLF is consumed.
            boolean foundOther = CommonUtils.bincmp(globals.buffer,
                    globals.fromBuffer.getOffset(), globals.fromBuffer.getLength(),
                    globals.partMarkerEnd); // no headers at all
            if (foundOther && (totalAmountOfHeaders == 0)) {
                foundAt = globals.fromBuffer.getOffset();
                amountOfMarkers = globals.partMarkerEnd.length;
            }
        }
        if (foundAt < 0) {
            // The last 3 bytes may begin CRLF CRLF and are kept; amountOfMarkers here holds the
            // count of discarded header bytes.
            int bytesToPreserve = globals.headersEndMarker.length - 1;
            amountOfMarkers = globals.fromBuffer.getLength() - bytesToPreserve;

            // the buffer may end with the beginning of headersEndMarker, preserve it
            System.arraycopy(globals.buffer,
                    globals.fromBuffer.getOffset() + amountOfMarkers,
                    globals.buffer, 0,
                    bytesToPreserve);
            globals.fromBuffer.initializeAmount(bytesToPreserve);
            totalAmountOfHeaders += amountOfMarkers;

            nextState = State.HEADERS;
        } else {
            int amountOfHeaders = foundAt - globals.fromBuffer.getOffset();
            totalAmountOfHeaders += amountOfHeaders;

            if (totalAmountOfHeaders > 0) {
                LOG.debug("Skipped {} byte(s) of headers", totalAmountOfHeaders);
            }
            // Reset so the next part's headers are counted from zero.
            totalAmountOfHeaders = 0;

            globals.fromBuffer.consumeAmount(amountOfHeaders + amountOfMarkers);
            // now the buffer has nothing to export
            // first ensure it has at least marker in the free space, otherwise compact it
            int bytesFree = globals.getSize() - globals.fromBuffer.getOffset()
                    - globals.fromBuffer.getLength();
            // Moves unread bytes to the buffer start when the free space after them is below the
            // next-part marker length.
            if (bytesFree < globals.nextPartMarkerStart.length) {
                System.arraycopy(globals.buffer,
                        globals.fromBuffer.getOffset(),
                        globals.buffer, 0, globals.fromBuffer.getLength());
                globals.fromBuffer.setOffset(0);
            }

            nextState = State.BODY;
        }
        return 0;
    }

    @Override
    public State next() {
        return nextState;
    }

    @Override
    public int getMinLength() {
        return globals.headersEndMarker.length;
    }

    @Override
    public void flush(boolean unused) {
    }

}

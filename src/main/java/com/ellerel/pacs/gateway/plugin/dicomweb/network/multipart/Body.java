/*
 * Passes a part's body through from the shared buffer until the next CRLF "--" boundary marker,
 * copying bytes to dst only for the first body and just counting later ones. export takes one of
 * three paths: replaying marker bytes a choice parser rejected, exporting all but a possible
 * marker prefix at the buffer end, or exporting up to a found marker and consuming it, which hands
 * over to CHOICE2.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network.multipart;

import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Body implements Parser {

    private final static Logger LOG = LoggerFactory.getLogger(Body.class);

    private final GlobalData globals;
    private int totalAmountOfBody;
    /**
     * While 0 the current body is the first and is copied; after that export copies nothing and
     * returns 0.
     */
    private int numBodies;
    private State nextState;

    public Body(GlobalData globals) {
        this.globals = globals;
        this.numBodies = 0;
        this.totalAmountOfBody = 0;
    }

    @Override
    public int export(byte[] dst, int offset, int length) {
        nextState = State.BODY;
        if (globals.getFallbackIsActive()) {
            // Set when CHOICE2 matched nothing after the marker, so the marker bytes were body
            // data and are replayed first.
            return doFallback(dst, offset, length);
        }
        int foundAt = CommonUtils.binsearch(globals.buffer,
                globals.fromBuffer.getOffset(), globals.fromBuffer.getLength(),
                globals.nextPartMarkerStart);
        if (foundAt < 0) {
            return exportAndPreservePossibleMarker(dst, offset, length);
        }
        return exportAndSkipMarker(foundAt, dst, offset, length);
    }

    @Override
    public State next() {
        return nextState;
    }

    @Override
    public int getMinLength() {
        return globals.nextPartMarkerStart.length;
    }

    private int doFallback(byte[] dst, int offset, int length) {
        // fromMarker holds the rest of the marker; if dst is too small the flag stays set and the
        // remainder is replayed on the next call.
        int amountExported = globals.fromMarker.getLength();
        // assuming globals.fallbackIsActive==true, amountExported always >= 1
        boolean bufferNotFinishedYet = (amountExported > length);
        if (bufferNotFinishedYet) {
            amountExported = length;
        }
        if (numBodies == 0) {
            System.arraycopy(globals.nextPartMarkerStart,
                    globals.fromMarker.getOffset(),
                    dst, offset, amountExported);
        }
        globals.fromMarker.consumeAmount(amountExported);
        totalAmountOfBody += amountExported;
        globals.setFallbackIsActive(bufferNotFinishedYet);
        if (numBodies == 0) {
            return amountExported;
        } else {
            return 0;
        }
    }

    private int exportAndPreservePossibleMarker(byte[] dst, int offset, int length) {
        // If the buffer ends with '\r' and partial nextPartMarkerStart,
        // its length less one: preserve the marker to continue parsing next time.
        int bytesToPreserve = globals.nextPartMarkerStart.length - 1;
        // Example: marker "\r\n--b" (5 bytes) and 100 buffered bytes export 96 and keep the last
        // 4, enough for any marker prefix the buffer may end with.
        int amountExported = globals.fromBuffer.getLength() - bytesToPreserve;
        boolean bufferNotFinishedYet = (amountExported > length);
        if (bufferNotFinishedYet) {
            amountExported = length;
        }
        if (numBodies == 0) {
            System.arraycopy(globals.buffer,
                    globals.fromBuffer.getOffset(),
                    dst, offset, amountExported);
        }
        totalAmountOfBody += amountExported;
        if (bufferNotFinishedYet) {
            globals.fromBuffer.consumeAmount(amountExported);
        } else {
            // move preserved marker to buffer start
            System.arraycopy(globals.buffer,
                    globals.fromBuffer.getOffset() + amountExported,
                    globals.buffer, 0, bytesToPreserve);
            // now buffer has marker - preserve it to continue parsing next time
            globals.fromBuffer.initializeAmount(bytesToPreserve);
        }
        if (numBodies == 0) {
            return amountExported;
        } else {
            return 0;
        }
    }

    private int exportAndSkipMarker(int at, byte[] dst, int offset, int length) {
        // If more than fits in dst, only length bytes go out and the marker is found again on the
        // next call.
        int amountExported = at - globals.fromBuffer.getOffset();
        boolean bufferNotFinishedYet = (amountExported > length);
        if (bufferNotFinishedYet) {
            amountExported = length;
        }
        if (numBodies == 0) {
            System.arraycopy(globals.buffer,
                    globals.fromBuffer.getOffset(),
                    dst, offset, amountExported);
        }
        totalAmountOfBody += amountExported;
        globals.fromBuffer.consumeAmount(amountExported);
        if (!bufferNotFinishedYet) {
            globals.fromBuffer.consumeAmount(globals.nextPartMarkerStart.length);
            // now the buffer has nothing to export
            // first ensure it has at least marker in the free space, otherwise compact it
            int bytesFree = globals.getSize() - globals.fromBuffer.getOffset()
                    - globals.fromBuffer.getLength();
            // Moves unread bytes to the buffer start when less than a marker's length of space
            // follows them.
            if (bytesFree < globals.nextPartMarkerStart.length) {
                System.arraycopy(globals.buffer,
                        globals.fromBuffer.getOffset(),
                        globals.buffer, 0, globals.fromBuffer.getLength());
                globals.fromBuffer.setOffset(0);
            }
            // Rearms the marker replay for doFallback in case CHOICE2 rejects this boundary.
            globals.fromMarker.initializeAmount(globals.nextPartMarkerStart.length);
            nextState = State.CHOICE2;
        }
        if (numBodies == 0) {
            return amountExported;
        } else {
            return 0;
        }
    }

    @Override
    public void flush(boolean lastTime) {
        if (lastTime) {
            // The decoder's final flush passes true; this decoder expects exactly one body.
            if (numBodies != 1) {
                LOG.warn("Suspicious multipart container: found {} bodies",
                        numBodies);
            }
        } else {
            // The decoder passes false when CHOICE2 accepts a boundary, ending a body; the first
            // body is logged as exported, later ones as skipped.
            numBodies++;
            if (numBodies == 1) {
                LOG.debug("Exported {} byte(s) of body #{}",
                        totalAmountOfBody, numBodies);
            } else {
                LOG.debug("Skipped {} byte(s) of body #{}",
                        totalAmountOfBody, numBodies);
            }
        }
        totalAmountOfBody = 0;
    }

}

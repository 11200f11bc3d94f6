/*
 * Skips everything before the first "--" boundary, counting it as ignored preamble and keeping a
 * sample of its first bytes for the log. Each call either discards the buffer except a tail that
 * may start the marker, staying in PREAMBLE, or consumes up to and including the marker and hands
 * over to CHOICE1. If CHOICE1 rejects what follows, it sets the shared fallback flag and control
 * comes back here, where the consumed marker is counted as preamble too. flush logs the total and
 * the sample.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network.multipart;

import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Preamble implements Parser {

    /**
     * Cap on the preamble sample kept for the log.
     */
    private final static int MAX_LOG_BYTES = 512;

    private final static Logger LOG = LoggerFactory.getLogger(Preamble.class);

    private final GlobalData globals;
    private byte[] preambleForLogs;
    private int totalAmountOfRubbish;
    private State nextState;

    public Preamble(GlobalData globals) {
        this.globals = globals;
        this.preambleForLogs = null;
        this.totalAmountOfRubbish = 0;
    }

    @Override
    public int export(byte[] unused1, int unused2, int unused3) {
        if (globals.getFallbackIsActive()) {
            // the previously found firstPartMarkerStart was not a real boundary,
            // so it is counted as part of the preamble
            totalAmountOfRubbish += globals.firstPartMarkerStart.length;
            globals.setFallbackIsActive(false);
        }
        int foundAt = CommonUtils.binsearch(globals.buffer,
                globals.fromBuffer.getOffset(), globals.fromBuffer.getLength(),
                globals.firstPartMarkerStart);
        if (foundAt < 0) {
            // If the buffer ends with '-' and partial firstPartMarkerStart,
            // its length less one: preserve the marker to continue parsing next time.
            int bytesToCopy = globals.firstPartMarkerStart.length - 1;
            // Example: boundary "b" gives marker "--b" of 3 bytes; with 40 bytes buffered, 38 are
            // discarded and the last 2 are kept at the buffer start.
            int amountOfRubbish = globals.fromBuffer.getLength() - bytesToCopy;
            preserveFirstBufferForLogs(amountOfRubbish);
            // move preserved marker to buffer start and continue
            System.arraycopy(globals.buffer,
                    globals.fromBuffer.getOffset() + amountOfRubbish,
                    globals.buffer, 0, bytesToCopy);
            // continue parsing next time
            globals.fromBuffer.initializeAmount(bytesToCopy);
            totalAmountOfRubbish += amountOfRubbish;
            nextState = State.PREAMBLE;
        } else {
            int amountOfRubbish = foundAt - globals.fromBuffer.getOffset();
            preserveFirstBufferForLogs(amountOfRubbish);
            totalAmountOfRubbish += amountOfRubbish;
            globals.fromBuffer.consumeAmount(amountOfRubbish + globals.firstPartMarkerStart.length);

            // now the buffer has nothing to export
            // first ensure it has at least marker in the free space, otherwise compact it
            int bytesFree = globals.getSize() - globals.fromBuffer.getOffset()
                    - globals.fromBuffer.getLength();
            // Two free bytes suffice here because CHOICE1's minimum length is that of "--".
            if (bytesFree < globals.streamEndMarker.length) {
                System.arraycopy(globals.buffer,
                        globals.fromBuffer.getOffset(),
                        globals.buffer, 0, globals.fromBuffer.getLength());
                globals.fromBuffer.setOffset(0);
            }
            nextState = State.CHOICE1;
        }
        return 0;
    }

    @Override
    public State next() {
        return nextState;
    }

    @Override
    public int getMinLength() {
        return globals.firstPartMarkerStart.length;
    }

    @Override
    public void flush(boolean unused) {
        if (totalAmountOfRubbish > 0 && LOG.isInfoEnabled()) {
            String isIncomplete = "";
            // The sample holds only the first non-empty chunk, capped at MAX_LOG_BYTES, so a
            // larger total means the log shows only part of the preamble.
            if (totalAmountOfRubbish > preambleForLogs.length) {
                isIncomplete = ", INCOMPLETE";
            }
            LOG.info("Ignored {} byte(s) of preamble{}: {}",
                    totalAmountOfRubbish, isIncomplete,
                    CommonUtils.dump(preambleForLogs));
        }
    }

    private void preserveFirstBufferForLogs(int numBytes) {
        // Only the first non-empty chunk is sampled; later calls do nothing once preambleForLogs
        // is set.
        if ((preambleForLogs == null) && (numBytes != 0)) {
            if (numBytes > MAX_LOG_BYTES) {
               numBytes = MAX_LOG_BYTES;
            }
            preambleForLogs = new byte[numBytes];
            System.arraycopy(globals.buffer,
                    globals.fromBuffer.getOffset(), preambleForLogs, 0, numBytes);
        }
    }

}

/*
 * Drains everything after the closing "--" as ignored epilogue, counting the bytes and emptying
 * the buffer on each call. It remembers whether the epilogue began with CRLF so the final log
 * leaves those two bytes out, and it never leaves EPILOGUE.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network.multipart;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Epilogue implements Parser {

    private final static Logger LOG = LoggerFactory.getLogger(Epilogue.class);

    private final GlobalData globals;
    private int totalAmountOfRubbish;
    private int bytesChecked;
    private boolean beginsWithEol;
    private boolean detectEol;

    public Epilogue(GlobalData globals) {
        this.globals = globals;
        this.totalAmountOfRubbish = 0;
        this.bytesChecked = 0;
        this.beginsWithEol = false;
        this.detectEol = true;
    }

    @Override
    public int export(byte[] unused1, int unused2, int unused3) {
        // Epilogue can contain anything, but it usually begins with "\r\n"
        // following the closing boundary; that one is not counted as rubbish.
        consumeAndDetectEol();
        // Called twice so both bytes of a leading CRLF can be checked in one call; bytesChecked
        // carries the check over calls when the buffer held only one byte.
        consumeAndDetectEol();
        totalAmountOfRubbish += globals.fromBuffer.getLength();
        // the epilogue is ignored, so drop the whole buffer contents
        globals.fromBuffer.initializeAmount(0);
        return 0;
    }

    @Override
    public State next() {
        return State.EPILOGUE;
    }

    @Override
    public int getMinLength() {
        return 1;
    }

    @Override
    public void flush(boolean unused) {
        // adjust total amount of rubbish if needed
        if ((totalAmountOfRubbish > 0) && beginsWithEol) {
            // Example: an epilogue of "\r\nxyz" counts 5 bytes and logs 3.
            totalAmountOfRubbish -= 2;
            beginsWithEol = false;
        }
        if (totalAmountOfRubbish > 0) {
            LOG.info("Ignored {} byte(s) of epilogue", totalAmountOfRubbish);
        }
    }

    private void consumeAndDetectEol() {
        if (detectEol) {
            int len = globals.fromBuffer.getLength();
            if (len > 0) {
                byte b = globals.buffer[globals.fromBuffer.getOffset()];
                // The first byte must be '\r' to keep checking; the second decides, and checking
                // stops after it either way.
                if (bytesChecked == 0) {
                    if (b != '\r') {
                        detectEol = false;
                    }
                } else {
                    if (b == '\n') {
                        beginsWithEol = true;
                    }
                    detectEol = false;
                }
                globals.fromBuffer.consumeAmount(1);
                totalAmountOfRubbish++;
                bytesChecked++;
            }
        }
    }

}

/*
 * Common contract of the decoder's state parsers and the states they hand control between.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network.multipart;

public interface Parser {
    int export(byte[] dst, int offset, int length);

    State next();

    int getMinLength();

    void flush(boolean lastTime);

    enum State {
        PREAMBLE, CHOICE1, HEADERS, BODY, CHOICE2, EPILOGUE
    }
}

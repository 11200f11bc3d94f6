package com.ellerel.pacs.gateway.plugin.dicomweb.network.multipart;

/*
    Decides what follows the first dash-boundary ("--" boundary):
    the stream end marker, an empty headers section, or headers.
    Anything else means the dash-boundary was part of the preamble.
 */
class Choice1 extends CommonChoice {

    public Choice1(GlobalData globals) {
        super(globals);
    }

    @Override
    public int export(byte[] unused1, int unused2, int unused3) {
        // detect what follows the dash-boundary, otherwise keep searching in the preamble
        handleMarkersWithFallbackTo(State.PREAMBLE);
        // Nothing goes to dst; only the state and the shared buffer change.
        return 0;
    }

}

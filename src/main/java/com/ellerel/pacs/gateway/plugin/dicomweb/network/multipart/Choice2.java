package com.ellerel.pacs.gateway.plugin.dicomweb.network.multipart;

/**
 * Decides what follows a boundary that ends a body. On no match, the marker goes back to the body.
 */
class Choice2 extends CommonChoice {

    public Choice2(GlobalData globals) {
        super(globals);
    }

    @Override
    public int export(byte[] unused1, int unused2, int unused3) {
        // detect what follows the boundary, otherwise the marker belongs to the body
        handleMarkersWithFallbackTo(State.BODY);
        return 0;
    }

}

/*
 * Shared logic of the two parsers that run right after a boundary marker: they compare the buffer
 * start against three markers and pick the next state, or fall back when none matches. The result
 * sets the shared fallback flag, which Body and Preamble read to treat the rejected marker as
 * data.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network.multipart;

import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;

import java.util.LinkedHashMap;
import java.util.Map;

abstract class CommonChoice implements Parser {

    private final Map<State, byte[]> markers;
    protected final GlobalData globals;
    protected State nextState;

    protected CommonChoice(GlobalData globals) {
        this.globals = globals;
        // Insertion order is the matching order: "--" first, then CRLF CRLF before CRLF, since
        // CRLF is a prefix of CRLF CRLF and would otherwise always win.
        this.markers = new LinkedHashMap<>();
        markers.put(State.EPILOGUE, globals.streamEndMarker);
        markers.put(State.BODY, globals.headersEndMarker);
        markers.put(State.HEADERS, globals.partMarkerEnd);
    }

    protected void handleMarkersWithFallbackTo(Parser.State fallbackState) {
        globals.setFallbackIsActive(false);
        for (Map.Entry<Parser.State, byte[]> markerAndState : markers.entrySet()) {
            byte[] pattern = markerAndState.getValue();
            if (CommonUtils.bincmp(globals.buffer,
                    globals.fromBuffer.getOffset(), globals.fromBuffer.getLength(), pattern)) {
                nextState = markerAndState.getKey();
                globals.fromBuffer.consumeAmount(pattern.length);
                return;
            }
        }
        globals.setFallbackIsActive(true);
        nextState = fallbackState;
    }

    @Override
    public State next() {
        return nextState;
    }

    @Override
    public int getMinLength() {
        return globals.streamEndMarker.length;
    }

    @Override
    public void flush(boolean unused) {
    }

}

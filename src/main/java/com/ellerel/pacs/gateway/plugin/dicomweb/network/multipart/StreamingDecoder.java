package com.ellerel.pacs.gateway.plugin.dicomweb.network.multipart;

import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Parses a multipart stream that is expected to contain exactly one body.</p>
 * <p>The preamble, part headers and epilogue are skipped. Only the first body is
 * exported to the destination buffer; bodies of further parts are skipped.</p>
 * <p>The stream is decoded through a fixed-size buffer, so streams of unbounded
 * size can be decoded.</p>
 */
public class StreamingDecoder {
    /**
     * Example: a minimum of 10 gives 32768, and exactly 32768 gives 65536. The result is always
     * strictly above the minimum.
     */
    private static final int BUFFER_SIZE_ROUND_TO = 32768;

    private final static Logger LOG = LoggerFactory.getLogger(StreamingDecoder.class);

    private final InputStream source;
    private final GlobalData globals;
    /**
     * One parser instance per state is shared across decode calls, so counts and partial matches
     * persist.
     */
    private final Map<Parser.State, Parser> parsers;
    private Parser.State currentState;
    private boolean eofDetected;

    /**
     * Initializes a decoder to read from input stream.
     *
     * @param input input stream to read from
     * @param mimeBoundary boundary value from "Content-Type" HTTP header
     * @param bufSize size of the internal buffer
     * @throws IllegalArgumentException if {@code bufSize} is too small for the boundary
     */
    public StreamingDecoder(InputStream input, String mimeBoundary, int bufSize) {
        this.source = input;
        globals = new GlobalData(bufSize, mimeBoundary);
        currentState = Parser.State.PREAMBLE;
        parsers = new EnumMap<>(Parser.State.class);
        parsers.put(Parser.State.PREAMBLE, new Preamble(globals));
        parsers.put(Parser.State.CHOICE1, new Choice1(globals));
        parsers.put(Parser.State.HEADERS, new Headers(globals));
        parsers.put(Parser.State.BODY, new Body(globals));
        parsers.put(Parser.State.CHOICE2, new Choice2(globals));
        parsers.put(Parser.State.EPILOGUE, new Epilogue(globals));
        eofDetected = false;
    }

    /**
     * Decodes at most {@code length} bytes of the body and stores
     * them into destination buffer {@code dst} starting at {@code offset}.
     *
     * @param dst destination buffer to write to
     * @param offset offset to begin storing data from
     * @param length maximum number of bytes to store
     * @return the total number of bytes stored into the destination buffer, or -1 if EOF
     * @throws IOException if there's an I/O error
     */
    public int decode(byte[] dst, int offset, int length) throws IOException {
        int decodedTotal = 0;
        // In EPILOGUE nothing is exported, so this loops reading and discarding until EOF.
        while (length > 0) {
            Parser parser = parsers.get(currentState);
            // Stops only when nothing more could be read, so a call may return fewer bytes than
            // asked.
            if (!ensureAmount(parser.getMinLength())) {
                break; // EOF
            }
            int decoded = parser.export(dst, offset, length);
            offset += decoded;
            length -= decoded;
            decodedTotal += decoded;
            Parser.State previousState = currentState;
            currentState = parser.next();
            // A boundary is confirmed only when the choice found a known ending. The preamble or
            // body before it is then complete and is logged or counted.
            if (!globals.getFallbackIsActive()) {
                if (previousState == Parser.State.CHOICE1) {
                    parsers.get(Parser.State.PREAMBLE).flush(false);
                } else if (previousState == Parser.State.CHOICE2) {
                    parsers.get(Parser.State.BODY).flush(false);
                }
            }
        }
        // If EOF is seen during a call that wrote bytes, those bytes are returned. The next call
        // returns -1 because eofDetected stays set.
        return ((decodedTotal == 0) && eofDetected) ? -1 : decodedTotal;
    }

    /**
     * Must be called exactly once after all data needed was exported by {@code .decode()} method.
     */
    public void flush() {
        // EPILOGUE is reached only after the closing "--". Any other state means the container was
        // cut short or reading stopped early.
        if (currentState != Parser.State.EPILOGUE) {
            String state = currentState.name();
            if (eofDetected) {
                LOG.warn("Malformed multipart container: stream end marker not found (EOF in state {})", state);
            } else {
                LOG.error("Stream not parsed to EOF (state {})", state);
            }
        }
        // Body.flush(true) warns unless exactly one body was counted.
        parsers.get(Parser.State.BODY).flush(true);
        parsers.get(Parser.State.EPILOGUE).flush(true);
    }

    /**
     * Extracts boundary parameter value from Content-Type header field.
     *
     * @param contentTypeHeader Content-Type header
     * @return boundary value
     * @throws IllegalArgumentException if the header is empty or has no "boundary=" parameter
     */
    public static String extractBoundaryFromHeader(String contentTypeHeader) {
        final String NAME_WITH_EQ = "boundary=";
        if ((contentTypeHeader == null) || contentTypeHeader.isEmpty()) {
            throw new IllegalArgumentException("Wrong Content-Type: " + CommonUtils.getDump(contentTypeHeader));
        }
        int boundaryParameterBeginsAt = contentTypeHeader.indexOf(NAME_WITH_EQ);
        if (boundaryParameterBeginsAt < 0) {
            throw new IllegalArgumentException("Missing \"boundary=\" in: "
                    + CommonUtils.dump(contentTypeHeader.getBytes()));
        }
        boundaryParameterBeginsAt += NAME_WITH_EQ.length();
        // Example: 'multipart/related; boundary="xyz"; type=a' yields xyz. The first "boundary="
        // occurrence is used.
        int boundaryParameterEndsBefore = contentTypeHeader.indexOf(";", boundaryParameterBeginsAt);
        if (boundaryParameterEndsBefore < 0) {
            boundaryParameterEndsBefore = contentTypeHeader.length();
        }
        // Quote stripping drops one character from the end, expecting the closing quote right
        // before ';' or the end of the header.
        if (contentTypeHeader.charAt(boundaryParameterBeginsAt) == '"') {
            boundaryParameterBeginsAt++;
            boundaryParameterEndsBefore--;
        }
        return contentTypeHeader.substring(boundaryParameterBeginsAt, boundaryParameterEndsBefore);
    }

    /**
     * Computes a buffer size large enough to parse a stream with the given boundary.
     *
     * @param mimeBoundary boundary value from "Content-Type" HTTP header
     * @return minimum buffer size rounded up to a multiple of 32 Kb, for the {@code bufSize} constructor parameter
     */
    public static int getRecommendedBufferSize(String mimeBoundary) {
        int minSize = GlobalData.getMinimumBufferLength(mimeBoundary);
        return (minSize / BUFFER_SIZE_ROUND_TO + 1) * BUFFER_SIZE_ROUND_TO;
    }

    boolean ensureAmount(int minLength) throws IOException {
        if (minLength <= globals.fromBuffer.getLength()) {
            return true;
        }
        int spaceAvailable = globals.getSize() - globals.fromBuffer.getOffset()
                - globals.fromBuffer.getLength();
        // With offset 0 the free tail is already all the free space, so no move is needed.
        if (globals.fromBuffer.getOffset() != 0) {
            if (spaceAvailable == 0) {
                LOG.error("No space for more data: buffer size {}, offset {}, available space {} but required {}",
                        globals.getSize(), globals.fromBuffer.getOffset(),
                        globals.fromBuffer.getLength(), minLength);
            }
            if (minLength > spaceAvailable) {
                // not enough space after the current data: move it to the buffer start
                System.arraycopy(globals.buffer,
                    globals.fromBuffer.getOffset(), globals.buffer, 0, globals.fromBuffer.getLength());
                globals.fromBuffer.setOffset(0);
                spaceAvailable = globals.getSize() - globals.fromBuffer.getLength();
            }
        }
        // Fills the whole free tail, not just minLength, so the source is read less often.
        return readToBufferEnd(spaceAvailable);
    }

    private boolean readToBufferEnd(int maxLength) throws IOException {
        // Reads until maxLength bytes are read or EOF is reached.
        int readTotal = 0;
        // InputStream.read may return fewer bytes than asked, so this loops. It can block until
        // the tail is full or EOF is reached.
        while (maxLength > 0) {
            int bytesRead = source.read(globals.buffer,
                    globals.fromBuffer.getOffset() + globals.fromBuffer.getLength(), maxLength);
            if (bytesRead < 0) {
                eofDetected = true;
                break;
            }
            maxLength -= bytesRead;
            globals.fromBuffer.setLength(globals.fromBuffer.getLength() + bytesRead);
            readTotal += bytesRead;
        }
        // True if any byte arrived, even if the buffer is still below minLength.
        return readTotal > 0;
    }

}

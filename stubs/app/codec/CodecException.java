// Stand-in for the bundled video-player library (not available): only the members the project uses; it plays nothing.
package app.codec;

/** Codec failure. */
public class CodecException extends Exception {
    public final CodecInfo codecInfo;

    public CodecException(Throwable cause, CodecInfo codecInfo) {
        super(cause);
        this.codecInfo = codecInfo;
    }
}

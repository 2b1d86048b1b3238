/*
 * CodecException that wraps an IllegalStateException together with a CodecInfo.
 */
package app.capture;

import app.codec.CodecException;
import app.codec.CodecInfo;

public final class WrappedException extends CodecException {
    public WrappedException(IllegalStateException illegalStateException, CodecInfo codecInfo) {
        super(illegalStateException, codecInfo);
    }
}

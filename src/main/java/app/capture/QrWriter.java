package app.capture;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Map;

public final class QrWriter {
    /** Encodes text as a QR code bit matrix of w x h pixels. */
    public static BitMatrix encode(String text, int w, int h, Map<EncodeHintType, ?> hints) throws WriterException {
        // ZXing rejects empty text; a w or h below the code's own size gives a larger matrix.
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h, hints);
    }
}

/*
 * Renders a text as a black-on-white QR bitmap. encode starts a builder, size optionally changes
 * the requested dimensions, and toBitmap does the work, so size must be called before toBitmap to
 * take effect.
 */
package qr;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws a text as a black-on-white QR code bitmap (zxing core does the encoding).
 */
public class QrCodeGenerator {
    /**
     * The requested width and height when size is not called.
     */
    private static final int DEFAULT_SIZE = 256;

    private final String text;
    private int width = DEFAULT_SIZE;
    private int height = DEFAULT_SIZE;

    private QrCodeGenerator(String text) {
        this.text = text;
    }

    public static QrCodeGenerator encode(String text) {
        return new QrCodeGenerator(text);
    }

    public QrCodeGenerator size(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /**
     * Returns null when the text cannot be encoded.
     */
    public Bitmap toBitmap() {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // UTF-8 lets non-Latin text encode, and a margin of 1 keeps a thin quiet border around the
        // code.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
            // The matrix's own size is used rather than width and height, because the encoder
            // decides the matrix dimensions.
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            // Row-major order, so pixel (x, y) sits at y * w + x; a 256x256 matrix needs 65536
            // ints.
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            // RGB_565 uses 2 bytes per pixel, which is enough for pure black and white.
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (WriterException e) {
            return null;
        }
    }
}

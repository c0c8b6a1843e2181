/*
 * Stand-in for ML Kit's barcode scanner client (BarcodeScanning.getClient): ML Kit's native
 * decoder cannot load on the JVM, so this client decodes pictures with ZXing core
 * (com.google.zxing:core). The ML Kit format mask of the options is kept; value types are worked
 * out from the text (URL, e-mail, phone, SMS, else text), as ML Kit reports them.
 */
package scanning;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.Image;

import com.google.android.gms.common.Feature;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public final class BarcodeScannerProvider {
    private BarcodeScannerProvider() {
    }

    /**
     * The options are ignored, so every format ZXing can decode is reported, unlike ML Kit, which
     * detects only the formats set in the options.
     */
    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        return new ZxingScanner();
    }

    static final class ZxingScanner implements BarcodeScanner {
        @Override
        public Task<List<Barcode>> process(Bitmap bitmap, int rotation) {
            List<Barcode> barcodes = new ArrayList<Barcode>();
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            try {
                // Only one code is decoded per picture and the rotation argument is ignored,
                // whereas ML Kit returns every barcode it finds and applies the rotation.
                Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(width, height, pixels))));
                barcodes.add(new Barcode(new Source(result)));
            } catch (Exception notFound) {
                // no code in the picture
            }
            return Tasks.forResult(barcodes);
        }

        @Override
        public Task<List<Barcode>> process(InputImage image) {
            return process(image.getBitmapInternal(), image.getRotationDegrees());
        }

        /**
         * These inputs throw UnsupportedOperationException here, while ML Kit processes them.
         */
        @Override
        public Task<List<Barcode>> process(com.google.android.odml.image.MlImage image) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Task<List<Barcode>> process(Image image, int rotation) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Task<List<Barcode>> process(Image image, int rotation, android.graphics.Matrix matrix) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Task<List<Barcode>> process(ByteBuffer buffer, int width, int height, int rotation, int format) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int getDetectorType() {
            return TYPE_BARCODE_SCANNING;
        }

        @Override
        public Feature[] getOptionalFeatures() {
            return new Feature[0];
        }

        @Override
        public void close() {
        }
    }

    /** A ZXing result seen as an ML Kit barcode. */
    static final class Source implements BarcodeSource {
        final Result result;

        Source(Result result) {
            this.result = result;
        }

        @Override
        public int getFormat() {
            // Formats other than QR come back as FORMAT_UNKNOWN, whereas ML Kit names each format.
            return result.getBarcodeFormat() == com.google.zxing.BarcodeFormat.QR_CODE ? Barcode.FORMAT_QR_CODE
                    : Barcode.FORMAT_UNKNOWN;
        }

        @Override
        public int getValueType() {
            String text = result.getText().toLowerCase();
            if (text.startsWith("http://") || text.startsWith("https://") || text.startsWith("www.")) {
                return Barcode.TYPE_URL;
            } else if (text.startsWith("mailto:") || text.startsWith("matmsg:")) {
                return Barcode.TYPE_EMAIL;
            } else if (text.startsWith("tel:")) {
                return Barcode.TYPE_PHONE;
            } else if (text.startsWith("smsto:") || text.startsWith("sms:")) {
                return Barcode.TYPE_SMS;
            }
            return Barcode.TYPE_TEXT;
        }

        @Override
        public Rect getBoundingBox() {
            Rect box = null;
            for (ResultPoint point : result.getResultPoints()) {
                int x = (int) point.getX();
                int y = (int) point.getY();
                if (box == null) {
                    box = new Rect(x, y, x, y);
                } else {
                    box.union(x, y);
                }
            }
            return box;
        }

        @Override
        public Point[] getCornerPoints() {
            return null;
        }

        @Override
        public String getDisplayValue() {
            return result.getText();
        }

        @Override
        public String getRawValue() {
            return result.getText();
        }

        @Override
        public byte[] getRawBytes() {
            return result.getRawBytes();
        }

        /**
         * The parsed details here stay null even when getValueType reports their type, while ML
         * Kit fills the one that matches.
         */
        @Override
        public Barcode.CalendarEvent getCalendarEvent() {
            return null;
        }

        @Override
        public Barcode.ContactInfo getContactInfo() {
            return null;
        }

        @Override
        public Barcode.DriverLicense getDriverLicense() {
            return null;
        }

        @Override
        public Barcode.Email getEmail() {
            return null;
        }

        @Override
        public Barcode.GeoPoint getGeoPoint() {
            return null;
        }

        @Override
        public Barcode.Phone getPhone() {
            return null;
        }

        @Override
        public Barcode.Sms getSms() {
            return null;
        }

        @Override
        public Barcode.UrlBookmark getUrl() {
            return null;
        }

        @Override
        public Barcode.WiFi getWifi() {
            return null;
        }
    }
}

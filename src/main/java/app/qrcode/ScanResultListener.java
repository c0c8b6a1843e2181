package app.qrcode;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.Size;
import android.view.View;

import br.com.ralratro.mobitsplaza.BarcodeActivity;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.barcode.common.Barcode;

import java.util.List;

/**
 * Handles a scan of BarcodeActivity (the scanner result kind 5 of app.bridge.EventCallbackRouter,
 * which cannot be built here): the first code's box is scaled from the analysis size to the
 * preview, the corner markers are moved onto it, and a code lying entirely inside the delimiter
 * window is returned to the caller as a BarcodeResult with result code 0.
 */
public final class ScanResultListener implements OnSuccessListener<List<Barcode>> {
    public final BarcodeActivity barcodeActivity;

    public ScanResultListener(BarcodeActivity barcodeActivity) {
        this.barcodeActivity = barcodeActivity;
    }

    @Override
    public void onSuccess(List<Barcode> barcodes) {
        final BarcodeActivity a = barcodeActivity;
        if (barcodes.size() > 0) {
            Barcode barcode = barcodes.get(0);
            Rect box = barcode != null ? barcode.getBoundingBox() : null;
            Size targetSize = a.barcodeCameraController.size;
            if (box != null && targetSize != null) {
                float widthFactor;
                float heightFactor;
                // In landscape the analysis size's width and height are swapped to line up with
                // the preview.
                if (a.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    widthFactor = targetSize.getHeight();
                    heightFactor = targetSize.getWidth();
                } else {
                    widthFactor = targetSize.getWidth();
                    heightFactor = targetSize.getHeight();
                }
                // The analysis size is in sensor orientation: in portrait with a 640x480 target
                // and a 1080x1440 preview, hFactor is 1440/640 and wFactor is 1080/480.
                float hFactor = ((float) a.previewView.getHeight()) / widthFactor;
                float wFactor = ((float) a.previewView.getWidth()) / heightFactor;
                a.offsetLeft = box.left * wFactor;
                a.offsetTop = box.top * hFactor;
                a.offsetRight = box.right * wFactor;
                a.offsetBottom = box.bottom * hFactor;
                a.runOnUiThread(() -> {
                    mostrar(a.cornerMarker1, a.offsetLeft, a.offsetTop);
                    mostrar(a.cornerMarker2, a.offsetRight, a.offsetTop);
                    mostrar(a.cornerMarker3, a.offsetLeft, a.offsetBottom);
                    mostrar(a.cornerMarker4, a.offsetRight, a.offsetBottom);
                });
                // A code is accepted only if its scaled box lies entirely inside the delimiter,
                // edges included.
                if (a.offsetLeft >= a.delimiter.getLeft() && a.offsetRight <= a.delimiter.getRight()
                        && a.offsetTop >= a.delimiter.getTop() && a.offsetBottom <= a.delimiter.getBottom()) {
                    BarcodeResult result = new BarcodeResult(barcode.getFormat(), barcode.getRawValue(),
                            barcode.getDisplayValue());
                    result.valueType = barcode.getValueType();
                    Intent intent = new Intent();
                    intent.putExtra("Barcode", result);
                    a.setResult(0, intent);
                    a.finish();
                }
            }
        } else {
            // Nothing detected: the corner markers are hidden.
            a.runOnUiThread(() -> {
                for (View marker : new View[]{a.cornerMarker1, a.cornerMarker2, a.cornerMarker3, a.cornerMarker4}) {
                    marker.setVisibility(View.GONE);
                }
            });
        }
    }

    static void mostrar(View marker, float x, float y) {
        marker.setX(x);
        marker.setY(y);
        marker.setVisibility(View.VISIBLE);
        marker.bringToFront();
    }
}

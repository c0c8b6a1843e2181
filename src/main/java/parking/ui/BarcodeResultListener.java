package parking.ui;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.barcode.common.Barcode;

import java.util.List;

import app.qrcode.BarcodeResult;

/**
 * Result of a scan on the framework's scanner screens: the first code read goes back to the
 * caller as the "Barcode" extra with result code 0.
 */
public final class BarcodeResultListener implements OnSuccessListener<List<Barcode>> {
    public final Activity activity;

    public BarcodeResultListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(List<Barcode> barcodes) {
        if (barcodes.isEmpty() || activity.isFinishing()) {
            return;
        }
        Barcode barcode = barcodes.get(0);
        Intent intent = new Intent();
        intent.putExtra("Barcode", new BarcodeResult(barcode.getFormat(), barcode.getRawValue(), barcode.getDisplayValue()));
        activity.setResult(0, intent);
        activity.finish();
    }
}

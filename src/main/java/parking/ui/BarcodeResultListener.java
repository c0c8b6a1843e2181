package parking.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.barcode.common.Barcode;

import java.util.List;

import app.qrcode.BarcodeResult;

import br.com.ralratro.mbleitornf.MBLBarcodeActivity;

import network.BarcodeNotaConnection;

/**
 * Result of a scan on the framework's scanner screens: the first code read goes back to the
 * caller as the "Barcode" extra with result code 0. On the nota reader the code read is the nota
 * url, which is looked up on the reader server (the reply arrives in its ConnectionListener).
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
        if (activity instanceof MBLBarcodeActivity) {
            MBLBarcodeActivity reader = (MBLBarcodeActivity) activity;
            reader.notaUrl = barcode.getRawValue();
            reader.progressBar.setVisibility(View.VISIBLE);
            reader.pendingTask = new BarcodeNotaConnection(reader, reader, reader.notaUrl);
            reader.pendingTask.execute();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("Barcode", new BarcodeResult(barcode.getFormat(), barcode.getRawValue(), barcode.getDisplayValue()));
        activity.setResult(0, intent);
        activity.finish();
    }
}

/*
 * Receives each scan from the scanner and hands its result to a new ScanResultListener (the
 * scanner result kind 5 of EventCallbackRouter) bound to the barcode activity.
 */
package app.login;

import br.com.ralratro.mobitsplaza.BarcodeActivity;

import app.qrcode.ScanResultListener;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.common.Barcode;

import java.util.List;

import scanner.ScannerCallback;

public final class BarcodeScannerHandler implements ScannerCallback {

    public final BarcodeActivity activity;

    public BarcodeScannerHandler(BarcodeActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onAction(Task<List<Barcode>> action) {
        action.addOnSuccessListener(new ScanResultListener(activity));
    }

}

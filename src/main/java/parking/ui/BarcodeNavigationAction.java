/*
 * Attaches a barcode result listener to a scanner task, with an integer kind choosing which
 * activity gets the barcodes: 0 selects BarcodeActivity and any other value selects
 * MBLBarcodeActivity. The activity passed in must match the kind, or the cast throws.
 */
package parking.ui;

import androidx.appcompat.app.AppCompatActivity;

import br.com.ralratro.frameworkestacionamento.BarcodeActivity;
import br.com.ralratro.mbleitornf.MBLBarcodeActivity;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.common.Barcode;

import java.util.List;

import scanner.ScannerCallback;

public final class BarcodeNavigationAction implements ScannerCallback {
    public final int kind;
    public final AppCompatActivity activity;

    public BarcodeNavigationAction(AppCompatActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onAction(Task<List<Barcode>> action) {
        switch (this.kind) {
            default: {
                MBLBarcodeActivity barcodeActivity = (MBLBarcodeActivity)this.activity;
                action.addOnSuccessListener(new BarcodeResultListener(barcodeActivity));
                return;
            }
            // Kind 0 leaves the switch and reaches the BarcodeActivity branch below, and in both
            // branches only success results are subscribed to.
            case 0: 
        }
        BarcodeActivity barcodeActivity = (BarcodeActivity)this.activity;
        action.addOnSuccessListener(new BarcodeResultListener(barcodeActivity));
    }
}

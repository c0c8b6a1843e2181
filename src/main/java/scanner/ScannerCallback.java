package scanner;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.common.Barcode;

import java.util.List;

/** Receives each scanner run of BarcodeAnalyzer, to attach the result handling to it. */
public interface ScannerCallback {
    void onAction(Task<List<Barcode>> action);
}

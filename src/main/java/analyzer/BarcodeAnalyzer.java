package analyzer;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.common.Barcode;

import scanner.ScannerCallback;

import java.util.List;

/**
 * Runs the barcode scanner on each camera frame and hands the scan to the callback; a frame is
 * released once its scan completes.
 */
public class BarcodeAnalyzer implements ImageAnalysis.Analyzer {
    public final BarcodeScanner scanner;
    public final ScannerCallback callback;

    public BarcodeAnalyzer(BarcodeScanner scanner, ScannerCallback callback) {
        this.scanner = scanner;
        this.callback = callback;
    }

    @SuppressLint("UnsafeOptInUsageError")
    @Override
    public void analyze(@NonNull final ImageProxy image) {
        if (image.getImage() == null) {
            image.close();
            return;
        }
        Task<List<Barcode>> task = scanner.process(image.getImage(), image.getImageInfo().getRotationDegrees());
        callback.onAction(task);
        task.addOnCompleteListener(done -> image.close());
    }

    /** Scans a still picture (rotation in degrees). */
    public void process(Bitmap picture, int rotation) {
        callback.onAction(scanner.process(picture, rotation));
    }
}

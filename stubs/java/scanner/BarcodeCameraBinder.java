/*
 * Stand-in for the app's CameraX binding of the barcode screen (a camera is a device). It only
 * keeps the analyzer that BarcodeCameraController hands the picture to.
 */
package scanner;

import android.content.Context;

import analyzer.BarcodeAnalyzer;

public class BarcodeCameraBinder {
    public final Context context;
    public final BarcodeAnalyzer analyzer;
    public final int mode;

    public BarcodeCameraBinder(Context context, BarcodeAnalyzer analyzer, int mode) {
        this.context = context;
        this.analyzer = analyzer;
        this.mode = mode;
    }
}

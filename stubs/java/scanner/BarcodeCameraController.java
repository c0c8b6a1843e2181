/*
 * Stand-in for the camera of the barcode screen (a camera is a device). Instead of binding a
 * CameraX preview and image analysis, start() hands the analyzer one picture: the image file named
 * by the system property stub.camera.picture. size is the analysis size in sensor orientation
 * (the picture's height by its width), as the camera would report it. Without the property the
 * camera shows nothing and nothing is scanned.
 */
package scanner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Size;

import androidx.camera.view.PreviewView;

public class BarcodeCameraController {
    public final BarcodeCameraBinder binder;
    public final PreviewView previewView;
    public Size size;
    public boolean running;

    public BarcodeCameraController(BarcodeCameraBinder binder, PreviewView previewView) {
        this.binder = binder;
        this.previewView = previewView;
    }

    public void start() {
        running = true;
        String path = System.getProperty("stub.camera.picture");
        Bitmap decoded = null;
        try {
            byte[] bytes = path == null ? null : java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path));
            decoded = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
        final Bitmap picture = decoded;
        if (picture != null) {
            size = new Size(picture.getHeight(), picture.getWidth());
            // Posted so the preview and the delimiter are laid out before the frame is analysed.
            previewView.post(() -> {
                if (running) {
                    binder.analyzer.process(picture, 0);
                }
            });
        }
    }

    public void stop() {
        running = false;
    }

    public void release() {
        running = false;
    }
}

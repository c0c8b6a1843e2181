/*
 * Stand-in for the device's camera app (MediaStore.ACTION_IMAGE_CAPTURE; a camera is a device).
 * It takes no picture: it hands back at once, as the camera app does without EXTRA_OUTPUT, a small
 * bitmap in the "data" extra: the image file named by the system property stub.camera.picture, or
 * a plain white frame without it.
 */
package camera.capture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;

public class ImageCaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = System.getProperty("stub.camera.picture");
        Bitmap picture = path == null ? null : BitmapFactory.decodeFile(path);
        if (picture == null) {
            picture = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.WHITE);
        }
        setResult(RESULT_OK, new Intent().putExtra("data", picture));
        finish();
    }
}

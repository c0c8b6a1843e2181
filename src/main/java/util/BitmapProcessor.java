package util;

import android.app.Activity;
import android.graphics.Bitmap;

/** Prepares large background images for display. */
public final class BitmapProcessor {

    private BitmapProcessor() {
    }

    /** Scales {@code bitmap} down to the screen width (keeping its ratio); smaller ones are returned as they are. */
    public static Bitmap process(Activity activity, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        if (width <= 0 || bitmap.getWidth() <= width) {
            return bitmap;
        }
        int height = Math.max(1, Math.round(bitmap.getHeight() * (width / (float) bitmap.getWidth())));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}

package images;

import android.graphics.Bitmap;

/** Receives the bitmap of an {@link ImageRequest} instead of an ImageView (main thread). */
public interface NeposListener {

    void onBitmapLoaded(Bitmap bitmap);

    void onLoadFailed();

    void onPrepareLoad();
}

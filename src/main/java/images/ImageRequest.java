package images;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

/** One image load: set options, then {@code into} an ImageView or a {@link NeposListener}. */
public class ImageRequest {

    private final ImageLoader loader;
    private final Uri uri;
    private int placeholderRes;

    public final ImageOptions.Builder options = new ImageOptions.Builder();
    /** Crop to fill the view. */
    public boolean centerCrop;
    /** Scale to the view's size. */
    public boolean fitToTarget;
    /** Fetch again instead of using the memory cache. */
    public boolean enabled;

    public ImageRequest(ImageLoader loader, Uri uri) {
        this.loader = loader;
        this.uri = uri;
    }

    /** Image shown while loading. */
    public ImageRequest placeholder(int resId) {
        placeholderRes = resId;
        return this;
    }

    /** Scale the image to the view's size. */
    public ImageRequest fitInside() {
        fitToTarget = true;
        return this;
    }

    /** Loads into {@code view}; {@code callback} (may be null) hears the outcome. */
    public void into(final ImageView view, final ImageLoadCallback callback) {
        if (placeholderRes != 0) {
            view.setImageResource(placeholderRes);
        }
        if (centerCrop || options.centerCrop) {
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else if (options.centerInside || fitToTarget) {
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        loader.fetch(uri, enabled, new ImageLoader.Result() {
            @Override
            public void done(Bitmap bitmap) {
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                }
                if (callback != null) {
                    if (bitmap != null) {
                        callback.onSuccess();
                    } else {
                        callback.onError();
                    }
                }
            }
        });
    }

    /** Loads the bitmap for {@code target}. */
    public void into(final NeposListener target) {
        target.onPrepareLoad();
        loader.fetch(uri, enabled, new ImageLoader.Result() {
            @Override
            public void done(Bitmap bitmap) {
                if (bitmap != null) {
                    target.onBitmapLoaded(bitmap);
                } else {
                    target.onLoadFailed();
                }
            }
        });
    }
}

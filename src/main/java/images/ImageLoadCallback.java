package images;

/** Told on the main thread how an {@link ImageRequest} into an ImageView ended. */
public interface ImageLoadCallback {

    void onSuccess();

    void onError();
}

package images;

/** Scaling options of an {@link ImageRequest}. */
public final class ImageOptions {

    private ImageOptions() {
    }

    /** centerCrop and centerInside exclude each other. */
    public static final class Builder {
        public boolean centerCrop;
        public boolean centerInside;
    }
}

/*
 * Hides the given progress bar by setting it GONE when an image load ends, on success and on error
 * alike, so the bar does not stay visible after either outcome.
 */
package parking.ui;

import android.view.View;
import android.widget.ProgressBar;

import images.ImageLoadCallback;

public final class HideProgressCallback implements ImageLoadCallback {
    public final ProgressBar progressBar;

    public HideProgressCallback(final ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override public final void onSuccess() {
        this.progressBar.setVisibility(View.GONE);
    }

    @Override public final void onError() {
        this.progressBar.setVisibility(View.GONE);
    }
}

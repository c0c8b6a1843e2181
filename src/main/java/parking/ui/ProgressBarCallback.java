/*
 * Hides the given progress bar when an image load ends, so it is gone after either the error or
 * the success callback.
 */
package parking.ui;

import android.view.View;
import android.widget.ProgressBar;

import images.ImageLoadCallback;

public final class ProgressBarCallback implements ImageLoadCallback {

    public final ProgressBar progressBar;

    public ProgressBarCallback(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public final void onError() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public final void onSuccess() {
        progressBar.setVisibility(View.GONE);
    }
}

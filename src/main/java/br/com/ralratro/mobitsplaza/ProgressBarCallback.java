/*
 * Hides the given progress bar when the request it is attached to calls back, through either a()
 * or onSuccess(), since both do the same thing.
 */
package br.com.ralratro.mobitsplaza;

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

/*
 * Image-load callback for the mall photo. In both outcomes it hides the loading progress bar. On
 * success it shows the image; on failure it clears the background color that ShoppingFragment set
 * before loading.
 */
package br.com.ralratro.mobitsplaza;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import images.ImageLoadCallback;

public final class ShoppingImageLoadCallback implements ImageLoadCallback {
    public final ProgressBar progressBar;
    public final ImageView imageView;

    @Override
    public final void onError() {
        this.imageView.setBackgroundResource(android.R.color.transparent);
        this.progressBar.setVisibility(View.GONE);
    }

    @Override
    public final void onSuccess() {
        this.progressBar.setVisibility(View.GONE);
        this.imageView.setVisibility(View.VISIBLE);
    }

    public ShoppingImageLoadCallback(ProgressBar progressBar, ImageView imageView) {
        this.progressBar = progressBar;
        this.imageView = imageView;
    }
}

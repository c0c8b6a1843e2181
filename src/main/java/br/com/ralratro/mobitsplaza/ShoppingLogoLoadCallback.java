/*
 * Image-load callback for the logo. It shows the ImageView when the image arrives, and on failure
 * it only clears the view's background, leaving visibility unchanged.
 */
package br.com.ralratro.mobitsplaza;

import android.view.View;
import android.widget.ImageView;

import images.ImageLoadCallback;

public final class ShoppingLogoLoadCallback implements ImageLoadCallback {
    public final ImageView imageView;

    @Override
    public final void onError() {
        this.imageView.setBackgroundResource(android.R.color.transparent);
    }

    @Override
    public final void onSuccess() {
        this.imageView.setVisibility(View.VISIBLE);
    }

    public ShoppingLogoLoadCallback(ImageView imageView) {
        this.imageView = imageView;
    }
}

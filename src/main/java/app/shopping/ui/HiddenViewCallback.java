/*
 * Hides a loading holder's progress indicator when an image load ends. It does this on success and
 * on error alike, so the spinner is removed whichever way the load finishes.
 */
package app.shopping.ui;

import android.view.View;

import images.ImageLoadCallback;
import loading.LoadingHolder;

/**
 * Callback que esconde o indicador de carregamento ao terminar a imagem
 */
public final class HiddenViewCallback implements ImageLoadCallback {

    public final LoadingHolder holder;

    public HiddenViewCallback(final LoadingHolder viewHolder) {
        this.holder = viewHolder;
    }

    @Override
    public final void onSuccess() {
        holder.progress.setVisibility(View.GONE);
    }

    @Override
    public final void onError() {
        holder.progress.setVisibility(View.GONE);
    }
}

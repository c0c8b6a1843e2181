/*
 * Finishes an event cell's image load: the image background becomes the fundo_imagem colour on
 * success and stays transparent on error, matching the reset EventListAdapter does before loading.
 */
package app.shopping.ui;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import images.ImageLoadCallback;

public final class EventImageCallback implements ImageLoadCallback {
    public final EventListAdapter.EventHolder holder;

    public EventImageCallback(final EventListAdapter.EventHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onError() {
        this.holder.image.setBackgroundResource(android.R.color.transparent);
    }

    @Override
    public final void onSuccess() {
        this.holder.image.setBackgroundResource(R.color.fundo_imagem);
    }
}

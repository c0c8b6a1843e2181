package app.shopping.ui;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import images.ImageLoadCallback;

/**
 * Paints the offer image's backdrop after a load: the image-background color on success,
 * transparent on error.
 */
public final class OfferImageCallback implements ImageLoadCallback {
    public final OfferListAdapter adapter;
    public final OfferListAdapter.OfferViewHolder holder;

    public OfferImageCallback(OfferListAdapter adapter, OfferListAdapter.OfferViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onSuccess() {
        holder.image.setBackgroundResource(R.color.fundo_imagem);
    }

    @Override
    public final void onError() {
        holder.image.setBackgroundResource(android.R.color.transparent);
    }
}

/*
 * Sets the background of a promotion cell's image when its load ends. A success gets the image
 * background color, and an error gets a transparent background, so a failed load leaves no colored
 * frame behind.
 */
package app.shopping.ui;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import images.ImageLoadCallback;

/**
 * Callback para renderização da celular de promoções
 */
public final class PromotionImageCallback implements ImageLoadCallback {

    public final PromotionListAdapter.PromotionViewHolder holder;

    public PromotionImageCallback(final PromotionListAdapter.PromotionViewHolder viewHolder) {
        this.holder = viewHolder;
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

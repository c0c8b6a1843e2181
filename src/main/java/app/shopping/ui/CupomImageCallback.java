/*
 * Image-load callback for a coupon row. When the image loads, the row's image view gets the
 * image-background color behind it. When loading fails, that background turns transparent.
 */
package app.shopping.ui;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import images.ImageLoadCallback;

public final class CupomImageCallback implements ImageLoadCallback {
    public final CuponsAdapter.CupomViewHolder holder;

    public CupomImageCallback(CuponsAdapter.CupomViewHolder holder) {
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

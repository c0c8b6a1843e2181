/*
 * Finishes a FavoritosAdapter thumbnail load: on error the thumb background stays transparent, and
 * on success it gets the fundo_imagem colour, read through the owning adapter's context, which is
 * the only use of owner.
 */
package app.shopping.ui;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import images.ImageLoadCallback;

public final class SectionImageCallback implements ImageLoadCallback {
    public final FavoritosAdapter owner;
    public final FavoritosAdapter.FavoritoViewHolder holder;

    public SectionImageCallback(final FavoritosAdapter owner, final FavoritosAdapter.FavoritoViewHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public final void onError() {
        this.holder.thumb.setBackgroundResource(android.R.color.transparent);
    }

    @Override
    public final void onSuccess() {
        this.holder.thumb.setBackgroundColor(
                this.owner.context.getResources().getColor(R.color.fundo_imagem));
    }
}

package app.shopping.ui;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import images.ImageLoadCallback;

/**
 * Paints the store thumb's backdrop after an image load: the image-background color in onSuccess,
 * transparent in onError().
 */
public final class LojaImageCallback implements ImageLoadCallback {
    public final LojasAdapter.LojaViewHolder holder;
    public final LojasAdapter adapter;

    public LojaImageCallback(LojasAdapter adapter, LojasAdapter.LojaViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onSuccess() {
        // The color is resolved through the adapter context's theme.
        holder.thumb.setBackgroundColor(adapter.context
                .getResources().getColor(R.color.fundo_imagem, adapter.context.getTheme()));
    }

    @Override
    public final void onError() {
        holder.thumb.setBackgroundResource(android.R.color.transparent);
    }
}

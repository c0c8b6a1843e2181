package app.shopping.ui;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

/**
 * Sets the coupon image backdrop: the image-background color on success, transparent in a().
 */
public final class CupomImageCallback implements ce.e_2 {
    public final CuponsAdapter.CupomViewHolder holder;

    public CupomImageCallback(CuponsAdapter.CupomViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onSuccess() {
        holder.image.setBackgroundResource(R.color.fundo_imagem);
    }

    @Override
    public final void a() {
        holder.image.setBackgroundResource(android.R.color.transparent);
    }
}

/*
 * Finishes a coupon cell after its image request: a failed load leaves the image background
 * transparent, while a successful one gives it the fundo_imagem colour and shows the fade overlay
 * only when the coupon is sold out.
 */
package app.shopping.ui;

import android.view.View;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import images.ImageLoadCallback;
import model.Coupon;

public final class CouponImageCallback implements ImageLoadCallback {
    public final Coupon coupon;
    public final CouponListAdapter.CouponHolder holder;

    public CouponImageCallback(final Coupon coupon, final CouponListAdapter.CouponHolder holder) {
        this.coupon = coupon;
        this.holder = holder;
    }

    @Override
    public final void onError() {
        this.holder.image.setBackgroundResource(android.R.color.transparent);
    }

    @Override
    public final void onSuccess() {
        if (this.coupon.soldOut) {
            this.holder.fade.setVisibility(View.VISIBLE);
        } else {
            this.holder.fade.setVisibility(View.GONE);
        }
        this.holder.image.setBackgroundResource(R.color.fundo_imagem);
    }
}

/*
 * Lists coupons in cells showing an image, a title, an optional store name, optional fidelity
 * points and a sold-out badge, with one row highlighted through selectedPosition. Counting and
 * item lookup read visibleCoupons, which starts as the very same list as coupons. The adapter
 * therefore shows the caller's list until visibleCoupons is pointed elsewhere. The image request
 * hands the holder to CouponImageCallback, which sets the final image background and the sold-out
 * fade once loading ends.
 */
package app.shopping.ui;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import images.ImageLoader;
import images.ImageRequest;
import model.Coupon;
import model.Store;

import java.util.List;

public final class CouponListAdapter extends BaseSelectableAdapter {
    public LayoutInflater inflater;
    public List<Coupon> coupons, visibleCoupons;
    /**
     * Set from the constructor's classTag argument; when true the store line is hidden on every
     * row, whatever hideStoreData says.
     */
    public boolean hideStore;
    public boolean hideStoreData;
    /**
     * Index of the highlighted row; -1 matches no position, so nothing is highlighted until a
     * caller sets it.
     */
    public int selectedPosition;

    public CouponListAdapter(Activity parent, List<Coupon> coupons, boolean classTag,
                             boolean hideStoreData) {
        super(parent);

        this.hideStore = classTag;
        this.hideStoreData = hideStoreData;

        this.coupons = coupons;
        this.visibleCoupons = coupons;

        this.inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.selectedPosition = -1;

        String activityName = parent.getComponentName().getClassName();
        boolean couponListActivity = activityName.equals("br.com.ralratro.mobitsplaza.ListarCuponsTipoActivity");

    }

    @Override
    public final int getCount() {
        return this.visibleCoupons.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.visibleCoupons.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        CouponHolder holder;

        // A view without a holder tag is inflated anew rather than reused.
        if ((convertView == null) || (convertView.getTag() == null)) {
            convertView = this.inflater.inflate(R.layout.lista_cupons_celula,
                    null);
            holder = new CouponHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (CouponHolder) convertView.getTag();
        }

        Coupon coupon = (Coupon) this.getItem(position);
        // The background is reset before each load so a recycled cell does not keep the previous
        // coupon's fundo_imagem background; CouponImageCallback sets it again on success.
        holder.image.setBackgroundResource(android.R.color.transparent);
        ImageLoader loader = ImageLoader.getInstance();
        Uri uri = Uri.parse(RalratroPlazaApplication.getBaseUrl()
                + coupon.imagePath);
        ImageRequest image = new ImageRequest(loader, uri);

        image.centerCrop = true;
        image.fitInside();
        image.into(holder.image, new CouponImageCallback(coupon, holder));

        holder.title.setText(coupon.title);

        // loja ou shopping
        if (this.hideStore) {
            holder.store.setVisibility(View.GONE);
        } else {

            Store store = coupon.store;
            if (store == null || this.hideStoreData) {
                holder.store.setVisibility(View.GONE);
            } else {
                holder.store.setText(store.name);
                holder.store.setVisibility(View.VISIBLE);
            }
        }

        String couponTitle = coupon.title;

        if (couponTitle != null)
            holder.title.setText(couponTitle);

        // pontos fidelidade
        if (coupon.usesPoints()) {
            // The pontos_fidelidade string is used as a format pattern filled with getPoints().
            holder.points.setText(String.format(
                    this.context.getString(R.string.pontos_fidelidade),
                    coupon.getPoints()));
            holder.points.setVisibility(View.VISIBLE);
        } else {
            holder.points.setVisibility(View.GONE);
        }

        // esgotado
        if (coupon.soldOut) {
            holder.soldOut.setVisibility(View.VISIBLE);

        } else {
            // For coupons still available, both the badge and the fade are hidden here; for
            // sold-out coupons the fade is left to CouponImageCallback, so it appears only after
            // the image loads.
            holder.soldOut.setVisibility(View.GONE);
            holder.fade.setVisibility(View.GONE);
        }

        // Both branches run on every bind so a recycled cell never carries another row's
        // highlight.
        if (position == this.selectedPosition) {
            this.highlight(convertView);
        } else {
            this.unhighlight(convertView);
        }

        return convertView;
    }

    public final class CouponHolder {
        public ImageView image, soldOut;
        public TextView title, store, points;
        public RelativeLayout imageLayout;
        public FrameLayout fade;

        public CouponHolder(View convertView) {
            this.image = (ImageView) convertView.findViewById(R.id.imagem);
            this.title = (TextView) convertView.findViewById(R.id.titulo);
            this.store = (TextView) convertView.findViewById(R.id.loja);
            this.points = (TextView) convertView.findViewById(R.id.pontos);
            this.imageLayout = (RelativeLayout) convertView.findViewById(R.id.imagem_layout);
            this.fade = (FrameLayout) convertView.findViewById(R.id.fundo_esmaecido);
            this.soldOut = (ImageView) convertView.findViewById(R.id.imagem_esgotado);

            // Clipping the image container to its outline keeps the image and its overlays inside
            // the container's outline shape.
            this.imageLayout.setClipToOutline(true);

        }
    }
}

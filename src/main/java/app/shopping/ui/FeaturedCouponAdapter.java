/*
 * Binds featured coupons into cells with a store name, a title and an image, and reports taps on a
 * cell to the hosting context. Cells are created by onCreateViewHolder, which always inflates
 * lista_cupons_destaques_celula into a FeaturedHolder. They are filled by onBindViewHolder, which
 * reads the coupon at the given position, and getItemCount() gives the item count from the coupon
 * list. The context
 * passed in also serves as the click listener when it implements CouponClickListener.
 */
package app.shopping.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import images.ImageLoadCallback;
import images.ImageLoader;
import images.ImageRequest;
import model.Coupon;
import model.Store;

import java.util.ArrayList;
import java.util.List;

public final class FeaturedCouponAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<Coupon> coupons;
    public Context context;
    public FeaturedCouponAdapter.CouponClickListener listener;
    /**
     * Screen density, used to turn the 10 dp end margins into pixels.
     */
    public float density;

    public FeaturedCouponAdapter(Context context, ArrayList<Coupon> coupons,
                                 float density) {

        // A context that does not implement CouponClickListener throws here; the exception is
        // swallowed, listener stays null and taps on cells do nothing.
        try {
            this.listener = (CouponClickListener) context;
        } catch (ClassCastException e) {

        }

        this.coupons = coupons;
        this.context = context;
        this.density = density;
    }

    @Override
    public final int getItemCount() {
        return this.coupons.size();
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder genericViewHolder,
                          int position) {

        // Any other holder type is left unbound.
        if (genericViewHolder instanceof FeaturedCouponAdapter.FeaturedHolder) {
            FeaturedCouponAdapter.FeaturedHolder holder = (FeaturedCouponAdapter.FeaturedHolder) genericViewHolder;

            final Coupon coupon = this.coupons.get(position);

            ViewGroup.MarginLayoutParams marginLayoutParams =
                    (ViewGroup.MarginLayoutParams) holder.cellLayout.getLayoutParams();
            marginLayoutParams.leftMargin = holder.baseLeftMargin;
            marginLayoutParams.rightMargin = holder.baseRightMargin;
            // Only the first cell gets the extra left margin and only the last gets the extra
            // right one; a single coupon gets both. The +0.5 rounds to nearest: density 2.0 gives
            // 20.5, cast to 20 px, and 2.625 gives 26.75, cast to 26.
            if(position == 0){
                marginLayoutParams.leftMargin = (int) ((10 * this.density) + 0.5f);
            }
            if(position == (this.coupons.size() - 1)){
                marginLayoutParams.rightMargin = (int) ((10 * this.density) + 0.5f);
            }
            holder.cellLayout.setLayoutParams(marginLayoutParams);



            // Unlike the list adapters, this adapter takes the image base URL from the base_url
            // string resource.
            String baseUrl = this.context.getResources().getString(R.string.base_url);
            String imageUrl = coupon.imagePath;
            // Final copy of the holder for the anonymous image callback.
            final FeaturedCouponAdapter.FeaturedHolder finalHolder = holder;

            holder.cellLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (listener != null) {
                        listener.onCouponClick(coupon);
                    }
                }
            });

            Store store = coupon.store;
            if (store != null) {
                holder.store.setText(store.name);
                holder.store.setVisibility(View.VISIBLE);
            } else {
                holder.store.setVisibility(View.GONE);
            }

            holder.title.setText(coupon.title);

            ImageLoader loader = ImageLoader.getInstance();
            ImageRequest image = loader.load(baseUrl + imageUrl);
            image.centerCrop = true;
            image.fitInside();

            // Failed loads keep a transparent background; successful ones show the fundo_imagem
            // colour behind the image.
            image.into(holder.image, new ImageLoadCallback() {
                @Override
                public void onError() {
                    finalHolder.image.setBackgroundResource(android.R.color.transparent);
                }

                @Override
                public void onSuccess() {

                    finalHolder.image.setBackgroundResource(R.color.fundo_imagem);

                }
            });
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Inflated against the parent so its layout parameters apply, but with attachToRoot false,
        // so the view is not added to the parent here; the view type i is ignored.
        View pointView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.lista_cupons_destaques_celula, parent, false);

        return new FeaturedCouponAdapter.FeaturedHolder(pointView);

    }

    public final class FeaturedHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title, store;
        public LinearLayout cellLayout;
        private int baseLeftMargin, baseRightMargin;

        public FeaturedHolder(View view) {
            super(view);
            this.cellLayout = (LinearLayout) view.findViewById(R.id.cell_layout);
            ViewGroup.MarginLayoutParams baseParams =
                    (ViewGroup.MarginLayoutParams) this.cellLayout.getLayoutParams();
            this.baseLeftMargin = baseParams.leftMargin;
            this.baseRightMargin = baseParams.rightMargin;
            this.image = (ImageView) view.findViewById(R.id.imagem);
            ImageView background = (ImageView) view.findViewById(R.id.imagem_fundo);
            this.title = (TextView) view.findViewById(R.id.titulo);
            this.store = (TextView) view.findViewById(R.id.loja);

            // A fixed four-line title makes every cell's title area the same height whatever the
            // text length.
            this.title.setLines(4);
            RelativeLayout imageLayout = (RelativeLayout) view.findViewById(R.id.imagem_layout);
            imageLayout.setClipToOutline(true);

        }
    }

    public interface CouponClickListener {
        void onCouponClick(Coupon coupon);
    }
}

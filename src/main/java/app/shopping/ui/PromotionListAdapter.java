/*
 * Lists promotions as rows showing a banner or image, a title, the store name when there is one,
 * and a description. Each row's views are cached in a PromotionViewHolder stored as the tag. The
 * image is loaded asynchronously into the holder, with a PromotionImageCallback that sets the
 * background once the load ends. The row whose position equals selectedPosition is highlighted,
 * and the others are unhighlighted, so redrawing after changing that field moves the highlight.
 */
package app.shopping.ui;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import config.ServerSettings;
import images.ImageLoader;
import images.ImageRequest;
import model.Promo;
import model.Store;

import java.util.List;

public final class PromotionListAdapter extends BaseSelectableAdapter {

    public List<Promo> promotions;
    public LayoutInflater inflater;
    /**
     * Highlighted row index. The constructor's -1 matches no position, so every row starts
     * unhighlighted.
     */
    public int selectedPosition;

    public PromotionListAdapter(FragmentActivity _context, List<Promo> promotions) {
        super(_context);
        this.promotions = promotions;
        inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selectedPosition = -1;
    }

    @Override
    public final int getCount() {
        return this.promotions.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.promotions.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    public final class PromotionViewHolder {
        public ImageView image;
        public TextView title;
        public TextView subtitle;
        public TextView description;

        public PromotionViewHolder(View view) {
            image = (ImageView) view.findViewById(R.id.promocao_imagem);
            ImageView background = (ImageView) view.findViewById(R.id.promocao_imagem_fundo);
            title = (TextView) view.findViewById(R.id.promocao_titulo);
            subtitle = (TextView) view.findViewById(R.id.promocao_subtitulo);
            description = (TextView) view.findViewById(R.id.promocao_descricao);
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        PromotionViewHolder holder = null;

        if (rowView == null || rowView.getTag() == null) {
            rowView = inflater.inflate(R.layout.lista_promocoes_celula, null);
            holder = new PromotionViewHolder(rowView);
            rowView.setTag(holder);
        } else {
            holder = (PromotionViewHolder) rowView.getTag();
        }

        // The cast is valid because getItem returns elements of the promotions list.
        Promo promotion = (Promo) getItem(position);

        // Cleared first so that a recycled row does not show the previous promotion's image
        // background while the new image loads.
        holder.image.setBackgroundResource(android.R.color.transparent);

        ImageLoader imageLoader = ImageLoader.getInstance();
        int environment = ServerSettings.environment;
        // Picks the first non-empty path: bannerUrl, then imageUrl, then "". For example, an empty
        // banner with imageUrl "/p.jpg" uses "/p.jpg". If both are empty, the request goes to the
        // base URL alone.
        new ImageRequest(imageLoader,
                Uri.parse(RalratroPlazaApplication.getBaseUrl() +
                        (!TextUtils.isEmpty(promotion.bannerUrl) ? promotion.bannerUrl :
                                (!TextUtils.isEmpty(promotion.imageUrl) ?
                                        promotion.imageUrl : ""))))
                .into(holder.image, new PromotionImageCallback(holder));

        holder.title.setText(promotion.title);

        Store store = promotion.store;
        // A promotion without a store hides the subtitle. Otherwise the subtitle shows the store's
        // name.
        if (store != null) {
            holder.subtitle.setText(store.name);
            holder.subtitle.setVisibility(View.VISIBLE);
        } else {
            holder.subtitle.setVisibility(View.GONE);
        }

        // This adapter never changes the description's visibility, so the layout decides it. When
        // the layout has it GONE, the text is simply never set.
        if (holder.description.getVisibility() != View.GONE) {
            holder.description.setText(promotion.description);
            holder.description.setMaxLines(2);
        }

        // Both branches are needed so that a recycled row loses any highlight carried over from
        // another position.
        if (position == selectedPosition) {
            highlight(rowView);
        } else {
            unhighlight(rowView);
        }

        return rowView;
    }
}

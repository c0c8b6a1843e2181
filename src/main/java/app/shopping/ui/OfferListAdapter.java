/*
 * Lists offers as rows showing an image, a name, an optional price and a two-line description.
 * Rows keep an OfferViewHolder in their tag. The image is loaded asynchronously from the base URL
 * plus the offer's thumbnail or full image path, with an OfferImageCallback given both this
 * adapter and the holder. The row at selectedPosition is highlighted, and all other rows are
 * unhighlighted.
 */
package app.shopping.ui;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import analytics.AnalyticsTracker;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import config.ServerSettings;
import images.ImageLoader;
import images.ImageRequest;
import model.Offer;

import java.util.List;

/**
 * Adaptador customizado para oferta
 */
public final class OfferListAdapter extends BaseSelectableAdapter {

    public List<Offer> offers;
    public LayoutInflater inflater;
    /**
     * Index of the highlighted row. The constructor's -1 matches no position, so no row is
     * highlighted until a caller sets it and the rows redraw.
     */
    public int selectedPosition;

    public OfferListAdapter(FragmentActivity _context, List<Offer> _itens) {
        super(_context);
        this.offers = _itens;
        inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        selectedPosition = -1;
    }

    @Override
    public final int getCount() {
        return this.offers.size();
    }

    @Override
    public final Object getItem(int position) {
        return offers.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    public final class OfferViewHolder {
        public ImageView image;
        public TextView name;
        public TextView price;
        public TextView description;

        public OfferViewHolder(View view) {
            image = (ImageView) view.findViewById(R.id.oferta_lista_imagem);
            name = (TextView) view.findViewById(R.id.oferta_lista_nome);
            price = (TextView) view.findViewById(R.id.oferta_lista_preco);
            description = (TextView) view.findViewById(R.id.oferta_lista_descricao);
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        OfferViewHolder holder = null;
        if (rowView == null || rowView.getTag() == null) {
            rowView = inflater.inflate(R.layout.lista_ofertas_celula, null);
            holder = new OfferViewHolder(rowView);
            rowView.setTag(holder);
        } else {
            holder = (OfferViewHolder) rowView.getTag();
        }

        Offer offer = offers.get(position);

        // Reset before the new request so that a recycled row does not keep the background left by
        // the previous offer's image.
        holder.image.setBackgroundResource(android.R.color.transparent);

        ImageLoader imageLoader = ImageLoader.getInstance();
        int environment = ServerSettings.environment;
        // The thumbnail path wins whenever it is not null, even when it is empty. In that case the
        // request goes to the base URL alone, and imageUrl is used only when thumbnailUrl is null.
        new ImageRequest(imageLoader,
                Uri.parse(RalratroPlazaApplication.getBaseUrl() +
                        (offer.thumbnailUrl != null ? offer.thumbnailUrl : offer.imageUrl)))
                .into(holder.image, new OfferImageCallback(this, holder));

        holder.name.setText(offer.name);

        // A null price hides the view. Otherwise the price is converted to float and passed
        // through AnalyticsTracker.formatPrice, so the displayed value carries float precision.
        if (offer.price != null) {
            holder.price.setText(AnalyticsTracker.formatPrice(offer.price.floatValue()));
            holder.price.setVisibility(View.VISIBLE);
        } else {
            holder.price.setVisibility(View.GONE);
        }

        holder.description.setText(offer.description);
        // Reapplied on every bind, so every row, recycled or new, shows at most two lines of
        // description.
        holder.description.setMaxLines(2);

        // Both branches are needed so that a recycled row drops a highlight it carried from
        // another position.
        if (selectedPosition == position) {
            highlight(rowView);
        } else {
            unhighlight(rowView);
        }

        return rowView;
    }
}

/*
 * Lists favorite stores in sections, one per ShopSection with its stores in lojas. Rows reuse a
 * tagged FavoritoViewHolder and get a frame picked by the store's food flag. Each row starts an
 * async logo request whose SectionImageCallback receives this adapter and the holder. The
 * selectedChild field, set from outside, picks the highlighted row by equals.
 */
package app.shopping.ui;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import images.ImageLoader;
import images.ImageRequest;

import model.Store;
import util.ShopSection;

import java.util.List;

public final class FavoritosAdapter extends BaseSectionedAdapter {

    public LayoutInflater inflater;
    public List<ShopSection> sections;
    /**
     * null means no row is highlighted.
     */
    public Store selectedChild;

    public FavoritosAdapter(Context pContext, List<ShopSection> pSessoes) {
        super(pContext);
        inflater = (LayoutInflater) pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sections = pSessoes;

        selectedChild = null;
    }

    @Override
    public final void onChildIdRequested() {
        // Do nothing
    }

    @Override
    public final int getChildCount(int groupPosition) {
        return sections.get(groupPosition).lojas.size();
    }

    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        return sections.get(groupPosition).lojas.get(childPosition);
    }

    @Override
    public final int getSectionCount() {
        return sections.size();
    }

    @Override
    public final View getChildView(int groupPosition, int childPosition, View convertView) {
        FavoritoViewHolder holder;

        // Untagged or missing views are inflated fresh; tagged ones reuse their saved holder.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.lista_favoritos_celula, null);
            holder = new FavoritoViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FavoritoViewHolder) convertView.getTag();
        }

        Store childItem = sections.get(groupPosition).lojas.get(childPosition);

        // Cleared before the request so a reused row does not keep the previous store's backdrop
        // while the logo loads.
        holder.thumb.setBackgroundResource(android.R.color.transparent);

        // Food stores get the food frame and all others the store frame; the frame lives in a
        // separate image view from the logo.
        if (childItem.food) {
            holder.background.setImageResource(R.drawable.moldura_foto_alimentacao);
        } else {
            holder.background.setImageResource(R.drawable.moldura_foto_loja);
        }

        new ImageRequest(ImageLoader.getInstance(), Uri.parse(RalratroPlazaApplication.getBaseUrl() + childItem.logoPath))
                .into(holder.thumb, new SectionImageCallback(this, holder));

        holder.title.setText(childItem.name);

        // Both branches run so a recycled row loses an earlier highlight.
        if (selectedChild != null && selectedChild.equals(childItem)) {
            highlight(convertView);
        } else {
            unhighlight(convertView);
        }

        return convertView;
    }

    @Override
    public final View getSectionView(int groupPosition, View convertView) {
        // A non-null convertView is assumed to be a header TextView from lista_secao.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = (TextView) inflater.inflate(R.layout.lista_secao, null);
        }

        ShopSection sessao = sections.get(groupPosition);
        textView.setText(sessao.titulo);

        return textView;
    }

    public final class FavoritoViewHolder {
        public TextView title;
        public ImageView thumb, background;

        public FavoritoViewHolder(View pView) {
            title = (TextView) pView.findViewById(android.R.id.text1);
            thumb = (ImageView) pView.findViewById(R.id.lista_lojas_img_thumb);
            background = (ImageView) pView.findViewById(R.id.lista_lojas_bkg_thumb);
        }
    }
}

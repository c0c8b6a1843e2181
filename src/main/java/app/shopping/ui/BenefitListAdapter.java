/*
 * Feeds a sectioned list of benefits. Each BenefitCategory becomes a header row showing its name,
 * and each of its benefits becomes a child row with an image, a title, an optional points line and
 * an optional description. Section and child indices index straight into the sections list and
 * into each category's benefits list, so both lists must match the counts this adapter reports.
 * Child rows cache their views in a BenefitViewHolder kept as the row's tag. Each image is
 * requested from the shared ImageLoader with a BenefitImageCallback bound to that holder.
 */
package app.shopping.ui;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import helper.BenefitCategory;
import config.ServerSettings;
import images.ImageLoader;
import images.ImageRequest;
import model.Benefit;

import java.util.ArrayList;
import java.util.List;

/**
 * Adaptador customizado para categoria de benefícios
 */
public final class BenefitListAdapter extends BaseSectionedAdapter {

    public Context context;
    public LayoutInflater inflater;
    /**
     * Kept by reference from the constructor, so changes to the caller's list show up on the next
     * redraw.
     */
    public List<BenefitCategory> sections;

    public BenefitListAdapter(FragmentActivity _context, ArrayList<BenefitCategory> _itens) {
        super(_context);
        this.context = _context;
        this.inflater = LayoutInflater.from(_context);

        this.sections = _itens;
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public final Object getChild(int section, int position) {
        return sections.get(section).benefits.get(position);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final View getChildView(int section, int position, View convertView) {
        View rowView = convertView;
        BenefitViewHolder holder = null;

        // A recycled view without a tag is inflated afresh, because the holder can only be read
        // back from the tag.
        if (rowView == null || rowView.getTag() == null) {
            rowView = this.inflater.inflate(R.layout.lista_beneficios_celula, null);
            holder = new BenefitViewHolder(rowView);
            rowView.setTag(holder);
        } else {
            holder = (BenefitViewHolder) rowView.getTag();
        }

        Benefit benefit = sections.get(section).benefits.get(position);
        // Reset first because a recycled row may still carry the colored background from an
        // earlier benefit's successful load. The callback sets that background again only if this
        // load succeeds.
        holder.image.setBackgroundResource(android.R.color.transparent);

        ImageLoader imageLoader = ImageLoader.getInstance();
        int environment = ServerSettings.environment;
        // benefit.imageUrl is a relative path and is appended to the application's base URL before
        // it is parsed into a Uri.
        new ImageRequest(imageLoader,
                Uri.parse(RalratroPlazaApplication.getBaseUrl() + benefit.imageUrl))
                .into(holder.image, new BenefitImageCallback(holder));

        holder.title.setText(benefit.title);

        // Only a positive point count shows the line, filled into the por_pontos string. For
        // example, 150 passes "150" as the format argument, while 0 or a negative count hides the
        // line.
        if (benefit.points > 0) {
            holder.subtitle.setText(context.getString(
                    R.string.por_pontos,
                    String.valueOf(benefit.points)));
            holder.subtitle.setVisibility(View.VISIBLE);
        }
        else {
            holder.subtitle.setVisibility(View.GONE);
        }

        // Only null hides the description. An empty string leaves the view visible with no text.
        if (benefit.description != null) {
            holder.description.setText(benefit.description);
            holder.description.setVisibility(View.VISIBLE);
        } else {
            holder.description.setVisibility(View.GONE);
        }

        return rowView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getChildCount(int section) {
        return sections.get(section).benefits.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final View getSectionView(int section, View convertView) {
        // The recycled header is reused without a tag or type check, so any convertView passed in
        // must be a TextView created by this method.
        TextView result = (TextView) convertView;

        if (convertView == null) {
            result = (TextView) inflater.inflate(R.layout.lista_beneficios_secao, null);
        }

        result.setText(sections.get(section).name);

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getSectionCount() {
        return sections.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onChildIdRequested() {

    }

    /**
     * Uma nova instância desta classe armazena uma cópia local dos elementos de uma celula,
     * evitando a necessidade de várias chamadas a findViewById ao redesenho da celular.
     */
    public final class BenefitViewHolder {
        public TextView title;
        public TextView subtitle;
        public TextView description;
        public ImageView image;

        public BenefitViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.beneficio_celula_titulo);
            subtitle = (TextView) view.findViewById(R.id.beneficio_celula_subtitulo);
            description = (TextView) view.findViewById(R.id.beneficio_celula_descricao);
            image = (ImageView) view.findViewById(R.id.beneficio_celula_imagem);
        }
    }
}

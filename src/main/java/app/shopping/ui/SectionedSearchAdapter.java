/*
 * Shows search results grouped into SearchGroup sections, feeding BaseSectionedAdapter with each
 * group's result count, its results and its title. Group titles become header rows in a plain
 * TextView. Each SearchResult becomes a child row with a title and an optional subtitle, reused
 * through a SectionItemHolder kept in the view tag.
 */
package app.shopping.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import model.SearchGroup;
import model.SearchResult;

import java.util.ArrayList;
import java.util.List;

public final class SectionedSearchAdapter extends BaseSectionedAdapter {

    public List<SearchGroup> sections;
    public LayoutInflater inflater;

    public SectionedSearchAdapter(Context context, ArrayList<SearchGroup> sections) {
        super(context);
        this.inflater = LayoutInflater.from(context);
        this.sections = sections;
    }

    @Override
    public final int getChildCount(int forSection) {
        // A group with no results still adds its header row.
        return this.sections.get(forSection).results.size();
    }

    @Override
    public final Object getChild(int forSection, int forChild) {
        return this.sections.get(forSection).results.get(forChild);
    }

    @Override
    public final View getChildView(int forSection, int forChild, View recycledView) {

        SectionItemHolder holder;

        if ((recycledView == null) || (recycledView.getTag() == null)) {
            recycledView = this.inflater
                    .inflate(R.layout.lista_busca_celula, null);
            holder = new SectionItemHolder(recycledView);
            recycledView.setTag(holder);

        } else {
            holder = (SectionItemHolder) recycledView.getTag();
        }

        SearchResult result = this.sections.get(forSection).results.get(forChild);

        holder.title.setText(result.title);

        // A subtitle whose text is the word null, in any letter case, counts as missing and is
        // hidden.
        if (!result.subtitle.equalsIgnoreCase("null")) {
            holder.subtitle.setText(result.subtitle);
            holder.subtitle.setVisibility(View.VISIBLE);
        } else {
            holder.subtitle.setVisibility(View.GONE);
        }

        return recycledView;
    }

    /**
     * Nothing happens here, so child rows keep the id 0 from the base class.
     */
    @Override
    public final void onChildIdRequested() {

    }

    @Override
    public final int getSectionCount() {
        return this.sections.size();
    }

    @Override
    public final View getSectionView(int forSection, View recycledView) {
        // The recycled view is cast straight to TextView; this holds because headers have their
        // own view type, so the list passes back only views made for headers.
        TextView textView = (TextView) recycledView;
        if (textView == null) {
            textView = (TextView) this.inflater.inflate(R.layout.lista_secao,
                    null);
        }
        textView.setText(this.sections.get(forSection).title);

        return textView;
    }

    public final class SectionItemHolder {
        public TextView title, subtitle;

        public SectionItemHolder(View recycledView) {
            this.title = (TextView) recycledView.findViewById(R.id.busca_celula_titulo);
            this.subtitle = (TextView) recycledView.findViewById(R.id.busca_celula_subtitulo);
        }
    }

}

/*
 * Binds each NewsItem to a list cell: the title, the formatted publication date or an empty
 * string, and a highlight for the row at selectedPosition. BaseSelectableAdapter supplies context
 * and the highlight and unhighlight calls.
 */
package app.shopping.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import model.NewsItem;

import java.util.ArrayList;

/**
 * News list cells: title and publication date, with the row at selectedPosition highlighted.
 */
public final class NoticiaAdapter extends BaseSelectableAdapter {
    public ArrayList<NewsItem> items;
    /** Highlighted row; -1 for none. */
    public int selectedPosition = -1;

    public NoticiaAdapter(Context context, ArrayList<NewsItem> items) {
        super(context);
        this.items = items;
    }

    @Override
    public final int getCount() {
        // Unlike NotaAdapter, items must not be null.
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Cells are inflated only when no recycled view is given.
            convertView = LayoutInflater.from(context).inflate(R.layout.lista_noticias_celula, parent, false);
        }
        NewsItem noticia = items.get(position);
        ((TextView) convertView.findViewById(R.id.noticia_lista_titulo)).setText(noticia.title);
        TextView data = (TextView) convertView.findViewById(R.id.noticia_lista_data);
        // Without a pubDate the date is cleared rather than formatted, so a recycled cell does not
        // keep another item's date.
        data.setText(noticia.pubDate != null ? noticia.getDataFormatada(context) : "");
        // The state is set on every bind because convertView may be a cell that was highlighted
        // for another row.
        if (position == selectedPosition) {
            highlight(convertView);
        } else {
            unhighlight(convertView);
        }
        return convertView;
    }
}

/*
 * Adapts a list of MidiaSocial entries to rows showing an icon and a title. getView reuses a
 * tagged MidiaViewHolder and binds the entry at the given index. Item ids are simply the indices.
 */
package app.shopping.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import br.com.ralratro.mobitsplaza.ListarMidiasSociaisActivity.MidiaSocial;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import java.util.ArrayList;

public final class MidiasSociaisAdapter extends BaseSelectableAdapter {

    public ArrayList<MidiaSocial> items;
    public LayoutInflater inflater;

    /**
     * pItems is a raw ArrayList; an element that is not a MidiaSocial fails with a
     * ClassCastException when getView casts it.
     */
    public MidiasSociaisAdapter(FragmentActivity pContext, ArrayList pItems) {
        super(pContext);

        items = pItems;
        inflater = (LayoutInflater) pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public final long getItemId(int i) {
        return i;
    }

    @Override
    public final View getView(int i, View convertView, ViewGroup viewGroup) {
        MidiaViewHolder holder;
        // A missing or untagged view is inflated fresh; a tagged one reuses its saved holder.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.lista_midias_sociais_celula, null);
            holder = new MidiaViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MidiaViewHolder) convertView.getTag();
        }

        MidiaSocial midiaAtual = (MidiaSocial) getItem(i);

        // icone is used as a drawable resource id and titulo as the row's text; both are set on
        // every bind, so recycled rows never show the previous entry.
        holder.icon.setImageResource(midiaAtual.icone);
        holder.name.setText(midiaAtual.titulo);

        return convertView;
    }

    public final class MidiaViewHolder {
        public ImageView icon;
        public TextView name;

        public MidiaViewHolder(View pView) {
            icon = (ImageView) pView.findViewById(R.id.social_lista_foto);
            name = (TextView) pView.findViewById(R.id.social_lista_nome);
        }
    }
}

/*
 * Backs a list of checkbox filter rows, one per FilterOption. Each bind sets the checkbox from the
 * option's selected flag and derives the label text and left icon from the option's type through
 * PointOfInterest. It also stores the option itself as the checkbox tag, so code holding the
 * checkbox can reach the option it stands for.
 */
package app.shopping.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import model.FilterOption;
import model.PointOfInterest;

import java.util.List;

public final class FiltroAdapter extends BaseSelectableAdapter {

    public LayoutInflater inflater;
    public List<FilterOption> filters;

    /**
     * pFiltros is a raw List; an element that is not a FilterOption only fails when its row is
     * bound.
     */
    public FiltroAdapter(FragmentActivity pContext, List pFiltros) {
        super(pContext);
        inflater = (LayoutInflater) pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        filters = pFiltros;
    }

    @Override
    public final int getCount() {
        return filters.size();
    }

    @Override
    public final Object getItem(int position) {
        return filters.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        FiltroViewHolder holder;
        // A missing or untagged view is inflated fresh; a tagged one reuses its saved holder.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.lista_filtro_celula, null);
            holder = new FiltroViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FiltroViewHolder) convertView.getTag();
        }

        FilterOption filtroTipo = filters.get(position);
        // Set on every bind so a recycled checkbox does not keep another option's state.
        holder.checkBox.setChecked(filtroTipo.selected);
        // Text and left icon both come from the type, so they change together. Type 0 clears
        // both.
        if (filtroTipo.type != 0) {
            holder.label.setText(PointOfInterest.rotuloTipo(filtroTipo.type));
            holder.label.setCompoundDrawablesWithIntrinsicBounds(PointOfInterest.iconeTipo(filtroTipo.type), 0, 0, 0);
        } else {
            holder.label.setText("");
            holder.label.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // Replaced on each bind so the tag always matches the option now shown in this row.
        holder.checkBox.setTag(filtroTipo);

        return convertView;
    }

    public final class FiltroViewHolder {
        public TextView label;
        public CheckBox checkBox;

        public FiltroViewHolder(View pView) {
            checkBox = (CheckBox) pView.findViewById(R.id.filtro_planta_check);
            label = (TextView) pView.findViewById(R.id.filtro_planta_texto);
        }
    }
}

/*
 * Lists parking statement entries as rows showing the exit date and fee, one row per element of
 * the entries list, with the position used as the id. Rows reuse a NeposStatementViewHolder stored
 * in the view tag. The row whose position equals selectedPosition is highlighted, and every other
 * row is unhighlighted.
 */
package app.shopping.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import model.NeposStatementEntry;

import java.util.List;

public final class NeposStatementListAdapter extends BaseSelectableAdapter {

    public List<NeposStatementEntry> entries;
    public LayoutInflater inflater;
    /**
     * Index of the highlighted row. The constructor sets -1, which matches no position, so no row
     * starts highlighted. A new value only takes effect when rows are drawn again.
     */
    public int selectedPosition;

    public NeposStatementListAdapter(FragmentActivity _context, List<NeposStatementEntry> entries) {
        super(_context);
        this.entries = entries;
        inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        selectedPosition = -1;
    }

    @Override
    public final int getCount() {
        return this.entries.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.entries.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so an entry's id shifts when entries before it are
        // inserted or removed.
        return position;
    }

    public final class NeposStatementViewHolder {
        public TextView exitDate;
        public TextView fee;

        public NeposStatementViewHolder(View view) {
            exitDate = (TextView) view.findViewById(R.id.extrato_lista_celula_data_saida);
            fee = (TextView) view.findViewById(R.id.extrato_lista_celula_tarifa);
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        NeposStatementViewHolder holder = null;
        if (rowView == null || rowView.getTag() == null) {
            rowView = inflater.inflate(R.layout.extrato_nepos_celula, null);
            holder = new NeposStatementViewHolder(rowView);
            rowView.setTag(holder);
        } else {
            holder = (NeposStatementViewHolder) rowView.getTag();
        }

        NeposStatementEntry entry = entries.get(position);
        holder.exitDate.setText(entry.exitDate);
        // The fee is appended as it is, with no number formatting. For example, a fee of "7,50"
        // shows as "R$ 7,50".
        holder.fee.setText(
                new StringBuilder("R$ ")
                    .append(entry.fee)
                    .toString());

        // Both branches are needed because a recycled row may still carry the highlight from the
        // position it showed before.
        if (selectedPosition == position) {
            highlight(rowView);
        } else {
            unhighlight(rowView);
        }

        return rowView;
    }
}

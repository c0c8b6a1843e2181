/*
 * Grid cells of the customer's receipts: date and status of each nota.
 */
package app.shopping.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import java.util.ArrayList;

import model.Nota;

public final class NotaAdapter extends BaseAdapter {

    public final LayoutInflater inflater;
    /**
     * May be null; getCount then reports 0, so getItem and getView are never asked for a row.
     */
    public final ArrayList<Nota> notas;

    public NotaAdapter(Activity activity, ArrayList<Nota> notas) {
        this.inflater = LayoutInflater.from(activity);
        this.notas = notas;
    }

    @Override
    public int getCount() {
        return notas == null ? 0 : notas.size();
    }

    @Override
    public Object getItem(int position) {
        // position must be within 0..getCount()-1.
        return notas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused, and both text fields are overwritten below so it shows
        // nothing from its previous row.
        View cell = convertView != null ? convertView : inflater.inflate(R.layout.lista_notas_celula, parent, false);
        Nota nota = notas.get(position);
        ((TextView) cell.findViewById(R.id.nota_celula_data)).setText(nota.data);
        ((TextView) cell.findViewById(R.id.nota_celula_status)).setText(nota.status);
        return cell;
    }
}

/*
 * Base for list adapters that mark one row as selected: highlight puts the
 * lista_selector_selecionado drawable behind a cell, and unhighlight makes its background
 * transparent, both resolved through the shared context.
 */
package app.shopping.ui;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

public abstract class BaseSelectableAdapter extends BaseAdapter {
    public Context context;

    public BaseSelectableAdapter(Context context) {
        this.context = context;
    }

    public final void highlight(View cell) {
        cell.setBackgroundDrawable(this.context.getResources().getDrawable(
                R.drawable.lista_selector_selecionado));
    }

    public final void unhighlight(View cell) {
        cell.setBackgroundColor(this.context.getResources().getColor(
                android.R.color.transparent));
    }
}

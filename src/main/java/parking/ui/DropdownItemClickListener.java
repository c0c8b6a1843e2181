/*
 * Clears the selection dialog's autocomplete field when the first dropdown entry is picked, and
 * other positions do nothing here.
 */
package parking.ui;

import android.view.View;
import android.widget.AdapterView;

public final class DropdownItemClickListener implements AdapterView.OnItemClickListener {
    public final SelectionDialog owner;

    public DropdownItemClickListener(SelectionDialog selectionDialog) {
        this.owner = selectionDialog;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        SelectionDialog selectionDialog = this.owner;
        if (position == 0) {
            // The false argument keeps the cleared text from re-running the filter and reopening
            // the dropdown.
            selectionDialog.autoCompleteView.setText(null, false);
        }
    }
}

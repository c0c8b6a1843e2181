package parking.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Year dropdown of the expiry dialog: the header item clears the year.
 */
public final class YearItemClickListener implements AdapterView.OnItemClickListener {

    public final CardExpiryDialogFragment dialog;

    public YearItemClickListener(CardExpiryDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            dialog.yearField.setText((CharSequence) null, false);
        }
    }
}

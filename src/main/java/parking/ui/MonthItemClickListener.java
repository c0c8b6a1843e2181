/*
 * Item-click handler for the expiry dialog's month dropdown. AutoCompleteTextView has already
 * copied the picked item into the field, so only the header pick needs handling.
 */
package parking.ui;

import android.view.View;
import android.widget.AdapterView;

public final class MonthItemClickListener implements AdapterView.OnItemClickListener {

    public final CardExpiryDialogFragment dialog;

    public MonthItemClickListener(CardExpiryDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CardExpiryDialogFragment dialog = this.dialog;
        // The first entry is the header item, which clears the month
        if (position == 0) {
            dialog.monthField.setText((CharSequence) null, false);
        }
    }
}

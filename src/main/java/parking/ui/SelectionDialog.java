package parking.ui;

import android.widget.AutoCompleteTextView;

import androidx.fragment.app.DialogFragment;

/**
 * A dialog choosing a value from a dropdown; its cancel button cancels the dialog.
 */
public class SelectionDialog extends DialogFragment {
    public AutoCompleteTextView autoCompleteView;
}

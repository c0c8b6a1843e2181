package br.com.ralratro.frameworkestacionamento;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the framework's dialogs; their cancel button cancels the dialog.
 */
public class ParkingDialogFragment extends DialogFragment {
}

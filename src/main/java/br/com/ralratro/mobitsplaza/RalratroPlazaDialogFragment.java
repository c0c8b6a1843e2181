package br.com.ralratro.mobitsplaza;

import androidx.fragment.app.DialogFragment;

/** Base of the app's dialog fragments. */
public class RalratroPlazaDialogFragment extends DialogFragment {
}

/*
 * Forgot-password dialog of the Mobilicidade partner login: shows the e-mail typed on the login
 * screen for editing and has LoginMobilicidadeActivity send the recovery.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.login.LoginMobilicidadeActivity;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

/**
 * Prefills the recovery e-mail from a value set before the dialog is shown, and leaves the sending
 * to the host login activity.
 */
public class EsqueciMinhaSenhaMobilicidadeDialogFragment extends DialogFragment {

    public String email;

    public static EsqueciMinhaSenhaMobilicidadeDialogFragment newInstance() {
        return new EsqueciMinhaSenhaMobilicidadeDialogFragment();
    }

    /**
     * Call this before the dialog is created, because onCreateDialog copies the value into the
     * field only once.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = requireActivity().getLayoutInflater().inflate(R.layout.esqueci_senha_dialog, null);
        final EditText campoEmail = view.findViewById(R.id.esqueci_senha_email);
        campoEmail.setHint(R.string.conta_email);
        // A null email leaves the field empty for the user to type in.
        campoEmail.setText(email);
        return new AlertDialog.Builder(requireActivity())
                .setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String texto = campoEmail.getText().toString().trim();
                        // Blank or whitespace-only input sends nothing, and the dialog still
                        // closes, as it does for any AlertDialog button. The host must be
                        // LoginMobilicidadeActivity, or the cast throws on OK.
                        if (!texto.isEmpty()) {
                            ((LoginMobilicidadeActivity) requireActivity()).sendRecoveryEmail(texto);
                        }
                    }
                })
                .setNegativeButton(R.string.cancelar, null)
                .create();
    }
}

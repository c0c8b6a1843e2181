/*
 * Forgot-password dialog of the NTK partner login: asks for the e-mail and sends it with
 * ForgotPasswordRequest, whose outcome LoginNtkActivity shows.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import api.request.ForgotPasswordRequest;

import app.login.LoginNtkActivity;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

/**
 * Unlike the Mobilicidade dialog, this one starts the request itself and leaves its state on the
 * host activity.
 */
public class EsqueciMinhaSenhaNTKDialogFragment extends DialogFragment {

    public static EsqueciMinhaSenhaNTKDialogFragment newInstance() {
        return new EsqueciMinhaSenhaNTKDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = requireActivity().getLayoutInflater().inflate(R.layout.esqueci_senha_dialog, null);
        final EditText campoEmail = view.findViewById(R.id.esqueci_senha_email);
        campoEmail.setHint(R.string.conta_email);
        return new AlertDialog.Builder(requireActivity())
                .setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String email = campoEmail.getText().toString().trim();
                        // Empty input returns early, so the dialog closes without a request or a
                        // progress indicator.
                        if (email.isEmpty()) {
                            return;
                        }
                        LoginNtkActivity activity = (LoginNtkActivity) requireActivity();
                        // The progress dialog belongs to the activity, not to this dialog, which
                        // AlertDialog dismisses after the click. It and the request are kept on
                        // the activity's fields, where the activity that shows the outcome can
                        // reach them.
                        activity.progressDialog = ProgressDialog.show(activity, null, getString(R.string.enviando), true);
                        // Not cancelable, so Back cannot dismiss it while the e-mail is being
                        // sent.
                        activity.progressDialog.setCancelable(false);
                        activity.recoveryRequest = new ForgotPasswordRequest(activity, email);
                        activity.recoveryRequest.start();
                    }
                })
                .setNegativeButton(R.string.cancelar, null)
                .create();
    }
}

/*
 * Forgot-password dialog of the sign-in screen: asks for the login (e-mail or CPF) and sends it
 * with PasswordRecoveryRequest, whose outcome EntrarContaActivity shows.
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

import api.request.PasswordRecoveryRequest;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import util.CookieHelper;

/**
 * Same flow as the NTK dialog, but the entry is a login that may be an e-mail or a CPF, and the
 * request also carries the stored token.
 */
public class EsqueciSenhaDialogFragment extends DialogFragment {

    public static EsqueciSenhaDialogFragment newInstance() {
        return new EsqueciSenhaDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = requireActivity().getLayoutInflater().inflate(R.layout.esqueci_senha_dialog, null);
        final EditText campoLogin = view.findViewById(R.id.esqueci_senha_email);
        campoLogin.setHint(R.string.conta_email_ou_cpf);
        return new AlertDialog.Builder(requireActivity())
                .setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String login = campoLogin.getText().toString().trim();
                        // A blank entry returns before any progress dialog or request is created.
                        if (login.isEmpty()) {
                            return;
                        }
                        // The host must be EntrarContaActivity. The progress dialog and the
                        // request are kept on its fields because this dialog is dismissed after
                        // the click while the sending goes on.
                        EntrarContaActivity activity = (EntrarContaActivity) requireActivity();
                        activity.progressDialog = ProgressDialog.show(activity, null, getString(R.string.enviando), true);
                        // With cancelling off, Back cannot hide the progress while the recovery is
                        // pending.
                        activity.progressDialog.setCancelable(false);
                        // The token is read from CookieHelper at the moment of sending, not when
                        // the dialog was built.
                        activity.recuperarSenhaTask = new PasswordRecoveryRequest(activity, login, CookieHelper.getToken(activity));
                        activity.recuperarSenhaTask.start();
                    }
                })
                .setNegativeButton(R.string.cancelar, null)
                .create();
    }
}

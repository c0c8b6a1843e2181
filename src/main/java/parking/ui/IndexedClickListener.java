/*
 * Dispatches a view click by action code to one of four targets: validating a security code
 * dialog, consulting a NEPOS ticket, starting a scan from a NEPOS parking fragment, or cancelling
 * a dialog. The target is held as an OnCreateContextMenuListener, which fragments implement, and
 * each branch casts it to the type that code requires.
 */
package parking.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import br.com.ralratro.frameworkestacionamento.SecurityCodeDialogFragment;
import br.com.ralratro.mobitsplaza.EstacionamentoNEPOSFragment;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import com.google.android.material.textfield.TextInputLayout;

import modal.CancelableDialog;

public final class IndexedClickListener implements View.OnClickListener {

    public final View.OnCreateContextMenuListener target;
    public final int action;

    public IndexedClickListener(View.OnCreateContextMenuListener target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: {
                SecurityCodeDialogFragment dialog = (SecurityCodeDialogFragment) this.target;
                // Cleared first so that a message from an earlier attempt does not survive a valid
                // entry.
                dialog.mensagemErro = "";
                boolean invalido;
                // An empty field fails with the empty-field message; otherwise the length rule
                // depends on the card brand.
                if (dialog.campoCodigoSeguranca.length() != 0) {
                    // Cartões Amex usam código de segurança com 4 dígitos
                    if ("Amex".equalsIgnoreCase(dialog.bandeira)) {
                        if (dialog.campoCodigoSeguranca.length() < 4) {
                            dialog.mensagemErro = dialog.getString(R.string.mb_cod_seguranca_invalido);
                            invalido = true;
                        } else {
                            invalido = false;
                        }
                    } else if (dialog.campoCodigoSeguranca.length() != 3) {
                        dialog.mensagemErro = dialog.getString(R.string.mb_cod_seguranca_invalido);
                        invalido = true;
                    } else {
                        invalido = false;
                    }
                } else {
                    dialog.mensagemErro = dialog.getString(R.string.mb_cod_seguranca_vazio);
                    invalido = true;
                }
                // On failure the error is shown on the input layout and the dialog stays open for
                // another try.
                if (invalido) {
                    TextInputLayout layout = (TextInputLayout) dialog.rootView.findViewById(R.id.codigo_seguranca_layout);
                    layout.setErrorEnabled(true);
                    layout.setError(dialog.mensagemErro);
                } else {
                    // The code is copied into the dialog before the listener is called, so the
                    // listener can read it from the dialog it receives.
                    dialog.codigoSeguranca = dialog.campoCodigoSeguranca.getText().toString();
                    dialog.listener.aoConfirmarCodigoSeguranca(dialog);
                    ((InputMethodManager) dialog.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(v.getWindowToken(), 0);
                    dialog.getDialog().dismiss();
                }
                break;
            }
            case 1: {
                TicketNeposFragment fragment = (TicketNeposFragment) this.target;
                ((InputMethodManager) fragment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(v.getWindowToken(), 0);
                fragment.consultTicket();
                break;
            }
            case 2:
                EstacionamentoNEPOSFragment.escanearClick((EstacionamentoNEPOSFragment) this.target, v);
                break;
            // Any code other than 0, 1 or 2 cancels the target as a CancelableDialog.
            default:
                ((CancelableDialog) this.target).cancel();
                break;
        }
    }
}

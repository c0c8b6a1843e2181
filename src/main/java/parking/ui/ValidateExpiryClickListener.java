/*
 * Dispatches a view click by action code to one of three actions: consulting a Linkc ticket,
 * validating the month and year in a card expiry dialog, or cancelling a prompt dialog. The
 * fragment is cast to the type each code expects.
 */
package parking.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import com.google.android.material.textfield.TextInputLayout;

import prompts.PromptDialogFragment;

public final class ValidateExpiryClickListener implements View.OnClickListener {

    public final Fragment fragment;
    public final int action;

    public ValidateExpiryClickListener(Fragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: {
                TicketLinkcFragment ticketFragment = (TicketLinkcFragment) this.fragment;
                ((InputMethodManager) ticketFragment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(v.getWindowToken(), 0);
                ticketFragment.consultTicket();
                break;
            }
            case 1: {
                CardExpiryDialogFragment dialog = (CardExpiryDialogFragment) this.fragment;
                // Cleared so that a message from an earlier attempt does not linger.
                dialog.mensagemErro = "";
                boolean erro = false;
                // Only emptiness is checked here, not the range of the month or year.
                if (dialog.monthField.getText().length() == 0) {
                    dialog.mensagemErro = dialog.getString(R.string.mb_mes_vazio);
                    TextInputLayout layout = (TextInputLayout) dialog.dialogView.findViewById(R.id.validade_cartao_mes_layout);
                    layout.setErrorEnabled(true);
                    layout.setError(dialog.mensagemErro);
                    erro = true;
                }
                // Checked independently of the month, so both fields can show errors at once; when
                // both are empty, mensagemErro ends up holding the year message.
                if (dialog.yearField.getText().length() == 0) {
                    dialog.mensagemErro = dialog.getString(R.string.mb_ano_vazio);
                    TextInputLayout layout = (TextInputLayout) dialog.dialogView.findViewById(R.id.validade_cartao_ano_layout);
                    layout.setErrorEnabled(true);
                    layout.setError(dialog.mensagemErro);
                    erro = true;
                }
                // The listener is called and the dialog dismissed only when both fields have text,
                // for example month 5 and year 30; any empty field keeps the dialog open.
                if (!erro) {
                    dialog.listener.onValidadeSet(dialog);
                    dialog.getDialog().dismiss();
                }
                break;
            }
            // Any code other than 0 or 1 cancels a prompt dialog.
            default:
                ((PromptDialogFragment) this.fragment).cancelClick();
                break;
        }
    }
}

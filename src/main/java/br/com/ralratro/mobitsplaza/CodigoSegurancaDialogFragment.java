/*
 * Collects a numeric, masked code in an alert dialog and returns it by callback. onAttach takes
 * the host context as the listener, and onCreateDialog builds the field and the buttons. A tap on
 * OK passes the fragment itself to the listener, which then reads the text through
 * getCodigoSeguranca.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

/**
 * Asks for the security code of the saved card and hands it to the host activity, which must
 * implement CodigoSegurancaListener.
 */
public class CodigoSegurancaDialogFragment extends DialogFragment {

    public interface CodigoSegurancaListener {
        void onCodigoSegurancaInformado(CodigoSegurancaDialogFragment dialog);
    }

    private CodigoSegurancaListener listener;
    private EditText codigoEdit;

    /**
     * Reads the field created in onCreateDialog, so it only works once the dialog exists; the text
     * may be empty, since nothing here checks it.
     */
    public String getCodigoSeguranca() {
        return codigoEdit.getText().toString();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (CodigoSegurancaListener) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        codigoEdit = new EditText(getActivity());
        codigoEdit.setId(R.id.pagamento_codigo_cartao);
        codigoEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.cod_seguranca);
        builder.setView(codigoEdit);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onCodigoSegurancaInformado(CodigoSegurancaDialogFragment.this);
            }
        });
        // A null listener means Cancel only dismisses the dialog; the host is not told.
        builder.setNegativeButton(R.string.cancelar, null);
        return builder.create();
    }
}

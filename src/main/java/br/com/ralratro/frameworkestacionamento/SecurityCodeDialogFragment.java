/*
 * Builds the security-code dialog from its layout and hands the fragment itself to the host
 * activity, which is held as the listener. onAttach runs before onCreateDialog, so the listener is
 * already set when the buttons are wired. The confirm and cancel buttons each get a click handler
 * tied to this fragment with index 0.
 */
package br.com.ralratro.frameworkestacionamento;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import parking.ui.FragmentClickListener;
import parking.ui.IndexedClickListener;

/**
 * Asks the security code of the saved card before paying with it. The code is checked for the
 * brand's length (4 for Amex, else 3) and handed to the host activity.
 */
public class SecurityCodeDialogFragment extends ParkingDialogFragment {

    public interface CodigoSegurancaListener {
        void aoConfirmarCodigoSeguranca(SecurityCodeDialogFragment dialog);
    }

    public String bandeira;
    public String codigoSeguranca;
    public String mensagemErro;
    public EditText campoCodigoSeguranca;
    public View rootView;
    public CodigoSegurancaListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host activity does not implement
        // CodigoSegurancaListener, so only such activities can show this dialog.
        listener = (CodigoSegurancaListener) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The parent is null because the AlertDialog, not a view group, becomes the container. The
        // view is kept in rootView so the field and buttons can be looked up in it.
        rootView = requireActivity().getLayoutInflater().inflate(R.layout.mb_codigo_seguranca_dialog, null);
        campoCodigoSeguranca = rootView.findViewById(R.id.codigo_seguranca);
        ((Button) rootView.findViewById(R.id.botao_confirmar)).setOnClickListener(new IndexedClickListener(this, 0));
        ((Button) rootView.findViewById(R.id.botao_cancelar)).setOnClickListener(new FragmentClickListener(this, 0));
        return new AlertDialog.Builder(requireActivity()).setView(rootView).create();
    }
}

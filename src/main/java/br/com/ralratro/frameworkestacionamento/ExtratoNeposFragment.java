/*
 * Lists the "extrato_nepos" ParkingValidation receipts as rows of transaction date and amount
 * paid. A tap passes the receipt at that position to the host through OnConsultaSelectedListener,
 * which the host activity must implement.
 */
package br.com.ralratro.frameworkestacionamento;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import java.util.ArrayList;

import app.parking.ParkingValidation;

/**
 * Statement list: one line per receipt; choosing one tells the host activity.
 */
public class ExtratoNeposFragment extends ListFragment {

    public interface OnConsultaSelectedListener {
        void onConsultaSelected(ParkingValidation recibo);
    }

    public ArrayList<ParkingValidation> recibos;
    public OnConsultaSelectedListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach throws ClassCastException if the host does not implement the listener.
        listener = (OnConsultaSelectedListener) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The argument must be present under this key, or the loop below fails.
        recibos = requireArguments().getParcelableArrayList("extrato_nepos");
        ArrayList<String> linhas = new ArrayList<>();
        for (ParkingValidation recibo : recibos) {
            // The rows carry no ticket code, only the date and the amount in their default string
            // form.
            linhas.add(recibo.transactionDate + " - " + recibo.amountPaid);
        }
        setListAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, linhas));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The row order matches recibos, so position indexes the same receipt.
        listener.onConsultaSelected(recibos.get(position));
    }
}

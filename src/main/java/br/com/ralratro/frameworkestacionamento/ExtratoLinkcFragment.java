/*
 * Turns the "extrato_linkc" list of ParkingPermanence receipts into text rows of ticket,
 * registration time and amount paid in a plain ListView. A tap hands the receipt at the same
 * position to the host activity's OnReciboSelectedListener.
 */
package br.com.ralratro.frameworkestacionamento;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import java.util.ArrayList;

import app.parking.ParkingPermanence;

/**
 * Statement list: one line per receipt; choosing one tells the host activity.
 */
public class ExtratoLinkcFragment extends ListFragment {

    public interface OnReciboSelectedListener {
        void onReciboSelected(ParkingPermanence recibo);
    }

    public ArrayList<ParkingPermanence> recibos;
    public OnReciboSelectedListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach throws ClassCastException if the host does not implement the listener.
        listener = (OnReciboSelectedListener) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The argument must be present; a missing list would fail in the loop below.
        recibos = requireArguments().getParcelableArrayList("extrato_linkc");
        ArrayList<String> linhas = new ArrayList<>();
        for (ParkingPermanence recibo : recibos) {
            // Fields are joined with " - " using their default string form, so nothing is
            // formatted here.
            linhas.add(recibo.ticket + " - " + recibo.registrationDateTime + " - " + recibo.amountPaid);
        }
        setListAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, linhas));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The rows were built in the same order as recibos, so the row position is also the
        // receipt's index.
        listener.onReciboSelected(recibos.get(position));
    }
}

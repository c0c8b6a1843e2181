/*
 * Lists the "extrato" ParkingTicket receipts as rows of ticket, date and amount. Unlike the other
 * statement lists, the date and the amount are formatted here. A tap passes the receipt at the
 * row's position to the host through OnWPSReciboSelectedListener.
 */
package br.com.ralratro.frameworkestacionamento;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import java.util.ArrayList;

import app.parking.ParkingTicket;

/**
 * Statement list: one line per receipt; choosing one tells the host activity.
 */
public class ExtratoWPSFragment extends ListFragment {

    public interface OnWPSReciboSelectedListener {
        void onReciboSelected(ParkingTicket recibo);
    }

    public ArrayList<ParkingTicket> recibos;
    public OnWPSReciboSelectedListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach throws ClassCastException if the host does not implement the listener.
        listener = (OnWPSReciboSelectedListener) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This key is "extrato", not the suffixed keys of the other statement lists; the argument
        // must be present.
        recibos = requireArguments().getParcelableArrayList("extrato");
        ArrayList<String> linhas = new ArrayList<>();
        for (ParkingTicket recibo : recibos) {
            // The date goes through util.DateFormatter and the amount through
            // formatting.CurrencyFormatter, so a row reads ticket, formatted date and currency
            // value.
            linhas.add(recibo.ticket + " - " + util.DateFormatter.format(recibo.date) + " - " + formatting.CurrencyFormatter.formatCurrency(recibo.amountPaid));
        }
        setListAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, linhas));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Rows follow the order of recibos, so position picks the matching receipt.
        listener.onReciboSelected(recibos.get(position));
    }
}

/*
 * Lists parking payments as rows showing a formatted payment date and a fee. Rows keep a
 * StatementViewHolder in their tag. Dates go through DateFormatter, and fees are rounded to two
 * decimals behind "R$ ". The row at selectedPosition is highlighted, and every other row is
 * unhighlighted.
 */
package app.shopping.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import util.DateFormatter;
import model.ParkingPayment;

import java.text.ParseException;
import java.util.List;

/**
 * Adaptador customizado para extrato de estacionamento
 */
public final class StatementListAdapter extends BaseSelectableAdapter {

    public List<ParkingPayment> entries;
    public LayoutInflater inflater;
    /**
     * Index of the highlighted row. The constructor's -1 matches no position, so no row is
     * highlighted until a caller sets it and the list redraws.
     */
    public int selectedPosition;

    public StatementListAdapter(FragmentActivity _context, List<ParkingPayment> _itens) {
        super(_context);
        this.entries = _itens;
        inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        selectedPosition = -1;
    }

    @Override
    public final int getCount() {
        return this.entries.size();
    }

    @Override
    public final Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    public final class StatementViewHolder {
        public TextView paymentDate;
        public TextView fee;

        public StatementViewHolder(View view) {
            paymentDate = view.findViewById(R.id.extrato_lista_celula_data_pagamento);
            fee = view.findViewById(R.id.extrato_lista_celula_tarifa);
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        StatementViewHolder holder = null;
        if (rowView == null || rowView.getTag() == null) {
            rowView = inflater.inflate(R.layout.extrato_linkc_celula, null);
            holder = new StatementViewHolder(rowView);
            rowView.setTag(holder);
        } else {
            holder = (StatementViewHolder) rowView.getTag();
        }

        // The cast is valid because getItem returns elements of the entries list.
        ParkingPayment entry = (ParkingPayment) getItem(position);

        // On a ParseException the error is logged and the date text is cleared.
        try {
            holder.paymentDate.setText(DateFormatter.formatDate(entry.paymentDate));
        } catch (ParseException e) {
            holder.paymentDate.setText("");
            Log.e(StatementListAdapter.class.getSimpleName(), "getView: ", e);
        }

        // %.02f rounds to two decimals using the default locale's decimal separator. For example,
        // a fee of 12.5 shows as "R$ 12.50", or "R$ 12,50" under a locale that uses a comma.
        holder.fee.setText(
                new StringBuilder("R$ ")
                .append(String.format("%.02f", Double.valueOf(entry.fee)))
                .toString());

        // Both branches are needed so that a recycled row drops a highlight it carried from
        // another position.
        if (selectedPosition == position) {
            highlight(rowView);
        } else {
            unhighlight(rowView);
        }

        return rowView;
    }
}

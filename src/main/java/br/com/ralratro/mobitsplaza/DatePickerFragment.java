/*
 * Shows a spinner-style date picker whose starting date and allowed range come from the host
 * activity. The chosen day is returned to the host as dd/MM/yyyy text, but only if the host
 * accepts it.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import app.login.SpinnerDatePickerDialog;

import listener.DatePickerListener;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements
        DatePickerDialog.OnDateSetListener{

    private DatePickerListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (DatePickerListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " deve implementar FuncoesEstacionamento");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        // If the host's selected date cannot be parsed, the current date from Calendar.getInstance
        // stays as the starting date.
        try {
            c = mListener.getSelectedDate();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        ContextThemeWrapper wrapperDatePicker = new ContextThemeWrapper( getContext(), R.style.DatePickerStyle );
        DatePickerDialog datePickerDialog = new SpinnerDatePickerDialog(wrapperDatePicker, this, year, month, day);

        // Bounds are passed as epoch milliseconds obtained through getTime.
        datePickerDialog.getDatePicker().setMinDate(mListener.getMinDate().getTime());
        datePickerDialog.getDatePicker().setMaxDate(mListener.getMaxDate().getTime());
        return datePickerDialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        NumberFormat mFormat = new DecimalFormat("00");
        // Calendar months count from 0, so one is added; day 5 of month 0 becomes "05/01/"
        // followed by the year.
        String data = mFormat.format(day) + "/" + mFormat.format(month + 1) + "/" + String.valueOf(year);
        // The host validates the text first; a rejected date is dropped without any message.
        if (mListener.isValidDate(data)) {
            mListener.onDateSelected(data);
        }
    }
}

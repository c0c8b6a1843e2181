/*
 * Builds an expiry picker dialog with two dropdowns, months 01 to 12 and two-digit years from the
 * current year to ten years later, each list led by a header item. The host context is cast to the
 * listener interface in onAttach, so attaching to any other context fails at once. A non-empty
 * "validade" argument in MM/yyyy form prefills both fields. Once the dialog exists, onResume swaps
 * the positive button's handler, and the host's onValidadeSet later reads monthField, yearField,
 * shortYears and fullYears to build the final text.
 */
package parking.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CardExpiryDialogFragment extends SelectionDialog {

    public static final int defaultState = 0;

    public AutoCompleteTextView monthField;

    public AutoCompleteTextView yearField;

    public String expiryValue;

    /** Message of the last failed check. */
    public String mensagemErro;

    /** Four-digit years, aligned with {@link #shortYears} without its header item. */
    public ArrayList<String> fullYears;

    /** Two-digit years shown in the dropdown, preceded by a header item. */
    public ArrayList<String> shortYears;

    public View dialogView;

    public ValidadeCartaoDialogListener listener;

    public interface ValidadeCartaoDialogListener {
        void onValidadeSet(CardExpiryDialogFragment dialog);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Rethrown with a message naming the host, since the picked expiry is handed back
            // through this listener.
            this.listener = (ValidadeCartaoDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ValidadeCartaoDialogListener");
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.mb_validade));
        this.dialogView = getActivity().getLayoutInflater().inflate(R.layout.mb_validade_cartao_dialog, null);
        this.monthField = (AutoCompleteTextView) this.dialogView.findViewById(R.id.validade_cartao_mes);
        this.yearField = (AutoCompleteTextView) this.dialogView.findViewById(R.id.validade_cartao_ano);
        ArrayList<String> months = new ArrayList<>();
        // Index 0 is the header text; MonthItemClickListener clears the field when it is picked.
        months.add(getString(R.string.mb_mes));
        // Pads months to two digits, so 1 becomes 01 and 12 stays 12, matching the MM part of the
        // expiry text.
        DecimalFormat df = new DecimalFormat("00");
        for (int i = 1; i < 13; i++) {
            months.add(df.format(i));
        }
        ArrayAdapter<String> mAdapter = new ArrayAdapter<>(getContext(), R.layout.mb_lista_item, months);
        this.monthField.setAdapter(mAdapter);
        AutoCompleteTextView autoCompleteTextView = this.monthField;
        autoCompleteTextView.setOnItemClickListener(new MonthItemClickListener(this));
        this.shortYears = new ArrayList<>();
        this.fullYears = new ArrayList<>();
        this.shortYears.add(getString(R.string.mb_ano));
        // Field 1 is Calendar.YEAR; the loop is inclusive, giving eleven years, and fullYears[i]
        // pairs with shortYears[i + 1] because of the header.
        int startingYear = Calendar.getInstance().get(1);
        int lastYear = startingYear + 10;
        for (int year = startingYear; year <= lastYear; year++) {
            String yearText = Integer.toString(year);
            // Keeps the last two characters, turning a four-digit year into its two-digit form.
            this.shortYears.add(yearText.substring(yearText.length() - 2));
            this.fullYears.add(Integer.toString(year));
        }
        ArrayAdapter<String> anoAdapter = new ArrayAdapter<>(getContext(), R.layout.mb_lista_item, this.shortYears);
        this.yearField.setAdapter(anoAdapter);
        AutoCompleteTextView autoCompleteTextView2 = this.yearField;
        autoCompleteTextView2.setOnItemClickListener(new YearItemClickListener(this));
        if (getArguments() != null) {
            String validade = getArguments().getString("validade");
            // Expects the key to be present; an empty string means no expiry yet and leaves both
            // fields blank.
            if (!validade.equalsIgnoreCase("")) {
                try {
                    // The text is parsed twice: with MM/yyyy to get the month, and with MM/yy,
                    // where a year of more than two digits is read literally, so formatting it
                    // with yy yields the two-digit year listed in shortYears.
                    SimpleDateFormat formatodata = new SimpleDateFormat("MM/yyyy");
                    Date monthDate = formatodata.parse(validade);
                    SimpleDateFormat sdf = new SimpleDateFormat("MM");
                    String d1String = sdf.format(monthDate);
                    SimpleDateFormat formatodata2 = new SimpleDateFormat("MM/yy");
                    Date d2 = formatodata2.parse(validade);
                    SimpleDateFormat sdf2 = new SimpleDateFormat("yy");
                    String d2String = sdf2.format(d2);
                    // Passing false sets the text without filtering, so the dropdowns do not pop
                    // open during prefill.
                    this.monthField.setText(d1String, false);
                    this.yearField.setText(d2String, false);
                } catch (Exception e) {
                    Log.e("", "Erro ao recuperar m\u00eas e ano da validade passada como parametro");
                }
            }
        }
        builder.setView(this.dialogView);
        builder.setPositiveButton(R.string.mb_ok, new SimpleDialogClickListener(0));
        builder.setNegativeButton(R.string.mb_cancelar, new PermissionDialogClickListener(0, this));
        return builder.create();
    }

    @Override
    public final void onResume() {
        super.onResume();
        AlertDialog dialog = (AlertDialog) getDialog();
        // The button exists only once the dialog is shown, hence onResume; -1 is the positive
        // button, and replacing its View listener stops the alert from closing itself on every
        // tap.
        dialog.getButton(-1).setOnClickListener(new ValidateExpiryClickListener(this, 1));
    }
}

/*
 * Dialog for choosing a card expiry month and year from two spinners and returning the choice to
 * the host activity. onCreateDialog fills the month spinner with a placeholder plus 01–12 and the
 * year spinner with a placeholder plus the current year through ten years ahead. It then
 * preselects the "MM/yyyy" value passed under VALIDADE. onResume replaces the positive button's
 * handler: while a placeholder is selected, the handler writes an error into the dialog and keeps
 * it open. Otherwise it calls onValidadeSelected on the host, which onAttach requires to implement
 * the listener, and the host reads the value with getValidadeString.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ValidadeCartaoDialogFragment extends RalratroPlazaDialogFragment {

    /**
     * Argument key for the preselected "MM/yyyy" value read in onCreateDialog.
     */
    public static String VALIDADE = "validade";
    private ValidadeCartaoDialogListener mListener;
    private View view;
    private Spinner comboMes;
    private Spinner comboAno;
    private String erro;

    /**
     * Parses the value, then reformats it as two-digit month and four-digit year to match the
     * spinner labels as text. For example, "03/2027" selects "03" and "2027". A year outside the
     * listed range leaves the year on its placeholder. Parsing is lenient by default, so "13/2025"
     * rolls over to 01/2026. An unparseable value leaves both placeholders selected.
     */
    private void popularCombos(String validade) {
        if (!validade.equalsIgnoreCase("")) {
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("MM/yyyy");
                Date date = formatter.parse(validade);
                String mes = new SimpleDateFormat("MM").format(date);

                SimpleDateFormat formatterMesAno = new SimpleDateFormat("MM/yyyy");
                Date dateMesAno = formatterMesAno.parse(validade);
                String ano = new SimpleDateFormat("yyyy").format(dateMesAno);

                for (int i = 0; i < comboMes.getCount(); i++) {
                    if (comboMes.getItemAtPosition(i).toString().equalsIgnoreCase(mes)) {
                        comboMes.setSelection(i);
                        break;
                    }
                }
                for (int i = 0; i < comboAno.getCount(); i++) {
                    if (comboAno.getItemAtPosition(i).toString().equalsIgnoreCase(ano)) {
                        comboAno.setSelection(i);
                        break;
                    }
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Position 0 in each spinner is the placeholder. Both unset gives the single mes_ano_vazio
     * message, only the year unset gives ano_vazio, and only the month unset gives mes_vazio.
     * Returns true when either is unset.
     */
    private boolean validadeComErro() {
        erro = "";
        boolean errors = false;
        if (comboMes.getSelectedItemPosition() == 0) {
            erro = getString(R.string.mes_vazio);
            errors = true;
        }
        if (comboAno.getSelectedItemPosition() == 0) {
            if (!erro.equalsIgnoreCase("")) {
                erro = getString(R.string.mes_ano_vazio);
            } else {
                erro = getString(R.string.ano_vazio);
            }
            errors = true;
        }
        return errors;
    }

    /**
     * Joins the selected labels, for example "03/2027". It is meaningful only after
     * validadeComErro returns false, since otherwise placeholder text is joined.
     */
    public String getValidadeString() {
        return comboMes.getSelectedItem() + "/" + comboAno.getSelectedItem();
    }

    public interface ValidadeCartaoDialogListener {
        void onValidadeSelected(ValidadeCartaoDialogFragment dialog);
    }

    // Override the Fragment.onAttach() method to instantiate the ValidadeCartaoDialogListener
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the ValidadeCartaoDialogListener so we can send events to the host
            mListener = (ValidadeCartaoDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement ValidadeCartaoDialogListener");
        }
    }

    public static class OkClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Do nothing; the positive button gets its real listener in onResume
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflar layout customizado
        builder.setTitle(getString(R.string.validade));
        view = getActivity().getLayoutInflater().inflate(R.layout.validade_cartao_dialog, null);

        // Criar os dados
        ArrayList<String> meses = new ArrayList<String>();
        ArrayList<String> anos = new ArrayList<String>();

        // The placeholder goes at index 0, the position validadeComErro treats as unset.
        meses.add(getString(R.string.mes));
        // Pads to two digits, so 3 becomes "03", the same form popularCombos produces with "MM".
        NumberFormat formatador = new DecimalFormat("00");
        for (int i = 1; i < 13; i++) {
            meses.add(formatador.format(i));
        }

        anos.add(getString(R.string.ano));
        Calendar cal = Calendar.getInstance();
        int anoInicial = cal.get(Calendar.YEAR);
        // Inclusive range, so in 2025 the list runs 2025 to 2035: eleven years plus the
        // placeholder.
        int anoFinal = anoInicial + 10;
        for (int i = anoInicial; i <= anoFinal; i++) {
            anos.add(Integer.toString(i));
        }

        comboMes = (Spinner) view.findViewById(R.id.validade_cartao_mes);
        ArrayAdapter<String> mesesAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, meses);
        mesesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        comboMes.setAdapter(mesesAdapter);

        comboAno = (Spinner) view.findViewById(R.id.validade_cartao_ano);
        ArrayAdapter<String> anosAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, anos);
        anosAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        comboAno.setAdapter(anosAdapter);

        String validade = "";
        Bundle args = getArguments();
        // Without arguments, validade stays empty and popularCombos selects nothing.
        if (args != null) {
            validade = getArguments().getString(VALIDADE);
        }
        this.popularCombos(validade);

        // Set up the buttons
        builder.setView(view);
        builder.setPositiveButton(R.string.ok, new OkClickListener());
        builder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getDialog().cancel();
            }
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    // Replaces the positive button listener so the dialog stays open while the date is invalid
    @Override
    public void onResume() {
        super.onResume();
        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On error the message goes into validade_erro inside the inflated view, and the
                // spinners keep their selections.
                if (validadeComErro()) {
                    ((TextView) ValidadeCartaoDialogFragment.this.view.findViewById(R.id.validade_erro))
                            .setText(erro);
                } else {
                    // Send the event to the host activity
                    mListener.onValidadeSelected(ValidadeCartaoDialogFragment.this);

                    getDialog().dismiss();
                }
            }
        });
    }
}

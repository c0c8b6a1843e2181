/*
 * Dialog with three buttons asking whether to accept general offers. "No" turns off the alert flag
 * and stores refusal. "Later" saves today's date under MAIS_TARDE_ALERTA in the app's private
 * preferences. "Next" turns off the flag, stores acceptance and notifies the host
 * DestaquesActivity. Every button dismisses the dialog.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import analytics.AnalyticsTracker;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import br.com.ralratro.mobitsplaza.componente.ButtonCustomFont;

import java.text.DateFormat;
import java.util.Date;

import permissions.PermissionChecks;

public class AlertaFullLabDialogFragment extends RalratroPlazaDialogFragment{

    /**
     * Reference to this fragment that the anonymous click listeners use to dismiss it.
     */
    public DialogFragment thisDialog = this;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //define the view to use
        View layout = getActivity().getLayoutInflater().inflate(R.layout.ofertas_beacon_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The casts require the inflated layout to hold ButtonCustomFont views with these ids, or
        // a ClassCastException is thrown.
        ButtonCustomFont botaoNao = (ButtonCustomFont) layout.findViewById(R.id.fulllab_botao_nao);
        ButtonCustomFont botaoMaisTarde = (ButtonCustomFont) layout.findViewById(R.id.fulllab_botao_mais_tarde);
        ButtonCustomFont botaoProximo = (ButtonCustomFont) layout.findViewById(R.id.fulllab_botao_proximo);

        botaoNao.setOnClickListener(recusar());
        botaoMaisTarde.setOnClickListener(maisTarde());
        botaoProximo.setOnClickListener(aceitar());

        builder.setView(layout);
        Dialog dialog = builder.create();

        // A tap outside the dialog does not close it, so the buttons decide which choice is
        // recorded.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(getActivity(), getString(R.string.ga_ofertas_gerais_beacon));
    }

    private View.OnClickListener recusar() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionChecks.saveFlag(getContext(), "MOSTRAR_ALERTA_FULLLAB", false);
                PermissionChecks.saveFlag(getContext(), "aceitarOfertasGerais", false);

                // fecha o dialog
                thisDialog.dismiss();
            }
        };
    }

    private View.OnClickListener maisTarde() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // salva o dia atual nas SharedPrefs
                String displayFormat = "MAIS_TARDE_ALERTA";
                // Preferences file named by the shared_pref_prefix string resource, opened in
                // private mode.
                SharedPreferences.Editor editor = getActivity().getSharedPreferences(getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE).edit();

                Date date = new Date();
                // Stores only the day, with no time, as text in the device's default locale date
                // format. Reading it back requires that same format and locale.
                editor.putString(displayFormat, DateFormat.getDateInstance().format(date));
                // apply writes the change asynchronously, so dismissing right away does not wait
                // for disk.
                editor.apply();

                // fecha o dialog
                thisDialog.dismiss();
            }
        };
    }

    private View.OnClickListener aceitar() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host must be a DestaquesActivity, because the cast below throws otherwise.
                // Both flags are saved before the host is notified.
                PermissionChecks.saveFlag(getContext(), "MOSTRAR_ALERTA_FULLLAB", false);
                PermissionChecks.saveFlag(getContext(), "aceitarOfertasGerais", true);

                // avisa a activity pai
                ((DestaquesActivity) getActivity()).onOffersAccepted();

                // fecha o dialog
                thisDialog.dismiss();
            }
        };
    }
}

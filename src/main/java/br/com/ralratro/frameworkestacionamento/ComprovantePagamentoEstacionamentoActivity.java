/*
 * Shows a parking payment receipt for the ticket passed in as the "ticket" parcelable: its code,
 * its message and, when present, the formatted exit time. The "powered by" logo is hidden when the
 * framework instance asks for it. The framework's WPS listener, if one is set, is told the receipt
 * was shown. onResume records a screen view labelled with the ticket code, so it depends on
 * onCreate having set ticket.
 */
package br.com.ralratro.frameworkestacionamento;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import analytics.AnalyticsTracker;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import util.DateFormatter;

import app.parking.TicketData;

import parking.ui.BaseActivity;

public class ComprovantePagamentoEstacionamentoActivity extends BaseActivity {
    public ImageView poweredByView;
    public TextView ticketNumberView;
    public TextView messageView;
    public TextView exitTimeView;

    /**
     * Read from the intent in onCreate; onResume reads its code for the analytics label.
     */
    public TicketData ticket;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mb_comprovante_pagamento_estacionamento);

        setupToolbar(R.string.mb_actionbar_comprovante);

        if(getIntent()!=null){
            ticket = getIntent().getExtras().getParcelable("ticket");

            ticketNumberView = ((TextView)findViewById(R.id.comprovante_numero_ticket));
            messageView = ((TextView)findViewById(R.id.comprovante_texto));
            exitTimeView = ((TextView)findViewById(R.id.comprovante_hora_de_saida));
            poweredByView = findViewById(R.id.poweredbyView);

            if(MBFrameworkEstacionamento.getInstance(this).deveEsconderPoweredBy()){
               poweredByView.setVisibility(View.GONE);
            }

            ticketNumberView.setText(ticket.codigo);
            messageView.setText(ticket.mensagemErro);
            // A null exit time leaves that view's text as the layout defines it.
            if(ticket.dataSaida != null){
                exitTimeView.setText(DateFormatter.formatDate(ticket.dataSaida));
            }

            // Called only after the views have been filled in, and skipped when no listener is
            // registered.
            if(MBFrameworkEstacionamento.getInstance(this).getWPSListener() != null) {
                MBFrameworkEstacionamento.getInstance(this).getWPSListener().sucessoAoExibirComprovante(this);
            }
        }

    }

    @Override
    public final void onResume() {

        super.onResume();

        AnalyticsTracker.trackScreen(this,
                this.getString(R.string.mb_ga_comprovante_estacionamento),
                this.getString(R.string.mb_fb_sw_comprovante_estacionamento),
                ticket.codigo,
                null);
    }
}

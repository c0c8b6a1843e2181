/*
 * Lets the user look up a Nepos parking ticket by typing or scanning its number, then opens
 * PagarTicketNeposActivity with the returned ParkingSessionStatus. The NeposTicketConsultTask
 * started in consultTicket reports to this fragment's onSuccess or onFailure, and both need the
 * progress dialog that consultTicket creates. Failures notify the framework's NeposListener when
 * one is set. Each reply is tracked and, while a task is current, logged through a
 * TicketPaymentTask. Saved card data is looked up and deleted by client code and garage name
 * together.
 */
package parking.ui;

import ui.NeposListener;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import app.parking.ParkingSessionStatus;
import br.com.ralratro.frameworkestacionamento.ExtratoNeposActivity;
import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.PagarTicketNeposActivity;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import app.parking.request.ConexaoGaragemListener;
import app.parking.request.ConsultaResult;
import app.parking.request.NeposTicketConsultTask;
import app.parking.request.TicketPaymentTask;
import resources.DrawableLoader;
import util.CardStorage;
import util.TrackingEvent;
import analytics.AnalyticsTracker;
import events.DialogFactory;

public class TicketNeposFragment extends ParkingFragment implements ConexaoGaragemListener{

    public EditText ticketInput;
    /**
     * Most recent consult task. The cancel listener, both callbacks and onDestroy read this field
     * when they run, so they act on the newest task.
     */
    public NeposTicketConsultTask ticketTask;
    public ProgressDialog progressDialog;
    /**
     * Passed as the kind to ClickListener, where 0 selects the scan branch: that branch hides the
     * keyboard, tracks the action and calls escanearCodigoBarras on this fragment.
     */
    public final static int defaultCode = 0;
    @Override
    public void loadTicket() {
        View escanear;

        // No length filter is set on this field, so any non-empty number is accepted.
        ticketInput = (EditText) requireView().findViewById(R.id.estacionamento_numero_ticket);

        escanear = requireView().findViewById(R.id.estacionamento_scanner_ticket);
        escanear.setOnClickListener(new ClickListener(defaultCode,this));

        Button consultar = (Button) requireView().findViewById(R.id.estacionamento_consultar_ticket);
        // The consult button's listener takes this fragment with index 1, while the scan button
        // uses ClickListener.
        consultar.setOnClickListener(new IndexedClickListener(this,1));
    }
    @Override
    public String getPlate()
    {
        // Reads the Nepos card saved for the current client code and the current garage's name,
        // the same pair used in refreshContent and when a card is saved.
        return CardStorage.getCartaoNepos(requireContext(), MBFrameworkEstacionamento.getInstance(requireContext()).getCodigoCliente(), MBFrameworkEstacionamento.getInstance(requireContext()).getMBGaragemNepos().name);
    }
    @Override
    public void irParaExtrato()
    {
        Intent intent = new Intent(requireContext(), ExtratoNeposActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
    public void consultTicket() {
        boolean isValid = true;

        // Only empty input is rejected. The shared alert text is formatted with 1 as the minimum
        // length.
        if (ticketInput.getText().toString().length() < 1) {
            showAlert(getString(R.string.numero_ticket_incorreto_linkc, 1));
            isValid = false;
        }

        if (!isValid) {
            return;
        }


        progressDialog = new ProgressDialog(requireContext(), R.style.MBAlertDialog);
        progressDialog.setMessage(getString(R.string.mb_consultando));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        // Cancelling the dialog closes it and cancels whatever task ticketTask holds at that
        // moment.
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (ticketTask != null) {
                    ticketTask.cancel(true);
                }
            }
        };
        progressDialog.setOnCancelListener(cancelListener);
        progressDialog.show();
        TrackingEvent track = DialogFactory.consultaTicketEvent(requireContext(), ticketInput.getText().toString());
        AnalyticsTracker.trackEvent(requireContext(), getString(R.string.mb_ga_estacionamento), getString(R.string.mb_ga_consultar_ticket), null, ticketInput.getText().toString(), track);

        // This task gets the fragment's context, not the application context the Linkc screen
        // passes. Replacing ticketTask makes later cancels target it.
        ticketTask = new NeposTicketConsultTask(requireContext(), TicketNeposFragment.this, ticketInput.getText().toString());
        ticketTask.start();

    }

    @Override
    public void refreshContent()
    {
        String nomeGaragem = MBFrameworkEstacionamento.getInstance(requireContext()).getMBGaragemNepos().name;
        // Deletes the card saved for this client and garage, then invalidates the options menu so
        // it is rebuilt after the deletion.
        CardStorage.apagarCartaoNepos(requireContext(), MBFrameworkEstacionamento.getInstance(requireContext()).getCodigoCliente(), nomeGaragem);
        requireActivity().supportInvalidateOptionsMenu();

        showAlert(getString(R.string.mb_dados_cartao_apagados_sucesso));
        TrackingEvent track = DialogFactory.itemApagadoEvent(requireContext(), R.string.mb_fb_item_tipo_cartao_de_credito);
        AnalyticsTracker.trackAction(requireContext(), getString(R.string.mb_ga_estacionamento), getString(R.string.mb_ga_cartao_credito_estacionamento_apagado), track);

    }
    @Override
    public void onDestroy()
    {
        if (ticketTask != null) {
            ticketTask.cancel(true);
            // Once the field is null, late replies skip their TicketPaymentTask, since both
            // callbacks check ticketTask first.
            ticketTask = null;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsTracker.trackScreen(requireContext(), getString(R.string.mb_ga_estacionamento), getString(R.string.mb_fb_sw_estacionamento), null, null);

    }
    @Override
    public void onBarcodeScanned(String code)
    {

        if (code!=null && !code.isEmpty()) {
            // A valid URL is read as a link and only its tkt query parameter is used; any other
            // non-empty text is used whole. Without a tkt parameter the field keeps its previous
            // text, and the consult still runs on it.
            if (URLUtil.isValidUrl(code) && code.length() >= 1) {
                Uri uri = Uri.parse(code);
                String ticketResultado = uri.getQueryParameter("tkt");
                if(ticketResultado != null)
                {
                    ticketInput.setText(ticketResultado);
                }
            } else {
                ticketInput.setText(code);
            }

            consultTicket();
        }

    }
    @Override
    public void onSuccess(ConsultaResult consultaResult) {
        // Requires consultTicket to have created progressDialog before any reply arrives.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        Intent atv = new Intent(requireContext(), PagarTicketNeposActivity.class);
        ParkingSessionStatus ticket = (ParkingSessionStatus)consultaResult.result;
        // The ticket is identified in tracking and logging by its mediaId, not by the typed text.
        TrackingEvent track = DialogFactory.resultadoConsultaEvent(requireContext(), R.string.mb_fb_cat_estacionamento, true, ticket.mediaId);
        AnalyticsTracker.trackEvent(requireContext(), getString(R.string.mb_ga_estacionamento), getString(R.string.mb_ga_sucesso_ao_consultar_ticket), null, "" + ticket.mediaId, track);

        // The payment log runs only when a consult task is current and the tracking id is
        // non-empty.
        if (ticketTask != null && (MBFrameworkEstacionamento.getInstance(requireContext()).getTrackingId() != null) && (!MBFrameworkEstacionamento.getInstance(requireContext()).getTrackingId().isEmpty())) {
            TicketPaymentTask lastPaymentsTask = new TicketPaymentTask(requireContext(), consultaResult, "consulta_ticket", MBFrameworkEstacionamento.getInstance(requireContext()).getCodigoCliente(), ticket.mediaId);
            lastPaymentsTask.start();
        }

        atv.putExtra("ticketNepos", ticket);

        startActivity(atv);
        // Cleared only after the pay screen has started, so the field is empty when the user comes
        // back.
        ticketInput.setText("");
    }

    @Override
    public void setupViews()
    {
        ImageView powered = requireView().findViewById(R.id.poweredbyView);
        if (MBFrameworkEstacionamento.getInstance(requireContext()).deveEsconderPoweredBy()) {

            powered.setVisibility(View.GONE);
        } else {

            Drawable pod = DrawableLoader.getDrawable(requireContext(), R.drawable.mb_ico_estacionamento_powered_nepos);
            powered.setImageDrawable(pod);
        }
    }
    @Override
    public void onFailure(ConsultaResult consultaResult) {

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }


        // Only NeposTicketConsultTask replies are handled. For any other result the dialog is
        // closed and nothing else happens.
        if (consultaResult instanceof NeposTicketConsultTask) {
            String mensagem = getString(R.string.mb_erro_conexao_consultar_ticket);
            String descricao = getString(R.string.mb_ga_erro_ao_consultar_ticket);
            String ticket = ticketInput.getText().toString();
            // The message starts as the generic consult error and changes only when the error
            // carries a non-empty message. Code -404 picks the not-found text and every other code
            // shows the server's message, so there is no -401 branch here.
            if (!consultaResult.erro.getMensagem().equalsIgnoreCase("")) {

                if (consultaResult.erro.codigo == -404) {
                    mensagem = getString(R.string.mb_erro_conexao_ticket_nao_encontrado);
                } else {
                    mensagem = consultaResult.erro.getMensagem();
                }

            }
            // The framework listener is told before tracking, and it is told for every failure
            // this branch handles.
            if(MBFrameworkEstacionamento.getInstance(requireContext()).getNeposListener() != null)
            {
                NeposListener callback = MBFrameworkEstacionamento.getInstance(requireContext()).getNeposListener();
                callback.onErroConsulta();
            }
            TrackingEvent track = DialogFactory.resultadoConsultaEvent(requireContext(), R.string.mb_fb_cat_estacionamento, false, ticket);
            // Assumes the event's params are a Bundle. The mapped message is added there, while
            // the analytics label gets the raw error message.
            Bundle params = (Bundle) track.params;
            params.putString("mensagem", mensagem);
            AnalyticsTracker.trackEvent(requireContext(), getString(R.string.mb_ga_estacionamento), descricao, consultaResult.erro.getMensagem(), "" + ticket, track);

            // Unlike onSuccess, this log does not check the tracking id. It is marked as failed
            // and carries the same message the user is shown.
            if (ticketTask != null) {
                TicketPaymentTask lastPaymentsTask = new TicketPaymentTask(requireContext(), consultaResult, "consulta_ticket", MBFrameworkEstacionamento.getInstance(requireContext()).getCodigoCliente(), "" + ticket);
                lastPaymentsTask.failed = true;
                lastPaymentsTask.errorMessage = mensagem;
                lastPaymentsTask.start();
            }
            showAlert(mensagem);


        }

    }
}

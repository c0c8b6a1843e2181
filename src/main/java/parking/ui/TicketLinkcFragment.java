/*
 * Lets the user look up a Linkc parking ticket by typing or scanning its number, then opens
 * PagarTicketLinkcActivity with the returned ParkingDebt. consultTicket checks the input, shows a
 * cancelable progress dialog and starts a TicketConsultTask, whose reply arrives in onSuccess or
 * onFailure. Both callbacks expect that dialog to exist. Each reply is tracked and, while a
 * consult task is current, logged through a TicketPaymentTask; on success this happens only when a
 * tracking id is set. onDestroy cancels and drops the task and closes the dialog.
 */
package parking.ui;

import ui.LinkcListener;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import app.parking.ParkingDebt;
import br.com.ralratro.frameworkestacionamento.ExtratoLinkcActivity;
import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.PagarTicketLinkcActivity;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import app.parking.request.ConexaoGaragemListener;
import app.parking.request.ConsultaResult;
import app.parking.request.TicketConsultTask;
import app.parking.request.TicketPaymentTask;
import resources.DrawableLoader;
import util.CardStorage;
import util.TrackingEvent;
import analytics.AnalyticsTracker;
import events.DialogFactory;

/**
 * Ticket lookup screen for Linkc tickets. It is its own ConexaoGaragemListener, so the consult
 * task started in consultTicket reports back through onSuccess or onFailure.
 */
public class TicketLinkcFragment extends ParkingFragment implements ConexaoGaragemListener{

    /**
     * loadTicket caps typed text at 13 characters and consultTicket rejects fewer than 8, so a
     * typed number is accepted with 8 to 13 characters.
     */
    public EditText ticketInput;
    /**
     * Holds the most recent consult task. The dialog's cancel listener, both callbacks and
     * onDestroy read this field when they run, so they always act on the newest task.
     */
    public TicketConsultTask ticketTask;
    public ProgressDialog progressDialog;
    public final static int defaultCode = 0;
    @Override
    public void loadTicket() {
        View escanear;

        ticketInput = (EditText) requireView().findViewById(R.id.estacionamento_numero_ticket);
        ticketInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});

        escanear = requireView().findViewById(R.id.estacionamento_scanner_ticket);
        escanear.setOnClickListener(new ParkingActionClickListener(defaultCode,this));

        Button consultar = (Button) requireView().findViewById(R.id.estacionamento_consultar_ticket);
        consultar.setOnClickListener(new ValidateExpiryClickListener(this,0));
    }
    @Override
    public String getPlate()
    {
        return CardStorage.getCartaoLinkc(requireContext(), MBFrameworkEstacionamento.getInstance(requireContext()).getCodigoCliente());
    }
    @Override
    public void irParaExtrato()
    {
        Intent intent = new Intent(requireContext(), ExtratoLinkcActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
    public void consultTicket() {
        boolean isValid = true;

        // Example: "1234567" has 7 characters and only raises the alert, formatted with 8;
        // "12345678" passes.
        if (ticketInput.getText().toString().length() < 8) {
            showAlert(getString(R.string.numero_ticket_incorreto_linkc, 8));
            isValid = false;
        }

        if (!isValid) {
            return;
        }


        progressDialog = new ProgressDialog(requireContext(), R.style.MBAlertDialog);
        progressDialog.setMessage(getString(R.string.mb_consultando));
        progressDialog.setIndeterminate(true);
        // Cancelable, so a back press or an outside tap fires the listener below. That listener
        // closes the dialog and cancels whatever task is in ticketTask at that moment.
        progressDialog.setCancelable(true);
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

        // The task gets the application context, this fragment as its listener and the current
        // text. Replacing ticketTask here means a later cancel targets this newest task.
        ticketTask = new TicketConsultTask(requireActivity().getApplication(), TicketLinkcFragment.this, ticketInput.getText().toString());
        ticketTask.start();

    }

    @Override
    public void refreshContent()
    {
        // Deletes the Linkc card saved for the current client code, then invalidates the options
        // menu so it is rebuilt after the deletion.
        CardStorage.apagarCartaoLinkc(requireContext(), MBFrameworkEstacionamento.getInstance(requireContext()).getCodigoCliente());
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
            // Nulling the field also means any reply that still arrives skips its
            // TicketPaymentTask, because both callbacks check ticketTask first.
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
            // A valid URL of at least 8 characters is treated as a link, and only its tkt query
            // parameter is used. For example, a link whose query has tkt=12345678 fills in
            // 12345678. Any other text is used whole.
            if (URLUtil.isValidUrl(code) && code.length() >= 8) {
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


        Intent atv = new Intent(requireContext(), PagarTicketLinkcActivity.class);
        ParkingDebt ticket = (ParkingDebt)consultaResult.result;
        TrackingEvent track = DialogFactory.resultadoConsultaEvent(requireContext(), R.string.mb_fb_cat_estacionamento, true, ticket.ticket);
        AnalyticsTracker.trackEvent(requireContext(), getString(R.string.mb_ga_estacionamento), getString(R.string.mb_ga_sucesso_ao_consultar_ticket), null, "" + ticket.ticket, track);

        // The payment log runs only when a consult task is current and the framework returns a
        // non-empty tracking id.
        if (ticketTask != null && (MBFrameworkEstacionamento.getInstance(requireContext()).getTrackingId() != null) && (!MBFrameworkEstacionamento.getInstance(requireContext()).getTrackingId().isEmpty())) {
            TicketPaymentTask lastPaymentsTask = new TicketPaymentTask(requireContext(), consultaResult, "consulta_ticket", MBFrameworkEstacionamento.getInstance(requireContext()).getCodigoCliente(), ticket.ticket);
            lastPaymentsTask.start();
        }

        // The ParkingDebt goes into the Intent whole, so its type must be Serializable or
        // Parcelable for this putExtra call to compile.
        atv.putExtra("ticketLinkc", ticket);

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

            Drawable pod = DrawableLoader.getDrawable(requireContext(), R.drawable.mb_ico_estacionamento_powered_linkc);
            powered.setImageDrawable(pod);
        }
    }
    @Override
    public void onFailure(ConsultaResult consultaResult) {

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }


        // Only replies that are TicketConsultTask instances are handled. For any other result the
        // dialog is closed and nothing else happens.
        if (consultaResult instanceof TicketConsultTask) {
            String mensagem = getString(R.string.mb_erro_conexao_consultar_ticket);
            String descricao = getString(R.string.mb_ga_erro_ao_consultar_ticket);
            // Read from the field, which still holds the number at this point because only
            // onSuccess clears it.
            String ticket = ticketInput.getText().toString();
            // The message starts as the generic consult error and changes only when the error
            // carries a non-empty message. Code -404 then picks the not-found text, -401 keeps the
            // generic text, and any other code shows the server's message as it is.
            if (!consultaResult.erro.getMensagem().equalsIgnoreCase("")) {

                if (consultaResult.erro.codigo == -404) {
                    mensagem = getString(R.string.mb_erro_conexao_ticket_nao_encontrado);
                } else if (consultaResult.erro.codigo == -401) {
                    mensagem = getString(R.string.mb_erro_conexao_consultar_ticket);
                } else {
                    mensagem = consultaResult.erro.getMensagem();
                }
            }

            TrackingEvent track = DialogFactory.resultadoConsultaEvent(requireContext(), R.string.mb_fb_cat_estacionamento, false, ticket);
            // Assumes the event's params are a Bundle. The chosen message is added to them before
            // the event is sent, while the analytics label gets the raw error message.
            Bundle params = (Bundle) track.params;
            params.putString("mensagem", mensagem);
            AnalyticsTracker.trackEvent(requireContext(), getString(R.string.mb_ga_estacionamento), descricao, consultaResult.erro.getMensagem(), "" + ticket, track);

            if(MBFrameworkEstacionamento.getInstance(requireContext()).getLinkcListener() != null)
            {
                LinkcListener callback = MBFrameworkEstacionamento.getInstance(requireContext()).getLinkcListener();
                callback.onConsultaErro();
            }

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

/*
 * Waits for a parking ticket to be paid and reacts to the outcome. Without an integration id from
 * the intent, it first creates an order with PedidoPorMidiaRequest to obtain one. With an id, it
 * polls the order status through PedidoRequest on a restartable CountDownTimer until a final
 * status arrives, the tick limit is reached or the user leaves. Both requests report through
 * onSuccess and onFailure. These notify the framework's NeposListener, log analytics, start a
 * TicketPaymentTask, store new receipts in SharedPreferences and open ReciboNeposActivity after a
 * completed status. The timer stops in onPause and on terminal outcomes, and checkPayment restarts
 * it from onResume.
 */
package br.com.ralratro.frameworkestacionamento;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import analytics.AnalyticsTracker;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import util.DateFormatter;

import dialogs.AlertDialogBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.parking.ParkingSessionStatus;
import app.parking.ParkingValidation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import helpers.ExtratoNeposRepository;
import util.TrackingEvent;

import app.parking.request.ConexaoGaragemListener;
import app.parking.request.ConsultaResult;
import app.parking.request.PedidoPorMidiaRequest;
import app.parking.request.PedidoRequest;
import app.parking.request.TicketPaymentTask;

import parking.ui.BaseActivity;
import ui.NeposListener;

import events.DialogFactory;

public class ConfirmarPedidoNeposActivity extends BaseActivity implements ConexaoGaragemListener {
    public static final int DEFAULT_INDEX = 0;

    public TextView ticketNumberView;
    public TextView entryTimeView;
    public TextView tariffView;
    public ImageView poweredByView;

    public ParkingSessionStatus ticket;
    /**
     * Empty until a recent order-creation reply supplies it, unless the launching intent already
     * did; checkPayment chooses its branch on it.
     */
    public String integrationId;

    /**
     * Counts timer ticks across all polling cycles and is never reset in this class, so the limit
     * of 300 in checkPayment covers the whole stay on this screen.
     */
    public int pollCount;
    /**
     * Created once and reused: checkPayment cancels and restarts it, and its onFinish calls
     * checkPayment again, which makes the polling repeat.
     */
    public CountDownTimer timer;
    /**
     * Kept so repeated checkPayment calls do not create a second order, and so onDestroy can
     * cancel it.
     */
    public PedidoPorMidiaRequest nepos_custom_post;
    public PedidoRequest nepos_status_post;
    /**
     * Latest status from a PedidoRequest reply; null until the first one arrives.
     */
    public ParkingValidation nepos_status;
    /**
     * Checked before opening the receipt, so a completed status that arrives while the cancel
     * dialog is open does not leave the screen.
     */
    public AlertDialog dialog2;

    @Override
    public final boolean onSupportNavigateUp() {
        showCancelDialog();
        return false;
    }

    @Override
    public final void onBackPressed() {
        showCancelDialog();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mb_confirmar_pagamento_estacionamento_nepos);

        setupToolbar(R.string.mb_actionbar_pagamento);

        final LinearLayout submit = findViewById(R.id.mb_aguardando_pagamento);

        ticketNumberView = ((TextView) findViewById(R.id.pagamento_numero_ticket));
        entryTimeView = ((TextView) findViewById(R.id.pagamento_entrada_ticket));
        tariffView = ((TextView) findViewById(R.id.pagamento_tarifa_ticket));
        poweredByView = findViewById(R.id.poweredbyView);

        if (MBFrameworkEstacionamento.getInstance(this).deveEsconderPoweredBy()) {
            poweredByView.setVisibility(View.GONE);
        }

        if (getIntent() != null) {
            ticket = getIntent().getExtras().getParcelable("ticketNepos");
            integrationId = getIntent().getStringExtra("identificacao_integracao");

            ticketNumberView.setText(ticket.mediaId);

            try {
                // An unparsable entry time shows blank text instead of aborting the screen.
                entryTimeView.setText(DateFormatter.formatEntryDate(ticket.entryDateTime));
            } catch (ParseException e) {
                entryTimeView.setText("");
            }

            // The amount arrives as text, e.g. "12.5", and is parsed to 12.5 before currency
            // formatting.
            final double tariffAmount = Double.parseDouble(ticket.amountToPay);

            tariffView.setText(DialogFactory.formatCurrency(tariffAmount));

            // onResume runs checkPayment again right after this, and the guards in checkPayment
            // keep that from doubling the work.
            checkPayment();
        }

    }

    /**
     * Drives the flow. Without an integration id it starts the order creation once. With an id it
     * restarts a 2-second countdown whose onFinish sends a status query and calls back here, so
     * each cycle chains into the next until something cancels the timer or the tick limit is
     * reached. A call while a countdown is running cancels and restarts it instead of adding a
     * second timer.
     */
    public final void checkPayment() {
        //se  não tiver identificação da integração chama o post para criar um novo registro e pegar uma nova identificação
        if(integrationId == null || integrationId.isEmpty()){
            // Skipped while a creation request exists, so calls made before the reply arrives
            // start no duplicate.
            if(nepos_custom_post == null){
                nepos_custom_post = new PedidoPorMidiaRequest(this, this, ticket.mediaId);
                nepos_custom_post.start();
            }
        }else{
            if(timer == null){
                // Lasts 2000 ms with 1000 ms ticks; every tick adds to pollCount.
                timer = new CountDownTimer(2000, 1000) {
                    public void onTick(long millisUntilFinished) {
                        pollCount++;
                    }

                    // Sends one status query, then calls checkPayment, which restarts this same
                    // timer for the next cycle.
                    public void onFinish() {
                        nepos_status_post = new PedidoRequest(ConfirmarPedidoNeposActivity.this, ConfirmarPedidoNeposActivity.this, integrationId);
                        nepos_status_post.start();
                        checkPayment();
                    }
                };
            }else{
                timer.cancel();
            }

            // stop polling once the waiting time has run out
            if(pollCount >= 300){
                // At the limit no new countdown starts, and the alert's button closes the screen.
                showAlertWithListener(this, R.string.mb_erro_tempo_solicitacao_esgotado, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ConfirmarPedidoNeposActivity.this.finish();
                    }
                });

            }else{
                timer.start();
            }
        }
    }

    /**
     * Does nothing for a null reply; otherwise it starts a TicketPaymentTask with the client code
     * and the media id of the latest status, or null before any status. For errors it marks the
     * task failed, clears its linked task and sets the given message; every caller here passes
     * null.
     */
    public final void reportPaymentResult(final ConsultaResult consultaResult, boolean erro, String msg, String codigo) {
        if (consultaResult != null) {
            TicketPaymentTask paymentTask = new TicketPaymentTask(this, consultaResult, "pagamento_ticket", codigo, nepos_status != null ? nepos_status.mediaId : null);
            if (erro) {
                paymentTask.failed = erro;
                paymentTask.linkedTask = null;
                paymentTask.errorMessage = msg;
            }
            paymentTask.start();
        }
    }

    /**
     * Confirmation shown on back and up, with cancelable set to false. Yes returns to
     * EstacionamentoNeposActivity, reusing an existing instance and clearing the activities above
     * it, then closes this screen. No calls checkPayment, which restarts the countdown.
     */
    public final void showCancelDialog() {
        final AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setTitle(R.string.mb_titulo_atencao);
        builder.setMessage(R.string.mb_mensagem_voltar_de_pedido);
        builder.params.cancelable = false;
        builder.setPositiveButton(R.string.mb_sim, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface aDialog, int visible) {
                Intent intent = new Intent(ConfirmarPedidoNeposActivity.this, EstacionamentoNeposActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                ConfirmarPedidoNeposActivity.this.finish();
            }
        });
        builder.setNegativeButton(R.string.mb_nao, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface aDialog, int visible) {
                checkPayment();
            }
        });
        builder.params.onCancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                checkPayment();
            }
        };
        dialog2 = builder.create();
        dialog2.show();
    }

    /**
     * Handles successful replies. An order-creation reply is accepted only if its transaction is
     * under ten minutes old; its id is then stored and polling begins, otherwise the flow ends as
     * an error. A status reply ends polling only with status 6: it saves the receipt once per
     * integration id, reports success and opens the receipt screen.
     */
    @Override
    public final void onSuccess(final ConsultaResult consultaResult)
    {
        if(consultaResult instanceof PedidoPorMidiaRequest){
            final String dataCreate = ((ParkingValidation) consultaResult.result).transactionDate;

            // a created transaction older than ten minutes counts as a failed verification
            boolean recent;
            try {
                // No time zone is set, so the date is read in the device's default zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                Date dataAtual = new Date(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(10));
                // The cutoff is now minus ten minutes: a transaction 4 minutes old is after it and
                // counts as recent, while one 15 minutes old does not.
                recent = sdf.parse(dataCreate).after(dataAtual);
            } catch (ParseException e) {
                e.printStackTrace();
                // An unparsable date is treated as not recent.
                recent = false;
            }

            if (recent) {
                integrationId = ((PedidoPorMidiaRequest) consultaResult).integrationId;
                // With the id now set, this call takes the polling branch.
                checkPayment();
            } else {
                if(timer != null){
                    timer.cancel();
                }

                if (MBFrameworkEstacionamento.getInstance(this).getNeposListener() != null) {
                    NeposListener neposListener = MBFrameworkEstacionamento.getInstance(this).getNeposListener();
                    String mediaId = ticket.mediaId;
                    getString(R.string.mb_erro_ao_verificar_pagamento);
                    String.valueOf(nepos_status != null ? nepos_status.validationStatus : null);
                    neposListener.onPaymentError();
                }

                final TrackingEvent trackingEvent = DialogFactory.buildTrackingEvent(this, false, ticket.mediaId);
                AnalyticsTracker.trackEvent(this, this.getString(R.string.mb_ga_pagar_estacionamento), this.getString(R.string.mb_ga_erro_ao_pagar), null, "" + ticket.mediaId, trackingEvent);

                // Reports the failed order with no message and the client code.
                reportPaymentResult(consultaResult, true, null, MBFrameworkEstacionamento.getInstance(ConfirmarPedidoNeposActivity.this).getCodigoCliente());

                showAlertWithListener(this, R.string.mb_erro_ao_verificar_pagamento, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ConfirmarPedidoNeposActivity.this.finish();
                    }
                });
            }

        }else if(consultaResult instanceof PedidoRequest){
            //parkingValidation
            nepos_status = (ParkingValidation) consultaResult.result;

            // For any other value nothing happens here, and the countdown already restarted in
            // onFinish sends the next query.
            if (nepos_status.validationStatus == 6) {
                if(timer != null){
                    timer.cancel();
                }

                // Stays false when the receipt was already stored or saving failed, which skips
                // the listener, analytics and payment report; the navigation below still happens.
                boolean success = false;

                String codigoCliente = MBFrameworkEstacionamento.getInstance(this).getCodigoCliente();
                String codigo = MBFrameworkEstacionamento.getInstance(this).getMBGaragemNepos().name;

                String integrationId = nepos_status.integrationId;

                String date1 = nepos_status.transactionDate;
                String amountPaid = nepos_status.amountPaid;

                // If any of the three fields is missing, nothing is stored and the payment is
                // still reported as successful.
                if(integrationId != null && !integrationId.isEmpty() && date1 != null && !date1.isEmpty() && amountPaid != null && !amountPaid.isEmpty()){
                    // Receipts already stored for this client and garage; the integration id
                    // decides duplicates.
                    HashSet<ParkingValidation> recibosSalvosNepos = new HashSet<>(ExtratoNeposRepository.loadConsultas(1800, this, codigoCliente, codigo));

                    // a receipt with this integration id was already saved
                    boolean alreadySaved = false;
                    for (ParkingValidation aux : recibosSalvosNepos) {
                        if (aux.integrationId.equals(integrationId)) {
                            alreadySaved = true;
                            break;
                        }
                    }

                    if (!alreadySaved) {
                        // Points the repository's shared preferences field at the per-client,
                        // per-garage file before reading and writing it.
                        ExtratoNeposRepository.preferences = this.getSharedPreferences("recibos_salvos_nepos" + codigoCliente + codigo, Context.MODE_PRIVATE);

                        try {
                            JSONArray reciboJSONArray = new JSONArray();

                            // Starts from the stored array when one exists, so the new receipt is
                            // appended.
                            if(ExtratoNeposRepository.preferences.contains("recibo_nepos"))
                            {
                                reciboJSONArray = new JSONArray(ExtratoNeposRepository.preferences.getString("recibo_nepos", ""));
                            }

                            JSONObject reciboJSON = new JSONObject();
                            reciboJSON.put("dataTransacao", date1);
                            reciboJSON.put("identificacaoIntegracao", integrationId);
                            reciboJSON.put("valorPago", amountPaid);

                            // Each element is the receipt's JSON text, not a nested object.
                            reciboJSONArray.put(reciboJSON.toString());

                            SharedPreferences.Editor editor = ExtratoNeposRepository.preferences.edit();
                            editor.putString("recibo_nepos", reciboJSONArray.toString());
                            // commit writes synchronously and returns whether the write succeeded,
                            // which becomes the success flag.
                            success = editor.commit();
                        } catch (JSONException e) {
                            // A malformed stored array leaves success false and writes nothing.
                            e.printStackTrace();
                        }
                    }
                }else{
                    success = true;
                }

                if(success) {
                    if (MBFrameworkEstacionamento.getInstance(this).getNeposListener() != null) {
                        NeposListener neposListener = MBFrameworkEstacionamento.getInstance(this).getNeposListener();
                        String mediaId = nepos_status.mediaId;
                        if (amountPaid != null && !amountPaid.isEmpty()) {
                            Math.round(Float.parseFloat(amountPaid) * 100.0F);
                        }
                        String validationDateTime = nepos_status.validationDateTime;
                        neposListener.onPaymentSuccess();
                    }

                    final TrackingEvent trackingEvent = DialogFactory.buildTrackingEvent(this, true, nepos_status.mediaId);
                    AnalyticsTracker.trackEvent(this, this.getString(R.string.mb_ga_pagar_estacionamento), this.getString(R.string.mb_ga_pagamento_realizado_com_sucesso), null, "" + nepos_status.mediaId, trackingEvent);

                    reportPaymentResult(consultaResult, false, null, MBFrameworkEstacionamento.getInstance(ConfirmarPedidoNeposActivity.this).getCodigoCliente());
                }

                boolean isShowing = false;

                if (dialog2 != null) {
                    isShowing = dialog2.isShowing();
                }

                // The receipt opens only when the cancel dialog is not showing; finish keeps this
                // screen out of the back stack.
                if (!isShowing) {
                    Intent intent = new Intent(ConfirmarPedidoNeposActivity.this, ReciboNeposActivity.class);
                    intent.putExtra("recibo_nepos", nepos_status);
                    startActivity(intent);
                    ConfirmarPedidoNeposActivity.this.finish();
                }
            }
        }
    }

    /**
     * Handles failed replies. A failed order creation is retried at once with a new request. For
     * status queries only codes 4, 7, 9, 11 and 12 end the flow, each stopping the timer,
     * notifying the listener, logging analytics, reporting the failure and showing a message;
     * other codes are ignored and polling continues.
     */
    @Override
    public final void onFailure(final ConsultaResult consultaResult)
    {
        if(consultaResult instanceof PedidoPorMidiaRequest){
            //create error
            nepos_custom_post = new PedidoPorMidiaRequest(this, this, ticket.mediaId);
            nepos_custom_post.start();
        }else{
            int statusCode = consultaResult.statusCode;
            if(statusCode == 11 || statusCode == 12 || statusCode == 4 || statusCode == 7 || statusCode == 9){
                String msgErro;
                // Codes 4, 7 and 9 each insert a specific reason into the transaction error text;
                // 11 and 12 fall to the connection error text.
                switch (statusCode) {
                    case 4:
                        msgErro = getString(R.string.mb_erro_transacao, getString(R.string.mb_erro_transacao_expirada));
                        break;
                    case 7:
                        msgErro = getString(R.string.mb_erro_transacao, getString(R.string.mb_erro_transacao_negada));
                        break;
                    case 9:
                        msgErro = getString(R.string.mb_erro_transacao, getString(R.string.mb_erro_transacao_cancelada));
                        break;
                    default:
                        msgErro = getString(R.string.mb_erro_conexao_pagar_ticket);
                }
                if (MBFrameworkEstacionamento.getInstance(this).getNeposListener() != null) {
                    NeposListener neposListener = MBFrameworkEstacionamento.getInstance(this).getNeposListener();
                    String mediaId = ticket.mediaId;
                    String.valueOf(nepos_status != null ? nepos_status.validationStatus : null);
                    neposListener.onPaymentError();
                }

                if(timer != null){
                    timer.cancel();
                }

                final TrackingEvent trackingEvent = DialogFactory.buildTrackingEvent(this, false, ticket.mediaId);
                AnalyticsTracker.trackEvent(this, this.getString(R.string.mb_ga_pagar_estacionamento), this.getString(R.string.mb_ga_erro_ao_pagar), null, "" + ticket.mediaId, trackingEvent);

                reportPaymentResult(consultaResult, true, null, MBFrameworkEstacionamento.getInstance(ConfirmarPedidoNeposActivity.this).getCodigoCliente());
                showAlert(this, msgErro);
            }
        }
    }

    @Override
    public final void onDestroy() {
        // Pending requests are cancelled and dropped, the countdown stopped and the dialog
        // dismissed before the activity goes away.
        if (this.nepos_status_post != null) {
            this.nepos_status_post.cancel(true);
            this.nepos_status_post = null;
        }

        if (this.nepos_custom_post != null) {
            this.nepos_custom_post.cancel(true);
            this.nepos_custom_post = null;
        }

        if(this.timer != null){
            this.timer.cancel();
        }

        // Dismissing here keeps the dialog from outliving the activity's window.
        if (dialog2 != null && dialog2.isShowing()) {
            dialog2.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public final void onPause() {
        // Stops polling while the screen is hidden; onResume restarts it through checkPayment.
        if(timer != null){
            timer.cancel();
        }

        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        String label = "";
        // Concatenating null yields the text "null", so before any status reply the label is
        // "null".
        label += nepos_status != null ? nepos_status.mediaId : null;

        AnalyticsTracker.trackScreen(this,
                this.getString(R.string.mb_ga_aguardando_pagamento),
                this.getString(R.string.mb_fb_sw_aguardando_pagamento),
                label,
                null);

        // Resumes polling, or starts the order creation if no integration id is known yet.
        checkPayment();
    }

}

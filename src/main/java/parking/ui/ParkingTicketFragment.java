/*
 * Runs the parking ticket lookup screen. A 12-character ticket code is typed or scanned, or a
 * stored plate is looked up automatically, and consultarTicket starts a TicketRequest or
 * PlateRequest that reports back through onSuccess or onFailure. Success opens
 * PagarTicketWPSActivity with the returned TicketData. The fields discountFailed and
 * pendingErrorMessage carry state between calls: if the coupon's discount is rejected, the lookup
 * is repeated without its promotion and the error is passed to the payment screen. Outcomes are
 * logged through AnalyticsTracker and, when a tracking id is set, reported through
 * TicketPaymentTask.
 */
package parking.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.frameworkestacionamento.ExtratoWPSActivity;
import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamentoWPSListener;
import br.com.ralratro.frameworkestacionamento.PagarTicketWPSActivity;
import br.com.ralratro.frameworkestacionamento.modelo.MBCupomEstacionamentoWPS;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import app.parking.TicketData;

import app.parking.request.ConexaoGaragemListener;
import app.parking.request.ConsultaResult;
import app.parking.request.PlateRequest;
import app.parking.request.TicketRequest;
import app.parking.request.TicketPaymentTask;

import resources.DrawableLoader;

import util.TrackingEvent;
import util.CardStorage;

import analytics.AnalyticsTracker;

import events.DialogFactory;

import dialogs.AlertDialogBuilder;

public class ParkingTicketFragment extends ParkingFragment implements ConexaoGaragemListener {
    /**
     * Action code given to the retry button of the plate-not-found alert in onFailure.
     */
    public static final int defaultCode = 0;

    /**
     * Ticket code field, assigned in loadTicket. loadTicket must run before
     * consultarTicket(false), onSuccess or onBarcodeScanned use it.
     */
    public EditText ticketInput;
    /**
     * Progress dialog of the current lookup. onSuccess and onFailure dismiss it and assume
     * consultarTicket has already created it.
     */
    public ProgressDialog progressDialog;
    /**
     * Latest plate lookup. Together with ticketTask, its being non-null gates the
     * TicketPaymentTask reports in onSuccess and onFailure.
     */
    public PlateRequest plateTask;
    /**
     * Latest ticket-code lookup, replaced on each consultarTicket(false) that passes validation.
     */
    public TicketRequest ticketTask;

    /**
     * Set once the applied coupon's discount has failed. While it is true, consultarTicket sends
     * no promotion and onSuccess forwards the failure to the payment screen.
     */
    public boolean discountFailed = false;
    /**
     * Server message from the -1003 failure that set discountFailed; it is passed to the payment
     * screen and to the WPS listener.
     */
    public String pendingErrorMessage;

    public ParkingTicketFragment() {}

    @Override public final void onResume() {
        super.onResume();
        // Resetting here makes every return to the screen try the coupon's promotion again,
        // instead of leaving it dropped after an earlier failure.
        this.discountFailed = false;
        this.pendingErrorMessage = null;

        AnalyticsTracker.logScreen(requireContext(), getString(R.string.mb_ga_estacionamento), getString(R.string.mb_fb_sw_estacionamento), null, MBFrameworkEstacionamento.getInstance(requireContext()).getPlaca());
    }

    /**
     * Wires the input, scanner and consult buttons. If a plate is stored, it either rejects the
     * plate or starts a plate lookup at once. Example: a stored 6-character plate is cleared and
     * an alert is shown, while a 7-character one goes straight to consultarTicket(true).
     */
    @Override public final void loadTicket() {
        this.ticketInput = requireView().findViewById(R.id.estacionamento_numero_ticket);
        // Caps input at 12 characters, the exact length that consultarTicket(false) requires.
        this.ticketInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });

        final View scannerBtn = requireView().findViewById(R.id.estacionamento_scanner_ticket);
        scannerBtn.setOnClickListener(new FragmentClickListener(this, 1));

        Button sendTicketBtn = requireView().findViewById(R.id.estacionamento_consultar_ticket);
        sendTicketBtn.setOnClickListener(new ParkingActionClickListener(1, this));

        if (MBFrameworkEstacionamento.getInstance(this.requireContext()).getPlaca() != null && !MBFrameworkEstacionamento.getInstance(this.requireContext()).getPlaca().isEmpty()) {
            // A plate shorter than 7 characters is cleared, so the next load does not try it
            // again. The alert can only be closed through its button.
            if (MBFrameworkEstacionamento.getInstance(requireContext()).getPlaca().length() < 7) {
                MBFrameworkEstacionamento.getInstance(requireContext()).setPlaca(null);

                final AlertDialog.Builder alert = new AlertDialog.Builder(requireContext());
                alert.setCancelable(false);
                alert.setTitle(R.string.mb_erro_placa_invalida);
                alert.setMessage(this.getString(R.string.mb_erro_placa_invalida_detalhes));
                alert.setPositiveButton(R.string.mb_ok, new ActionDialogClickListener(1));
                alert.show();

                return;
            }

            this.consultarTicket(true);
        }
    }

    /**
     * Builds a TicketData and starts one lookup: by the stored plate when isPlate is true,
     * otherwise by the typed code. The coupon's promotion is attached only while no discount
     * failure has been recorded, which is how the -1003 retry in onFailure drops it.
     */
    public final void consultarTicket(final boolean isPlate) {
        TicketData ticketData = new TicketData();
        ticketData.promocao = (this.discountFailed || MBFrameworkEstacionamento.getInstance(this.requireContext()).getCupomEstacionamentoWPSAplicado() == null) ?
                null :
                MBFrameworkEstacionamento.getInstance(this.requireContext()).getCupomEstacionamentoWPSAplicado().getPromocaoDoCupomSeHouver();

        if (isPlate) {
            // The dialog is cancelable so the user can abandon a slow lookup; its cancel listener
            // receives this fragment.
            this.progressDialog = new ProgressDialog(requireContext(), R.style.MBAlertDialog);
            this.progressDialog.setMessage(this.getString(R.string.mb_consultando_placa, MBFrameworkEstacionamento.getInstance(this.requireContext()).getPlaca()));
            this.progressDialog.setIndeterminate(true);
            this.progressDialog.setCancelable(true);
            this.progressDialog.setOnCancelListener(new CancelTaskListener(this));
            this.progressDialog.show();

            ticketData.placa = MBFrameworkEstacionamento.getInstance(this.requireContext()).getPlaca();

            // The attempt is logged before the request starts. The ticket number is null because
            // only the plate is known on this path.
            TrackingEvent event = DialogFactory.buildConsultaEvent(this.requireContext(), null,
                    (ticketData.promocao != null) ? String.valueOf(ticketData.promocao.getIdPromocao()) : null,
                    (MBFrameworkEstacionamento.getInstance(this.requireContext()).getCupomEstacionamentoWPSAplicado() != null) ? MBFrameworkEstacionamento.getInstance(this.requireContext()).getCupomEstacionamentoWPSAplicado().getIdCupom() : null,
                    MBFrameworkEstacionamento.getInstance(this.requireContext()).getPlaca()
            );

            AnalyticsTracker.logTicketEvent(requireContext(), getString(R.string.mb_ga_estacionamento), getString(R.string.mb_ga_consultar_ticket), null, null, MBFrameworkEstacionamento.getInstance(this.requireContext()).getPlaca(),
                    (ticketData.promocao != null) ? String.valueOf(ticketData.promocao.getIdPromocao()) : null,
                    event
            );

            // Replaces any earlier plateTask reference. The result comes back through this
            // fragment's ConexaoGaragemListener methods.
            this.plateTask = new PlateRequest(requireContext(), this, ticketData, MBFrameworkEstacionamento.getInstance(this.requireContext()).getCodigoCliente());
            this.plateTask.start();
        } else {
            String errorMessage = null;
            // Only an exact 12-character code is accepted. For example, an 11-character entry
            // shows the alert and starts neither a dialog nor a request.
            if (this.ticketInput.getText().toString().length() != 12) {
                errorMessage = this.getString(R.string.mb_numero_ticket_incorreto_wps);
            }

            if (errorMessage != null) {
                AlertDialogBuilder b = new AlertDialogBuilder(requireContext());
                b.setTitleResource(R.string.mb_atencao);
                b.params.message = errorMessage;
                b.show();

                return;
            }

            ticketData.codigo = this.ticketInput.getText().toString();

            this.progressDialog = new ProgressDialog(requireContext(), R.style.MBAlertDialog);
            this.progressDialog.setMessage(this.getString(R.string.mb_consultando));
            this.progressDialog.setIndeterminate(true);
            this.progressDialog.setCancelable(true);
            this.progressDialog.setOnCancelListener(new TaskCancelListener(this));
            this.progressDialog.show();

            TrackingEvent event = DialogFactory.buildConsultaEvent(this.requireContext(), this.ticketInput.getText().toString(),
                    (ticketData.promocao != null) ? String.valueOf(ticketData.promocao.getIdPromocao()) : null,
                    (MBFrameworkEstacionamento.getInstance(this.requireContext()).getCupomEstacionamentoWPSAplicado() != null) ? MBFrameworkEstacionamento.getInstance(this.requireContext()).getCupomEstacionamentoWPSAplicado().getIdCupom() : null,
                    MBFrameworkEstacionamento.getInstance(this.requireContext()).getPlaca()
            );

            AnalyticsTracker.logTicketEvent(requireContext(), getString(R.string.mb_ga_estacionamento), getString(R.string.mb_ga_consultar_ticket), null, ticketData.codigo, MBFrameworkEstacionamento.getInstance(this.requireContext()).getPlaca(),
                    (ticketData.promocao != null) ? String.valueOf(ticketData.promocao.getIdPromocao()) : null,
                    event
            );

            // Same flow as the plate path, but keyed by the typed code; ticketTask keeps the
            // latest request.
            this.ticketTask = new TicketRequest(requireContext(), this, ticketData, MBFrameworkEstacionamento.getInstance(this.requireContext()).getCodigoCliente());
            this.ticketTask.start();
        }
    }

    /**
     * Dismisses the dialog, adjusts and logs the returned ticket, optionally reports through
     * TicketPaymentTask, then opens the payment screen. progressDialog is dereferenced without a
     * null check, so consultarTicket must have created it.
     */
    @Override public final void onSuccess(ConsultaResult consultaResult) {
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

        TicketData ticketData = (TicketData) consultaResult.result;

        MBCupomEstacionamentoWPS cupomEstacionamentoWPS = MBFrameworkEstacionamento.getInstance(this.requireContext()).getCupomEstacionamentoWPSAplicado();
        // When both the applied coupon and the result carry a promotion, the coupon's title
        // replaces the title returned with the ticket.
        if (cupomEstacionamentoWPS != null && cupomEstacionamentoWPS.getPromocaoDoCupomSeHouver() != null && ticketData.promocao != null) {
            ticketData.promocao.setTitulo(cupomEstacionamentoWPS.getPromocaoDoCupomSeHouver().getTitulo());
        }

        // A coupon is applied but the result's promotion id is 0, meaning the discount did not
        // take effect. This records the failure for the intent extras below.
        if (MBFrameworkEstacionamento.getInstance(this.requireContext()).getCupomEstacionamentoWPSAplicado() != null && ticketData.promocao != null && ticketData.promocao.getIdPromocao() == 0)
            this.discountFailed = true;

        TrackingEvent event = DialogFactory.buildConsultaResultEvent(
                R.string.mb_fb_cat_estacionamento,
                this.requireContext(),
                ticketData.codigo,
                (ticketData.promocao != null) ? String.valueOf(ticketData.promocao.getIdPromocao()) : null,
                (cupomEstacionamentoWPS != null) ? cupomEstacionamentoWPS.getIdCupom() : null,
                MBFrameworkEstacionamento.getInstance(this.requireContext()).getPlaca(),
                true
        );

        AnalyticsTracker.logTicketEvent(
                requireContext(),
                getString(R.string.mb_ga_estacionamento),
                getString(R.string.mb_ga_sucesso_ao_consultar_ticket),
                null,
                "" + ticketData.codigo,
                MBFrameworkEstacionamento.getInstance(this.requireContext()).getPlaca(),
                (ticketData.promocao != null) ? "" + ticketData.promocao.getIdPromocao() : null,
                event
        );

        // A report is sent only when a lookup was started from this fragment and a non-empty
        // tracking id is configured.
        if ((this.ticketTask != null || this.plateTask != null) && MBFrameworkEstacionamento.getInstance(this.requireContext()).getTrackingId() != null && !MBFrameworkEstacionamento.getInstance(this.requireContext()).getTrackingId().isEmpty()) {
            TicketPaymentTask pagamentoTicket = new TicketPaymentTask(
                requireContext(), consultaResult, "consulta_ticket",
                MBFrameworkEstacionamento.getInstance(this.requireContext()).getCodigoCliente(), ticketData.codigo
            );

            pagamentoTicket.start();
        }

        Intent pagar = new Intent(requireContext(), PagarTicketWPSActivity.class);
        pagar.putExtra("ticket", ticketData);

        // The extras are added only on discount failure. pendingErrorMessage may still be null
        // when the failure was found by the id-0 check above rather than by a -1003 error.
        if (this.discountFailed) {
            pagar.putExtra("erroAoAplicarDesconto", this.discountFailed);
            pagar.putExtra("mensagemErroAoAplicarDesconto", this.pendingErrorMessage);
        }

        this.startActivity(pagar);
        // Clears the typed code once the payment screen has been started.
        this.ticketInput.setText("");
    }

    /**
     * Dismisses the dialog, picks a user message and an analytics label from the error code, and
     * reports the failure. Only results that are TicketRequest instances are handled.
     */
    @Override public final void onFailure(ConsultaResult consultaResult) {
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

        if (consultaResult instanceof TicketRequest) {
            TicketData ticketData;
            String message = this.getString(R.string.mb_erro_conexao_consultar_ticket);
            String customErodMessage = this.getString(R.string.mb_ga_erro_ao_consultar_ticket);

            // PlateRequest results with code -404 (plate not found) get their own alert and return
            // early. Their other error codes fall through to the shared handling below.
            if (consultaResult instanceof PlateRequest) {
                ticketData = ((PlateRequest) consultaResult).ticketData;
                if (consultaResult.erro.codigo == -404) {
                    String placa = ticketData.placa;

                    final AlertDialog.Builder alert = new AlertDialog.Builder(this.requireActivity());
                    alert.setCancelable(false);
                    alert.setTitle(R.string.mb_erro_conexao_placa_nao_encontrada);
                    alert.setMessage(this.getString(R.string.mb_erro_conexao_placa_nao_encontrada_detalhes, placa));
                    // The positive button offers another lookup and the negative one only
                    // dismisses. setCancelable(false) forces the user to pick one of them.
                    alert.setPositiveButton(R.string.mb_acao_consultar_novamente, new PixDialogActionListener(defaultCode, this));
                    alert.setNegativeButton(R.string.mb_cancelar, new DialogDismissListener());
                    alert.show();

                    TrackingEvent event = DialogFactory.buildConsultaResultEvent(
                        R.string.mb_fb_cat_estacionamento,
                        this.requireContext(),
                        ticketData.codigo,
                        (ticketData.promocao != null) ? String.valueOf(ticketData.promocao.getIdPromocao()) : null,
                        (MBFrameworkEstacionamento.getInstance(this.requireContext()).getCupomEstacionamentoWPSAplicado() != null) ? MBFrameworkEstacionamento.getInstance(this.requireContext()).getCupomEstacionamentoWPSAplicado().getIdCupom() : null,
                        MBFrameworkEstacionamento.getInstance(this.requireContext()).getPlaca(),
                        false
                    );

                    ((Bundle) event.params).putString("mensagem", message);

                    AnalyticsTracker.logTicketEvent(requireContext(), getString(R.string.mb_ga_estacionamento), customErodMessage, message,
                            "" + ticketData.codigo,
                            MBFrameworkEstacionamento.getInstance(this.requireContext()).getPlaca(),
                            (ticketData.promocao != null) ? "" + ticketData.promocao.getIdPromocao() : null,
                            event
                    );

                    // The server message replaces the generic text only after analytics has logged
                    // the generic one. The payment report and the listener therefore get the
                    // server text, while the log keeps the default.
                    if ((MBFrameworkEstacionamento.getInstance(this.requireContext()).getTrackingId() != null) && !MBFrameworkEstacionamento.getInstance(this.requireContext()).getTrackingId().isEmpty()) {
                        if (!consultaResult.erro.getMensagem().equalsIgnoreCase("")) {
                            message = consultaResult.erro.getMensagem();
                        }

                        TicketPaymentTask pagamentoTicket = new TicketPaymentTask(
                                requireContext(), consultaResult, "consulta_ticket",
                                MBFrameworkEstacionamento.getInstance(this.requireContext()).getCodigoCliente(),
                                ticketData.codigo
                        );

                        pagamentoTicket.failed = true;
                        pagamentoTicket.errorMessage = message;
                        pagamentoTicket.start();
                    }

                    // Notifies the listener and returns, so the shared handling below does not
                    // show a second alert.
                    notifyConsultaError(ticketData, message);
                    return;
                }
            } else {
                ticketData = ((TicketRequest) consultaResult).ticketData;
            }

            // The coupon's discount could not be applied: consult again without its promotion
            if (consultaResult.erro.codigo == -1003) {
                // Setting the flag before the retry is what makes consultarTicket leave out the
                // promotion. Example: a coupon lookup failing with -1003 is repeated with promocao
                // null, and if that succeeds the payment screen opens with erroAoAplicarDesconto
                // true and this message.
                this.discountFailed = true;
                this.pendingErrorMessage = consultaResult.erro.getMensagem();

                TrackingEvent event = DialogFactory.buildConsultaResultEvent(
                    R.string.mb_fb_cat_estacionamento,
                    this.requireContext(),
                    ticketData.codigo,
                    (ticketData.promocao != null) ? String.valueOf(ticketData.promocao.getIdPromocao()) : null,
                    (MBFrameworkEstacionamento.getInstance(this.requireContext()).getCupomEstacionamentoWPSAplicado() != null) ? MBFrameworkEstacionamento.getInstance(this.requireContext()).getCupomEstacionamentoWPSAplicado().getIdCupom() : null,
                    MBFrameworkEstacionamento.getInstance(this.requireContext()).getPlaca(),
                    false
                );

                ((Bundle) event.params).putString("mensagem", consultaResult.erro.getMensagem());

                AnalyticsTracker.logTicketEvent(requireContext(), getString(R.string.mb_ga_estacionamento), customErodMessage,
                        consultaResult.erro.getMensagem(),
                        "" + ticketData.codigo,
                        MBFrameworkEstacionamento.getInstance(this.requireContext()).getPlaca(),
                        (ticketData.promocao != null) ? "" + ticketData.promocao.getIdPromocao() : null,
                        event
                );

                // Retries the same kind of lookup. The new request replaces ticketTask or
                // plateTask, so the check below sees a non-null task.
                this.consultarTicket(consultaResult instanceof PlateRequest);

                if ((this.ticketTask != null || this.plateTask != null) && MBFrameworkEstacionamento.getInstance(this.requireContext()).getTrackingId() != null && !MBFrameworkEstacionamento.getInstance(this.requireContext()).getTrackingId().isEmpty()) {
                    TicketPaymentTask pagamentoTicket = new TicketPaymentTask(
                            requireContext(), consultaResult, "consulta_ticket",
                            MBFrameworkEstacionamento.getInstance(this.requireContext()).getCodigoCliente(),
                            "" + ticketData.codigo
                    );

                    pagamentoTicket.failed = true;
                    // Here the payment report gets the generic connection message, while the
                    // listener below gets the server's -1003 text.
                    pagamentoTicket.errorMessage = message;
                    pagamentoTicket.start();
                }

                // Returns after the retry without showing an alert, leaving the new lookup's own
                // result to decide what the user sees.
                notifyConsultaError(ticketData, this.pendingErrorMessage);
                return;
            }

            // A non-empty server message is shown for every code except -500, which keeps the
            // generic connection text.
            if (!consultaResult.erro.getMensagem().isEmpty() && consultaResult.erro.codigo != -500)
                message = consultaResult.erro.getMensagem();

            if (consultaResult.erro.codigo == -422)
                customErodMessage = this.getString(R.string.mb_ga_erro_ao_consultar_ticket);

            // When a coupon is applied, -400 is shown as a coupon application error, overriding
            // any server message.
            if (consultaResult.erro.codigo == -400 && MBFrameworkEstacionamento.getInstance(this.requireContext()).getCupomEstacionamentoWPSAplicado() != null)
                message = this.getString(R.string.mb_erro_conexao_aplicar_cupom);

            TicketPaymentTask pagamentoTicket = null;

            // The report is built only when a lookup was started and a non-empty tracking id is
            // set, and it carries the same message the user sees.
            if ((this.ticketTask != null || this.plateTask != null) && MBFrameworkEstacionamento.getInstance(this.requireContext()).getTrackingId() != null && !MBFrameworkEstacionamento.getInstance(this.requireContext()).getTrackingId().isEmpty()) {
                pagamentoTicket = new TicketPaymentTask(
                        requireContext(), consultaResult, "consulta_ticket",
                        MBFrameworkEstacionamento.getInstance(this.requireContext()).getCodigoCliente(),
                        ticketData.codigo
                );

                pagamentoTicket.failed = true;
                pagamentoTicket.errorMessage = message;
            }

            if (pagamentoTicket != null)
                pagamentoTicket.start();

            this.showAlert(message);

            TrackingEvent event = DialogFactory.buildConsultaResultEvent(
                R.string.mb_fb_cat_estacionamento,
                this.requireContext(),
                ticketData.codigo,
                (ticketData.promocao != null) ? String.valueOf(ticketData.promocao.getIdPromocao()) : null,
                (MBFrameworkEstacionamento.getInstance(this.requireContext()).getCupomEstacionamentoWPSAplicado() != null) ? MBFrameworkEstacionamento.getInstance(this.requireContext()).getCupomEstacionamentoWPSAplicado().getIdCupom() : null,
                MBFrameworkEstacionamento.getInstance(this.requireContext()).getPlaca(),
                false
            );

            ((Bundle) event.params).putString("mensagem", message);

            AnalyticsTracker.logTicketEvent(requireContext(), getString(R.string.mb_ga_estacionamento), customErodMessage,
                    consultaResult.erro.getMensagem(),
                    "" + ticketData.codigo,
                    MBFrameworkEstacionamento.getInstance(this.requireContext()).getPlaca(),
                    (ticketData.promocao != null) ? "" + ticketData.promocao.getIdPromocao() : null,
                    event
            );

            // No message is passed to the listener on this generic path, unlike the -404 and -1003
            // paths.
            this.notifyConsultaError(ticketData, null);
        }
    }

    /**
     * Accepts either a URL, of which only the tkt query parameter is used, or the raw code. A URL
     * without tkt leaves the field unchanged, yet the lookup still runs on whatever the field
     * holds. Null or empty scans do nothing.
     */
    @Override public final void onBarcodeScanned(String barcodeData) {
        if(barcodeData != null && !barcodeData.isEmpty()) {
            if (URLUtil.isValidUrl(barcodeData)) {
                Uri uri = Uri.parse(barcodeData);
                String ticket = uri.getQueryParameter("tkt");

                if(ticket != null) {
                    this.ticketInput.setText(ticket);
                }
            } else {
                this.ticketInput.setText(barcodeData);
            }

            this.consultarTicket(false);
        }
    }

    /**
     * Returns what CardStorage holds for the current client code, not the framework's stored
     * plate.
     */
    @Override public final String getPlate() {
        return CardStorage.getCard(this.requireContext(), MBFrameworkEstacionamento.getInstance(this.requireContext()).getCodigoCliente());
    }

    @Override public final void irParaExtrato() {
        final Intent extrato = new Intent(requireContext(), ExtratoWPSActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing statement activity in the task and finishes
        // the activities above it, instead of stacking a new copy.
        extrato.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        this.startActivity(extrato);
    }

    /**
     * Deletes the saved card for the current client code and asks the activity to rebuild its
     * options menu so the menu reflects the removal. It then shows a confirmation and logs the
     * event.
     */
    @Override public final void refreshContent() {
        CardStorage.clearCard(this.requireContext(), MBFrameworkEstacionamento.getInstance(this.requireContext()).getCodigoCliente());
        this.requireActivity().supportInvalidateOptionsMenu();

        this.showAlert(this.getString(R.string.mb_dados_cartao_apagados_sucesso));

        TrackingEvent event = DialogFactory.buildItemEvent(this.requireContext(), R.string.mb_fb_item_tipo_cartao_de_credito);

        AnalyticsTracker.logEvent(requireContext(), getString(R.string.mb_ga_estacionamento), getString(R.string.mb_ga_cartao_credito_estacionamento_apagado), event);
    }

    @Override public final void setupViews() {
        ImageView poweredByView = (ImageView) requireView().findViewById(R.id.poweredbyView);

        // The powered-by image is hidden when the framework asks for that; otherwise its drawable
        // is loaded.
        if(MBFrameworkEstacionamento.getInstance(this.requireContext()).deveEsconderPoweredBy()) {
            poweredByView.setVisibility(View.GONE);
        }else{
            poweredByView.setImageDrawable(DrawableLoader.getDrawable(this.requireContext(), R.drawable.mb_ico_estacionamento_powered_wps));
        }
    }

    /**
     * Forwards a lookup failure to the framework's WPS listener, if one is registered. It passes
     * the ticket code, the given message (which may be null), the applied coupon id and the plate.
     * ticketData must be non-null.
     */
    public final void notifyConsultaError (final TicketData ticketData, final String errorMessage) {
        final MBFrameworkEstacionamentoWPSListener wpsListener = MBFrameworkEstacionamento.getInstance(this.requireContext()).getWPSListener();

        if (wpsListener != null) {
            final MBCupomEstacionamentoWPS cupomEstacionamentoWPS = MBFrameworkEstacionamento.getInstance(this.requireContext()).getCupomEstacionamentoWPSAplicado();

            wpsListener.erroAoRealizarConsulta(ticketData.codigo, errorMessage, (cupomEstacionamentoWPS != null) ? cupomEstacionamentoWPS.getIdCupom() : null, MBFrameworkEstacionamento.getInstance(this.requireContext()).getPlaca());
        }
    }
}

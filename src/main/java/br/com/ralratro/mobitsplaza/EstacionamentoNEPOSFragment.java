/*
 * Looks up a NEPOS parking ticket from a typed or scanned number and opens the payment screen for
 * it. onCreateView reads the host activity's ESCANEAR_DISPONIVEL meta-data to decide whether
 * scanning is offered. pagar rejects an empty number, logs the lookup, and starts a blocking
 * progress dialog plus an account request and a ticket request at once. Both replies come through
 * the ConnectionListener callbacks, which do nothing once the fragment has no context. A ticket
 * reply shows an error or launches payment and clears the field, and an invalid customer ends the
 * screen.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import api.request.AccountRequest;
import api.request.AppConfig;
import api.request.ConnectionListener;
import api.request.MetricsRequest;
import api.request.NeposParkingRequest;
import model.Customer;
import model.ParkingSession;
import util.ConexaoManager;
import util.CookieHelper;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import com.google.android.material.snackbar.Snackbar;

public class EstacionamentoNEPOSFragment extends EstacionamentoFragment implements ConnectionListener {

    private EditText codBarra;
    private ProgressDialog carregando;
    /**
     * True unless the host activity's meta-data sets ESCANEAR_DISPONIVEL to false; decides whether
     * the scan row appears.
     */
    private boolean escanear;
    private Customer cliente;

    private AccountRequest conexaoObterConta;
    private NeposParkingRequest conexaoConsultarTicket;

    private void criarLayoutParaPagamento(View layout) {
        codBarra = layout.findViewById(R.id.estacionamento_nepos_numero_ticket);
        codBarra.setText(codBarraString);

        Button consultarTicket = layout.findViewById(R.id.estacionamento_nepos_consultar_ticket);
        consultarTicket.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pagar();
                    }
                }
        );

        // Without scanning, the row is hidden and the method returns before the scanner button
        // gets a listener.
        if (!escanear) {
            ((LinearLayout) layout.findViewById(R.id.estacionamento_nepos_layout_escanear)).setVisibility(View.GONE);
            return;
        } else
            ((LinearLayout) layout.findViewById(R.id.estacionamento_nepos_layout_escanear)).setVisibility(View.VISIBLE);

        Button scannerTicket = layout.findViewById(R.id.estacionamento_nepos_scanner_ticket);
        scannerTicket.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 2031 is passed on as the scanner's BarcodeFormat extra.
                        escanearCodigoBarras(2031);
                    }
                }
        );
    }

    private void iniciarConexaoConsultarTicket() {

        // Non-cancellable dialog, dismissed by the callbacks or by onDestroy.
        carregando = ProgressDialog.show(getActivity(), null, getString(R.string.consultando), true);
        carregando.setCancelable(false);

        conexaoObterConta = new AccountRequest(this, CookieHelper.getCookie(getActivity()));
        conexaoObterConta.execute();

        conexaoConsultarTicket = new NeposParkingRequest(this);
        // The NEPOS credentials come from the cliente field built in onCreateView, not from the
        // account being fetched in parallel.
        conexaoConsultarTicket.userId = cliente.getNeposUserId();
        conexaoConsultarTicket.token = cliente.getNeposToken();
        conexaoConsultarTicket.cardNumber = codBarra.getText().toString();
        // 1 when the number was typed by hand, 0 when it came from the scanner
        conexaoConsultarTicket.captureType = !codBarra.getText().toString().equalsIgnoreCase(codBarraString) ? 1 : 0;

        // Worked cases for captureType: a scan puts "1234" in both codBarraString and the field,
        // giving 0; editing the field to "12345" gives 1. Before any scan codBarraString is null,
        // and equalsIgnoreCase(null) is false, so the value is 1.
        conexaoConsultarTicket.execute();
    }

    private void removerNaoNumericos() {
        // Keeps only ASCII digits, so "AB-12 34" becomes "1234". A value with no digits becomes
        // empty, which pagarTicketLeitor treats as a failed scan.
        codBarraString = codBarraString.replaceAll("[^0-9]", "");

        if (codBarraString.isEmpty())
            Snackbar.make(getView(), R.string.ticket_invalido_nepos, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void conexaoRetornouComErro(AppConfig sender) {

        // After detach there is no context for resources or dialogs, so late replies are ignored.
        if (getContext() == null)
            return;

        if (carregando.isShowing())
            carregando.dismiss();

        // A -401 from either request counts as session expiry: the ticket request is cancelled, a
        // modal dialog whose OK calls irParaInicio opens, and the cookie is cleared.
        if (sender.error.getCode() == -401) {
            conexaoConsultarTicket.cancel();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.aviso);
            builder.setMessage(R.string.erro_sessao_expirada);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    irParaInicio(getActivity());
                }
            });
            builder.setCancelable(false);
            builder.show();
            CookieHelper.clearCookie(getActivity());
        } else {
            String msgErro = getString(R.string.erro_conexao_consultar_ticket);

            // -422 shows the server's own message, falling back to erro_conexao_consulta when that
            // message is empty; other codes keep the generic text.
            if (sender.error.getCode() == -422) {
                msgErro = sender.error.getMessage();
                if (sender.error.getMessage().equalsIgnoreCase(""))
                    msgErro = getString(R.string.erro_conexao_consulta);
            }
            Snackbar.make(getView(), msgErro, Snackbar.LENGTH_SHORT).show();
        }

        // The metrics, unregister and analytics steps below run for every error, account errors
        // included; cliente here is the onCreateView field.
        if (conexaoConsultarTicket != null) {
            MetricsRequest metricsRequest = new MetricsRequest(sender, "consulta_ticket", String.valueOf(cliente.getId()), codBarra.getText().toString());
            metricsRequest.hasError = true;
            metricsRequest.errorLabel = sender.error.getMessage();
            metricsRequest.execute();
        }

        ConexaoManager.unregister(this);

        Bundle params = new Bundle();
        params.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
        params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
        // The analytics message is the server message, not the text shown in the snackbar.
        params.putString("mensagem", truncarFirebase(sender.error.getMessage()));
        params.putString("ticket", truncarFirebase(codBarra.getText().toString()));
        getmFirebaseAnalytics().logEvent("consultar_item_concluido", params);
    }

    @Override
    public void conexaoRetornouComSucesso(AppConfig sender) {

        if (getContext() == null)
            return;

        // An account reply syncs the returned Customer, held in a local that shadows the field,
        // and leaves the dialog up for the ticket reply.
        if (sender instanceof AccountRequest) {
            Customer cliente = (Customer) sender.getResult();
            cliente.sync(requireContext());

            // For a customer that is no longer valid, a modal error is shown whose OK finishes the
            // host activity, and both requests are cancelled.
            if (!cliente.isValid()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                builder.setTitle(R.string.erro);
                builder.setMessage(R.string.erro_compartilhamento_revogado);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requireActivity().finish();
                    }
                });
                builder.setCancelable(false);
                builder.show();

                conexaoObterConta.cancel();
                conexaoConsultarTicket.cancel();
            }
        } else {
            if (carregando.isShowing())
                carregando.dismiss();

            Bundle params = new Bundle();
            params.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
            params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
            params.putString("ticket", truncarFirebase(codBarra.getText().toString()));
            getmFirebaseAnalytics().logEvent("consultar_item_concluido", params);

            ParkingSession pagarParking = (ParkingSession) sender.getResult();
            // The number in the field is copied onto the ParkingSession before it is sent to the
            // payment screen.
            pagarParking.ticket = codBarra.getText().toString();
            if (conexaoConsultarTicket != null) {
                MetricsRequest metricsRequest = new MetricsRequest(sender, "consulta_ticket", String.valueOf(cliente.getId()), codBarra.getText().toString());
                metricsRequest.execute();
            }

            // The router chooses the concrete activity and the Intent targets the runtime class of
            // what it returns. It is started from the host activity with request code 2001, so
            // that activity receives the result.
            Object activityResolved = RalratroPlazaApplication.router.resolve(ParkingPaymentActivity.class);
            Intent intent = new Intent(getActivity().getApplicationContext(), activityResolved.getClass());
            intent.putExtra("ticketNEPOS", pagarParking);
            getActivity().startActivityForResult(intent, 2001);

            // Clears codBarraString and the field after the payment screen is launched.
            limparCampos();
        }
    }

    @Override
    public void limparCampos() {
        super.limparCampos();
        codBarra.setText("");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.estacionamento_nepos_frag, container, false);
        cliente = new Customer(getActivity());

        try {
            // Reads the meta-data declared for the host activity in the manifest, looked up by
            // that activity's component name.
            ActivityInfo ai = getActivity().getPackageManager().getActivityInfo(getActivity().
                    getComponentName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
            Bundle bundle = ai.metaData;
            escanear = bundle.getBoolean("ESCANEAR_DISPONIVEL", true);
        } catch (Exception e) {
            // Any failure leaves scanning available, including the NullPointerException raised
            // when the activity declares no meta-data and ai.metaData is null.
            escanear = true;
        }

        criarLayoutParaPagamento(layout);
        return layout;
    }

    @Override
    public void onDestroy() {
        // Cancels and drops the requests; the callbacks check conexaoConsultarTicket for null
        // before sending metrics.
        if (conexaoConsultarTicket != null) {
            conexaoConsultarTicket.cancel();
            conexaoConsultarTicket = null;
        }

        if (conexaoObterConta != null) {
            conexaoObterConta.cancel();
            conexaoObterConta = null;
        }

        // Dismisses the progress dialog whenever one was created.
        if (carregando != null)
            carregando.dismiss();

        super.onDestroy();
    }

    /**
     * A typed number is sent as is, digits or not; only emptiness is checked before the lookup is
     * logged and started.
     */
    public void pagar() {
        if (!verificarTicketValido(codBarra.getText().toString()))
            return;

        Bundle params = new Bundle();
        params.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
        params.putString("ticket", truncarFirebase(codBarra.getText().toString()));
        getmFirebaseAnalytics().logEvent("consultar_item", params);

        iniciarConexaoConsultarTicket();
    }

    @Override
    public void pagarTicketLeitor() {
        // A scan is cleaned to digits and shown; if nothing is left, the lookup is skipped and the
        // snackbar from removerNaoNumericos is the only feedback. With no scanned text, pagar runs
        // on whatever the field holds.
        if (codBarraString != null && codBarraString.length() > 0) {
            removerNaoNumericos();
            codBarra.setText(codBarraString);

            if (codBarraString.isEmpty())
                return;
        }
        pagar();
    }

    /** Click of the consult button. */
    public static void pagarClick(EstacionamentoNEPOSFragment fragment, View view) {
        fragment.pagar();
    }

    /** Click of the scanner button. */
    public static void escanearClick(EstacionamentoNEPOSFragment fragment, View view) {
        // Same format code 2031 as the scan button wired in criarLayoutParaPagamento.
        fragment.escanearCodigoBarras(2031);
    }

    /** OK of the session-expired dialog. */
    public static void onDialogClick(EstacionamentoNEPOSFragment fragment, DialogInterface dialog, int which) {
        fragment.irParaInicio(fragment.getActivity());
    }

    /** OK of the sharing-revoked dialog. */
    public static void finalizarAtividadeClick(EstacionamentoNEPOSFragment fragment, DialogInterface dialog, int which) {
        fragment.requireActivity().finish();
    }

    public boolean verificarTicketValido(String ticket) {
        // Only an empty number is rejected; there is no length rule, so "1" is accepted.
        if (ticket.length() == 0) {
            Snackbar.make(getView(), R.string.numero_ticket_vazio, Snackbar.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}

/*
 * Looks up a parking ticket by its number, typed or scanned, and opens the payment screen for it.
 * pagar checks the number, shows a blocking progress dialog and starts an account request and a
 * ticket request side by side, and each reply is handled on its own through the two
 * ConnectionListener callbacks. An expired session on the account request cancels the ticket
 * lookup and shows a session-expired dialog. A ticket reply either shows an error snackbar or
 * starts the resolved payment activity with the PermanenceInfo and clears the field. The callbacks
 * and limparCampos rely on onCreateView having bound codBarra and created cliente.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import api.request.AccountRequest;
import api.request.AppConfig;
import api.request.ConnectionListener;
import api.request.MetricsRequest;
import api.request.ParkingSessionRequest;
import model.Customer;
import model.PermanenceInfo;
import util.ConexaoManager;
import util.CookieHelper;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import com.google.android.material.snackbar.Snackbar;

public class EstacionamentoLinkcFragment extends EstacionamentoFragment implements ConnectionListener {

    private EditText codBarra;
    private ProgressDialog carregando;
    private Customer cliente;

    /**
     * Kept so onDestroy can cancel them; the ticket request is also cancelled on session expiry
     * and checked for null before metrics are sent.
     */
    private AccountRequest conexaoObterConta;
    private ParkingSessionRequest conexaoConsultarTicketLinkc;

    private void criarLayoutParaPagamento(View layout) {
        codBarra = (EditText) layout.findViewById(R.id.estacionamento_numero_ticket);
        codBarra.setText(codBarraString);
        codBarra.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});

        Button scannerTicket = (Button) layout.findViewById(R.id.estacionamento_scanner_ticket);
        scannerTicket.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 1711 is passed on as the scanner's BarcodeFormat extra.
                        escanearCodigoBarras(1711);
                    }
                }
        );

        Button consultarTicket = (Button) layout.findViewById(R.id.estacionamento_consultar_ticket);
        consultarTicket.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle params = new Bundle();
                        params.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
                        params.putString("ticket", truncarFirebase(codBarra.getText().toString()));
                        getmFirebaseAnalytics().logEvent("consultar_item", params);
                        pagar();
                    }
                }
        );
    }

    /** Click of the consult button: logs consultar_item, then looks the ticket up. */
    public static void consultarTicketClick(EstacionamentoLinkcFragment fragment, View view) {
        Bundle params = new Bundle();
        params.putString("categoria", fragment.truncarFirebase(fragment.getString(R.string.ga_estacionamento)));
        params.putString("ticket", fragment.truncarFirebase(fragment.codBarra.getText().toString()));
        fragment.getmFirebaseAnalytics().logEvent("consultar_item", params);
        fragment.pagar();
    }

    /**
     * Rejects numbers under 8 characters before any network work. carregando is created here,
     * before either request starts, and cannot be cancelled by the user, so it stays up until a
     * callback dismisses it.
     */
    private void pagar() {
        if (!verificarTicketValido(codBarra.getText().toString()))
            return;

        carregando = ProgressDialog.show(getActivity(), null, getString(R.string.consultando), true);
        carregando.setCancelable(false);

        // The two requests run concurrently; the account reply does not gate the ticket reply.
        conexaoObterConta = new AccountRequest(this, CookieHelper.getCookie(getContext()));
        conexaoObterConta.execute();

        conexaoConsultarTicketLinkc = new ParkingSessionRequest(this,requireActivity().getApplication(), codBarra.getText().toString());
        conexaoConsultarTicketLinkc.execute();
    }

    /**
     * Left-pads a scanned number with zeros up to 8 characters. For "12345" (length 5), 3 NUL
     * chars are built and turned into "000", giving "00012345"; numbers of 8 or more characters
     * are left as they are.
     */
    private void verificarECorrigirTicketIncompleto() {
        if (codBarraString.length() < 8) {
            String ticket = codBarraString;
            int quantidadeZeros = 8 - ticket.length();
            codBarraString = new String(new char[quantidadeZeros]).replace("\0", "0") + ticket;
        }
    }

    @Override
    public void conexaoRetornouComErro(AppConfig sender) {

        // carregando already exists here because pagar creates it before starting either request.
        if (carregando.isShowing())
            carregando.dismiss();

        // Only a -401 from the account request is handled here; other account errors just close
        // the dialog and fall through both checks.
        if (sender instanceof AccountRequest && sender.error.getCode() == -401) {
            conexaoConsultarTicketLinkc.cancel();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.aviso);
            builder.setMessage(R.string.erro_sessao_expirada);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    irParaInicio(getContext());
                }
            });
            builder.setCancelable(false);
            builder.show();
            // The cookie is cleared once the modal dialog is shown; the dialog's OK button calls
            // irParaInicio.
            CookieHelper.clearCookie(getActivity());
            return;
        }

        if (sender instanceof ParkingSessionRequest) {
            String msgErro = getString(R.string.erro_conexao_consultar_ticket);

            // -404 swaps the generic failure text for the ticket-not-found text; the same text
            // goes into analytics and the snackbar.
            if (sender.error.getCode() == -404)
                msgErro = getString(R.string.erro_conexao_ticket_nao_encontrado);

            Bundle params = new Bundle();
            params.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
            params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
            params.putString("mensagem", truncarFirebase(msgErro));
            params.putString("ticket", truncarFirebase(codBarra.getText().toString()));
            getmFirebaseAnalytics().logEvent("consultar_item_concluido", params);

            if (conexaoConsultarTicketLinkc != null) {
                // cliente here is the field created in onCreateView; its id tags the metric along
                // with the ticket number from the field.
                MetricsRequest metricsRequest = new MetricsRequest(sender, "consulta_ticket", String.valueOf(cliente.getId()), codBarra.getText().toString());
                metricsRequest.hasError = true;
                metricsRequest.errorLabel = sender.error.getMessage();
                metricsRequest.execute();
            }
            ConexaoManager.unregister(this);
            Snackbar.make(requireView(), msgErro, Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void conexaoRetornouComSucesso(AppConfig sender) {

        // An account reply only syncs the returned Customer, held in a local that shadows the
        // field, and leaves the progress dialog up for the ticket reply.
        if (sender instanceof AccountRequest) {
            Customer cliente = (Customer) sender.getResult();
            cliente.sync(getContext());
        } else {
            if (carregando.isShowing())
                carregando.dismiss();

            Bundle params = new Bundle();
            params.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
            params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
            params.putString("ticket", truncarFirebase(codBarra.getText().toString()));
            getmFirebaseAnalytics().logEvent("consultar_item_concluido", params);

            PermanenceInfo pagarParking = (PermanenceInfo) sender.getResult();
            if (conexaoConsultarTicketLinkc != null) {
                MetricsRequest metricsRequest = new MetricsRequest(sender, "consulta_ticket", String.valueOf(cliente.getId()), codBarra.getText().toString());
                metricsRequest.execute();
            }

            // The router picks the concrete activity: the Intent targets the runtime class of the
            // object it returns, not PagarTicketLinkcActivity directly.
            Object PagarTicketLinkcActivityResolved = RalratroPlazaApplication.router.resolve(PagarTicketLinkcActivity.class);
            Intent intent = new Intent(requireContext().getApplicationContext(), PagarTicketLinkcActivityResolved.getClass());
            intent.putExtra("ticketLinkc", pagarParking);
            startActivity(intent);

            // Clears both codBarraString and the field once the payment screen has been started.
            limparCampos();

        }
    }

    /**
     * Needs at least 8 characters: "1234567" fails with a snackbar whose text is formatted with 8,
     * while "12345678" passes. Typed numbers are not padded; only pagarTicketLeitor pads scanned
     * ones.
     */
    public boolean verificarTicketValido(String ticket) {

        if (ticket.length() < 8) {
            String msgErro = getString(R.string.numero_ticket_incorreto_linkc, 8);
            Snackbar.make(requireView(), msgErro, Snackbar.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void limparCampos() {
        super.limparCampos();
        codBarra.setText("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.estacionamento_linkc_frag, container, false);
        // In this fragment cliente is only read for its id in the metrics requests.
        cliente = new Customer(requireContext());
        criarLayoutParaPagamento(layout);
        return layout;
    }

    @Override
    public void onDestroy() {
        // Cancels whichever requests are still held and nulls them; the error and success handlers
        // test conexaoConsultarTicketLinkc for null before sending metrics.
        if (conexaoConsultarTicketLinkc != null) {
            conexaoConsultarTicketLinkc.cancel();
            conexaoConsultarTicketLinkc = null;
        }

        if (conexaoObterConta != null) {
            conexaoObterConta.cancel();
            conexaoObterConta = null;
        }
        super.onDestroy();
    }

    @Override
    public void pagarTicketLeitor() {
        // A non-empty scan is padded and shown in the field before the lookup. With nothing
        // scanned, pagar still runs, and its length check reports the short or empty field.
        if (codBarraString != null && codBarraString.length() > 0) {
            verificarECorrigirTicketIncompleto();
            codBarra.setText(codBarraString);
        }
        pagar();
    }
}

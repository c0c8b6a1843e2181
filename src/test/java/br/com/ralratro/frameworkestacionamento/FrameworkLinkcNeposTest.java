/*
 * Drives the Linkc and Nepos parking flows end to end under Robolectric against a local stub
 * server, calling the framework's starters the way a host app would. Each test starts a flow with
 * a garage description and client id, then follows the activities it starts one at a time: next()
 * takes the intent an activity started, and open() builds the expected screen from that intent.
 * Checks read the server's request log, and one test writes into the server's shared state to set
 * up an order. Nepos card registration posts the gateway's card form over HTTP, then feeds the
 * redirect into the page's WebViewClient. The card token is read from preferences named
 * "CARTAO_NEPOS" plus the client id plus the garage id "77".
 */
package br.com.ralratro.frameworkestacionamento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.parking.ParkingSessionStatus;
import app.parking.PayloadItem;
import app.parking.UserCredentials;
import stubserver.StubServer;
import support.AppTestRunner;
import support.Screens;
import ui.NeposListener;

/** The framework's Linkc and Nepos starters, called as a caller of the framework calls them. */
@RunWith(AppTestRunner.class)
public class FrameworkLinkcNeposTest {

    /**
     * Client id passed to every starter; it is also part of the Nepos card preferences name, so
     * any token check must build that name with this same value.
     */
    private static final String CLIENTE = "cliente-42";

    private StubServer server;
    private Application app;
    private AppCompatActivity caller;
    /**
     * Messages the framework reports through onError; only the Linkc payment test asserts that
     * this list stays empty.
     */
    private final List<String> errors = new ArrayList<>();
    /**
     * Shared by all starters: success is ignored and each error message is recorded.
     */
    private final Callback callback = new Callback() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onError(String mensagem) {
            errors.add(mensagem);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = StubServer.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        // A resumed plain activity acts as the host app; the starters launch from it, so
        // next(caller) returns the first framework screen.
        caller = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * Every garage URL is built on this base, so all of the framework's gateway requests reach the
     * stub server and appear in its log.
     */
    private String base() {
        return "http://localhost:" + server.port;
    }

    private UserCredentials linkcGarage() {
        // The URL path "/linkc" is the prefix of every Linkc request the tests look for, such as
        // "POST /linkc/auth/login".
        return new UserCredentials(base() + "/linkc", "garagem@linkc.example", "senha-linkc", "linkc-tracking", "Estacionamento Linkc");
    }

    private PayloadItem neposGarage() {
        // The "77" here reappears in the lookup path "/Estadia/v1/77/..." and in the card
        // preferences name "CARTAO_NEPOS" + CLIENTE + "77".
        return new PayloadItem(base() + "/garagem-nepos", "77", "nepos-tracking", "Estacionamento Nepos", 30);
    }

    /**
     * Log lines start with method and path, so a prefix such as "GET
     * /garagem-nepos/Estadia/v1/77/900000000001" matches whatever query string follows.
     */
    private boolean logged(String prefix) {
        return server.log.stream().anyMatch(l -> l.startsWith(prefix));
    }

    /**
     * Waits until the activity has started something, then consumes that intent, so the next call
     * waits for a later start; tests that expect no start use a plain getNextStartedActivity
     * afterwards.
     */
    private static Intent next(Activity activity) {
        Screens.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails at once if the flow opened a different screen, comparing the component's class
        // name with the expected type.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Builds the screen through setup() with the framework's own intent, so it reads the same
        // extras the framework put in.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static AlertDialog latestDialog() {
        // Cast to the androidx AlertDialog; called only right after a click that shows a
        // confirmation dialog, to press its positive button.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** An alert (not a progress dialog) is up. */
    private static boolean alertShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A progress dialog shown while a request runs would otherwise end the wait before the
        // error alert appears, and the message read afterwards would be the wrong one.
        return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog);
    }

    private static Fragment ticketScreen(EstacionamentoActivity screen) {
        // Linkc and Nepos start screens are passed here, so the ticket-entry fragment is looked up
        // in the same container for both gateways.
        return screen.getSupportFragmentManager().findFragmentById(R.id.mb_estacionamento_container_frag);
    }

    /** Types the ticket on the framework's ticket screen and asks for it. */
    private static void consult(EstacionamentoActivity screen, String ticket) {
        Fragment fragment = ticketScreen(screen);
        ((EditText) fragment.requireView().findViewById(R.id.estacionamento_numero_ticket)).setText(ticket);
        // The lookup ends in one of two ways: a started payment activity, which next() picks up,
        // or an alert, which alertShowing() waits for.
        fragment.requireView().findViewById(R.id.estacionamento_consultar_ticket).performClick();
    }

    @Test
    public void linkcTicketPaidByCardEndsOnReceiptAndShowsInStatement() {
        // Full Linkc path: start, ticket lookup, card payment, receipt, then a second starter that
        // opens the statement.
        MBFrameworkEstacionamento.getInstance(caller).iniciarLinkcComGaragem(linkcGarage(), CLIENTE, callback);
        EstacionamentoLinkcActivity start = open(EstacionamentoLinkcActivity.class, next(caller));

        consult(start, "55556666");
        PagarTicketLinkcActivity pay = open(PagarTicketLinkcActivity.class, next(start));
        // The ticket typed on the start screen must be carried through to the payment screen.
        assertEquals("55556666", ((TextView) pay.findViewById(R.id.pagamento_numero_ticket)).getText().toString());
        // the card comes back from the card.io scanner
        pay.onActivityResult(5465, Activity.RESULT_OK, new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT,
                new CreditCard("4111111111111111", 12, 2031, null, null, null)));
        // The brand is set by hand because the scan result built above carries only the number and
        // expiry.
        pay.setCardBrand("VISA");
        ((EditText) pay.findViewById(R.id.pagamento_codigo_cartao)).setText("123");
        ((EditText) pay.findViewById(R.id.pagamento_nome_cartao)).setText("MARIA SILVA");
        pay.findViewById(R.id.botao_pagar).performClick();

        ReciboLinkcActivity receipt = open(ReciboLinkcActivity.class, next(pay));
        assertTrue(Screens.dump(receipt), Screens.dump(receipt).contains("55556666"));
        // Both the gateway login and the stay payment must have reached the server.
        assertTrue(logged("POST /linkc/auth/login") && logged("POST /linkc/permanencia_pagamentos"));

        // The statement is opened from the host again, with a separate starter, not from the
        // receipt.
        MBFrameworkEstacionamento.getInstance(caller).iniciarLinkcParaExibirExtratoComGaragem(linkcGarage(), CLIENTE, callback);
        ExtratoLinkcActivity statement = open(ExtratoLinkcActivity.class, next(caller));
        // The statement is filled after its screen is set up, so the test waits for the paid
        // ticket instead of reading it once.
        Screens.waitUntil(() -> Screens.dump(statement).contains("55556666"));
        assertTrue(errors.isEmpty());
    }

    @Test
    public void linkcUnknownTicketShowsNotFoundAndOpensNothing() {
        MBFrameworkEstacionamento.getInstance(caller).iniciarLinkcComGaragem(linkcGarage(), CLIENTE, callback);
        EstacionamentoLinkcActivity start = open(EstacionamentoLinkcActivity.class, next(caller));

        consult(start, "99990000");
        Screens.waitUntil(FrameworkLinkcNeposTest::alertShowing);
        assertEquals(app.getString(R.string.mb_erro_conexao_ticket_nao_encontrado),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // Besides the not-found alert, the start screen must not have started any activity.
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void neposCardTokenisedInWebPagePaysOrderEndingOnReceiptAndStatement() throws Exception {
        MBFrameworkEstacionamento.getInstance(caller).iniciarNeposComGaragem(neposGarage(), CLIENTE, callback);
        EstacionamentoNeposActivity start = open(EstacionamentoNeposActivity.class, next(caller));

        consult(start, "900000000001");
        PagarTicketNeposActivity pay = open(PagarTicketNeposActivity.class, next(start));
        // The lookup path carries the garage id and then the ticket number.
        assertTrue(logged("GET /garagem-nepos/Estadia/v1/77/900000000001"));

        // the card is registered on the gateway's page
        pay.findViewById(R.id.botao_exibirdialogavisoredirecionamento).performClick();
        // Confirms the warning that the customer is being sent to the gateway's page, after which
        // the page activity is started.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent pageIntent = next(pay);
        ExibirSiteNeposActivity page = open(ExibirSiteNeposActivity.class, pageIntent);
        // The gateway's card page address comes as the "url" extra; the form is posted to it
        // directly instead of being filled in the WebView.
        String pageUrl = pageIntent.getStringExtra("url");
        // Form values are URL-encoded, so the expiry "12/2031" travels as "12%2F2031".
        String redirect = submitCardForm(pageUrl, "numero=4111111111111111&validade=12%2F2031&codigo=123");
        WebView web = findWebView(page);
        // Hands the redirect to the WebViewClient as if the WebView had loaded it; the client must
        // finish the page with a result.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
        assertTrue(page.isFinishing());
        // Results do not travel on their own between activities built separately, so the page's
        // result is given to the payment screen by hand.
        shadowOf(pay).receiveResult(pageIntent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());

        // The token is stored after the result is processed, so the test waits for a non-empty
        // CARTAOTOKEN before paying.
        Screens.waitUntil(() -> !app.getSharedPreferences("CARTAO_NEPOS" + CLIENTE + "77", 0).getString("CARTAOTOKEN", "").isEmpty());
        pay.findViewById(R.id.botao_pagar).performClick();
        ConfirmarPedidoNeposActivity confirm = open(ConfirmarPedidoNeposActivity.class, next(pay));
        // The confirmation screen itself starts the receipt once the order is accepted, with no
        // further test action.
        ReciboNeposActivity receipt = open(ReciboNeposActivity.class, next(confirm));
        assertTrue(Screens.dump(receipt), Screens.dump(receipt).contains("900000000001"));
        assertTrue(logged("POST /garagem-nepos/Validacao/v1/Pedido"));

        MBFrameworkEstacionamento.getInstance(caller).iniciarNeposParaAbrirExtrato(neposGarage(), CLIENTE, callback);
        ExtratoNeposActivity statement = open(ExtratoNeposActivity.class, next(caller));
        ListFragment list = (ListFragment) statement.getSupportFragmentManager().findFragmentById(R.id.extrato_lista_frag);
        // The statement must list exactly one entry, the order just paid.
        assertEquals(1, list.getListAdapter().getCount());
        // the saved receipt is looked up again on the gateway
        list.getListView().performItemClick(null, 0, 0);
        ReciboNeposActivity again = open(ReciboNeposActivity.class, next(statement));
        assertTrue(Screens.dump(again), Screens.dump(again).contains("900000000001"));
        // Opening the entry triggers a fresh ConsultarPedido request instead of showing only
        // stored data.
        assertTrue(logged("GET /garagem-nepos/Validacao/v1/ConsultarPedido/"));
    }

    @Test
    public void neposOrderOlderThanTenMinutesIsLookedUpOnceAndShowsError() throws Exception {
        // Called only to set up the framework for this client and garage; the screen it starts is
        // never opened.
        MBFrameworkEstacionamento.getInstance(caller).iniciarNeposComGaragem(neposGarage(), CLIENTE, callback);
        // the ticket's last order was made 20 minutes ago, and no status has been read yet
        String pedido = new JSONObject().put("identificacaoIntegracao", "1").put("statusPedidoValidacao", 6)
                .put("midia", "900000000002").put("valor", 0).put("documento", "").put("bandeira", "VISA")
                .put("criado", System.currentTimeMillis() - 20 * 60000L).toString();
        // the stub server keeps its orders as JSON objects of its own class loader
        @SuppressWarnings("unchecked")
        Map<String, Object> pedidos = (Map<String, Object>) server.state.get("nepos_garagem_pedidos");
        // The order is stored under "1", matching its identificacaoIntegracao.
        pedidos.put("1", server.getClass().getClassLoader().loadClass("org.json.JSONObject").getConstructor(String.class).newInstance(pedido));
        // The ticket has the same media number as the stored order and nothing to pay.
        ParkingSessionStatus ticket = new ParkingSessionStatus(new JSONObject().put("identificacaoMidia", "900000000002").put("valorAPagar", 0));
        // The confirmation screen is started directly with the ticket extra, skipping lookup and
        // payment, so it finds the 20-minute-old order.
        Robolectric.buildActivity(ConfirmarPedidoNeposActivity.class,
                new Intent(app, ConfirmarPedidoNeposActivity.class).putExtra("ticketNepos", ticket)).setup();

        Screens.waitUntil(FrameworkLinkcNeposTest::alertShowing);
        assertEquals(app.getString(R.string.mb_erro_ao_verificar_pagamento),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // Exactly one lookup by media: the old order yields the error after a single request, with
        // no repeated polling.
        assertEquals(1, server.log.stream().filter(l -> l.startsWith("GET /garagem-nepos/Validacao/v1/ConsultarPedidoPorMidia/900000000002")).count());
    }

    @Test
    public void neposCardRegisteredAgainAfterDeletingIsSaved() throws Exception {
        MBFrameworkEstacionamento.getInstance(caller).iniciarNeposComGaragem(neposGarage(), CLIENTE, callback);
        EstacionamentoNeposActivity start = open(EstacionamentoNeposActivity.class, next(caller));
        consult(start, "900000000001");
        PagarTicketNeposActivity pay = open(PagarTicketNeposActivity.class, next(start));
        // Two rounds: the first registers and then deletes the card, the second must store a token
        // again.
        for (int attempt = 0; attempt < 2; attempt++) {
            registerCard(pay);
            if (attempt == 0) {
                // the saved card is deleted, then the customer registers one again
                pay.findViewById(R.id.botao_apagarcartao).performClick();
                latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                // Waiting for the token to be empty keeps the second registerCard wait from
                // passing on the first token.
                Screens.waitUntil(() -> app.getSharedPreferences("CARTAO_NEPOS" + CLIENTE + "77", 0).getString("CARTAOTOKEN", "").isEmpty());
            }
        }
    }

    @Test
    public void neposPaysWithTheTokenTheHostListenerGives() throws Exception {
        MBFrameworkEstacionamento.getInstance(caller).iniciarNeposComGaragem(neposGarage(), CLIENTE, callback);
        EstacionamentoNeposActivity start = open(EstacionamentoNeposActivity.class, next(caller));
        consult(start, "900000000001");
        PagarTicketNeposActivity pay = open(PagarTicketNeposActivity.class, next(start));
        registerCard(pay);
        SharedPreferences card = app.getSharedPreferences("CARTAO_NEPOS" + CLIENTE + "77", 0);
        // the host keeps the card's current token; the one stored here is out of date
        String token = card.getString("CARTAOTOKEN", "");
        // commit() writes synchronously, so the outdated token is in place before payment.
        card.edit().putString("CARTAOTOKEN", "NEPOS-antigo").commit();
        MBFrameworkEstacionamento.getInstance(app).setNeposListener(new NeposListener() {
            // The listener gives the token read right after registration, which differs from the
            // stored "NEPOS-antigo".
            @Override public String getCardToken() { return token; }
            @Override public void onErroConsulta() { }
            @Override public void onCartaoGravado() { }
            @Override public void onPaymentSuccess() { }
            @Override public void onPaymentError() { }
            @Override public void onReceiptShown() { }
        });
        try {
            pay.findViewById(R.id.botao_pagar).performClick();
            // Reaching the confirmation screen is the check that payment went ahead with the
            // host-supplied token.
            open(ConfirmarPedidoNeposActivity.class, next(pay));
        } finally {
            // Cleared in finally so a failing assertion doesn't leave this listener set for later
            // tests.
            MBFrameworkEstacionamento.getInstance(app).setNeposListener(null);
        }
    }

    /** The customer registers a card on the gateway's page, and the payment screen stores its token. */
    private void registerCard(PagarTicketNeposActivity pay) throws Exception {
        // Same registration steps as in the full Nepos payment test: confirm the redirect, post
        // the form, feed the redirect, return the page's result.
        pay.findViewById(R.id.botao_exibirdialogavisoredirecionamento).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent pageIntent = next(pay);
        ExibirSiteNeposActivity page = open(ExibirSiteNeposActivity.class, pageIntent);
        String redirect = submitCardForm(pageIntent.getStringExtra("url"), "numero=4111111111111111&validade=12%2F2031&codigo=123");
        WebView web = findWebView(page);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
        shadowOf(pay).receiveResult(pageIntent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        // Registration counts as done only once a non-empty token is in the client's card
        // preferences.
        Screens.waitUntil(() -> !app.getSharedPreferences("CARTAO_NEPOS" + CLIENTE + "77", 0).getString("CARTAOTOKEN", "").isEmpty());
    }

    /** What the customer does on the gateway's card page: the form is posted and the page redirects. */
    private static String submitCardForm(String pageUrl, String form) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(pageUrl).openConnection();
        // Redirects are not followed, so the Location header can be returned and handed to the
        // WebViewClient.
        con.setInstanceFollowRedirects(false);
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = con.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // The gateway page must answer the form with a 302 redirect; any other status fails here.
        assertEquals(302, con.getResponseCode());
        return con.getHeaderField("Location");
    }

    private static WebView findWebView(Activity activity) {
        // The search starts from the window's decor view, which holds the whole view tree of the
        // page.
        return findWebView(activity.getWindow().getDecorView());
    }

    private static WebView findWebView(android.view.View view) {
        // Depth-first search: the first WebView met in child order is returned, and null when the
        // tree has none.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

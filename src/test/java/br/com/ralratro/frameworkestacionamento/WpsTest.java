/*
 * Exercises the WPS parking framework as opened from the drawer's parking item, with a local stub
 * server as gateway and bank. setUp sets PAGAMENTO_DISPONIVEL in the app's metadata to the
 * pagamento_wps resource, lifts any block on garage 1 and signs a customer in through the server.
 * openParking starts the in-app parking screen, checks that it hands over to the framework host
 * and finishes, and returns that host. Tests follow started activities with next() and hand
 * results back by hand. They check the server's request log, its state map (blocked garages,
 * recorded payments) and SharedPreferences named with the customer UUID. Pix charges are settled
 * by posting the code to the server's bank endpoint.
 */
package br.com.ralratro.frameworkestacionamento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import br.com.ralratro.mobitsplaza.EstacionamentoActivity;
import br.com.ralratro.mobitsplaza.FrameworkEstacionamentoFragmentActivity;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.Set;
import java.util.function.Consumer;

import app.parking.PaymentQrResult;
import app.qrcode.BarcodeResult;
import model.Customer;
import parking.ui.ParkingTicketFragment;
import parking.ui.PixPaymentFragment;
import stubserver.StubServer;
import support.AppTestRunner;
import support.Screens;
import util.CookieHelper;

/** The WPS parking framework, opened from the drawer's parking item with pagamento_wps. */
@RunWith(AppTestRunner.class)
public class WpsTest {

    /**
     * The id the framework is expected to store as id_usuario after sign-in; it also names the
     * card preferences ("CARTAOWPS" + UUID) and the Pix preferences, and is sent as udid.
     */
    private static final String UUID = "0b6f6a52-3c1e-4a53-9d7e-1c2f0a9e0001";

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        // Selects WPS for this app by setting the metadata value to the pagamento_wps integer;
        // this happens before any parking screen is opened.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt("PAGAMENTO_DISPONIVEL", app.getResources().getInteger(R.integer.pagamento_wps));
        // Also run before each test, so garage 1 is unblocked even if a block was left in the
        // server's state.
        unblockGarage();
        // The customer and session cookie must exist before the parking screen opens.
        signIn();
    }

    /** The garage block a test sets is lifted for the next one. */
    @After
    public void unblockGarage() throws Exception {
        // Removing an id that is absent leaves the set unchanged, so this is harmless when no test
        // blocked the garage.
        blocked().remove("1");
    }

    @SuppressWarnings("unchecked")
    private Set<String> blocked() {
        // The server's own set: adding "1" makes garage 1 blocked for the app's next status check,
        // and removing it lifts the block.
        return (Set<String>) server.state.get("garagens_bloqueadas");
    }

    private String post(String path, String contentType, String body, boolean cookie) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL("http://localhost:" + server.port + path).openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", contentType);
        try (OutputStream out = con.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // The "\A" delimiter makes next() return the whole response body as one token.
        String text = new Scanner(con.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        if (cookie) {
            // When asked, the session cookie from the response is stored for the app, so its later
            // requests run as this customer.
            CookieHelper.saveCookie(app, con.getHeaderField("Set-Cookie"));
        }
        return text;
    }

    /** The customer's bank pays the Pix charge with the code copied from the app. */
    private void payAtBank(String code) throws Exception {
        // The copied code is sent as a URL-encoded form value; the server's bank endpoint marks
        // the matching charge as paid.
        post("/banco/pix/pagar", "application/x-www-form-urlencoded", "codigo=" + URLEncoder.encode(code, "UTF-8"), false);
    }

    private long pixPolls() {
        // The log is read under its own monitor while Pix polling keeps adding lines.
        synchronized (server.log) {
            // Only status polls for a Pix transaction count; statement loads use the same path
            // with udid but without idTransacao.
            return server.log.stream().filter(l -> l.startsWith("GET /cartao/2/pagamentosEfetuados?") && l.contains("idTransacao=")).count();
        }
    }

    private void signIn() throws Exception {
        String body = post("/conta/sign_in.json", "application/x-www-form-urlencoded", "login=maria@example.com&senha=segredo123", true);
        // The sign-in response becomes the stored Customer the parking screens read.
        new Customer(new JSONObject(body)).save(app);
    }

    private boolean logged(String prefix) {
        return server.log.stream().anyMatch(l -> l.startsWith(prefix));
    }

    private static Intent next(Activity activity) {
        Screens.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The drawer's parking item: the in-app parking screen hands WPS over to the framework's host. */
    private FrameworkEstacionamentoFragmentActivity openParking() {
        // Opening the parking screen must lead to the framework host, and the parking screen must
        // finish after handing over.
        EstacionamentoActivity parking = Robolectric.buildActivity(EstacionamentoActivity.class).setup().get();
        Intent host = next(parking);
        assertEquals(FrameworkEstacionamentoFragmentActivity.class.getName(), host.getComponent().getClassName());
        assertTrue(parking.isFinishing());
        return Robolectric.buildActivity(FrameworkEstacionamentoFragmentActivity.class, host).setup().get();
    }

    private static Fragment screen(FrameworkEstacionamentoFragmentActivity host) {
        // The framework host shows each step as a fragment in this container; null means nothing
        // was opened, as with a blocked garage.
        return host.getSupportFragmentManager().findFragmentById(R.id.framework_estacionamento_fragment_container);
    }

    /** Looks a ticket up on the framework's ticket screen and opens the payment screen it starts. */
    private PagarTicketWPSActivity lookUp(String ticket) {
        // Each lookup opens a new host and types the ticket there; the payment screen is expected
        // as its next started activity.
        FrameworkEstacionamentoFragmentActivity host = openParking();
        Fragment fragment = screen(host);
        ((EditText) fragment.requireView().findViewById(R.id.estacionamento_numero_ticket)).setText(ticket);
        fragment.requireView().findViewById(R.id.estacionamento_consultar_ticket).performClick();
        Intent pay = next(host);
        assertEquals(PagarTicketWPSActivity.class.getName(), pay.getComponent().getClassName());
        return Robolectric.buildActivity(PagarTicketWPSActivity.class, pay).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types a card as the customer does; the number and expiry come back from the card.io scanner. */
    private static void enterCard(PagarTicketWPSActivity pay, String number) {
        Intent scan = new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT, new CreditCard(number, 12, 2031, null, null, null));
        // Delivers a scan result as card.io does, so the number and expiry fields are filled the
        // way the scanner fills them.
        pay.onActivityResult(5465, Activity.RESULT_OK, scan);
        // The brand is set by hand, as the scan result carries only number and expiry.
        pay.setCardBrand("Visa");
        ((EditText) pay.findViewById(R.id.pagamento_codigo_cartao)).setText("123");
        ((EditText) pay.findViewById(R.id.pagamento_nome_cartao)).setText("MARIA SILVA");
    }

    /** Waits for an alert (the progress dialogs shown while waiting don't count) and returns its message. */
    private static String alertMessage() {
        // Progress dialogs are skipped so the wait doesn't end while a request is still running
        // and read the wrong message.
        Screens.waitUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog);
        });
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void drawerItemStartsFrameworkOnTicketScreenAfterBlockCheck() {
        FrameworkEstacionamentoFragmentActivity host = openParking();

        // A fresh start with an open garage must land on the ticket-entry fragment.
        assertTrue(screen(host) instanceof ParkingTicketFragment);
        SharedPreferences prefs = app.getSharedPreferences("MBFrameworkEstacionamento", 0);
        // The gateway URL, user id and active framework are written to the framework's preferences
        // when it starts.
        assertEquals(app.getString(R.string.base_url_estacionamento), prefs.getString("garagem_wps_url_gateway", null));
        assertEquals(UUID, prefs.getString("id_usuario", null));
        assertEquals(MBFrameworkEstacionamento.WPS, prefs.getInt("estacionamento_ativado", 0));
        // The block check for garage 1 is sent in the background, so the test waits for it in the
        // log.
        Screens.waitUntil(() -> logged("GET /parkmonit/api/v1/garagens/1/status"));
    }

    @Test
    public void blockedGarageOpensNothingAndSaysSo() {
        // Garage 1 is blocked on the server before the first start.
        blocked().add("1");
        // the first start learns of the block (403) and keeps it
        FrameworkEstacionamentoFragmentActivity first = openParking();
        SharedPreferences block = app.getSharedPreferences(app.getString(R.string.shared_pref_bloqueio_gragem), 0);
        // The first start learns of the block in the background and stores it as true under key
        // "1".
        Screens.waitUntil(() -> block.getBoolean("1", false));

        FrameworkEstacionamentoFragmentActivity host = openParking();
        assertEquals(app.getString(R.string.erro_abrir_framework_descricao), alertMessage());
        // With the stored block, the second start shows the error alert and no fragment.
        assertNull(screen(host));

        // once the garage is allowed again, the next check lifts the block and the framework opens
        blocked().remove("1");
        // Right after unblocking, a new start still shows no fragment; the opening shows up on the
        // first host instead.
        assertNull(screen(openParking()));
        Intent reopened = next(first);
        // The first host, whose block check now passes, starts the WPS parking screen.
        assertEquals(EstacionamentoWPSActivity.class.getName(), reopened.getComponent().getClassName());
        // The stored flag is now false; reading it with default true proves it was written, not
        // just missing.
        assertFalse(block.getBoolean("1", true));
    }

    @Test
    public void scannedTicketShowsAmountOwedAndUnknownTicketShowsGatewayMessage() {
        FrameworkEstacionamentoFragmentActivity scanning = openParking();
        // The scanner button must start the barcode activity.
        screen(scanning).requireView().findViewById(R.id.estacionamento_scanner_ticket).performClick();
        Intent scanner = next(scanning);
        assertEquals(BarcodeActivity.class.getName(), scanner.getComponent().getClassName());
        // the camera is a device: the scanner's result hands back the ticket's QR code
        shadowOf(scanning).receiveResult(scanner, Activity.RESULT_CANCELED, new Intent().putExtra("Barcode",
                new BarcodeResult(256, "https://estacionamento.example/ticket?tkt=333344445555", null)));
        Intent payIntent = next(scanning);
        PagarTicketWPSActivity pay = Robolectric.buildActivity(PagarTicketWPSActivity.class, payIntent).setup().get();
        assertEquals("333344445555", text(pay, R.id.pagamento_numero_ticket));
        // 130 minutes: first hour 8,00 plus two further hours of 3,00
        assertTrue(text(pay, R.id.valor_a_pagar_valor), text(pay, R.id.valor_a_pagar_valor).contains("14,00"));
        // The scanned ticket is priced by the gateway's ticket request.
        assertTrue(logged("POST /cartao/2/ticket?apiKey="));

        FrameworkEstacionamentoFragmentActivity host = openParking();
        Fragment fragment = screen(host);
        ((EditText) fragment.requireView().findViewById(R.id.estacionamento_numero_ticket)).setText("999999999999");
        fragment.requireView().findViewById(R.id.estacionamento_consultar_ticket).performClick();
        // The gateway's own message for an unknown ticket is shown as is, and no payment screen
        // starts.
        assertEquals("Ticket não encontrado", alertMessage());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void cardPaymentEndsOnReceiptAndSavesTheCard() {
        PagarTicketWPSActivity pay = lookUp("123456789012");
        enterCard(pay, "4111111111111111");
        ((CheckBox) pay.findViewById(R.id.pagamento_guardar_cartao_check)).setChecked(true);
        pay.findViewById(R.id.botao_pagar).performClick();

        Intent receipt = next(pay);
        assertEquals(ComprovantePagamentoEstacionamentoActivity.class.getName(), receipt.getComponent().getClassName());
        // The payment screen finishes once it starts the receipt.
        assertTrue(pay.isFinishing());
        SharedPreferences card = app.getSharedPreferences("CARTAOWPS" + UUID, 0);
        // Only the last four digits stay readable: "4111111111111111" is kept as
        // "XXXX-XXXX-XXXX-1111".
        assertEquals("XXXX-XXXX-XXXX-1111", card.getString("CARTAOMASCARADO", null));
        assertFalse(card.getString("CARTAOCRIPTOGRAFADO", "").isEmpty());
        // The server records the paid ticket in wps_pagamentos.
        assertTrue(String.valueOf(server.state.get("wps_pagamentos")).contains("123456789012"));

        ComprovantePagamentoEstacionamentoActivity shown = Robolectric.buildActivity(ComprovantePagamentoEstacionamentoActivity.class, receipt).setup().get();
        assertTrue(Screens.dump(shown), Screens.dump(shown).contains("123456789012"));
        // The receipt shows the approval text.
        assertEquals("Pagamento aprovado", text(shown, R.id.comprovante_texto));

        // the next ticket is paid with the saved card: only its security code is asked for
        PagarTicketWPSActivity again = lookUp("777788889999");
        // A new lookup shows the saved card in masked form instead of empty card fields.
        assertEquals("XXXX-XXXX-XXXX-1111", text(again, R.id.pagamento_numero_cartao_mascarado));
        again.findViewById(R.id.botao_pagar).performClick();
        // Paying with the saved card opens the security-code dialog under this tag, so the test
        // waits for it instead of a new screen.
        Screens.waitUntil(() -> again.getSupportFragmentManager().findFragmentByTag("CodigoSegurancaDialogFragment") != null);
        SecurityCodeDialogFragment code = (SecurityCodeDialogFragment) again.getSupportFragmentManager().findFragmentByTag("CodigoSegurancaDialogFragment");
        ((EditText) code.getDialog().findViewById(R.id.codigo_seguranca)).setText("123");
        code.getDialog().findViewById(R.id.botao_confirmar).performClick();
        assertEquals(ComprovantePagamentoEstacionamentoActivity.class.getName(), next(again).getComponent().getClassName());
        // The second ticket is recorded by the server as paid.
        assertTrue(String.valueOf(server.state.get("wps_pagamentos")).contains("777788889999"));
    }

    @Test
    public void refusedCardRecordsNothing() {
        PagarTicketWPSActivity pay = lookUp("333344445555");
        // The stub gateway refuses this card number, as the alert checked next shows.
        enterCard(pay, "4111111111111112");
        pay.findViewById(R.id.botao_pagar).performClick();

        assertEquals("Pagamento recusado pela operadora do cartão", alertMessage());
        assertTrue(logged("POST /cartao/2/pagamento"));
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertFalse(String.valueOf(server.state.get("wps_pagamentos")).contains("333344445555"));
        // A refused payment leaves the server's payments and the card preferences untouched, even
        // though the payment request was sent.
        assertNull(app.getSharedPreferences("CARTAOWPS" + UUID, 0).getString("CARTAOMASCARADO", null));
    }

    @Test
    public void pixPaymentEndsOnReceiptOnceTheBankPaysTheCode() throws Exception {
        PagarTicketWPSActivity pay = lookUp("210987654321");
        pay.findViewById(R.id.botao_pagarcompix).performClick();

        Intent pixIntent = next(pay);
        // Choosing Pix starts the Pix screen, and the charge is already stored as pending for this
        // customer and garage 1.
        assertEquals(PagarTicketPixWPSActivity.class.getName(), pixIntent.getComponent().getClassName());
        // the requested charge is kept as pending until it is paid
        assertTrue(app.getSharedPreferences("transacao_salva" + UUID + "1", 0).getBoolean("transacao_pendente_status", false));
        PagarTicketPixWPSActivity pix = Robolectric.buildActivity(PagarTicketPixWPSActivity.class, pixIntent).setup().get();
        // the customer copies the code to pay it in the bank's app
        pix.findViewById(R.id.pagamento_botao_pagar_pix).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the exact code shown on screen onto the clipboard.
        assertEquals(text(pix, R.id.pagamento_codigo_pix), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(text(pix, R.id.pagamento_codigo_pix).startsWith("000201"));
        // unpaid, the charge stays pending however often the app asks
        long polls = pixPolls();
        // At least two more status polls pass while the charge is unpaid, and the Pix screen
        // starts nothing.
        Screens.waitUntil(() -> pixPolls() >= polls + 2);
        assertNull(shadowOf(pix).peekNextStartedActivity());
        // Once the bank pays, the next poll sees the payment and the receipt opens.
        payAtBank(text(pix, R.id.pagamento_codigo_pix));

        Intent receipt = next(pix);
        assertEquals(ReciboWPSActivity.class.getName(), receipt.getComponent().getClassName());
        // The receipt's payment is looked up by the customer's udid.
        assertTrue(logged("GET /cartao/2/pagamentosEfetuados?udid=" + UUID));
        assertTrue(String.valueOf(server.state.get("wps_pagamentos")).contains("210987654321"));
    }

    @Test
    public void pendingPixIsResumedWhenParkingIsOpenedAgain() throws Exception {
        PagarTicketWPSActivity pay = lookUp("666677778888");
        pay.findViewById(R.id.botao_pagarcompix).performClick();
        Intent pixIntent = next(pay);
        ActivityController<PagarTicketPixWPSActivity> firstVisit = Robolectric.buildActivity(PagarTicketPixWPSActivity.class, pixIntent).setup();
        String code = text(firstVisit.get(), R.id.pagamento_codigo_pix);
        // the customer leaves before paying
        firstVisit.get().finish();
        // The first Pix screen is destroyed, so only the host opened next can react when the
        // charge is paid.
        firstVisit.pause().stop().destroy();

        FrameworkEstacionamentoFragmentActivity host = openParking();
        // With a Pix charge still pending, opening parking shows the Pix fragment instead of the
        // ticket screen, with the same code.
        assertTrue(screen(host) instanceof PixPaymentFragment);
        assertEquals(code, text(host, R.id.pagamento_codigo_pix));
        // 40 minutes: the first hour, 8,00, with no coupon to remove
        assertTrue(text(host, R.id.valor_a_pagar_valor), text(host, R.id.valor_a_pagar_valor).contains("8,00"));
        // The resumed charge hides the coupon-removal layout.
        assertEquals(View.GONE, host.findViewById(R.id.layout_remover_cupom).getVisibility());
        payAtBank(code);
        Intent receipt = next(host);
        assertEquals(ReciboWPSActivity.class.getName(), receipt.getComponent().getClassName());
        assertTrue(String.valueOf(server.state.get("wps_pagamentos")).contains("666677778888"));
        // The pending flag is read with default true, so the wait ends only once false has been
        // written.
        Screens.waitUntil(() -> !app.getSharedPreferences("transacao_salva" + UUID + "1", 0).getBoolean("transacao_pendente_status", true));
    }

    @Test
    public void parkingOpenedAfterAResumedPixWasPaidShowsTheTicketScreenOnUnblock() throws Exception {
        PagarTicketWPSActivity pay = lookUp("666677778888");
        pay.findViewById(R.id.botao_pagarcompix).performClick();
        ActivityController<PagarTicketPixWPSActivity> firstVisit = Robolectric.buildActivity(PagarTicketPixWPSActivity.class, next(pay)).setup();
        String code = text(firstVisit.get(), R.id.pagamento_codigo_pix);
        firstVisit.get().finish();
        firstVisit.pause().stop().destroy();
        // the pending Pix is resumed and paid
        FrameworkEstacionamentoFragmentActivity resumed = openParking();
        payAtBank(code);
        assertEquals(ReciboWPSActivity.class.getName(), next(resumed).getComponent().getClassName());
        Screens.waitUntil(() -> !app.getSharedPreferences("transacao_salva" + UUID + "1", 0).getBoolean("transacao_pendente_status", true));

        // a later plain start meets a blocked garage; once unblocked, the ticket screen opens, not the old Pix
        blocked().add("1");
        openParking();
        SharedPreferences block = app.getSharedPreferences(app.getString(R.string.shared_pref_bloqueio_gragem), 0);
        // This start only records the block; the test waits for the stored flag before lifting it.
        Screens.waitUntil(() -> block.getBoolean("1", false));
        blocked().remove("1");
        FrameworkEstacionamentoFragmentActivity host = openParking();
        // After unblocking, the next start opens the WPS parking screen.
        Intent reopened = next(host);
        assertEquals(EstacionamentoWPSActivity.class.getName(), reopened.getComponent().getClassName());
        // No "transacao_pix" extra: the paid charge is not resumed.
        assertFalse(reopened.hasExtra("transacao_pix"));
    }

    @Test
    public void rotatingThePixScreensNeitherReopensNorDuplicatesThePayment() {
        PagarTicketWPSActivity pay = lookUp("210987654321");
        pay.findViewById(R.id.botao_pagarcompix).performClick();
        Intent pixIntent = next(pay);
        ActivityController<PagarTicketPixWPSActivity> pix = Robolectric.buildActivity(PagarTicketPixWPSActivity.class, pixIntent).setup();
        pix.recreate();
        // After recreation the Pix screen holds one Pix fragment, not a restored one plus a new
        // one.
        assertEquals(1, pix.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof PixPaymentFragment).count());

        // the parking screen started with the pending Pix opens the Pix screen once, not again on rotation
        ActivityController<EstacionamentoWPSActivity> parking = Robolectric.buildActivity(EstacionamentoWPSActivity.class,
                new Intent(app, EstacionamentoWPSActivity.class).putExtras(pixIntent)).setup();
        // That start opens the Pix screen.
        assertEquals(PagarTicketPixWPSActivity.class.getName(), next(parking.get()).getComponent().getClassName());
        parking.recreate();
        // Recreating the parking screen must not start the Pix screen again.
        assertNull(shadowOf(parking.get()).getNextStartedActivity());
    }

    @Test
    public void statementListsThePaymentsAndOpensTheReceipt() throws Exception {
        // a payment this customer made earlier on the gateway
        post("/cartao/2/pagamento?apiKey=x", "application/json", new JSONObject().put("numeroTicket", "444455556666")
                .put("udid", UUID).put("numeroCartao", "5555555555554444").put("validade", "122031")
                .put("codigoSeguranca", "321").put("documento", "0").toString(), false);
        FrameworkEstacionamentoFragmentActivity host = openParking();
        // The receipts menu item opens the statement.
        shadowOf(host).clickMenuItem(R.id.menu_bt_comprovantes);

        Intent statement = next(host);
        assertEquals(ExtratoWPSActivity.class.getName(), statement.getComponent().getClassName());
        ExtratoWPSActivity list = Robolectric.buildActivity(ExtratoWPSActivity.class, statement).setup().get();
        // The statement loads in the background, so the test waits for the earlier ticket to
        // appear.
        Screens.waitUntil(() -> Screens.dump(list).contains("444455556666"));
        assertTrue(logged("GET /cartao/2/pagamentosEfetuados?udid=" + UUID));

        ListFragment items = (ListFragment) list.getSupportFragmentManager().findFragmentById(R.id.extrato_lista_frag);
        int position = 0;
        // The statement may hold several payments in no fixed order, so the entry is found by its
        // ticket number.
        while (!String.valueOf(items.getListAdapter().getItem(position)).contains("444455556666")) {
            position++;
        }
        // 70 minutes: 8,00 for the first hour and 3,00 for the next
        assertTrue(String.valueOf(items.getListAdapter().getItem(position)).contains("11,00"));
        // Clicking the entry opens its receipt.
        items.getListView().performItemClick(null, position, position);
        Intent receiptIntent = next(list);
        assertEquals(ReciboWPSActivity.class.getName(), receiptIntent.getComponent().getClassName());
        ReciboWPSActivity receipt = Robolectric.buildActivity(ReciboWPSActivity.class, receiptIntent).setup().get();
        assertTrue(Screens.dump(receipt), Screens.dump(receipt).contains("444455556666"));
        // the NFS-e opens in the framework's browser
        receipt.findViewById(R.id.botao_abrirnotafiscal).performClick();
        Intent nfse = next(receipt);
        assertEquals(ExibirSiteActivity.class.getName(), nfse.getComponent().getClassName());
        // The NFS-e button opens the framework's browser on the gateway's nfse address.
        assertTrue(nfse.getStringExtra("url").contains("/cartao/nfse/"));
    }

    /** Opens the promotions list from the payment screen, then the promotion at position, applies it and returns. */
    private void choosePromotion(PagarTicketWPSActivity pay, int position, Consumer<PromocaoEstacionamentoWPSActivity> apply) {
        // The discount banner on the payment screen opens the promotions list.
        pay.findViewById(R.id.banner_descontos_estacionamento_include).performClick();
        Intent listIntent = next(pay);
        assertEquals(ListarPromocoesEstacionamentoWPSActivity.class.getName(), listIntent.getComponent().getClassName());
        ListarPromocoesEstacionamentoWPSActivity list = Robolectric.buildActivity(ListarPromocoesEstacionamentoWPSActivity.class, listIntent).setup().get();
        ListView promotions = list.findViewById(R.id.lista_promocoes);
        // The list loads in the background; it is used once it shows exactly two promotions:
        // position 0 the invoice one, position 1 the cinema one.
        Screens.waitUntil(() -> promotions.getAdapter() != null && promotions.getAdapter().getCount() == 2);
        promotions.performItemClick(null, position, position);

        Intent detailIntent = next(list);
        PromocaoEstacionamentoWPSActivity detail = Robolectric.buildActivity(PromocaoEstacionamentoWPSActivity.class, detailIntent).setup().get();
        // The caller performs the promotion's own action, which must end with the detail screen
        // finishing.
        apply.accept(detail);
        Screens.waitUntil(detail::isFinishing);
        // Applying a promotion queries the ticket again.
        assertTrue(logged("POST /cartao/2/ticket?apiKey="));
        // Results are passed back by hand, detail to list and list to payment screen, since
        // separately built activities do not deliver them.
        shadowOf(list).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        // The list finishes as soon as it gets the detail's result.
        assertTrue(list.isFinishing());
        shadowOf(pay).receiveResult(listIntent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    @Test
    public void chosenPromotionRequeriesTheTicketWithItsDiscount() {
        PagarTicketWPSActivity pay = lookUp("333344445555");
        // the invoice promotion with an invoice the gateway does not know: no discount
        choosePromotion(pay, 0, detail -> {
            detail.findViewById(R.id.desconto_botao_enviar_cupom).performClick();
            // The invoice QR code comes back through the scanner result; the gateway does not know
            // this invoice.
            shadowOf(detail).receiveResult(next(detail), Activity.RESULT_CANCELED, new Intent().putExtra("Barcode", new BarcodeResult(256,
                    "http://nfce.sefaz.example/qrcode?p=21260799888777000166650010000099991000099990|2|1|1|ABC", null)));
        });
        // With no discount, the amount stays at the full 14,00.
        assertTrue(text(pay, R.id.valor_a_pagar_valor), text(pay, R.id.valor_a_pagar_valor).contains("14,00"));

        choosePromotion(pay, 1, detail -> detail.findViewById(R.id.desconto_botao_consultar).performClick());
        // the cinema promotion sets a flat tariff of 5,00 in place of 14,00
        assertTrue(text(pay, R.id.valor_a_pagar_valor), text(pay, R.id.valor_a_pagar_valor).contains("5,00"));
        // The tariff line still shows the full 14,00 while the amount to pay drops to 5,00.
        assertTrue(text(pay, R.id.valor_a_pagar_tarifa).contains("14,00"));

        // a host app whose minimum payment is above the garage's: the gateway refuses 5,00 as a minimum payment
        MBFrameworkEstacionamento.getInstance(app).setValorMinimoPagamentoComPromoWPS(600);
        enterCard(pay, "4111111111111111");
        pay.findViewById(R.id.botao_pagar).performClick();
        assertEquals("O valor devido passa do mínimo de R$ 1,00: pague com cartão ou Pix", alertMessage());
        // The minimum-payment request is sent, and its refusal is shown as the alert checked
        // above.
        assertTrue(logged("POST /cartao/2/pagamentoValorMinimo"));
        // The refused minimum payment leaves the ticket unpaid on the server.
        assertFalse(String.valueOf(server.state.get("wps_pagamentos")).contains("333344445555"));
    }

    @Test
    public void gatewayInvoiceKeepsItsExactAmount() throws Exception {
        // the known invoice of wps.json is worth 15990 cents
        assertEquals(159.90, new PaymentQrResult(new JSONObject().put("valor", 15990)).amount, 0.0);
    }
}

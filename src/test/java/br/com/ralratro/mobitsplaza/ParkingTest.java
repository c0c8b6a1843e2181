/*
 * Exercises the parking features reached from the drawer against the stub server: ticket lookup,
 * card payment and receipts for two payment providers, the prepaid parking card recharge and the
 * saved parking spot. The provider is chosen by overwriting the PAGAMENTO_DISPONIVEL manifest
 * metadata before the parking screen is built. Robolectric records startActivity without launching
 * anything, so each step takes the started intent with waitStarted and builds its activity with
 * start, and result flows are closed with receiveResult. Outcomes are checked on screen text,
 * shared preferences, the request log and the state the server keeps.
 */
package br.com.ralratro.mobitsplaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import model.Customer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import support.AppTestRunner;
import support.Screens;
import util.CookieHelper;

/** The in-app parking screens, opened from the drawer, against the stub server. */
@RunWith(AppTestRunner.class)
public class ParkingTest {

    /**
     * Its log is read for requests made and its state map for payments and receipts recorded.
     */
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.ensureStarted();
        // The application context used for preferences, package metadata and resources in every
        // test.
        app = RuntimeEnvironment.getApplication();
    }

    // ---- helpers ----

    /** Signs in and gives the NEPOS data-sharing consent (POST /api/v1/nepos.json, as ParkingFragment does). */
    private void signInNepos() throws Exception {
        ContaHelper.entrar("joao@example.com", "senha456");
        // The first element is the HTTP status and the second the body; on 200 the body is the
        // customer with the consent recorded.
        String[] consent = ContaHelper.post("/api/v1/nepos.json", "termo_aceito_em", "2026-01-01T10:00:00-03:00");
        String body = consent[1];
        if (!consent[0].equals("200")) { // already given by an earlier test
            // Any other status means the consent already exists, so the customer is fetched from
            // /conta/me.json with a raw connection that carries the app's session cookie by hand.
            HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + server.port + "/conta/me.json").openConnection();
            c.setRequestProperty("Cookie", CookieHelper.getCookie(app));
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                body = out.toString("UTF-8");
            }
        }
        // Saving the customer locally is what lets the app see the consent without another
        // sign-in.
        new Customer(new JSONObject(body)).save(app);
    }

    private void setPagamentoDisponivel(int resId) {
        // Rewrites the value in Robolectric's package info; every test that uses it calls it
        // before the parking screen is built.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt("PAGAMENTO_DISPONIVEL", app.getResources().getInteger(resId));
    }

    /** Opens the home screen, taps a drawer item, and builds the screen the app started. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T fromDrawer(int itemId) {
        // The unchecked cast moves any type mismatch to the caller's assignment, where it fails
        // with ClassCastException.
        return (T) CouponContentFlows.fromDrawer(itemId);
    }

    private Activity start(Intent intent) {
        try {
            // The activity class comes from the intent's component, and building it with the
            // intent delivers its extras to onCreate.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A class that cannot be found fails the test as an assertion rather than a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    private Intent waitStarted(Activity from) {
        // Polls until an intent is recorded, then consumes it, so the next call sees only later
        // starts.
        Screens.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    private static boolean shows(Activity activity, String text) {
        // Screens.dump renders the screen as text, so this matches text anywhere in the view tree.
        return Screens.dump(activity).contains(text);
    }

    /** Waits until the activity shows the text (the screen, the latest dialog and the last requests are printed when it never does). */
    private void waitShows(Activity activity, String text) {
        // On timeout the error is rethrown with the screen dump, the latest dialog's message (the
        // dialog object when it has no message view, null when none was shown) and up to the last
        // 8 logged requests.
        try {
            Screens.waitUntil(() -> shows(activity, text));
        } catch (AssertionError e) {
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
            String requests;
            synchronized (server.log) {
                // max(0, size - 8) keeps the range valid: with 3 entries it starts at 0 and keeps
                // all 3, with 20 it keeps entries 12 to 19.
                requests = String.join("\n", server.log.subList(Math.max(0, server.log.size() - 8), server.log.size()));
            }
            throw new AssertionError("never showed " + text + " in\n" + Screens.dump(activity)
                    + "dialog: " + (message == null ? dialog : message.getText()) + "\nlast requests:\n" + requests);
        }
    }

    private static void click(Activity activity, String text) {
        // Searches from the window's decor view, so dialogs, which have windows of their own, are
        // never searched.
        View v = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no view " + text + " in\n" + Screens.dump(activity), v);
        v.performClick();
    }

    private static View find(View view, String text) {
        // Only Buttons whose text equals the given string and that are shown, meaning visible
        // along with all their ancestors, can match; contentEquals compares the CharSequence by
        // characters.
        if (view instanceof Button && text.contentEquals(((Button) view).getText()) && view.isShown()) {
            return view;
        }
        // Depth-first in child order, so the first matching button in layout order wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private long logCount(String prefix) {
        synchronized (server.log) {
            // Counts log entries by prefix under the log's lock; tests only need a count above
            // zero.
            return server.log.stream().filter(l -> l.startsWith(prefix)).count();
        }
    }

    /** Drawer -> parking -> Linkc lookup of a ticket; returns the payment screen the app opens. */
    private PagarTicketLinkcActivity linkcLookup(String ticket) {
        // The lookup selects this provider first, so the parking screen builds its ticket-number
        // fragment.
        setPagamentoDisponivel(R.integer.pagamento_linkc);
        EstacionamentoActivity parking = fromDrawer(R.id.menu_estacionamento);
        // Confirms that the metadata value chose the expected fragment before the ticket fields
        // are used.
        assertTrue(parking.fragment instanceof EstacionamentoLinkcFragment);
        ((EditText) parking.findViewById(R.id.estacionamento_numero_ticket)).setText(ticket);
        parking.findViewById(R.id.estacionamento_consultar_ticket).performClick();
        // The payment screen is started only after the lookup's network call returns, hence the
        // wait.
        Intent next = waitStarted(parking);
        assertEquals(PagarTicketLinkcActivity.class.getName(), next.getComponent().getClassName());
        return (PagarTicketLinkcActivity) start(next);
    }

    /** Ticks "keep the card": the first time the app opens its terms, which the test accepts. */
    private void keepCardAcceptingTerms(Activity pay) {
        ((android.widget.CheckBox) pay.findViewById(R.id.pagamento_guardar_cartao_check)).setChecked(true);
        // Ticking the box starts the terms screen synchronously, so the intent is taken without
        // waiting; returning RESULT_OK records the acceptance, which callers then read from
        // preferences.
        Intent terms = shadowOf(pay).getNextStartedActivity();
        assertEquals(TermoDeUsoActivity.class.getName(), terms.getComponent().getClassName());
        // The terms page comes from the bundled assets, not from the server.
        assertEquals("file:///android_asset/estacionamento_termo_uso.html", terms.getStringExtra("URL"));
        shadowOf(pay).receiveResult(terms, Activity.RESULT_OK, null);
    }

    /**
     * Expiry is typed as MM/YYYY here while the other provider's form gets MM/YY; the card number
     * is left to callers, and 4111111111111112 is the one the refusal tests expect to be declined.
     */
    private void typeLinkcCard(PagarTicketLinkcActivity pay, String number) {
        ((EditText) pay.findViewById(R.id.pagamento_nome_cartao)).setText("Maria Silva");
        ((EditText) pay.findViewById(R.id.pagamento_numero_cartao)).setText(number);
        ((EditText) pay.findViewById(R.id.pagamento_validade_cartao)).setText("12/2035");
        ((EditText) pay.findViewById(R.id.pagamento_codigo_cartao)).setText("123");
    }

    /** Drawer -> parking (NEPOS) lookup of a ticket; returns the payment screen the app opens. */
    private ParkingPaymentActivity neposLookup(String ticket) {
        // sem_pagamento selects the consent-based flow; callers must have signed in with the
        // consent already given, as signInNepos does.
        setPagamentoDisponivel(R.integer.sem_pagamento);
        EstacionamentoActivity parking = fromDrawer(R.id.menu_estacionamento);
        // The parking screen shows the lookup fragment only because the saved customer carries the
        // consent.
        assertTrue(parking.fragment instanceof EstacionamentoNEPOSFragment);
        ((EditText) parking.findViewById(R.id.estacionamento_nepos_numero_ticket)).setText(ticket);
        parking.findViewById(R.id.estacionamento_nepos_consultar_ticket).performClick();
        Intent next = waitStarted(parking);
        assertEquals(ParkingPaymentActivity.class.getName(), next.getComponent().getClassName());
        return (ParkingPaymentActivity) start(next);
    }

    private Activity payNepos(String ticket, String card) {
        // Fills the card form and presses pay but does not wait; each caller waits for either the
        // receipt intent or the refusal message.
        ParkingPaymentActivity pay = neposLookup(ticket);
        ((EditText) pay.findViewById(R.id.pagamento_numero_cartao)).setText(card);
        ((EditText) pay.findViewById(R.id.pagamento_validade_cartao)).setText("12/35");
        ((EditText) pay.findViewById(R.id.pagamento_codigo_cartao)).setText("123");
        click(pay, pay.getString(R.string.pagar));
        return pay;
    }

    // ---- Linkc ----

    @Test
    public void linkcTicketLookupOpensPaymentWithAmountDue() throws Exception {
        // Tests in this file sign in with the same few accounts, so the server's records
        // accumulate across tests.
        ContaHelper.entrar("maria@example.com", "segredo123");
        PagarTicketLinkcActivity pay = linkcLookup("12345678");

        assertEquals("12345678", ((TextView) pay.findViewById(R.id.pagamento_numero_ticket)).getText().toString());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.pagamento_formulario).getVisibility());
        // The lookup authenticates with the provider before asking for the stay of the ticket.
        assertTrue(logCount("POST /linkc/auth/login") > 0);
        assertTrue(logCount("GET /linkc/permanencias?ticket=12345678") > 0);
    }

    @Test
    public void linkcCardPaymentSavesCardAndSavedCardPaysWithSecurityCode() throws Exception {
        ContaHelper.entrar("maria@example.com", "segredo123");
        PagarTicketLinkcActivity pay = linkcLookup("87654321");
        typeLinkcCard(pay, "4111111111111111");
        // Ticking the keep-card box before paying is what makes the payment store the card.
        keepCardAcceptingTerms(pay);
        assertTrue(app.getSharedPreferences("TERMODEUSOLINKC", 0).getBoolean("ACEITETERMOLINKCV1", false));
        click(pay, pay.getString(R.string.pagar));

        // On success the payment screen starts the receipt screen, which is built to check the
        // ticket it shows.
        Intent next = waitStarted(pay);
        assertEquals(ReciboLinkcActivity.class.getName(), next.getComponent().getClassName());
        Activity receipt = start(next);
        assertEquals("87654321", ((TextView) receipt.findViewById(R.id.recibo_numero_ticket)).getText().toString());
        // The kept card is the encrypted value the server returned, recognisable by its prefix.
        assertTrue(app.getSharedPreferences("CARTAO_LINKC1", 0).getString("CARTAOCRIPTOGRAFADO", "").startsWith("LINKC-"));
        // A successful payment also posts a metrics request.
        assertTrue(logCount("POST /parkmonit/api/v1/metricas") > 0);

        // the next ticket offers the kept card, and only its security code is asked
        PagarTicketLinkcActivity again = linkcLookup("20250004");
        assertEquals(View.VISIBLE, again.findViewById(R.id.pagamento_layout_cartao_salvo).getVisibility());
        // Only the last four digits of the kept card are shown.
        assertEquals("XXXX-XXXX-XXXX-1111", ((TextView) again.findViewById(R.id.pagamento_numero_cartao_mascarado)).getText().toString());
        click(again, again.getString(R.string.pagar));
        // Paying with the kept card opens a dialog for the security code instead of paying at
        // once.
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        androidx.appcompat.app.AlertDialog cvv = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) cvv.findViewById(R.id.pagamento_codigo_cartao)).setText("123");
        cvv.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(ReciboLinkcActivity.class.getName(), waitStarted(again).getComponent().getClassName());
        // The server's payment record is checked as text, so it only needs to mention the ticket.
        assertTrue(String.valueOf(server.state.get("parking.linkc.payments")).contains("20250004"));
    }

    @Test
    public void linkcDeletingSavedCardShowsNewCardForm() throws Exception {
        ContaHelper.entrar("maria@example.com", "segredo123");
        // Seeds a kept card straight into this customer's preferences so the lookup shows the
        // saved-card layout without a prior payment.
        app.getSharedPreferences("CARTAO_LINKC" + new Customer(app).getId(), 0).edit().putString("CARTAOCRIPTOGRAFADO", "LINKC-1")
                .putString("CARTAOMASCARADO", "XXXX-XXXX-XXXX-1111").putString("PORTADORCARTAO", "Maria Silva").commit();
        PagarTicketLinkcActivity pay = linkcLookup("12345678");
        assertEquals(View.VISIBLE, pay.findViewById(R.id.pagamento_layout_cartao_salvo).getVisibility());
        // Calls the click handler directly with a null view; the deletion waits for its
        // confirmation dialog.
        pay.apagarCartao(null);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper's pending work applies the UI change before the visibility
        // checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, pay.findViewById(R.id.pagamento_layout_cartao_salvo).getVisibility());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.pagamento_layout_sem_cartao).getVisibility());
        // Once the card is deleted the keep-card box is offered again on the new-card form.
        assertEquals(View.VISIBLE, pay.findViewById(R.id.pagamento_guardar_cartao_check).getVisibility());
    }

    @Test
    public void linkcStatementListsPaidTicketAndOpensReceipt() throws Exception {
        ContaHelper.entrar("maria@example.com", "segredo123");
        PagarTicketLinkcActivity pay = linkcLookup("20250001");
        typeLinkcCard(pay, "5555555555554444");
        click(pay, pay.getString(R.string.pagar));
        // The receipt intent is consumed only to know the payment went through.
        waitStarted(pay);

        MinhaContaActivity account = Robolectric.buildActivity(MinhaContaActivity.class).setup().get();
        // The statement is opened by calling the account screen's handler directly with a null
        // view.
        account.onClickIrParaExtrato(null);
        Intent next = shadowOf(account).getNextStartedActivity();
        assertEquals(ExtratoLinkcActivity.class.getName(), next.getComponent().getClassName());
        ExtratoLinkcActivity statement = (ExtratoLinkcActivity) start(next);
        // The list view appears once the statement has loaded, which is what the wait detects.
        Screens.waitUntil(() -> statement.findViewById(android.R.id.list) != null);
        assertTrue(logCount("GET /linkc/permanencia_pagamentos?tag=1&per_page=10000") > 0);

        android.widget.ListView list = statement.findViewById(android.R.id.list);
        int row = -1;
        // Finds the adapter position of the paid ticket, because the same account has other
        // payments in its statement.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((model.ParkingPayment) list.getAdapter().getItem(i)).ticketNumber.equals("20250001")) {
                row = i;
            }
        }
        // getView builds the row the way the list would, so its fare text can be read.
        View cell = list.getAdapter().getView(row, null, list);
        // 65 minutes: first hour plus one started hour
        assertTrue(((TextView) cell.findViewById(R.id.extrato_lista_celula_tarifa)).getText().toString().contains("11"));
        // performItemClick runs the list's item listener, which starts the receipt for that
        // payment.
        list.performItemClick(cell, row, row);
        Intent receipt = shadowOf(statement).getNextStartedActivity();
        assertEquals(ReciboLinkcActivity.class.getName(), receipt.getComponent().getClassName());
        Activity recibo = start(receipt);
        assertEquals("20250001", ((TextView) recibo.findViewById(R.id.recibo_numero_ticket)).getText().toString());
    }

    @Test
    public void linkcScannedShortCodeIsPaddedAndLookedUp() throws Exception {
        ContaHelper.entrar("maria@example.com", "segredo123");
        setPagamentoDisponivel(R.integer.pagamento_linkc);
        EstacionamentoActivity parking = fromDrawer(R.id.menu_estacionamento);
        parking.findViewById(R.id.estacionamento_scanner_ticket).performClick();
        Intent scan = shadowOf(parking).getNextStartedActivity();
        assertEquals(BarcodeActivity.class.getName(), scan.getComponent().getClassName());
        // The scan request asks for a fixed barcode format, given as this extra.
        assertEquals(1711, scan.getIntExtra("BarcodeFormat", 0));

        // the scanner hands back its reading (request 1001, result code 0)
        Intent reading = new Intent().putExtra("Barcode", new app.qrcode.BarcodeResult(0, "4242", "4242"));
        shadowOf(parking).receiveResult(scan, 0, reading);

        // A 4-digit reading is left-padded with zeros to 8 digits: 4242 becomes 00004242.
        assertEquals("00004242", ((EditText) parking.findViewById(R.id.estacionamento_numero_ticket)).getText().toString());
        // The padded number is looked up, and since the server does not know it the not-found
        // message appears.
        waitShows(parking, parking.getString(R.string.erro_conexao_ticket_nao_encontrado));
        assertTrue(server.log.contains("GET /linkc/permanencias?ticket=00004242"));
    }

    @Test
    public void linkcTicketTooShortIsRefusedWithoutLookup() throws Exception {
        ContaHelper.entrar("maria@example.com", "segredo123");
        setPagamentoDisponivel(R.integer.pagamento_linkc);
        EstacionamentoActivity parking = fromDrawer(R.id.menu_estacionamento);
        ((EditText) parking.findViewById(R.id.estacionamento_numero_ticket)).setText("1234567");
        parking.findViewById(R.id.estacionamento_consultar_ticket).performClick();

        // 7 digits is one short of the 8 the message reports, so the number is refused on the
        // device.
        waitShows(parking, parking.getString(R.string.numero_ticket_incorreto_linkc, 8));
        // contains compares whole entries, so this proves no lookup was sent for the short number.
        assertFalse(server.log.contains("GET /linkc/permanencias?ticket=1234567"));
        assertNull(shadowOf(parking).getNextStartedActivity());
    }

    @Test
    public void linkcRefusedCardShowsGatewayMessageAndRecordsNothing() throws Exception {
        ContaHelper.entrar("maria@example.com", "segredo123");
        PagarTicketLinkcActivity pay = linkcLookup("20250002");
        typeLinkcCard(pay, "4111111111111112");
        click(pay, pay.getString(R.string.pagar));

        // The gateway's refusal text is shown on the payment screen.
        waitShows(pay, "Pagamento recusado pela operadora do cartão");
        // A refused payment starts no receipt, and the server records no payment for the ticket.
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertFalse(String.valueOf(server.state.get("parking.linkc.payments")).contains("20250002"));
    }

    // ---- prepaid card, parking spot ----

    @Test
    public void prepaidCardLookupAndRechargeShowReceipt() throws Exception {
        ContaHelper.entrar("maria@example.com", "segredo123");
        app.login.ParkingCardActivity lookup = fromDrawer(R.id.menu_cartao_estacionamento);
        ((EditText) lookup.findViewById(R.id.cartao_pre_pago_wps_edit_text)).setText("6000100020003000");
        // The lookup button is found by the consultando label.
        click(lookup, lookup.getString(R.string.consultando));
        Intent next = waitStarted(lookup);
        assertEquals(RecarregarCartaoEstacionamentoActivity.class.getName(), next.getComponent().getClassName());
        Activity recharge = start(next);
        // The card holder's name comes from the lookup result.
        assertEquals("Maria Silva", ((TextView) recharge.findViewById(R.id.recarga_nome_titular)).getText().toString());

        ((EditText) recharge.findViewById(R.id.valor_recarga)).setText("2000");
        // The field formats what is typed as cents: 2000 shows as R$ 20,00; the replace turns the
        // non-breaking space the currency format may insert into a plain space.
        assertEquals("R$ 20,00", ((EditText) recharge.findViewById(R.id.valor_recarga)).getText().toString().replace('\u00a0', ' '));
        ((EditText) recharge.findViewById(R.id.pagamento_numero_cartao)).setText("4111111111111111");
        ((EditText) recharge.findViewById(R.id.pagamento_validade_cartao)).setText("12/2035");
        ((EditText) recharge.findViewById(R.id.pagamento_codigo_cartao)).setText("123");
        click(recharge, recharge.getString(R.string.pagar));

        Intent done = waitStarted(recharge);
        assertEquals(app.login.RechargeReceiptActivity.class.getName(), done.getComponent().getClassName());
        Activity receipt = start(done);
        // The receipt text starts with the amount and the card number that was recharged.
        assertTrue(((TextView) receipt.findViewById(R.id.comprovante_texto)).getText().toString().startsWith("Recarga de R$ 20,00 no cartão 6000100020003000"));
        // The recharge is sent as a GET whose path carries the card number.
        assertTrue(logCount("GET /cartao/creditarCartao/numeroCartao/6000100020003000/") > 0);
    }

    @Test
    public void rechargePathEncodesTheHolderAndKeepsItsPlusSigns() {
        // the recharge screen sends the holder with its spaces as "+"
        api.request.CreditCardPaymentRequest request = new api.request.CreditCardPaymentRequest(null, "6000100020003000");
        request.holder = "José da Silva".replace(" ", "+");
        // Spaces become + before the path is built; the é is then percent-encoded as its UTF-8
        // bytes %C3%A9 while the + signs pass through as they are.
        assertTrue(request.getPath(), request.getPath().contains("/portador/Jos%C3%A9+da+Silva/apiKey/"));
    }

    @Test
    public void prepaidCardWithoutSessionAsksToSignUpAndClosesOnCancel() {
        app.login.ParkingCardActivity lookup = fromDrawer(R.id.menu_cartao_estacionamento);
        // Without a session the prepaid card screen starts the sign-up screen at once.
        Intent signUp = shadowOf(lookup).getNextStartedActivity();
        assertEquals(CadastrarContaActivity.class.getName(), signUp.getComponent().getClassName());
        // The sign-up screen receives a fixed screen index as an extra.
        assertEquals(110, signUp.getIntExtra("index_tela", 0));
        shadowOf(lookup).receiveResult(signUp, Activity.RESULT_CANCELED, null);
        // Cancelling the sign-up closes the prepaid card screen as well.
        assertTrue(lookup.isFinishing());
    }

    @Test
    public void unknownPrepaidCardShowsServerMessage() throws Exception {
        ContaHelper.entrar("maria@example.com", "segredo123");
        app.login.ParkingCardActivity lookup = fromDrawer(R.id.menu_cartao_estacionamento);
        ((EditText) lookup.findViewById(R.id.cartao_pre_pago_wps_edit_text)).setText("999");
        click(lookup, lookup.getString(R.string.consultando));

        // An unknown card is reported in an AlertDialog with the server's message, and no next
        // screen is started.
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Cartão não encontrado", message.getText().toString());
        assertNull(shadowOf(lookup).getNextStartedActivity());
    }

    @Test
    public void parkingSpotIsKeptAndShown() {
        GuardarVagaActivity spot = fromDrawer(R.id.menu_guardar_vaga);
        assertEquals(spot.getString(R.string.guardar_vaga_nenhuma), spot.vagaSalvaText.getText().toString());
        spot.vagaEdit.setText("Piso G2, setor azul, vaga 45");
        // The spot is saved locally, so a new instance of the screen shows it again.
        click(spot, spot.getString(R.string.guardar_vaga));

        GuardarVagaActivity again = Robolectric.buildActivity(GuardarVagaActivity.class).setup().get();
        assertTrue(again.vagaSalvaText.getText().toString().contains("Piso G2, setor azul, vaga 45"));
        // Deleting brings back the text shown when no spot is kept.
        click(again, again.getString(R.string.guardar_vaga_apagar));
        assertEquals(again.getString(R.string.guardar_vaga_nenhuma), again.vagaSalvaText.getText().toString());
    }

    // ---- NEPOS ----

    @Test
    public void neposTicketLookupOpensPaymentWithAmountDue() throws Exception {
        // Needed for every test in this group: without the saved consent the lookup fragment is
        // not shown.
        signInNepos();
        ParkingPaymentActivity pay = neposLookup("123456789012");

        assertEquals("123456789012", ((TextView) pay.findViewById(R.id.pagamento_numero_ticket)).getText().toString());
        // The amount due is read from the payment screen's fare view.
        assertTrue(((TextView) pay.findViewById(R.id.pagamento_tarifa_ticket)).getText().toString().contains("14,00"));
        // This provider's lookup is a POST to its own endpoint.
        assertTrue(logCount("POST /nepos/consulta/estacionamento") > 0);
    }

    @Test
    public void neposCardPaymentSavesCardAndSavedCardPaysAfterConfirmation() throws Exception {
        signInNepos();
        ParkingPaymentActivity pay = neposLookup("777000222");
        ((EditText) pay.findViewById(R.id.pagamento_numero_cartao)).setText("4111111111111111");
        ((EditText) pay.findViewById(R.id.pagamento_validade_cartao)).setText("12/35");
        ((EditText) pay.findViewById(R.id.pagamento_codigo_cartao)).setText("123");
        keepCardAcceptingTerms(pay);
        // The acceptance is kept in its own preferences for this provider's terms.
        assertTrue(app.getSharedPreferences("TERMODEUSO", 0).getBoolean("ACEITETERMOV12", false));
        click(pay, pay.getString(R.string.pagar));

        Intent next = waitStarted(pay);
        assertEquals(app.login.ReceiptActivity.class.getName(), next.getComponent().getClassName());
        // the card is kept encrypted as the server returned it, under the customer's NEPOS id
        assertEquals("NEPOS-NEPOS-2", app.getSharedPreferences("CARTAONEPOS" + "NEPOS-2", 0).getString("CARTAOCRIPTOGRAFADO", ""));
        Activity receipt = start(next);
        assertEquals("777000222", ((TextView) receipt.findViewById(R.id.recibo_numero_ticket)).getText().toString());
        // The paid amount shown on the receipt is what the lookup charged for this ticket.
        assertEquals("R$ 11,00", ((TextView) receipt.findViewById(R.id.recibo_valor_pago)).getText().toString());

        // the next ticket is paid with the kept card after a confirmation
        ParkingPaymentActivity again = neposLookup("777000444");
        assertEquals(View.VISIBLE, again.findViewById(R.id.pagamento_layout_cartao_salvo).getVisibility());
        // With a kept card this provider asks for a confirmation instead of the security code.
        click(again, again.getString(R.string.pagar));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(app.login.ReceiptActivity.class.getName(), waitStarted(again).getComponent().getClassName());
        // The server records the receipt under the ticket number.
        assertTrue(String.valueOf(server.state.get("parking.nepos.receipts")).contains("777000444"));
    }

    @Test
    public void neposStatementFromParkingMenuListsPaidTicket() throws Exception {
        signInNepos();
        Activity pay = payNepos("777000555", "5555555555554444");
        // The wait consumes the receipt intent, so the payment finished before the statement is
        // opened.
        waitStarted(pay);

        setPagamentoDisponivel(R.integer.sem_pagamento);
        EstacionamentoActivity parking = fromDrawer(R.id.menu_estacionamento);
        // The statement is opened from the parking screen's options menu.
        shadowOf(parking).clickMenuItem(R.id.extrato_frag);
        Intent next = shadowOf(parking).getNextStartedActivity();
        assertEquals(ExtratoEstacionamentoActivity.class.getName(), next.getComponent().getClassName());
        Activity statement = start(next);
        Screens.waitUntil(() -> statement.findViewById(android.R.id.list) != null);
        // Loading the statement posts a transactions request.
        assertTrue(logCount("POST /nepos/lista/transacoes") > 0);
        android.widget.ListView list = statement.findViewById(android.R.id.list);
        boolean listed = false;
        // ORs the match over all entries, since the list also holds tickets paid earlier by the
        // same account.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            listed |= ((model.NeposStatementEntry) list.getAdapter().getItem(i)).cardNumber.equals("777000555");
        }
        assertTrue(listed);
        assertTrue(shows(statement, "R$ 17,00")); // 190 minutes: first hour plus three more
    }

    @Test
    public void neposRefusedCardShowsGatewayMessageAndRecordsNothing() throws Exception {
        signInNepos();
        Activity pay = payNepos("555000111", "4111111111111112");

        // The refusal message is awaited on the payment screen, with diagnostics printed if it
        // never appears.
        waitShows(pay, "Pagamento recusado pela operadora do cartão");
        assertNull(shadowOf(pay).getNextStartedActivity());
        // No receipt is recorded for the refused ticket.
        assertFalse(String.valueOf(server.state.get("parking.nepos.receipts")).contains("555000111"));
    }
}

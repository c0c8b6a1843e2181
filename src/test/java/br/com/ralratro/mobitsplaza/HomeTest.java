/*
 * Covers the home screen: the featured list and live search, the special-offers opt-in dialog with
 * its follow-up authorisation screen, and the rating prompt. Each test builds the home with
 * Robolectric and drives it through its views. It then checks the local server's request log, the
 * app's shared preferences and the intents the home starts. signIn is static so other test classes
 * can sign in over HTTP the same way. The opt-in helper writes manifest metadata before building
 * the home, and the once-only checks rely on preferences written by one home still being there
 * when the next one is built in the same test.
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
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import model.Customer;
import model.SearchResult;
import model.Store;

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

/** Home search and highlights, special-offers opt-in, rating prompt. */
@RunWith(AppTestRunner.class)
public class HomeTest {

    private StubServer server;
    private Application app;

    @Before
    public void startServer() throws Exception {
        server = StubServer.ensureStarted();
        app = RuntimeEnvironment.getApplication();
    }

    private SharedPreferences prefs() {
        // The app's own preferences file, named by the shared_pref_prefix string; the dialog and
        // rating checks read their flags here.
        return app.getSharedPreferences(app.getString(R.string.shared_pref_prefix), 0);
    }

    /** The home as the splash opens it. */
    private DestaquesActivity openHome() {
        return Robolectric.buildActivity(DestaquesActivity.class, new Intent(app, DestaquesActivity.class)).setup().get();
    }

    /** Signs in as the seed customer the way the app's sign-in does; returns the customer id. */
    static int signIn(StubServer server, Application app) throws Exception {
        // Posts the seed login as a form to the server's sign-in endpoint.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + server.port + "/conta/sign_in.json").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The @ of the login is written as %40 because the body is form-encoded.
            out.write("login=maria%40example.com&senha=segredo123".getBytes(StandardCharsets.UTF_8));
        }
        // Any status but 200 fails the caller here, before any cookie is saved.
        assertEquals(200, c.getResponseCode());
        // The \A delimiter makes Scanner return the whole response body as one token.
        String body = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // Saving the Set-Cookie header and the customer JSON is what leaves the app signed in,
        // e.g. the drawer header then shows the customer's name.
        CookieHelper.saveCookie(app, c.getHeaderField("Set-Cookie"));
        Customer customer = new Customer(new JSONObject(body));
        customer.save(app);
        // The id also names the customer's own preferences file, which the authorisation checks
        // read.
        return customer.json.getInt("id");
    }

    /** The texts of the search list's rows (section titles and result titles), as the list shows them. */
    private static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built by the adapter itself, so the texts are what the list draws;
            // section headers are plain TextViews, while results carry a busca_celula_titulo view.
            View row = adapter.getView(i, null, list);
            TextView title = row instanceof TextView ? (TextView) row : (TextView) row.findViewById(R.id.busca_celula_titulo);
            texts.add(title.getText().toString());
        }
        return texts;
    }

    private void assertUnder(List<String> rows, int section, String title) {
        int header = rows.indexOf(app.getString(section));
        // Passes when the header exists and the title's first occurrence comes after it, e.g. rows
        // [header, "Cacau Show"] give 0 and 1; it does not check that the title comes before the
        // next header. The rows are the failure message.
        assertTrue(rows.toString(), header >= 0 && rows.indexOf(title) > header);
    }

    private static int positionOf(ListView list, String title) {
        // Header rows hold no SearchResult, so only results are compared; the first exact title
        // match gives the adapter position.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof SearchResult && ((SearchResult) item).title.equals(title)) {
                return i;
            }
        }
        throw new AssertionError(title + " not listed");
    }

    @Test
    public void highlightsAndSearchListGroupedResultsThatOpenTheirScreens() {
        DestaquesActivity home = openHome();
        // the featured coupons come first
        Screens.waitUntil(() -> home.listaDestaques.getAdapter().getItemCount() > 0);
        // The featured list is filled from the coupon list endpoint.
        assertTrue(server.log.stream().anyMatch(l -> l.startsWith("GET /api/v3/cupons.json")));
        // a tap on a featured coupon opens it
        Screens.waitUntil(() -> home.listaDestaques.getChildCount() > 0);
        home.listaDestaques.getChildAt(0).findViewById(R.id.cell_layout).performClick();
        Intent cupom = shadowOf(home).getNextStartedActivity();
        assertEquals(VerCupomActivity.class.getName(), cupom.getComponent().getClassName());
        assertNotNull(cupom.getExtras().get("cupom"));

        // Two letters trigger a search request carrying the text as termo.
        home.campoBusca.setText("ca");
        ListView list = home.findViewById(R.id.destaques_resultados);
        Screens.waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
        assertTrue(server.log.contains("GET /busca.json?termo=ca"));
        // While results are shown, the featured list is hidden.
        assertEquals(View.GONE, home.listaDestaques.getVisibility());
        List<String> rows = rows(list);
        // "ca" finds stores, promos, events and coupons of the stub data, each under its section
        assertUnder(rows, R.string.secao_lojas, "Cacau Show");
        assertUnder(rows, R.string.secao_promocoes, "Cadastro Premiado");
        assertUnder(rows, R.string.secao_eventos, "Dia das Crianças");
        assertUnder(rows, R.string.secao_cupons, "10% em calçados");
        // A store that does not match "ca" must be absent.
        assertFalse(rows.contains("Zara"));

        // a tap on the store opens its screen
        int pos = positionOf(list, "Cacau Show");
        // Clicks with the row the adapter builds for that position, as a tap on the list would
        // deliver it.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, 0);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LojaActivity.class.getName(), next.getComponent().getClassName());
        // The store is passed as a Parcelable extra named loja.
        assertEquals("Cacau Show", ((Store) next.getParcelableExtra("loja")).name);

        // clearing the text shows the highlights again, with no search for the empty text
        int searches = (int) server.log.stream().filter(l -> l.startsWith("GET /busca.json")).count();
        home.campoBusca.setText("");
        Screens.waitUntil(() -> home.listaDestaques.getVisibility() == View.VISIBLE);
        // Runs the main looper a further second so any delayed search for the empty text would
        // have been sent before the count is compared.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(searches, server.log.stream().filter(l -> l.startsWith("GET /busca.json")).count());
    }

    // ---- special-offers opt-in ----

    /** Turns the proximity feature on (manifest POSSUI_BEACON) and opens the home, which asks. */
    private DestaquesActivity openHomeWithOffersDialog() {
        // POSSUI_BEACON is written into the app's package metadata before the home is built, so
        // the home sees the feature on when it starts.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("POSSUI_BEACON", true);
        DestaquesActivity home = openHome();
        // Fails here if the home did not show the dialog.
        assertNotNull(offersDialog(home));
        return home;
    }

    private static DialogFragment offersDialog(DestaquesActivity home) {
        // The dialog is found by its fragment tag; the lookup gives null once it is dismissed.
        return (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("alertaFullLab");
    }

    private static void click(DestaquesActivity home, int buttonId) {
        offersDialog(home).getDialog().findViewById(buttonId).performClick();
        // Every button must dismiss the dialog; the wait confirms it has gone.
        Screens.waitUntil(() -> offersDialog(home) == null);
    }

    @Test
    public void offersDialogNoStoresRefusal() {
        DestaquesActivity home = openHomeWithOffersDialog();
        click(home, R.id.fulllab_botao_nao);

        // Refusing turns off both the prompt and general offers, and starts no activity.
        assertFalse(prefs().getBoolean("MOSTRAR_ALERTA_FULLLAB", true));
        assertFalse(prefs().getBoolean("aceitarOfertasGerais", true));
        assertNull(shadowOf(home).getNextStartedActivity());
        // the home does not ask again
        assertNull(offersDialog(openHome()));
    }

    @Test
    public void offersDialogLaterWaitsUntilTomorrow() {
        DestaquesActivity home = openHomeWithOffersDialog();
        click(home, R.id.fulllab_botao_mais_tarde);

        // Later stores today's date in the default date format and keeps the prompt on, so a home
        // built the same day does not ask.
        assertEquals(DateFormat.getDateInstance().format(new Date()), prefs().getString("MAIS_TARDE_ALERTA", ""));
        assertTrue(prefs().getBoolean("MOSTRAR_ALERTA_FULLLAB", true));
        assertNull(offersDialog(openHome()));
        // another day asks again
        prefs().edit().putString("MAIS_TARDE_ALERTA", "ontem").commit();
        assertNotNull(offersDialog(openHome()));
    }

    @Test
    public void offersDialogNextAsksAuthorisationAndStoresItForTheCustomer() throws Exception {
        // Signs in first so the authorisation is stored under this customer's id.
        int clientId = signIn(server, app);
        DestaquesActivity home = openHomeWithOffersDialog();
        click(home, R.id.fulllab_botao_proximo);

        assertFalse(prefs().getBoolean("MOSTRAR_ALERTA_FULLLAB", true));
        assertTrue(prefs().getBoolean("aceitarOfertasGerais", false));
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // Next starts the authorisation screen for a result with request code 3.
        assertEquals(3, started.requestCode);
        assertEquals(IntervencaoFullLabActivity.class.getName(), started.intent.getComponent().getClassName());

        IntervencaoFullLabActivity autorizacao = Robolectric.buildActivity(IntervencaoFullLabActivity.class, started.intent).setup().get();
        autorizacao.findViewById(R.id.entrarButton).performClick();
        // Authorising stores the flag in the preferences file named by the customer id, then
        // finishes with RESULT_OK.
        assertTrue(app.getSharedPreferences(String.valueOf(clientId), 0).getBoolean("aceitouAutorizacaoDadosFullLab", false));
        assertEquals(Activity.RESULT_OK, shadowOf(autorizacao).getResultCode());
        assertTrue(autorizacao.isFinishing());
    }

    @Test
    public void authorisationSignedOutRegistersFirstAndCancelIsRecorded() {
        // The authorisation screen is built on its own, with no intent.
        IntervencaoFullLabActivity autorizacao = Robolectric.buildActivity(IntervencaoFullLabActivity.class).setup().get();
        autorizacao.findViewById(R.id.entrarButton).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult cadastro = shadowOf(autorizacao).getNextStartedActivityForResult();
        // Here the authorise button starts account creation for a result instead of storing
        // consent.
        assertEquals(4000, cadastro.requestCode);
        assertEquals(CadastrarContaActivity.class.getName(), cadastro.intent.getComponent().getClassName());
        assertEquals(106, cadastro.intent.getIntExtra("index_tela", 0));
        // registration not completed: the screen stays, nothing is stored
        shadowOf(autorizacao).receiveResult(cadastro.intent, Activity.RESULT_CANCELED, null);
        assertFalse(autorizacao.isFinishing());
        // The checks use the preferences file named "0"; nothing is stored there while
        // registration is incomplete.
        assertFalse(app.getSharedPreferences("0", 0).contains("aceitouAutorizacaoDadosFullLab"));

        autorizacao.findViewById(R.id.cancelarButton).performClick();
        // Cancelling records that choice in the same file and finishes with RESULT_CANCELED.
        assertTrue(app.getSharedPreferences("0", 0).getBoolean("cancelouAutorizacaoDadosFullLab", false));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(autorizacao).getResultCode());
        assertTrue(autorizacao.isFinishing());
    }

    // ---- rating prompt ----

    @Test
    public void ratingPromptOpensStorePageOncePerVersion() {
        // The expected link is the fixed rating URL followed by the app's package name.
        String storeUrl = app.getString(R.string.url_fixa_avaliacao_google_play) + app.getPackageName();
        // a store app that opens market: links
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Store");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        // Registers an activity that handles market: views, so the positive button's intent
        // resolves and is started.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, filter);

        DestaquesActivity home = openHome();
        // Advancing the looper by the configured delay lets the delayed prompt show.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(app.getResources().getInteger(R.integer.tempo_pedido_avaliacao)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        // Showing the prompt records the app version it asked about.
        assertEquals("1.0", prefs().getString("ultimaVersaoRequisitada", ""));

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(storeUrl, next.getDataString());

        // the same version is not asked again
        DestaquesActivity again = openHome();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(app.getResources().getInteger(R.integer.tempo_pedido_avaliacao)));
        // After the same delay no new dialog appears, so the latest is still the first, and the
        // second home starts nothing.
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}

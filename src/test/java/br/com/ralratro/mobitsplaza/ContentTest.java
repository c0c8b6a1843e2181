/*
 * Robolectric tests that open content screens from the home drawer against the stub server and
 * check what they show, request and start next. setUp clears the stored session cookie and the
 * partner launcher's recorded starts, so each test begins signed out with an empty start list. The
 * early-registration test signs up first. Request counts read the stub server's log, which setUp
 * does not clear, so the tests compare with a count taken earlier or only check that it is above
 * zero.
 */
package br.com.ralratro.mobitsplaza;

import static br.com.ralratro.mobitsplaza.CouponContentFlows.clickRow;
import static br.com.ralratro.mobitsplaza.CouponContentFlows.fromDrawer;
import static br.com.ralratro.mobitsplaza.CouponContentFlows.loadWhileAway;
import static br.com.ralratro.mobitsplaza.CouponContentFlows.next;
import static br.com.ralratro.mobitsplaza.CouponContentFlows.row;
import static br.com.ralratro.mobitsplaza.CouponContentFlows.signUp;
import static br.com.ralratro.mobitsplaza.CouponContentFlows.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Map;

import antecipado.AntecipadoLauncher;
import app.shopping.ui.ShowListAdapter;
import model.Show;
import stubserver.StubServer;
import support.AppTestRunner;
import support.Screens;
import util.CookieHelper;

/** News, events, movies, shows, promotions and the early-registration partner flow. */
@RunWith(AppTestRunner.class)
public class ContentTest {

    private StubServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        // A cookie left behind by an earlier test would otherwise be sent, and the test would run
        // signed in.
        CookieHelper.clearCookie(app);
        // Also runs after each test through @After, so starts recorded in one test never reach the
        // next.
        forgetPartnerStarts();
    }

    /** Each test counts only the partner module's own starts. */
    @After
    public void forgetPartnerStarts() {
        AntecipadoLauncher.starts.clear();
    }

    private int count(String prefix) {
        return CouponContentFlows.count(server, prefix);
    }

    /** Opens a drawer list and the detail screen of the row with the given text. */
    private Activity openFromDrawer(int menuId, String row) {
        Activity list = fromDrawer(menuId);
        // The supplier looks the list up again on each wait, because the view may appear only
        // after the screen loads.
        clickRow(() -> list.findViewById(android.R.id.list), row);
        // No class check here; callers test the type of the returned screen themselves.
        return next(list, null);
    }

    @Test
    public void newsListParsesTheFeedAndSharesAShortLink() {
        ListarNoticiasActivity list = (ListarNoticiasActivity) fromDrawer(R.id.menu_noticias);
        // Waits for the feed to be parsed into exactly two items before reading them.
        Screens.waitUntil(() -> list.noticias.size() == 2);
        assertEquals("Shopping amplia horário", list.noticias.get(0).title);
        assertEquals("https://noticias.example/praca", list.noticias.get(1).link);
        ListView rows = list.findViewById(android.R.id.list);
        assertTrue(row(rows, "Nova praça de alimentação") >= 0);

        // The count is taken before the row is opened, so the wait below passes only on a new
        // shortening request.
        int shortened = count("POST /encurtar");
        clickRow(() -> rows, "Shopping amplia horário");
        NoticiaActivity news = next(list, NoticiaActivity.class);
        waitForText(news, "Shopping amplia horário");
        Screens.waitUntil(() -> count("POST /encurtar") > shortened);

        // Until the short link arrives the share carries the long one.
        String[] text = new String[1];
        // Each try taps share, consumes the chooser intent and reads the text of the share intent
        // it wraps; it repeats until that text holds a short link path.
        Screens.waitUntil(() -> {
            shadowOf(news).clickMenuItem(R.id.menu_bt_compartilhar);
            Intent chooser = shadowOf(news).getNextStartedActivity();
            text[0] = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
            return text[0].contains("/s/");
        });
        // The shared text is the title, a dash, then the short link on the stub server's own port.
        assertTrue(text[0], text[0].startsWith("Shopping amplia horário - http://localhost:" + server.port + "/s/"));
    }

    @Test
    public void listsThatLoadWhileTheAppIsAwayShowOnReturn() {
        // Runs the held-request flow for the movie list, then the promotion list, each expecting
        // its list fragment to be resumed on return.
        loadWhileAway(ListarFilmesActivity.class, R.id.filmes_lista_frag);
        loadWhileAway(ListarPromocoesActivity.class, R.id.promocoes_lista_frag);
    }

    @Test
    public void eventShowsItsDetailsAndOpensItsSite() throws Exception {
        Activity event = openFromDrawer(R.id.menu_eventos, "Festival de Inverno");
        assertTrue(event instanceof EventoActivity);
        waitForText(event, "Shows e oficinas na praça central.");

        event.findViewById(R.id.evento_bt_site).performClick();
        Intent site = shadowOf(event).getNextStartedActivity();
        // The site button starts a view intent for the event's address.
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://festival.example/", site.getDataString());

        // adding it to the calendar asks for the read access the calendar lookup needs
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        // Only write access is granted beforehand, so the read request that follows comes from the
        // tap.
        event.findViewById(R.id.evento_bt_calendario).performClick();
        assertTrue(Arrays.asList(shadowOf(event).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.READ_CALENDAR));
        // Checks that the manifest also declares the permission the screen asks for.
        assertTrue(Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS)
                .requestedPermissions).contains(Manifest.permission.READ_CALENDAR));
    }

    @Test
    public void movieOpensItsTrailer() {
        Activity movie = openFromDrawer(R.id.menu_filmes, "A Grande Viagem");
        assertTrue(movie instanceof FilmeActivity);
        waitForText(movie, "Uma família atravessa o país.");

        // A device with the system WebView plays the trailer in the app.
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.applicationInfo = new ApplicationInfo();
        webView.applicationInfo.packageName = webView.packageName;
        // Installed before the tap, so the package is already present when the trailer button is
        // pressed.
        shadowOf(app.getPackageManager()).installPackage(webView);
        movie.findViewById(R.id.filme_bt_trailer).performClick();
        YoutubeVideoPlayer player = next(movie, YoutubeVideoPlayer.class);
        // The player receives the trailer's id as its videoId extra.
        assertEquals("dQw4w9WgXcQ", player.getIntent().getStringExtra("videoId"));
    }

    @Test
    public void showOpensFromTheList() {
        Activity show = openFromDrawer(R.id.menu_espetaculos, "O Auto da Compadecida");
        assertTrue(show instanceof EspetaculoActivity);
        waitForText(show, "Comédia clássica do teatro brasileiro.");
        assertTrue(count("GET /espetaculos.json") > 0);
    }

    @Test
    public void reusedShowCellShowsTheNextShowsPeriod() throws Exception {
        FragmentActivity list = (FragmentActivity) fromDrawer(R.id.menu_espetaculos);
        // The list screen serves only as the adapter's context; the adapter is given its own two
        // shows, the first without dates and the second with both.
        ShowListAdapter adapter = new ShowListAdapter(list, Arrays.asList(new Show(new JSONObject().put("nome", "Sem data")),
                new Show(new JSONObject().put("nome", "Com data").put("data_inicio", "2027-03-01").put("data_fim", "2027-03-20"))));
        // Row 0 has no dates, so its period view is hidden.
        View cell = adapter.getView(0, null, null);
        assertEquals(View.GONE, cell.findViewById(R.id.espetaculo_lista_periodo_exibicao).getVisibility());
        // Row 0's cell is passed back as the recycled view for row 1, so the adapter must make the
        // period visible again, not keep the hidden state.
        assertEquals(View.VISIBLE, adapter.getView(1, cell, null).findViewById(R.id.espetaculo_lista_periodo_exibicao).getVisibility());
    }

    @Test
    public void promoFetchesTheDetailsTheListLeavesOut() {
        Activity promo = openFromDrawer(R.id.menu_promocoes, "Compre e Ganhe");
        assertTrue(promo instanceof PromocaoActivity);
        waitForText(promo, "Promoção válida enquanto durarem os estoques.");
        // The request for this promo's own JSON shows the screen fetched details beyond what the
        // list gave it.
        assertTrue(count("GET /promos/1.json") > 0);
    }

    @Test
    public void promoThatRequiresSignUpOpensSignInWhenSignedOut() {
        ListarPromocoesActivity list = (ListarPromocoesActivity) fromDrawer(R.id.menu_promocoes);
        clickRow(() -> list.findViewById(android.R.id.list), "Cadastro Premiado");

        // The tap starts sign-in for a result, so the test reads the for-result queue, not the
        // plain starts.
        ShadowActivity.IntentForResult signIn = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(CadastrarContaActivity.class.getName(), signIn.intent.getComponent().getClassName());
        // With a default of 0, the check fails if the extra is missing.
        assertEquals(103, signIn.intent.getIntExtra("index_tela", 0));
    }

    @Test
    public void earlyRegistrationRecordsTheTermsAndStartsThePartnerModule() throws Exception {
        // Stores a session and a customer named Cliente Teste before the promo is opened.
        signUp();
        Activity promo = openFromDrawer(R.id.menu_promocoes, "Pré-cadastro Natal");
        waitForText(promo, "Cadastro antecipado pelo parceiro.");

        promo.findViewById(R.id.promocao_bt_parceiro).performClick();
        // Exactly one start must be recorded; the list was emptied in setUp.
        Screens.waitUntil(() -> AntecipadoLauncher.starts.size() == 1);
        assertTrue(count("POST /api/v1/prizor/promo/registrar.json") > 0);
        AntecipadoLauncher.Start start = AntecipadoLauncher.starts.get(0);
        assertEquals(false, start.iris);
        assertEquals(app.getString(R.string.antecipado_app_id), start.params.get("appId"));
        // The name passed to the partner module is the one signUp saved for the customer.
        assertEquals("Cliente Teste", ((Map<?, ?>) start.params.get("user")).get("name"));
    }
}

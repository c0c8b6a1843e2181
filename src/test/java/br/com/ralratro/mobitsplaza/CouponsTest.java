/*
 * Drives the coupon screens in a Robolectric runner against a local HTTP server, checking both
 * what the screens show and which requests reach the server. Each test starts signed out, because
 * setUp clears the saved cookie. It then moves through the drawer, list rows and started
 * activities using the CouponContentFlows helpers. Request checks count matching lines in the
 * server's log: most only require at least one match, while the issuing tests compare a count
 * taken before a tap with one taken after. The last test reaches the parking framework's WPS
 * listener to reserve a coupon, fail the payment and see the coupon released.
 */
package br.com.ralratro.mobitsplaza;

import static br.com.ralratro.mobitsplaza.CouponContentFlows.clickRow;
import static br.com.ralratro.mobitsplaza.CouponContentFlows.fromDrawer;
import static br.com.ralratro.mobitsplaza.CouponContentFlows.loadWhileAway;
import static br.com.ralratro.mobitsplaza.CouponContentFlows.next;
import static br.com.ralratro.mobitsplaza.CouponContentFlows.post;
import static br.com.ralratro.mobitsplaza.CouponContentFlows.signUp;
import static br.com.ralratro.mobitsplaza.CouponContentFlows.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamentoWPSListener;
import br.com.ralratro.frameworkestacionamento.modelo.MBCupomEstacionamentoWPS;
import br.com.ralratro.frameworkestacionamento.modelo.MBMeioPagamento;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import model.Coupon;
import model.Customer;
import stubserver.StubServer;
import support.AppTestRunner;
import support.Screens;
import util.CookieHelper;

/** The coupon list, detail, issuing, my coupons and the coupon as a WPS parking discount. */
@RunWith(AppTestRunner.class)
public class CouponsTest {

    /**
     * The server handle used by setUp and count; its request log is what the request assertions
     * read.
     */
    private StubServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        // Called before every test; the tests only need a server listening before any screen
        // loads.
        server = StubServer.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        // Clearing the cookie leaves the app signed out, so tests that need a customer call signUp
        // after this.
        CookieHelper.clearCookie(app);
    }

    private int count(String prefix) {
        // Delegates to CouponContentFlows.count with this class's server, passing a request prefix
        // such as "GET /api/v3/cupons.json?pagina=1".
        return CouponContentFlows.count(server, prefix);
    }

    /** The coupon list from the drawer, its detail screen opened from a row. */
    private VerCupomActivity openCoupon(String title) {
        ListarCuponsActivity list = (ListarCuponsActivity) fromDrawer(R.id.menu_cupons);
        clickRow(() -> list.fragment.lista, title);
        VerCupomActivity detail = next(list, VerCupomActivity.class);
        // Waiting for the title means the coupon's data is on screen before callers press the
        // screen's buttons.
        waitForText(detail, title);
        return detail;
    }

    @After
    public void tearDown() {
        // Clears the spinner property set by the pagination test, so later tests in the same run
        // get Robolectric's default spinner behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void couponListPagesAndOpensTheCategoryList() {
        // The choosers tell a choice only when it changes, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        ListarCuponsActivity list = (ListarCuponsActivity) fromDrawer(R.id.menu_cupons);
        waitForText(list, "10% em calçados");
        // The first page must have been requested from the server by the time its row is shown.
        assertTrue(count("GET /api/v3/cupons.json?pagina=1") > 0);

        // The last row in view asks for the next page, which is appended.
        list.fragment.lista.setSelection(list.fragment.adapter.getCount() - 1);
        // Six rows are the first page plus the appended second page of the server's data.
        Screens.waitUntil(() -> list.fragment.adapter.getCount() == 6);
        assertTrue(count("GET /api/v3/cupons.json?pagina=2") > 0);

        Spinner categories = list.findViewById(R.id.cupons_categorias);
        // Position 1 differs from the initial selection, so it counts as a change and starts the
        // category screen; the checks below show it is category 1, titled "Moda".
        categories.setSelection(1);
        ListarCuponsTipoActivity moda = next(list, ListarCuponsTipoActivity.class);
        waitForText(moda, "Camisa em dobro");
        assertTrue(count("GET /api/v3/cupons.json?pagina=1&categoria=1") > 0);
        // A coupon from another category must be absent from the filtered list.
        assertFalse(Screens.dump(moda).contains("Sobremesa grátis"));
        assertEquals("Moda", StoresTest.title(moda));

        // back on the list, the same category opens its list again
        categories.setSelection(1);
        next(list, ListarCuponsTipoActivity.class);
    }

    @Test
    public void couponDetailShowsRelatedCouponsAndCountsTheView() {
        VerCupomActivity detail = openCoupon("10% em calçados");
        assertTrue(Screens.dump(detail).contains("Válido para pares acima de R$ 100."));

        RecyclerView related = detail.findViewById(R.id.recycle_view_cupom_recomendado);
        // Related coupons arrive after the detail, so the wait needs both an adapter and exactly
        // two items before the view request is checked.
        Screens.waitUntil(() -> related.getAdapter() != null && related.getAdapter().getItemCount() == 2);
        // Opening the detail records a view by requesting the coupon's pixel path, id 1 here.
        assertTrue(count("GET /api/v1/pixel/cupons/1.json") > 0);
    }

    @Test
    public void deepLinkLoadsTheCouponByItsKey() throws Exception {
        // A coupon holding only its key, as a deep link supplies it; with veioDeDeep set the
        // screen has to fetch the rest by that key.
        Intent intent = new Intent(app, VerCupomActivity.class)
                .putExtra("cupom", new Coupon(new JSONObject().put("chave", "DOCE")))
                .putExtra("veioDeDeep", true);
        VerCupomActivity detail = Robolectric.buildActivity(VerCupomActivity.class, intent).setup().get();
        // The title can only appear once the key lookup has answered, so this wait shows the
        // coupon came from the server.
        waitForText(detail, "Sobremesa grátis");
        assertTrue(count("GET /api/v1/cupons/chave/DOCE.json") > 0);
    }

    @Test
    public void issuingWhileSignedOutGoesToSignInAndIssuesNothing() {
        VerCupomActivity detail = openCoupon("Camisa em dobro");
        // Counted before the tap so the final check can show that no issue request was sent.
        int issued = count("POST /api/v1/cupons_emitidos.json");

        detail.findViewById(R.id.resgatar_cupom).performClick();

        // Signed out, the tap starts account creation for a result instead of issuing; the request
        // code and index_tela are compared as the literal values the detail sends.
        ShadowActivity.IntentForResult signIn = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(CadastrarContaActivity.class.getName(), signIn.intent.getComponent().getClassName());
        assertEquals(4000, signIn.requestCode);
        assertEquals(108, signIn.intent.getIntExtra("index_tela", 0));
        Screens.waitUntil(() -> true);
        assertEquals(issued, count("POST /api/v1/cupons_emitidos.json"));
    }

    @Test
    public void issuedCouponShowsInMyCouponsWithItsCode() throws Exception {
        // Creates a customer and session so the issue request is sent signed in.
        signUp();
        VerCupomActivity detail = openCoupon("Camisa em dobro");
        detail.findViewById(R.id.resgatar_cupom).performClick();

        CupomActivity issued = next(detail, CupomActivity.class);
        String code = ((TextView) issued.findViewById(R.id.id_cupom)).getText().toString();
        // The code begins with this coupon's prefix; passing the code as the message shows the
        // actual value if it fails.
        assertTrue(code, code.startsWith("CAMISA2-"));
        issued.findViewById(R.id.codigo_bt_copiar).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button must place exactly the displayed code on the system clipboard.
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        ListarMeusCuponsActivity mine = (ListarMeusCuponsActivity) fromDrawer(R.id.menu_meus_cupons);
        // My coupons exposes its rows under the platform list id, unlike the coupon list's
        // fragment field.
        clickRow(() -> mine.findViewById(android.R.id.list), "Camisa em dobro");
        CupomActivity again = next(mine, CupomActivity.class);
        // Reopening the coupon from my coupons shows the same code, so both screens show the same
        // issued coupon.
        assertEquals(code, ((TextView) again.findViewById(R.id.id_cupom)).getText().toString());
    }

    @Test
    public void myCouponsThatLoadWhileTheAppIsAwayShowOnReturn() throws Exception {
        // Issues coupon 1 directly through the API with the new customer's cookie, so my coupons
        // has a row without going through the screens.
        post("/api/v1/cupons_emitidos.json", signUp(), "cupom=1");
        // Shared helper for the case in the test's name; the fragment id tells it where the rows
        // are shown.
        loadWhileAway(ListarMeusCuponsActivity.class, R.id.meus_cupons_lista_frag);
    }

    @Test
    public void afterOpeningARelatedCouponThisScreenIssuesItsOwn() throws Exception {
        signUp();
        VerCupomActivity detail = openCoupon("10% em calçados");
        RecyclerView related = detail.findViewById(R.id.recycle_view_cupom_recomendado);
        Screens.waitUntil(() -> related.getChildCount() > 0);
        // Taps the first related coupon, which opens a second detail screen on top of this one.
        related.getChildAt(0).findViewById(R.id.cell_layout).performClick();
        waitForText(next(detail, VerCupomActivity.class), "Camisa em dobro");

        // The tap goes to the first detail screen, so the code must carry that screen's own
        // prefix, not the related coupon's.
        detail.findViewById(R.id.resgatar_cupom).performClick();
        CupomActivity issued = next(detail, CupomActivity.class);
        String code = ((TextView) issued.findViewById(R.id.id_cupom)).getText().toString();
        assertTrue(code, code.startsWith("CALCADOS10-"));
    }

    @Test
    public void issuingACouponTheCustomerHoldsShowsTheServerMessage() throws Exception {
        String cookie = signUp();
        // The customer already holds coupon 1 before the screen tries to issue it.
        post("/api/v1/cupons_emitidos.json", cookie, "cupom=1");
        VerCupomActivity detail = openCoupon("10% em calçados");
        int issued = count("POST /api/v1/cupons_emitidos.json");

        detail.findViewById(R.id.resgatar_cupom).performClick();
        waitForText(detail, "Você já possui este cupom");
        // Exactly one more issue request is sent, its refusal text is shown, and no issued-coupon
        // screen starts.
        assertEquals(issued + 1, count("POST /api/v1/cupons_emitidos.json"));
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void partnerCouponIsIssuedOnceTheCustomerAuthorisesIt() throws Exception {
        signUp();
        // This coupon needs the customer's authorisation before it can be issued.
        VerCupomActivity detail = openCoupon("Lavagem Vá Rápido");
        detail.findViewById(R.id.resgatar_cupom).performClick();

        ShadowActivity.IntentForResult ask = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(IntervencaoVaRapidoActivity.class.getName(), ask.intent.getComponent().getClassName());
        // Robolectric also lists that start among the plain starts; take it so next() waits for the issued coupon.
        assertEquals(IntervencaoVaRapidoActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // Runs the authorisation screen from the very intent the detail screen started.
        IntervencaoVaRapidoActivity partner = Robolectric.buildActivity(IntervencaoVaRapidoActivity.class, ask.intent).setup().get();
        partner.findViewById(R.id.autorizar_varapido).performClick();
        assertTrue(partner.isFinishing());
        String customerId = String.valueOf(new Customer(app).getId());
        // The consent flag autorizouCuponagem_5 is stored in the preferences file named after the
        // customer id.
        assertTrue(app.getSharedPreferences(customerId, 0).getBoolean("autorizouCuponagem_5", false));

        // Hands the authorisation screen's result code back to the detail screen, which then goes
        // on to issue the coupon.
        shadowOf(detail).receiveResult(ask.intent, shadowOf(partner).getResultCode(), null);
        CupomActivity issued = next(detail, CupomActivity.class);
        assertTrue(((TextView) issued.findViewById(R.id.id_cupom)).getText().toString().startsWith("VARAPIDO-"));
    }

    @Test
    public void wpsCouponReservedThenCancelledIsAvailableAgain() throws Exception {
        // Sets the manifest value PAGAMENTO_DISPONIVEL to the app's WPS payment integer, so the
        // coupon screen offers the parking button.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt("PAGAMENTO_DISPONIVEL", app.getResources().getInteger(R.integer.pagamento_wps));
        String cookie = signUp();
        // Issues coupon 6 to the customer so it is listed in my coupons.
        post("/api/v1/cupons_emitidos.json", cookie, "cupom=6");

        ListarMeusCuponsActivity mine = (ListarMeusCuponsActivity) fromDrawer(R.id.menu_meus_cupons);
        clickRow(() -> mine.findViewById(android.R.id.list), "1 hora grátis no estacionamento");
        CupomActivity coupon = next(mine, CupomActivity.class);
        coupon.findViewById(R.id.bt_abrir_estacionamento).performClick();

        // After the account check the parking framework opens with the coupon and the app's listener.
        Activity framework = next(coupon, FrameworkEstacionamentoFragmentActivity.class);
        MBFrameworkEstacionamentoWPSListener wps = MBFrameworkEstacionamento.getInstance(framework).getWPSListener();
        List<MBCupomEstacionamentoWPS> available = wps.cuponsDisponiveis(framework);
        // Exactly one coupon is available: the one just issued.
        assertEquals(1, available.size());
        String id = available.get(0).getIdCupom();

        // The check answers null here and reserves the coupon for ticket T-100, so the next call
        // lists none.
        assertNull(wps.podePagarTicket(framework, "T-100", id, MBMeioPagamento.TipoPagamento.MBTipoPagamentoCartao));
        assertTrue(wps.cuponsDisponiveis(framework).isEmpty());

        // Reporting a failed payment for that ticket and coupon must release the reservation: the
        // app posts cancelar_reserva for the coupon id, and the coupon is listed again.
        wps.erroAoRealizarPagamento("T-100", "Cartão recusado", id, "ABC1D23", 0, MBMeioPagamento.TipoPagamento.MBTipoPagamentoCartao);
        Screens.waitUntil(() -> count("POST /api/v1/cupons_emitidos/" + id + "/cancelar_reserva.json") > 0);
        // Both checks wait rather than assert at once, since the cancel request and the refreshed
        // list follow the callback.
        Screens.waitUntil(() -> wps.cuponsDisponiveis(framework).size() == 1);
    }
}

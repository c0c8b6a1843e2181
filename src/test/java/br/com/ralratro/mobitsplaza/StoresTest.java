/*
 * Robolectric tests for the store lists, store detail, offers gallery, favourites and mall map,
 * run against the shared stub server. The non-private static helpers drive screens as a user
 * would. fromDrawer taps a drawer item on a fresh home screen, and open checks the started intent
 * and builds that activity. rows flattens each adapter row's visible texts into one string, so
 * section header rows show up as single letters such as "A" between the store names. Tests check
 * both what is shown and the request lines in server.log, and the SQLite cache is queried directly
 * for row counts. tearDown clears the base URL override that the offline test sets.
 */
package br.com.ralratro.mobitsplaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import database.DatabaseHelper;
import database.FavoritosRepository;
import model.Store;
import stubserver.StubServer;
import support.AppTestRunner;
import support.Screens;

/** Store lists, detail, offers, favourites, mall map. */
@RunWith(AppTestRunner.class)
public class StoresTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.ensureStarted();
    }

    @After
    public void tearDown() throws Exception {
        // Undoes the unreachable base URL set in listOpenedOfflineReadsTheCache so it does not
        // carry into the next test.
        RalratroPlazaApplication.baseUrl = null;
    }

    /** Opens the drawer item on the home screen and returns the screen it starts. */
    static Intent fromDrawer(int itemId) {
        DestaquesActivity home = Robolectric.buildActivity(DestaquesActivity.class).setup().get();
        NavigationView nav = home.findViewById(R.id.navigation_view);
        // Runs the menu item's action as a tap would; the next line gives null if nothing was
        // started.
        nav.getMenu().performIdentifierAction(itemId, 0);
        return shadowOf(home).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        assertNotNull("no screen started", intent);
        // Fails with the expected and actual class names when the intent targets another screen,
        // before setup() runs the activity through create, start and resume.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The texts of every row of a list, one string per row. */
    static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A list with no adapter yields an empty result rather than failing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            StringBuilder row = new StringBuilder();
            // getView with a null convertView inflates a fresh row each time, so no recycled view
            // is read.
            texts(adapter.getView(i, null, list), row);
            out.add(row.toString().trim());
        }
        return out;
    }

    private static void texts(View view, StringBuilder out) {
        // A hidden or gone view is skipped with all its children, so hidden labels never reach the
        // row text.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews add nothing; each non-empty text adds a trailing space, which rows()
        // trims off the end.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(' ');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The title the screen's toolbar shows. */
    static String title(Activity activity) {
        // String.valueOf turns a null title into "null" instead of throwing.
        return String.valueOf(((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
    }

    static ListView list(Activity activity) {
        return activity.findViewById(android.R.id.list);
    }

    /** Waits for the list to show and returns its rows. */
    static List<String> shownRows(Activity activity) {
        // An empty list never meets this condition, so the wait only ends once rows are shown.
        Screens.waitUntil(() -> list(activity) != null && list(activity).getAdapter() != null
                && list(activity).getAdapter().getCount() > 0);
        return rows(list(activity));
    }

    private int cachedRows(String area) {
        // Counts the cached store rows of one area straight from the database, apart from any
        // screen.
        Cursor c = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT nome FROM lojas WHERE area=?", new String[]{area});
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void drawerOpensStoreListSortedByNameAndCachesIt() {
        ListarLojasActivity lojas = open(ListarLojasActivity.class, fromDrawer(R.id.menu_lojas));
        List<String> shown = shownRows(lojas);

        assertTrue(server.log.contains("GET /lojas.json?alimentacao=0&area=loja"));
        assertEquals(Arrays.asList("A", "Americanas", "Arezzo", "B", "Brooksfield", "Z", "Zara"), shown);
        // Seven shown rows are three letter headers (A, B, Z) plus four stores, and only the four
        // stores are cached.
        assertEquals(4, cachedRows("loja"));
    }

    @Test
    public void sortDialogGroupsByCategoryAndByFloor() {
        ListarLojasActivity lojas = open(ListarLojasActivity.class, fromDrawer(R.id.menu_lojas));
        shownRows(lojas);

        // Options are picked by position in the sort dialog: 1 groups by category, 2 by floor.
        sortBy(lojas, 1);
        assertEquals(Arrays.asList("Calçados", "Arezzo", "Departamentos", "Americanas", "Moda feminina", "Zara",
                "Moda masculina", "Brooksfield"), shownRows(lojas));

        sortBy(lojas, 2);
        // each floor by name, a store on both floors under each
        assertEquals(Arrays.asList("Piso Térreo", "Americanas", "Arezzo", "Zara", "Piso Superior", "Americanas",
                "Brooksfield", "Zara"), shownRows(lojas));
    }

    private void sortBy(ListarLojasActivity lojas, int option) {
        shadowOf(lojas).clickMenuItem(R.id.menu_bt_filtrar);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A null view with a position selects that dialog option as a tap would.
        dialog.getListView().performItemClick(null, option, 0);
        Screens.waitUntil(() -> true);
    }

    @Test
    public void foodCourtListIsSearchedByName() {
        ListarLojasAlimentacaoActivity comida = open(ListarLojasAlimentacaoActivity.class,
                fromDrawer(R.id.menu_alimentacao));
        assertEquals(Arrays.asList("B", "Bob's", "S", "Spoleto"), shownRows(comida));
        assertTrue(server.log.contains("GET /lojas.json?alimentacao=1&area=alimentacao"));

        // Passing true submits the query as well as setting the text.
        comida.searchView.setQuery("spo", true);
        // Two rows means the header "S" and the one matching store.
        Screens.waitUntil(() -> rows(list(comida)).size() == 2);
        assertEquals(Arrays.asList("S", "Spoleto"), rows(list(comida)));
    }

    @Test
    public void listOpenedOfflineReadsTheCache() {
        open(ListarLojasActivity.class, fromDrawer(R.id.menu_lojas));
        // The first open must have filled the cache with four stores before the network is cut.
        Screens.waitUntil(() -> cachedRows("loja") == 4);

        // no network: the server can't be reached
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // Port 1 on localhost is unreachable, so any request the screen tried would fail rather
        // than reach the stub server.
        RalratroPlazaApplication.baseUrl = "http://localhost:1";
        // Taken before the offline open, so an equal count afterwards shows that no store request
        // was sent.
        long requests = storeRequests();

        ListarLojasActivity offline = Robolectric.buildActivity(ListarLojasActivity.class).setup().get();
        assertEquals(Arrays.asList("A", "Americanas", "Arezzo", "B", "Brooksfield", "Z", "Zara"), shownRows(offline));
        assertEquals(requests, storeRequests());
        // The no-internet layout stays hidden because the cached rows were shown.
        assertEquals(View.GONE, offline.findViewById(R.id.sem_internet_layout).getVisibility());
    }

    private long storeRequests() {
        return server.log.stream().filter(l -> l.startsWith("GET /lojas.json")).count();
    }

    @Test
    public void tagListShowsTheTaggedStores() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListarLojasComTagActivity.class)
                .putExtra("tag", "delivery");
        ListarLojasComTagActivity tag = Robolectric.buildActivity(ListarLojasComTagActivity.class, intent).setup().get();
        assertEquals(Arrays.asList("A", "Americanas", "B", "Bob's", "C", "Cacau Show"), shownRows(tag));
        assertTrue(server.log.contains("GET /lojas.json?tag=delivery"));
        assertEquals(tag.getString(R.string.actionbar_delivery), title(tag));
    }

    @Test
    public void tagAndAreaAreSentUrlEncoded() {
        // Worked example of form encoding: é becomes %C3%A9 in UTF-8, a space becomes + and &
        // becomes %26, so the value can't split the query.
        assertEquals("/lojas.json?tag=caf%C3%A9+%26+bar", new api.request.CouponTagRequest(null, "café & bar", "").getPath());
        assertEquals("/lojas.json?alimentacao=0&area=pra%C3%A7a+%26+lojas",
                new api.request.BaseApiRequest(null, false, "praça & lojas", "").getPath());
    }

    /** Types a search on the home screen and opens the result that is a store. */
    private LojaActivity storeFromHomeSearch(String text) {
        DestaquesActivity home = Robolectric.buildActivity(DestaquesActivity.class).setup().get();
        ((android.widget.EditText) home.findViewById(R.id.destaques_busca)).setText(text);
        ListView resultados = home.findViewById(R.id.destaques_resultados);
        Screens.waitUntil(() -> resultados.getVisibility() == View.VISIBLE && resultados.getAdapter() != null);
        int position = -1;
        // Stops at the first result whose item is a Store; position stays -1 when there is none,
        // and the assertion then lists the rows.
        for (int i = 0; i < resultados.getAdapter().getCount() && position < 0; i++) {
            Object item = resultados.getAdapter().getItem(i);
            if (item instanceof model.SearchResult && ((model.SearchResult) item).item instanceof Store) {
                position = i;
            }
        }
        assertTrue("no store among " + rows(resultados), position >= 0);
        resultados.performItemClick(null, position, 0);
        LojaActivity loja = open(LojaActivity.class, shadowOf(home).getNextStartedActivity());
        // Waits for the fragment and its name view, which appear after the activity's setup.
        Screens.waitUntil(() -> loja.lojaFragment != null && loja.findViewById(R.id.loja_nome) != null);
        return loja;
    }

    @Test
    public void homeSearchOpensStoreDetailAndItsFavouriteShowsInFavourites() {
        LojaActivity loja = storeFromHomeSearch("Arezzo");
        assertEquals("Arezzo", ((TextView) loja.findViewById(R.id.loja_nome)).getText().toString());
        assertEquals("Calçados e bolsas femininos.", ((TextView) loja.findViewById(R.id.loja_detalhes)).getText().toString());
        // The test expects Arezzo to show offers but no coupons.
        assertEquals(View.VISIBLE, loja.findViewById(R.id.loja_ver_ofertas).getVisibility());
        assertEquals(View.GONE, loja.findViewById(R.id.loja_ver_cupons).getVisibility());

        // its promotion is fetched and opened; its place opens the mall map
        loja.findViewById(R.id.loja_ver_promocao).performClick();
        Screens.waitUntil(() -> shadowOf(loja).peekNextStartedActivity() != null);
        Intent promocao = shadowOf(loja).getNextStartedActivity();
        // 101 is Arezzo's id on the stub server; the promotion is fetched before PromocaoActivity
        // starts.
        assertTrue(server.log.contains("GET /lojas/101/promo.json"));
        assertEquals(PromocaoActivity.class.getName(), promocao.getComponent().getClassName());
        assertEquals("Semana Arezzo", ((model.Promo) promocao.getParcelableExtra("promocao")).name);
        loja.findViewById(R.id.loja_ver_planta).performClick();
        assertEquals(PlantaActivity.class.getName(), shadowOf(loja).getNextStartedActivity().getComponent().getClassName());

        // Marks the store as a favourite, so the favourites list opened next contains it.
        loja.findViewById(R.id.loja_favorito).performClick();

        ListarFavoritosActivity favoritos = open(ListarFavoritosActivity.class, fromDrawer(R.id.menu_favoritos));
        // Row 0 is the letter header and row 1 the store, which is why the tap below uses position
        // 1.
        assertEquals(Arrays.asList("A", "Arezzo"), shownRows(favoritos));

        // a tap fetches the store and opens it
        list(favoritos).performItemClick(null, 1, 0);
        Screens.waitUntil(() -> shadowOf(favoritos).peekNextStartedActivity() != null);
        assertTrue(server.log.contains("GET /lojas/101.json"));
        Store aberta = shadowOf(favoritos).getNextStartedActivity().getParcelableExtra("loja");
        assertEquals(101, aberta.id);
    }

    @Test
    public void storeDeletedByTheMallOffersToRemoveTheFavourite() {
        // A favourite saved straight into the repository; the test expects its fetch to end in the
        // removal dialog instead of the store screen.
        Store apagada = new Store();
        apagada.id = 999;
        apagada.name = "Loja Fechada";
        new FavoritosRepository(RuntimeEnvironment.getApplication()).adicionar(apagada);

        ListarFavoritosActivity favoritos = open(ListarFavoritosActivity.class, fromDrawer(R.id.menu_favoritos));
        assertEquals(Arrays.asList("L", "Loja Fechada"), shownRows(favoritos));
        list(favoritos).performItemClick(null, 1, 0);
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(server.log.contains("GET /lojas/999.json"));
        // Confirming removes the favourite; with no favourites left the empty layout shows and no
        // screen is started.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitUntil(() -> true);

        assertFalse(new FavoritosRepository(RuntimeEnvironment.getApplication()).isFavorito(999));
        assertEquals(View.VISIBLE, favoritos.findViewById(R.id.lista_vazia_layout).getVisibility());
        assertEquals(null, shadowOf(favoritos).getNextStartedActivity());
    }

    @Test
    public void storeOffersOpenTheGalleryAndThePhoto() {
        ListarLojasActivity lojas = open(ListarLojasActivity.class, fromDrawer(R.id.menu_lojas));
        shownRows(lojas);
        // Rows are A, Americanas, Arezzo, so position 2 is the Arezzo store.
        list(lojas).performItemClick(null, 2, 0); // Arezzo
        LojaActivity loja = open(LojaActivity.class, shadowOf(lojas).getNextStartedActivity());
        Screens.waitUntil(() -> loja.findViewById(R.id.loja_ver_ofertas) != null);
        loja.findViewById(R.id.loja_ver_ofertas).performClick();

        ListarOfertasActivity ofertas = open(ListarOfertasActivity.class, shadowOf(loja).getNextStartedActivity());
        List<String> shown = shownRows(ofertas);
        assertTrue(server.log.contains("GET /lojas/101/ofertas.json"));
        assertEquals(ofertas.getString(R.string.actionbar_vitrine), title(ofertas));
        // Two rows with no letter headers, one per offer.
        assertEquals(2, shown.size());
        assertTrue(shown.get(0), shown.get(0).contains("Sandália Anabela"));

        list(ofertas).performItemClick(null, 0, 0);
        GaleriaFotosOfertaActivity galeria = open(GaleriaFotosOfertaActivity.class,
                shadowOf(ofertas).getNextStartedActivity());
        assertEquals("Sandália Anabela", ((TextView) galeria.findViewById(R.id.oferta_galeria_nome)).getText().toString());
        ListView fotos = galeria.findViewById(R.id.oferta_galeria_lista);
        assertEquals(2, fotos.getAdapter().getCount());

        fotos.performItemClick(null, 1, 0);
        Intent zoom = shadowOf(galeria).getNextStartedActivity();
        // Position 1 is the second photo, and its URL is handed to the zoom screen as given.
        assertEquals("/img/ofertas/1_b.jpg", zoom.getStringExtra("urlFoto"));
        open(FotoVitrineZoomActivity.class, zoom);
    }

    @Test
    public void mallMapShowsTheFloorsStoresAndFilteredPoints() {
        PlantaActivity planta = open(PlantaActivity.class, fromDrawer(R.id.menu_planta));
        // pisoAtual is set once the floors from google_maps.json have loaded.
        Screens.waitUntil(() -> planta.pisoAtual != null);
        assertTrue(server.log.contains("GET /pisos/google_maps.json"));
        android.widget.Spinner spinner = planta.findViewById(R.id.planta_pisos);
        // Two floors, and the first one shown is the ground floor.
        assertEquals(2, spinner.getAdapter().getCount());
        assertEquals("Piso Térreo", planta.pisoAtual.nome);
        // ground floor: Arezzo, Americanas, Zara, Cacau Show and three points of interest
        assertEquals(7, planta.marcadores.size());

        // the filter screen: untick one type and apply
        shadowOf(planta).clickMenuItem(R.id.menu_bt_filtrar);
        Intent filtrar = shadowOf(planta).getNextStartedActivity();
        ListarFiltrosDaPlantaActivity filtros = open(ListarFiltrosDaPlantaActivity.class, filtrar);
        // Taps the first filter type, which unticks it before the filters are applied.
        list(filtros).performItemClick(null, 0, 0);
        shadowOf(filtros).clickMenuItem(R.id.menu_bt_aplicar);
        assertTrue(filtros.isFinishing());
        // The result is delivered by hand from the filter screen's result intent; 7 markers drop
        // to 6, so the unticked type had one marker on this floor.
        shadowOf(planta).receiveResult(filtrar, Activity.RESULT_OK, shadowOf(filtros).getResultIntent());
        assertEquals(6, planta.marcadores.size());

        // "my location" far from the mall (the fix the location service would hand over)
        android.location.Location longe = new android.location.Location("gps");
        longe.setLatitude(-23.55);
        longe.setLongitude(-46.63);
        planta.moverParaPosicao(longe);
        // The error text is searched for anywhere in the screen dump, since the test does not
        // depend on which view shows it.
        Screens.waitUntil(() -> Screens.dump(planta).contains(planta.getString(R.string.erro_fora_da_planta)));
    }
}

/*
 * Checks the navigation drawer's routing by tapping its rows in Robolectric and reading which
 * activity each tap started. tap scrolls the drawer's internal RecyclerView until the row bound to
 * the wanted MenuItem is on screen, then clicks it. opened takes the next started intent off the
 * activity's shadow queue, so each tap is followed by one read. The header test signs in through
 * HomeTest.signIn to compare the signed-out and signed-in buttons.
 */
package br.com.ralratro.mobitsplaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import com.google.android.material.internal.NavigationMenuItemView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;
import support.AppTestRunner;

/** The drawer's routing: items open their screens, the header button opens the account. */
@RunWith(AppTestRunner.class)
public class DrawerTest {

    private StubServer server;
    private Application app;

    @Before
    public void startServer() throws Exception {
        server = StubServer.ensureStarted();
        app = RuntimeEnvironment.getApplication();
    }

    private DestaquesActivity openHome() {
        // Builds a new home through its full lifecycle on each call; the header test builds a
        // second one after signing in to get the signed-in header.
        return Robolectric.buildActivity(DestaquesActivity.class, new Intent(app, DestaquesActivity.class)).setup().get();
    }

    /** Taps the drawer row of the menu item, scrolling the drawer's list to it. */
    private static void tap(Activity activity, int itemId) {
        NavigationView nav = activity.findViewById(R.id.navigation_view);
        MenuItem item = nav.getMenu().findItem(itemId);
        // The NavigationView's first child is cast to the RecyclerView of menu rows; the cast
        // fails if that child is something else.
        RecyclerView list = (RecyclerView) nav.getChildAt(0);
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            // Only rows near the scroll position are bound, so each position is scrolled to and
            // the main looper idled before the visible children are searched.
            list.scrollToPosition(p);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // Rows are matched by their MenuItem instance, not by title text.
                if (row instanceof NavigationMenuItemView && ((NavigationMenuItemView) row).getItemData() == item) {
                    row.performClick();
                    // Idles again so the click's work, such as starting an activity, has run
                    // before the caller checks.
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        // Reached when no position ever bound a row for the item.
        throw new AssertionError("no drawer row for " + item.getTitle());
    }

    private static String opened(Activity activity) {
        // Consumes the next started intent and returns null when nothing was started, which the
        // home's own item check relies on.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void itemsOpenTheirScreensFromTheHome() {
        DestaquesActivity home = openHome();

        tap(home, R.id.menu_eventos);
        assertEquals(ListarEventosActivity.class.getName(), opened(home));
        tap(home, R.id.menu_promocoes);
        assertEquals(ListarPromocoesActivity.class.getName(), opened(home));
        tap(home, R.id.menu_lojas_expansao);
        Intent lojas = shadowOf(home).getNextStartedActivity();
        assertEquals(ListarLojasActivity.class.getName(), lojas.getComponent().getClassName());
        // The expansion-area item starts the store list with an area extra holding that area's
        // name.
        assertEquals(app.getString(R.string.area_loja_expansao), lojas.getStringExtra("area"));
        // signed out, the loyalty item opens its login
        tap(home, R.id.menu_fidelidade);
        assertEquals(LoginFidelidadeActivity.class.getName(), opened(home));
        tap(home, R.id.menu_sobre);
        assertEquals(SobreActivity.class.getName(), opened(home));
        // the home stays under them; its own item opens nothing
        assertFalse(home.isFinishing());
        tap(home, R.id.menu_destaques);
        // Tapping the item of the screen already shown starts nothing.
        assertNull(opened(home));
    }

    @Test
    public void anotherScreenIsReplacedByTheTarget() {
        DestaquesActivity home = openHome();
        tap(home, R.id.menu_sobre);
        SobreActivity sobre = Robolectric.buildActivity(SobreActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

        tap(sobre, R.id.menu_filmes);
        assertEquals(ListarFilmesActivity.class.getName(), opened(sobre));
        // Unlike the home, a secondary screen finishes once it has opened the target.
        assertTrue(sobre.isFinishing());
    }

    @Test
    public void headerButtonOpensSignUpWhenSignedOutAndAccountWhenSignedIn() throws Exception {
        DestaquesActivity home = openHome();
        Button entrar = home.findViewById(R.id.entrar_minha_conta_button);
        assertEquals(app.getString(R.string.botao_deslogado_view_header_menu_lateral), entrar.getText().toString());
        entrar.performClick();
        ShadowActivity.IntentForResult cadastro = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CadastrarContaActivity.class.getName(), cadastro.intent.getComponent().getClassName());
        // Signed out, the header button starts account creation with request code 1; signed in, it
        // starts the account screen with code 2.
        assertEquals(1, cadastro.requestCode);

        // Signing in saves the cookie and customer, so the next home built shows the signed-in
        // header.
        HomeTest.signIn(server, app);
        DestaquesActivity signedIn = openHome();
        assertEquals("Maria Silva", ((TextView) signedIn.findViewById(R.id.nome_cliente_conta)).getText().toString());
        signedIn.findViewById(R.id.entrar_minha_conta_button).performClick();
        ShadowActivity.IntentForResult conta = shadowOf(signedIn).getNextStartedActivityForResult();
        assertEquals(MinhaContaActivity.class.getName(), conta.intent.getComponent().getClassName());
        assertEquals(2, conta.requestCode);
        // Opening the account leaves the home running.
        assertFalse(signedIn.isFinishing());
    }
}

/*
 * Robolectric tests that launch SplashActivity against the shared stub server and check which
 * screen it starts next, what it stores in shared preferences and which requests it sends. Each
 * test notes the server log size before it runs, so requested() only matches lines logged after
 * that point. runSplash waits for the splash to start an activity and then takes that intent. A
 * test can then build the started screen from the intent, or recreate the splash to check that
 * home is opened once.
 */
package br.com.ralratro.mobitsplaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.drawerlayout.widget.DrawerLayout;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;
import support.AppTestRunner;
import support.Screens;
import util.CookieHelper;

/** The start, from the launcher to the home screen, against the stub server. */
@RunWith(AppTestRunner.class)
public class StartTest {

    private StubServer server;
    /**
     * Index in server.log where this test's requests begin; lines logged by earlier tests stay in
     * the shared log and are skipped.
     */
    private int logStart;

    @Before
    public void startServer() throws Exception {
        server = StubServer.ensureStarted();
        logStart = server.log.size();
    }

    /** Whether this test sent a request starting with the text. */
    private boolean requested(String start) {
        // Reads the sub-list view under the log's own lock, so an append made under that lock
        // can't change it while it is streamed.
        synchronized (server.log) {
            return server.log.subList(logStart, server.log.size()).stream().anyMatch(l -> l.startsWith(start));
        }
    }

    private SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences(
                RuntimeEnvironment.getApplication().getString(R.string.shared_pref_prefix), 0);
    }

    /** Runs the splash until it starts the next screen, and returns that intent. */
    private Intent runSplash(SplashActivity splash) {
        // The peek leaves the intent queued, so the get on the next line returns that same intent.
        Screens.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashStoresConfigAndOpensHomeWithDrawer() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = runSplash(splash);

        assertEquals(DestaquesActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // the decrypted config is kept for the other screens
        JSONObject stored = new JSONObject(prefs().getString("config_app_objeto", "{}"));
        assertTrue(stored.length() > 0);
        assertTrue(requested("GET /api/v1/conf/gerais.json?plataforma=android"));
        // signed out: no account refresh
        assertFalse(requested("GET /conta/me.json"));

        DestaquesActivity home = Robolectric.buildActivity(DestaquesActivity.class, next).setup().get();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        assertNotNull(drawer);
        assertNotNull(home.findViewById(R.id.navigation_view));
    }

    @Test
    public void splashRecreatedWhileStartingOpensHomeOnce() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity first = controller.get();
        // Recreates only once the first instance has its config request, so the recreation lands
        // while that request is running.
        Screens.waitUntil(() -> first.configRequest != null);
        SplashActivity second = controller.recreate().get();

        // Waits both for the second instance's flag and for the first instance's request to
        // finish, so a late start from either would already be queued.
        Screens.waitUntil(() -> second.configRespondeu && first.configRequest.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(DestaquesActivity.class.getName(), runSplash(second).getComponent().getClassName());
        // The first get took the only queued start; a second start would show up here instead of
        // null.
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void expiredSessionIsDroppedAndStartGoesOn() {
        // Sets a session cookie before launch; the test expects the splash to check it with
        // /conta/me.json, drop it and still reach the home screen.
        CookieHelper.saveCookie(RuntimeEnvironment.getApplication(), "_shopping_session=expirada");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = runSplash(splash);

        assertTrue(requested("GET /conta/me.json"));
        assertFalse(CookieHelper.hasCookie(splash));
        assertEquals(DestaquesActivity.class.getName(), next.getComponent().getClassName());
    }
}

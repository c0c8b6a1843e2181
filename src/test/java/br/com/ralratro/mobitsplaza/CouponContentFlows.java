package br.com.ralratro.mobitsplaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.google.android.material.navigation.NavigationView;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import model.Customer;
import stubserver.StubServer;
import support.Screens;
import util.CookieHelper;

/** Navigation and sign-up steps shared by the coupon and content tests. */
final class CouponContentFlows {

    private CouponContentFlows() {
    }

    /** Opens the home screen and taps a drawer item; returns the screen that item started. */
    static Activity fromDrawer(int menuId) {
        DestaquesActivity home = Robolectric.buildActivity(DestaquesActivity.class).setup().get();
        NavigationView nav = home.findViewById(R.id.navigation_view);
        nav.getMenu().performIdentifierAction(menuId, 0);
        return next(home, null);
    }

    /** Builds the screen the activity started last (checking its class when given). */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Screens.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (expected != null) {
            assertEquals(expected.getName(), intent.getComponent().getClassName());
        }
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** How many requests the stub server logged that start with the prefix. */
    static int count(StubServer server, String prefix) {
        int n = 0;
        for (int i = 0; i < server.log.size(); i++) {
            n += server.log.get(i).startsWith(prefix) ? 1 : 0;
        }
        return n;
    }

    /** Waits until the screen shows the text. */
    static void waitForText(Activity activity, String text) {
        Screens.waitUntil(() -> Screens.dump(activity).contains(text));
    }

    /**
     * Opens a list screen whose request is held until the user has left it (stopped), so the reply
     * lands while it is away; on return its list fragment is shown.
     */
    static void loadWhileAway(Class<? extends androidx.fragment.app.FragmentActivity> screen, int listFrag) {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<? extends androidx.fragment.app.FragmentActivity> list = Robolectric.buildActivity(screen).setup();
        ShadowPausedAsyncTask.overrideExecutor(null);
        list.pause().stop();
        held.forEach(task -> new Thread(task).start());
        Screens.waitUntil(() -> list.get().getSupportFragmentManager().findFragmentById(listFrag) != null);
        list.start().resume();
        assertTrue(list.get().getSupportFragmentManager().findFragmentById(listFrag).isResumed());
    }

    /** Waits for the row of the list whose text contains the given one and taps it. */
    static void clickRow(java.util.function.Supplier<ListView> lists, String text) {
        Screens.waitUntil(() -> lists.get() != null && row(lists.get(), text) >= 0);
        ListView list = lists.get();
        int i = row(list, text);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
    }

    /** The position of the first row whose text contains the given one, or -1. */
    static int row(ListView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** The texts shown in a view and its children. */
    static String texts(android.view.View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof android.widget.TextView) {
            out.append(((android.widget.TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(texts(group.getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** Creates a new customer on the stub server and stores its session like the app's sign-in does. */
    static String signUp() throws Exception {
        String cpf = ContaHelper.novoCpf();
        String form = "nome=" + enc("Cliente Teste") + "&email=" + enc(cpf + "@example.com") + "&cpf=" + cpf
                + "&data_nascimento=" + enc("01/02/1990") + "&senha=segredo1&sexo=F&ddd=98&telefone=988880000";
        HttpURLConnection con = (HttpURLConnection) new URL(
                "http://localhost:" + StubServer.configuredPort() + "/conta/clientes.json").openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        try (OutputStream out = con.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, con.getResponseCode());
        String cookie = con.getHeaderField("Set-Cookie").split(";")[0];
        Context app = RuntimeEnvironment.getApplication();
        CookieHelper.saveCookie(app, cookie);
        new Customer(new JSONObject(read(con.getInputStream()))).save(app);
        return cookie;
    }

    /** POSTs a form with the given session cookie and returns the body. */
    static String post(String path, String cookie, String form) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(
                "http://localhost:" + StubServer.configuredPort() + path).openConnection();
        con.setRequestMethod("POST");
        con.setRequestProperty("Cookie", cookie);
        con.setDoOutput(true);
        try (OutputStream out = con.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return read(con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream());
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        in.transferTo(body);
        return body.toString("UTF-8");
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }
}

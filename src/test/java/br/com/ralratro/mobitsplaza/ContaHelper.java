/*
 * Helpers that create and sign in customers on the local stub server and drive screens for the
 * account tests. post builds a URL-encoded form and sends it with whatever session cookie
 * CookieHelper holds for the Robolectric application. It returns status, body and Set-Cookie as
 * strings. novoCliente and entrar build on post, and entrar stores the cookie and the customer so
 * later requests and screens see a signed-in user. esperarProxima only peeks at the queued start,
 * so proxima can still consume it afterwards.
 */
package br.com.ralratro.mobitsplaza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import model.Customer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import util.CookieHelper;

/** Shared steps of the account and loyalty tests: customers made on the stub server, taps by text, next screens. */
final class ContaHelper {

    private static final Random RANDOM = new Random();

    private ContaHelper() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A valid CPF (11 digits, check digits computed) not used before. */
    static String novoCpf() {
        int[] d = new int[11];
        for (int i = 0; i < 9; i++) {
            // The first digit is 1 to 9, so the number never starts with a zero; the other eight
            // are 0 to 9.
            d[i] = i == 0 ? 1 + RANDOM.nextInt(9) : RANDOM.nextInt(10);
        }
        for (int n = 9; n <= 10; n++) {
            int sum = 0;
            for (int i = 0; i < n; i++) {
                // Weights fall from n+1 down to 2: 10..2 for the first check digit (n=9), then
                // 11..2 for the second (n=10), which also weighs the first check digit.
                sum += d[i] * (n + 1 - i);
            }
            // A remainder of 10 becomes 0: a sum of 100 gives 1000 % 11 = 10, then 10 % 10 = 0,
            // while a sum of 101 gives 1010 % 11 = 9.
            d[n] = (sum * 10) % 11 % 10;
        }
        StringBuilder cpf = new StringBuilder();
        for (int digit : d) {
            cpf.append(digit);
        }
        return cpf.toString();
    }

    static String novoEmail() {
        // The nanosecond clock value changes between calls, keeping each registration's address
        // apart from earlier ones in the same run.
        return "cliente" + System.nanoTime() + "@example.com";
    }

    /** POSTs a form to the stub server; returns {status, body, set-cookie}. */
    static String[] post(String path, String... pairs) throws Exception {
        StringBuilder form = new StringBuilder();
        // pairs alternates name and value, so it needs an even length; only the values are
        // URL-encoded, and names go in as given.
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(form.length() == 0 ? "" : "&").append(pairs[i]).append('=')
                    .append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + StubServer.ensureStarted().port + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // Sends the stored session, if any, so calls made after entrar act as the signed-in
        // customer.
        String cookie = CookieHelper.getCookie(app());
        if (!cookie.isEmpty()) {
            c.setRequestProperty("Cookie", cookie);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        int status = c.getResponseCode();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Statuses of 400 and up are read from the error stream; if that stream is null the body
        // stays empty.
        try (InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream()) {
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
        }
        return new String[]{String.valueOf(status), body.toString("UTF-8"), c.getHeaderField("Set-Cookie")};
    }

    /** Registers a new customer on the stub server (signed out); returns {email, senha}. */
    static String[] novoCliente(String nome) throws Exception {
        String email = novoEmail();
        String[] r = post("/conta/clientes.json", "nome", nome, "cpf", novoCpf(), "email", email,
                "data_nascimento", "01/02/1990", "sexo", "F", "senha", "senha123");
        if (!r[0].equals("200")) {
            throw new AssertionError(r[1]);
        }
        return new String[]{email, "senha123"};
    }

    /** Signs in the way the app does: the session cookie and the customer stored. */
    static void entrar(String email, String senha) throws Exception {
        String[] r = post("/conta/sign_in.json", "login", email, "senha", senha);
        if (!r[0].equals("200")) {
            throw new AssertionError(r[1]);
        }
        // Keeps only the name=value part before the first ';' and drops the cookie attributes;
        // that is the form post sends back.
        CookieHelper.saveCookie(app(), r[2].split(";")[0]);
        new Customer(new JSONObject(r[1])).save(app());
    }

    /** A new customer, signed in; returns {email, senha}. */
    static String[] entrarNovoCliente(String nome) throws Exception {
        String[] conta = novoCliente(nome);
        entrar(conta[0], conta[1]);
        return conta;
    }

    /** Taps the visible view showing exactly this text. */
    static void clicar(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no view \"" + text + "\" in\n" + support.Screens.dump(activity));
        }
        view.performClick();
    }

    static View find(View view, String text) {
        // A view that is not visible hides its whole subtree, so none of its children can match.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The whole text must be equal, not just contain the search text; the first match in
        // depth-first child order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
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

    /** The screen the activity started, checked against the expected class, built from the app's own intent. */
    static <T extends Activity> T proxima(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent from the queue, so a later call sees the start
        // after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " but got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Waits until the screen started another one; returns its intent. */
    static Intent esperarProxima(Activity from) {
        // Peeks without consuming, so proxima can still take the same intent afterwards.
        support.Screens.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).peekNextStartedActivity();
    }
}

/*
 * Adapts many callback interfaces onto one class, and each method casts `target` to the type it
 * needs and hands the call on to it. Where one interface method serves several call sites, `kind`
 * picks the body: message routing for the plugin host APIs, and channel replies. `apply` either
 * returns `target` unchanged or sends a gzip-compressed POST. It turns the outcome into a status,
 * an optional redirect URL and a wait time. `a(File)` reads a tensor file, renames its keys,
 * builds a model, and then fetches or loads a rule file for each entry in the target list.
 */
package app.bridge;

import android.util.Log;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.SplashActivity;

import com.google.firebase.encoders.EncodingException;

import io.flutter.embedding.android.KeyChannelResponder;
import io.flutter.embedding.android.KeyboardManager;
import io.flutter.embedding.engine.systemchannels.KeyEventChannel;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugins.pathprovider.Messages;
import io.flutter.plugins.webviewflutter.GeneratedAndroidWebView;
import io.flutter.plugins.webviewflutter.WebViewFlutterPlugin;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import y8.f8_2;

/**
 * Each method trusts that `target` has the runtime type it casts to, so an instance built with the
 * wrong pairing fails with ClassCastException on the first call.
 */
public final class KindedAdapter implements
        j0.b_2.c_2,
        n.a_2,
        n9.c_2,
        m6.r_2.a_2,
        g6.g_2.a_2,
        n9.a_2,
        KeyEventChannel.EventResponseHandler,
        BasicMessageChannel.MessageHandler,
        BasicMessageChannel.Reply<Object>,
        GeneratedAndroidWebView.InstanceManagerHostApi {

    // Selects which callback body runs in the methods shared by several call sites.
    public final int kind;
    /**
     * Receives every delegated call; its type depends on which interface the instance is used
     * through, so it is held as Object.
     */
    public final Object target;

    public KindedAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    // KeyEventChannel.EventResponseHandler
    @Override
    public final void onFrameworkResponse(boolean handled) {
        KeyChannelResponder.a((KeyboardManager.Responder.OnKeyEventHandledCallback) target, handled);
    }

    // GeneratedAndroidWebView.InstanceManagerHostApi
    @Override
    public final void clear() {
        WebViewFlutterPlugin.b((WebViewFlutterPlugin) target);
    }

    // BasicMessageChannel.MessageHandler
    @Override
    public final void onMessage(Object message, BasicMessageChannel.Reply reply) {
        // Kinds 9, 10, 11, 13 and 14 have their own host API; any other value, 12 included, goes
        // to WebViewClientHostApi.a.
        switch (kind) {
            case 9:
                Messages.PathProviderApi.b((Messages.PathProviderApi) target, message, reply);
                break;
            case 10:
                GeneratedAndroidWebView.CookieManagerHostApi.a((GeneratedAndroidWebView.CookieManagerHostApi) target, message, reply);
                break;
            case 11:
                GeneratedAndroidWebView.DownloadListenerHostApi.a((GeneratedAndroidWebView.DownloadListenerHostApi) target, message, reply);
                break;
            case 13:
                GeneratedAndroidWebView.PermissionRequestHostApi.a((GeneratedAndroidWebView.PermissionRequestHostApi) target, message, reply);
                break;
            case 14:
                GeneratedAndroidWebView.WebChromeClientHostApi.b((GeneratedAndroidWebView.WebChromeClientHostApi) target, message, reply);
                break;
            default:
                GeneratedAndroidWebView.WebViewClientHostApi.a((GeneratedAndroidWebView.WebViewClientHostApi) target, message, reply);
                break;
        }
    }

    // BasicMessageChannel.Reply
    @Override
    public final void reply(Object message) {
        // Only kind 12 routes to the JavaObjectFlutterApi reply; every other kind ends in
        // WebViewClientFlutterApi.e.
        switch (kind) {
            case 12:
                GeneratedAndroidWebView.JavaObjectFlutterApi.a((GeneratedAndroidWebView.JavaObjectFlutterApi.Reply) target, message);
                break;
            default:
                GeneratedAndroidWebView.WebViewClientFlutterApi.e((GeneratedAndroidWebView.WebViewClientFlutterApi.Reply) target, message);
                break;
        }
    }

    @Override
    public final Object apply(Object input) {
        // Everything sits in one try so that checked exceptions from the network calls can be
        // rethrown through sneakyThrow, because apply declares none.
        try {
            switch (kind) {
                case 1: {
                    x.s_2 session = (x.s_2) target;
                    // Kind 1 ignores the input and gives back the target itself.
                    return session;
                }
                default: {
                    d7.b_2 backend = (d7.b_2) target;
                    d7.b_2.a_2 request = (d7.b_2.a_2) input;
                    ye.s_2.n("CctTransportBackend", "Making request to: %s", request.a);
                    HttpURLConnection connection = (HttpURLConnection) request.a.openConnection();
                    // The connect timeout is fixed at 30 000 ms, while the read timeout comes from
                    // the backend's own field.
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(backend.g);
                    connection.setDoOutput(true);
                    // Redirects are not followed here, so 301, 302 and 307 reach the status check
                    // below and are returned with their Location.
                    connection.setInstanceFollowRedirects(false);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("User-Agent", String.format("datatransport/%s android/", "3.0.0"));
                    connection.setRequestProperty("Content-Encoding", "gzip");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept-Encoding", "gzip");
                    String apiKey = request.c;
                    // The key header is sent only when one is present; a null key leaves the
                    // request without it.
                    if (apiKey != null) {
                        connection.setRequestProperty("X-Goog-Api-Key", apiKey);
                    }
                    try {
                        // Resources close in reverse order, so the gzip stream finishes its
                        // trailer before the connection stream closes, and this happens before
                        // getResponseCode is read.
                        try (OutputStream outputStream = connection.getOutputStream();
                             OutputStream stream = new GZIPOutputStream(outputStream)) {
                            backend.a.a(request.b, new BufferedWriter(new OutputStreamWriter(stream)));
                        }
                    } catch (ConnectException | UnknownHostException e) {
                        Log.e(ye.s_2.v("CctTransportBackend"), "Couldn't open connection, returning with 500", e);
                        return new d7.b_2.b_3(500, null, 0L);
                    } catch (EncodingException | IOException e) {
                        Log.e(ye.s_2.v("CctTransportBackend"), "Couldn't encode request, returning with 400", e);
                        return new d7.b_2.b_3(400, null, 0L);
                    }
                    int responseCode = connection.getResponseCode();
                    Log.i(ye.s_2.v("CctTransportBackend"), androidx.fragment.app.u0_2.i("Status Code: ", responseCode));
                    Log.i(ye.s_2.v("CctTransportBackend"), "Content-Type: " + connection.getHeaderField("Content-Type"));
                    Log.i(ye.s_2.v("CctTransportBackend"), "Content-Encoding: " + connection.getHeaderField("Content-Encoding"));
                    // Example: a 307 skips the body and returns (307, URL from Location, 0); a 404
                    // returns (404, null, 0) from the check below.
                    if (responseCode != 302 && responseCode != 301 && responseCode != 307) {
                        if (responseCode != 200) {
                            return new d7.b_2.b_3(responseCode, null, 0L);
                        }
                        // The body is decompressed only when Content-Encoding equals "gzip"
                        // exactly; any other value is read as plain text.
                        try (InputStream inputStream = connection.getInputStream();
                             InputStream stream = "gzip".equals(connection.getHeaderField("Content-Encoding"))
                                     ? new GZIPInputStream(inputStream)
                                     : inputStream) {
                            // The parsed body's field a becomes the wait time in the result, and
                            // it is only read for a 200 response.
                            long waitMillis = e7.n_2.a(new BufferedReader(new InputStreamReader(stream))).a;
                            return new d7.b_2.b_3(responseCode, null, waitMillis);
                        }
                    }
                    // A missing Location header makes new URL(null) throw MalformedURLException,
                    // which goes out through sneakyThrow.
                    return new d7.b_2.b_3(responseCode, new URL(connection.getHeaderField("Location")), 0L);
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // n9.c_2
    @Override
    public final void f(n9.g_2 task) {
        SplashActivity activity = (SplashActivity) target;
        // On failure the stored token is set to null; on success the token string goes to h4.a_2.b
        // with two values taken from the activity.
        if (!task.n()) {
            Log.w("Notificacao", "Splash - recuperarTokenNotificacao - Fetching FCM registration token failed", task.i());
            RalratroPlazaApplication.setGcmToken(null);
        } else {
            h4.a_2.b((String) task.j(), activity.getRegistrationContext(), i4.e_2.b(activity));
        }
    }

    @Override
    public final Object h(n9.g_2 task) {
        CountDownLatch latch = (CountDownLatch) target;
        // Counts the latch down once for each completed task, whatever the outcome, so waiters are
        // released even when the task failed.
        latch.countDown();
        return null;
    }

    @Override
    public final void d(boolean enabled) {
        String report = (String) target;
        // The string is parsed only when enabled is true. It is forwarded only if both fields b
        // and c are non-null, and a parse exception leaves nothing done.
        if (enabled) {
            try {
                s6.a_2 data = new s6.a_2(report);
                if (data.b != null && data.c != null) {
                    f8.a_2.I(data.a, data.toString());
                }
            } catch (Exception e) {
                // ignored
            }
        }
    }

    // g6.g_2.a_2
    @Override
    public final void a(File file) {
        List slaves = (List) target;
        // File layout: 4-byte little-endian header length, a JSON header mapping
        // tensor names to shapes, then the float data of each tensor in key order.
        HashMap<String, h6.a_2> tensors = null;
        try {
            // The whole file is read into one array sized from available(), and every later offset
            // indexes into this array.
            InputStream stream = new FileInputStream(file);
            int available = stream.available();
            DataInputStream dataStream = new DataInputStream(stream);
            byte[] bytes = new byte[available];
            dataStream.readFully(bytes);
            dataStream.close();
            // A file under 4 bytes, or one whose stated header runs past the end, leaves tensors
            // null and no model is built.
            if (available >= 4) {
                ByteBuffer headerBuffer = ByteBuffer.wrap(bytes, 0, 4);
                headerBuffer.order(ByteOrder.LITTLE_ENDIAN);
                int headerLength = headerBuffer.getInt();
                // Data starts just after the header; for example, a 10-byte header puts the first
                // tensor at byte 14.
                int offset = headerLength + 4;
                if (available >= offset) {
                    JSONObject header = new JSONObject(new String(bytes, 4, headerLength, ff.a_2.a));
                    JSONArray names = header.names();
                    int length = names.length();
                    String[] keys = new String[length];
                    for (int i = 0; i < length; i++) {
                        keys[i] = names.getString(i);
                    }
                    // Sorting fixes the order of the data blocks, so the file must hold each
                    // tensor's floats in ascending order of name.
                    if (length > 1) {
                        Arrays.sort(keys);
                    }
                    HashMap<String, h6.a_2> parsed = new HashMap<>();
                    boolean complete = true;
                    for (String key : keys) {
                        if (key == null) {
                            continue;
                        }
                        JSONArray shapeArray = header.getJSONArray(key);
                        int[] shape = new int[shapeArray.length()];
                        // The element count is the product of the dimensions, so shape [2,3] gives
                        // 6 floats, or 24 bytes, and an empty shape counts as 1.
                        int count = 1;
                        for (int i = 0; i < shape.length; i++) {
                            shape[i] = shapeArray.getInt(i);
                            count *= shape[i];
                        }
                        int byteLength = count * 4;
                        int end = offset + byteLength;
                        // A tensor that would run past the file end marks the parse incomplete,
                        // and the whole map is then dropped rather than kept in part.
                        if (end > available) {
                            complete = false;
                            break;
                        }
                        ByteBuffer dataBuffer = ByteBuffer.wrap(bytes, offset, byteLength);
                        dataBuffer.order(ByteOrder.LITTLE_ENDIAN);
                        h6.a_2 tensor = new h6.a_2(shape);
                        dataBuffer.asFloatBuffer().get(tensor.c, 0, count);
                        parsed.put(key, tensor);
                        offset = end;
                    }
                    if (complete) {
                        tensors = parsed;
                    }
                }
            }
        } catch (Exception e) {
            tensors = null;
        }
        HashMap<String, h6.a_2> renamed = null;
        if (tensors != null) {
            renamed = new HashMap<>();
            // Keys found in the mapping are replaced and others kept; a key that maps to null
            // voids the whole renamed map.
            HashMap keyMapping = h6.b_2.m;
            for (Map.Entry<String, h6.a_2> entry : tensors.entrySet()) {
                String key = entry.getKey();
                if (keyMapping.containsKey(entry.getKey())) {
                    key = (String) keyMapping.get(entry.getKey());
                    if (key == null) {
                        renamed = null;
                        break;
                    }
                }
                renamed.put(key, entry.getValue());
            }
        }
        h6.b_2 model;
        if (renamed != null) {
            try {
                model = new h6.b_2(renamed);
            } catch (Exception e) {
                model = null;
            }
        } else {
            model = null;
        }
        // Without a model, no rule files are fetched or loaded for any entry.
        if (model != null) {
            for (h6.c_2.b_2 slave : (List<h6.c_2.b_2>) slaves) {
                String ruleFileName = android.support.v4.media.b_2.p(new StringBuilder().append(slave.a).append('_'), slave.d, "_rule");
                String ruleUrl = slave.c;
                b6.b_2 callback = new b6.b_2(slave, model);
                File ruleFile = new File(f8_2.y(), ruleFileName);
                // A download starts only when a URL exists and the file is missing. Otherwise the
                // callback gets the file straight away, even if it does not exist because the URL
                // is null.
                if (ruleUrl != null && !ruleFile.exists()) {
                    new g6.g_2(ruleUrl, ruleFile, callback).execute(new String[0]);
                    continue;
                }
                callback.a(ruleFile);
            }
        }
    }

    // j0.b_2.c_2
    @Override
    public final String c(j0.b_2.a_2 completer) {
        r.o0_2 release = (r.o0_2) target;
        // Under the release's lock, it checks through f8.a_2.m that no completer is stored yet,
        // then stores this one.
        synchronized (release.a) {
            f8.a_2.m("Release completer expected to be null", release.n == null);
            release.n = completer;
            return "Release[session=" + release + "]";
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so any Throwable passes through unchecked; the
        // RuntimeException return type lets callers write `throw`.
        throw (T) thrown;
    }
}

/*
 * Runs one of four jobs picked by the kind fixed at construction, with subject, argument and
 * listener as inputs. The jobs are: registering a camera listener with its executor, giving a
 * handler to an EmojiCompat font loader and starting the load, posting a token with favorite ids
 * to the server, or submitting a Flutter method call to a ResultHost. Kind 0 is the counterpart of
 * ActionRunnable kind 0, which removes the same listener. The default branch passes ActionRunnable
 * kind 14 as the follow-up that hands the payload to the host.
 */
package app.bridge;

import android.os.Handler;
import android.os.HandlerThread;

import androidx.emoji2.text.EmojiCompatInitializer;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

import api.request.AppConfig;
import calls.CallPayload;
import favorites.Favorite;
import handlers.Channels;
import handlers.ResultHost;
import http.HttpClient;
import impl.CameraListener;

/** Runnable whose body is selected by {@link #kind}. */
public final class TaskRunner implements Runnable {
    /**
     * Values 0 to 2 select a branch; every other value runs the method-call branch.
     */
    public final int kind;
    public final Object subject;
    public final Object argument;
    public final Object listener;

    public TaskRunner(int kind, Object subject, Object argument, Object listener) {
        this.kind = kind;
        this.subject = subject;
        this.argument = argument;
        this.listener = listener;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                ListenerRegistry listenerRegistry = (ListenerRegistry) subject;
                Executor executor = (Executor)argument;
                CameraListener cameraListener = (CameraListener)listener;
                ListenerRegistry.Listeners listeners = listenerRegistry.listeners;
                // Adding to callbacks and recording the executor together keeps each registered
                // listener paired with an executor; registering the same listener again replaces
                // its executor in the map.
                listeners.callbacks.add(cameraListener);
                listeners.executors.put(cameraListener, executor);
                return;
            }
            case 1: {
                EmojiCompatInitializer.b_2 bEmojiCompatInitializer = (EmojiCompatInitializer.b_2) subject;
                androidx.emoji2.text.c_2.h_2 initCallback = (androidx.emoji2.text.c_2.h_2) argument;
                Handler providerHandler = (Handler) listener;
                bEmojiCompatInitializer.getClass();
                try {
                    androidx.emoji2.text.c_2.c_3 config = androidx.emoji2.text.a_2.a(bEmojiCompatInitializer.a);
                    if (config != null) {
                        androidx.emoji2.text.h_2.b_2 loaderFactory = (androidx.emoji2.text.h_2.b_2)config.a;
                        // The provider handler is stored in the loader factory under that
                        // factory's lock before loading starts.
                        synchronized (loaderFactory.d) {
                            loaderFactory.e = providerHandler;
                        }
                        config.a.a(new androidx.emoji2.text.d_2(bEmojiCompatInitializer, initCallback));
                    } else {
                        // A null configuration is turned into an exception so that it reaches the
                        // same failure path as any other error.
                        throw new RuntimeException(
                                "EmojiCompat font provider not available on this device.");
                    }
                } catch (Throwable th) {
                    // Any failure is reported to the init callback, and the initializer's
                    // HandlerThread, if present, is stopped with quitSafely, which lets messages
                    // already due finish first.
                    initCallback.a(th);
                    HandlerThread handlerThread = bEmojiCompatInitializer.b;
                    if (handlerThread != null) {
                        handlerThread.quitSafely();
                    }
                }
                return;
            }
            case 2: {
                String str = (String) subject;
                List<Favorite> list = (List<Favorite>) argument;
                String chavepush = (String) listener;
                // Does nothing for a null or empty token.
                if (str != null && !str.isEmpty()) {
                    int calculatedTimeout = AppConfig.connectTimeout;
                    String endpoint = RalratroPlazaApplication.getBaseUrl() + "/aparelhos.json";
                    HashMap<String, String> map = new HashMap<>();
                    map.put("token", str);
                    map.put("plataforma", "android");
                    String favoritesString = "";
                    // Favorite ids are comma-joined; e.g. ids 3, 5 and 8 become "3,5,8", and an
                    // empty list sends an empty string.
                    if (list.size() == 0) {
                        map.put("favoritas", favoritesString);
                    } else {
                        StringBuilder builder = new StringBuilder(list.size());
                        for (int i = 0; i < list.size() - 1; i++) {
                            builder.append(list.get(i).id + ",");
                        }
                        builder.append(list.get(list.size() - 1).id);
                        favoritesString = builder.toString();
                        map.put("favoritas", favoritesString);
                    }
                    try {
                        // The token is saved only after the post succeeds and is cleared on
                        // IOException; other exceptions propagate without changing it.
                        HttpClient.post(endpoint, chavepush, map);
                        RalratroPlazaApplication.setGcmToken(str);
                    } catch (IOException e) {
                        RalratroPlazaApplication.setGcmToken(null);
                    }
                }
                return;
            }
            default: {
                MethodCall call = (MethodCall) subject;
                MethodChannel.Result result = (MethodChannel.Result) argument;
                ResultHost resultHost = (ResultHost) listener;
                HashMap registry = Channels.registry;
                // Wraps the call and its result in one payload and submits it with ActionRunnable
                // kind 14, which calls handle on the same payload when run.
                CallPayload payload = new CallPayload(call, result);
                resultHost.getClass();
                resultHost.submit(payload, new ActionRunnable(resultHost, 14, payload));
            }
        }
    }
}

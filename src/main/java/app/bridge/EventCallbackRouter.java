/*
 * Uses the same shape as CallbackRouter: a kind and target fixed at construction decide what each
 * implemented callback does, and target is cast to the type the branch expects. The resolver
 * branches keep the completer for the session-closing future, queue ShutdownAction kind 4 for
 * capture-option additions, or chain ActionRunnable kind 4 onto the shared static shutdown future.
 * registerAnalyticsListener subscribes Crashlytics to an analytics connector and copies its
 * current listeners into the new registration. moveCameraToLocation turns the first detected
 * barcode into an activity result when its scaled box lies inside the overlay. The Flutter channel
 * methods forward messages and replies to generated APIs by kind.
 */
package app.bridge;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.Log;
import android.util.Size;

import br.com.ralratro.mobitsplaza.BarcodeActivity;

import io.flutter.embedding.engine.systemchannels.KeyEventChannel;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugins.sharedpreferences.Messages;
import io.flutter.plugins.webviewflutter.GeneratedAndroidWebView;
import io.flutter.plugins.webviewflutter.InstanceManager;
import io.flutter.plugins.webviewflutter.WebViewFlutterPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import analytics.TimeoutListener;
import breadcrumbs.Listener;
import collection.Collection;
import concurrent.CompleterFactory;
import connector.AnalyticsConnector;
import connector.Subscription;
import consumers.Receiver;
import core.CameraShutdown;
import crashlytics.AnalyticsRegistration;
import crashlytics.Crashlytics;
import dispatch.Dispatcher;
import inject.Deferred;
import inject.Provider;
import interop.CaptureOptions;
import results.BarcodeResult;
import scanning.Barcode;
import support.DialogFactory;
import tasks.Callback;

/**
 * Shared implementation of several callback interfaces; {@link #kind} selects which body runs.
 */
public final class EventCallbackRouter implements
        CompleterFactory.Resolver,
        Receiver,
        Callback,
        Dispatcher.Sink,
        Deferred.Handler,
        BasicMessageChannel.Reply,
        BasicMessageChannel.MessageHandler,
        InstanceManager.FinalizationListener {

    /**
     * Read by describeCompleter (0, 1, else default), onMessage (9, else default) and reply (10,
     * 8, 12, else default); the other methods ignore it.
     */
    public final int kind;
    public final Object target;

    public EventCallbackRouter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }


    // concurrent.CompleterFactory.Resolver
    @Override
    public String describeCompleter(CompleterFactory.Completer completer) {
        switch (kind) {
            case 0: {
                CaptureSession session = (CaptureSession) target;
                // Kept on the session so later code can finish the closing future; the return
                // value only labels it.
                session.closingCompleter = completer;
                return "ClosingDeferrableSurfaceFuture[session=" + session + "]";
            }
            case 1: {
                CaptureOptions captureOptions = (CaptureOptions)target;
                // Like CallbackRouter kind 1 for clearing, the work is queued on the options'
                // executor rather than done here.
                captureOptions.executor.execute(
                        new ShutdownAction(captureOptions, 4, completer));
                return "addCaptureRequestOptions";
            }
            default:
                CameraShutdown captureOptions2 = (CameraShutdown)target;
                // sFuture is read and the listener attached under the class-wide sLock; when that
                // future finishes, ActionRunnable kind 4 updates this instance's shutdown state
                // and completes the completer on the background executor.
                synchronized (CameraShutdown.sLock) {
                    CameraShutdown.sFuture.addListener(
                            new ActionRunnable(captureOptions2, 4, completer),
                            DialogFactory.backgroundExecutor());
                    return "CameraX shutdown";
                }
        }
    }

    // inject.Deferred.Handler
    @Override
    public void registerAnalyticsListener(Provider connectorProvider) {
        Crashlytics crashlytics = (Crashlytics) target;
        Log.isLoggable("FirebaseCrashlytics", 3);
        // The connector is taken from the provider each time this runs, and callManager wraps it
        // with kind 14 to serve as the TimeoutListener's delegate below.
        AnalyticsConnector connector = (AnalyticsConnector) connectorProvider.get();
        callbacks.Callback callManager = new callbacks.Callback(14, connector);
        final AnalyticsRegistration registrationsCombinator =
                new AnalyticsRegistration();
        // Subscribes under "clx" first and falls back to "crash" only when that returns null;
        // success on the fallback also logs the update warning.
        Subscription firstSubscription = connector.subscribe(
                "clx", registrationsCombinator);
        if (firstSubscription == null) {
            Log.isLoggable("FirebaseCrashlytics", 3);
            Subscription secondSubscription = connector.subscribe(
                    "crash", registrationsCombinator);
            if (secondSubscription != null) {
                Log.w("FirebaseCrashlytics",
                        "A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, "
                                + "please update to the latest version.",
                        null);
            }
            firstSubscription = secondSubscription;
        }
        // Runs only when either attempt returned a subscription: the listeners Crashlytics already
        // holds are copied into a new Collection, and that collection plus a millisecond
        // TimeoutListener are stored on both the registration and Crashlytics.
        if (firstSubscription != null) {
            Log.isLoggable("FirebaseCrashlytics", 3);
            Collection collection =
                    new Collection(7);
            TimeoutListener timeoutListener =
                    new TimeoutListener(callManager, TimeUnit.MILLISECONDS);
            // Holding the Crashlytics monitor keeps the listener copy and the assignments
            // together, so code synchronized on Crashlytics cannot add a listener between them.
            synchronized (crashlytics) {
                for (Listener listener : (ArrayList<Listener>) crashlytics.listeners) {
                    collection.add(listener);
                }
                registrationsCombinator.collection = collection;
                registrationsCombinator.timeoutListener = timeoutListener;
                crashlytics.collection = collection;
                crashlytics.timeoutListener = timeoutListener;
            }
        }
        else {
            // Reached when both subscription attempts returned null.
            Log.w("FirebaseCrashlytics",
                    "Could not register Firebase Analytics listener; a listener is already registered.",
                    null);
        }
    }

    // InstanceManager.FinalizationListener
    @Override
    public void onFinalize(long instanceId) {
        // Passes the messenger held in target and the finalized instance id to
        // WebViewFlutterPlugin.a.
        WebViewFlutterPlugin.a((BinaryMessenger)target, instanceId);
    }

    // tasks.Callback
    @Override
    public void moveCameraToLocation(Object o) {
        // Handles one batch of detected barcodes: with none, posts androidx.activity.b_2 kind 8 to
        // the UI thread; otherwise only the first barcode is used, and only when both its bounds
        // and the controller's image size are known.
        BarcodeActivity barcodeActivity = (BarcodeActivity) target;
        List<Barcode> barcodes = (List<Barcode>) o;
        if (barcodes.size() > 0) {
            Barcode barcode = barcodes.get(0);
            Rect rawResultRectangle = barcode != null ? barcode.bounds : null;
            Size targetSize = barcodeActivity.controller.size;
            if (rawResultRectangle != null && targetSize != null) {
                float widthFactor;
                float heightFactor;
                int orientacao = barcodeActivity.getResources().getConfiguration().orientation;
                // In landscape, the image height and width are swapped before scaling.
                if (orientacao == Configuration.ORIENTATION_LANDSCAPE) {
                    widthFactor = targetSize.getHeight();
                    heightFactor = targetSize.getWidth();
                } else {
                    widthFactor = targetSize.getWidth();
                    heightFactor = targetSize.getHeight();
                }
                // Preview height is divided by widthFactor and preview width by heightFactor; e.g.
                // in portrait, an image of 480x640 and a preview of 1080x1440 give hFactor
                // 1440/480 = 3 and wFactor 1080/640 = 1.6875, so a box at left 100, top 200 maps
                // to 168.75, 600.
                float hFactor = ((float) barcodeActivity.preview.getHeight()) / widthFactor;
                float wFactor = ((float) barcodeActivity.preview.getWidth()) / heightFactor;
                barcodeActivity.scanLeft = rawResultRectangle.left * wFactor;
                barcodeActivity.scanTop = rawResultRectangle.top * hFactor;
                barcodeActivity.scanRight = rawResultRectangle.right * wFactor;
                barcodeActivity.scanBottom = rawResultRectangle.bottom * hFactor;
                // getTop and the related calls return edges relative to the overlay's parent, and
                // the scaled box is compared with them directly.
                final int top = barcodeActivity.overlay.getTop();
                final int bottom = barcodeActivity.overlay.getBottom();
                final int left = barcodeActivity.overlay.getLeft();
                final int right = barcodeActivity.overlay.getRight();
                // Posted on every detection that has bounds, before the containment test, so it
                // runs whether or not the scan ends the activity.
                barcodeActivity.runOnUiThread(new DeferredAction(4, barcodeActivity));
                // The activity finishes only if all four scaled edges lie within the overlay; a
                // box partly outside produces no result.
                if (barcodeActivity.scanLeft >= left
                        && barcodeActivity.scanRight <= right
                        && barcodeActivity.scanTop >= top
                        && barcodeActivity.scanBottom <= bottom) {
                    final String stringContentType =
                            barcode.raw.rawValue();
                    final String stringValue =
                            barcode.raw.displayValue();
                    final int formatValue =
                            barcode.raw.format();
                    // BarcodeResult takes the format, the raw value and the display value, in that
                    // order.
                    final BarcodeResult result = new BarcodeResult(
                            formatValue, stringContentType, stringValue);
                    Intent intent = new Intent();
                    intent.putExtra("Barcode", result);
                    // The result goes back under the "Barcode" extra with result code 0, then the
                    // activity finishes.
                    barcodeActivity.setResult(0, intent);
                    barcodeActivity.finish();
                }
            }
        } else {
            barcodeActivity.runOnUiThread(new androidx.activity.b_2(8, barcodeActivity));
        }
    }

    // io.flutter.plugin.common.BasicMessageChannel.MessageHandler
    @Override
    public void onMessage(Object message, BasicMessageChannel.Reply callback) {
        // Kind 9 goes to SharedPreferencesApi.h; any other kind goes to InstanceManagerHostApi.b.
        switch (kind) {
            case 9:
                Messages.SharedPreferencesApi.h((Messages.SharedPreferencesApi) target, message, callback);
                return;
            default:
                GeneratedAndroidWebView.InstanceManagerHostApi.b((GeneratedAndroidWebView.InstanceManagerHostApi) target, message, callback);
        }
    }

    // io.flutter.plugin.common.BasicMessageChannel.Reply
    @Override
    public void reply(Object reply) {
        // Kinds are checked in the order 10, 8, 12; any other kind, including 9 or 11, goes to
        // WebChromeClientFlutterApi.c.
        switch (kind) {
            case 10:
                GeneratedAndroidWebView.DownloadListenerFlutterApi.a((GeneratedAndroidWebView.DownloadListenerFlutterApi.Reply) target, reply);
                return;
            case 8:
                KeyEventChannel.a((KeyEventChannel.EventResponseHandler) target, reply);
                return;
            case 12:
                GeneratedAndroidWebView.PermissionRequestFlutterApi.a((GeneratedAndroidWebView.PermissionRequestFlutterApi.Reply) target, reply);
                return;
            default:
                GeneratedAndroidWebView.WebChromeClientFlutterApi.c((GeneratedAndroidWebView.WebChromeClientFlutterApi.Reply) target, reply);
        }
    }
}

/*
 * Runs one of four deferred actions chosen by type, casting the three Object fields to whatever
 * that branch needs. Type 0 shows a session-expired dialog whose OK button returns to login. Type
 * 1 records an app-install analytics event once per application id. Type 2 hands a channel method
 * call to a plugin handler, and every other value forwards a key event.
 */
package app.coupon;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import analytics.AnalyticsTracker;
import app.bridge.BridgeResponder;
import channel.ResultWrapper;
import dispatch.Dispatcher;
import plugin.PluginHandler;
import plugin.PluginRegistry;

import io.flutter.embedding.android.KeyEmbedderResponder;
import io.flutter.embedding.android.KeyboardMap;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

// type 0: session expired dialog, 1: install ping, 2: plugin call, other: key event
public final class CouponActionRunnable implements Runnable {
    /**
     * Branch selector. The Object fields below mean nothing apart from it, so a mismatched pairing
     * fails with ClassCastException in run.
     */
    public final int type;
    public final Object first;
    public final Object second;
    public final Object third;

    public CouponActionRunnable(int type, Object first, Object second, Object third) {
        this.type = type;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.type;
        if (i == 0) {
            // Type 0 expects a ReserveCouponCallback, a Context for the dialog and the Activity
            // handed to returnToLogin. ReserveCouponCallback posts it with runOnUiThread, so the
            // dialog is built on the UI thread.
            ReserveCouponCallback callback = (ReserveCouponCallback) this.first;
            Context context = (Context) this.second;
            Activity activity = (Activity) this.third;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.erro);
            builder.setMessage(R.string.erro_sessao_expirada);
            builder.setPositiveButton(R.string.ok, new ReturnToLoginListener(callback, activity));
            builder.create();
            builder.show();
            return;
        }
        if (i == 1) {
            String applicationId = (String) this.third;
            SharedPreferences sharedPreferences = ((Context) this.second).getSharedPreferences((String) this.first, 0);
            String pingKey = applicationId + "pingForOnDevice";
            // A stored 0 or a missing key means no ping yet. After tracking, the current time is
            // stored so later runs skip this branch. Example: id "123" uses the key
            // "123pingForOnDevice".
            if (sharedPreferences.getLong(pingKey, 0L) == 0) {
                AnalyticsTracker.track(AnalyticsTracker.EventType.MOBILE_APP_INSTALL, applicationId, Dispatcher.INSTANCE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putLong(pingKey, System.currentTimeMillis());
                editor.apply();
            }
            return;
        }
        // This is checked before type 2, so any value other than 0, 1 or 2 reaches the key-event
        // branch.
        if (i != 2) {
            KeyEmbedderResponder.a((KeyEmbedderResponder) this.first, (KeyboardMap.KeyPair) this.second, (KeyEvent) this.third);
            return;
        }
        MethodCall methodCall = (MethodCall) this.first;
        MethodChannel.Result result = (MethodChannel.Result) this.second;
        PluginHandler pluginHandler = (PluginHandler) this.third;
        HashMap map = PluginRegistry.handlers;
        ResultWrapper callWrapper = new ResultWrapper(methodCall, result);
        pluginHandler.invoke(callWrapper, new BridgeResponder(pluginHandler, 9, callWrapper));
    }

    /**
     * Constructor for the install ping: it sets type 1 and stores a fixed preferences file name in
     * first, which branch 1 opens.
     */
    public CouponActionRunnable(Context context, String applicationId) {
        this.type = 1;
        this.second = context;
        this.first = "com.facebook.sdk.attributionTracking";
        this.third = applicationId;
    }
}

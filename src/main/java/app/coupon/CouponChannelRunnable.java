/*
 * Runs one of two deferred actions. Type 0 shows the session-expired dialog for a
 * ReserveCouponSessionCallback. Any other type wraps a channel method call with its result and
 * passes it to a plugin handler along with a BridgeCallback. It mirrors types 0 and 2 of
 * CouponActionRunnable but uses SessionExpiredClickListener and BridgeCallback.
 */
package app.coupon;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import app.bridge.BridgeCallback;
import channel.ResultWrapper;
import plugin.PluginHandler;
import plugin.PluginRegistry;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

// type 0: session expired dialog, other: plugin call
public final class CouponChannelRunnable implements Runnable {
    public final int type;
    public final Object first;
    public final Object second;
    public final Object third;

    public CouponChannelRunnable(int type, Object first, Object second, Object third) {
        this.type = type;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Any nonzero value, negatives included, takes the plugin path. In that case first, second
        // and third must be a MethodCall, a Result and a PluginHandler.
        if (this.type != 0) {
            MethodCall methodCall = (MethodCall) this.first;
            MethodChannel.Result result = (MethodChannel.Result) this.second;
            PluginHandler pluginHandler = (PluginHandler) this.third;
            HashMap map = PluginRegistry.handlers;
            ResultWrapper callWrapper = new ResultWrapper(methodCall, result);
            pluginHandler.invoke(callWrapper, new BridgeCallback(pluginHandler, 13, callWrapper));
            return;
        }
        ReserveCouponSessionCallback callback = (ReserveCouponSessionCallback) this.first;
        Context context = (Context) this.second;
        Activity activity = (Activity) this.third;
        // ReserveCouponSessionCallback posts this through runOnUiThread, so the dialog is built on
        // the UI thread. Its OK button sends the user back to login.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.erro);
        builder.setMessage(R.string.erro_sessao_expirada);
        builder.setPositiveButton(R.string.ok, new SessionExpiredClickListener(callback, activity));
        builder.create();
        builder.show();
    }
}

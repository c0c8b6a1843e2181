/*
 * Reacts to the framework's Callback calls. onSuccess is only logged. onError shows an error
 * dialog whose OK button gets a FinishActivityClickListener built from the stored activity and
 * hasCoupon flag. The activity is fixed when the proxy is created.
 */
package app.coupon;

import android.app.Activity;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * InvocationHandler proxy para a interface Callback do framework WPS.
 */
public final class CallbackHandler implements InvocationHandler {
    public final Activity activity;
    public final boolean hasCoupon;
    public final WpsPaymentStrategy strategy;


    public CallbackHandler(Activity activity, WpsPaymentStrategy strategy, boolean hasCoupon) {
        this.strategy = strategy;
        this.activity = activity;
        this.hasCoupon = hasCoupon;
    }

    @Override
    public final Object invoke(Object o, Method method, Object[] args) {
        final Activity activity = this.activity;
        final boolean hasCoupon = this.hasCoupon;
        if (method.getName().equals("onSuccess")) {
            Log.e("teste", "onSuccess");
        }
        if (method.getName().equals("onError")) {
            Log.e("teste", "onError");
            // No dialog is built once the activity is finishing, so nothing is attached to a
            // closing window.
            if (!activity.isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.erro_abrir_framework);
                builder.setMessage(R.string.erro_abrir_framework_descricao);
                builder.setPositiveButton(android.R.string.ok, new FinishActivityClickListener(activity, hasCoupon));
                builder.create();
                builder.show();
            }
        }
        // Every call returns null, whether or not it matched onSuccess or onError.
        return null;
    }
}

/*
 * Forwards the framework listener's screen and event calls to the app's analytics, reaching it
 * through the strategy. exibiuTela must carry exactly one argument, the screen name, which goes to
 * AnalyticsTracker.trackScreen. realizouEvento must carry two, an event name and a Bundle, which
 * go to the activity's analytics.logEvent. Any other argument count only logs the count it
 * received.
 */
package app.coupon;

import android.os.Bundle;
import android.util.Log;

import analytics.AnalyticsTracker;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Proxy handler de MBFrameworkEstacionamentoFirebaseListener — delega eventos Firebase
 * do framework WPS para o analyticsLogger do BaseActivity.
 */
public final class FirebaseListenerHandler implements InvocationHandler {
    public final WpsPaymentStrategy strategy;

    public FirebaseListenerHandler(WpsPaymentStrategy strategy) {
        this.strategy = strategy;
    }

    @Override
    public final Object invoke(Object o, Method method, Object[] args) {
        // The activity is read from the strategy on each call, not captured at construction.
        // Events therefore go to whichever activity PaymentStrategy.getInstance last assigned.
        final WpsPaymentStrategy s = this.strategy;
        if (method.getName().equals("exibiuTela") && args != null) {
            if (args.length == 1) {
                Log.e("teste", "exibiuTela " + (String) args[0]);
                AnalyticsTracker.trackScreen(s.activity, (String) args[0]);
            } else {
                StringBuilder sb = new StringBuilder("exibiuTela tem ");
                sb.append(args.length);
                sb.append(", mas era esperado 1 parametro");
                Log.e("IntegradorEstacionament", sb.toString());
            }
        }
        if (method.getName().equals("realizouEvento") && args != null) {
            if (args.length == 2) {
                Log.e("teste", "realizouEvento");
                Log.e("teste - realizouEvento", ((String) args[0]) + " - " + ((Bundle) args[1]));
                s.activity.analytics.logEvent((String) args[0], (Bundle) args[1]);
            } else {
                StringBuilder sb2 = new StringBuilder("realizouEvento tem ");
                sb2.append(args.length);
                sb2.append(", mas era esperado 2 parametros");
                Log.e("IntegradorEstacionament", sb2.toString());
            }
        }
        return null;
    }
}

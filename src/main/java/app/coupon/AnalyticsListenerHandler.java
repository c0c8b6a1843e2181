/*
 * Logs the screen and event calls that the proxied interface receives, checking the argument count
 * of each call before reading its strings. A call to exibiuTela with five arguments logs the first
 * one as the screen name, and a call to realizouEvento with nine logs the first two as category
 * and action. Any other count logs the count it got instead. The handler keeps no state, so one
 * instance can serve any number of proxies.
 */
package app.coupon;

import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Proxy handler de AnalyticsListener — registra no logcat os eventos de analytics.
 */
public final class AnalyticsListenerHandler implements InvocationHandler {
    public AnalyticsListenerHandler() {
    }

    @Override
    public final Object invoke(Object o, Method method, Object[] args) {
        // Matching uses only the method name, so every overload lands in the same branch. A null
        // argument array, which a proxy passes for a method with no arguments, skips both
        // branches.
        if (method.getName().equals("exibiuTela")
                && args != null) {
            if (args.length == 5) {
                String screenName = (String) args[0];
                Log.e("teste", "exibiuTelaAnalytics " + screenName);
            } else {
                StringBuilder sb = new StringBuilder("exibiuTelaAnalytics tem ");
                sb.append(args.length);
                sb.append(", mas era esperado 5 parametro");
                Log.e("IntegradorEstacionament", sb.toString());
            }
        }
        if (method.getName().equals("realizouEvento")
                && args != null) {
            if (args.length == 9) {
                String eventCategory = (String) args[0];
                String eventAction = (String) args[1];
                Log.e("teste", "realizouEventoAnalytics" + eventCategory + " - " + eventAction);
            } else {
                StringBuilder sb = new StringBuilder("realizouEventoAnalytics tem ");
                sb.append(args.length);
                sb.append(", mas era esperado 9 parametros");
                Log.e("IntegradorEstacionament", sb.toString());
            }
        }
        // Null is returned for every method, recognised or not.
        return null;
    }
}

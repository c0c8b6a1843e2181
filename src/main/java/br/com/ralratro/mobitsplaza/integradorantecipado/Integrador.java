/*
 * Starts the AntecipadoLauncher held in its static instance field, always writing PRODUCTION into
 * the environment entry of the caller's map first. The two methods differ only in the boolean
 * passed as start's third argument: FALSE for iniciarPrizor and TRUE for iniciarIris. Whichever
 * runs first starts the launcher, and later calls to either method only update the map.
 */
package br.com.ralratro.mobitsplaza.integradorantecipado;

import android.content.Context;

import antecipado.AntecipadoLauncher;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

public class Integrador {

    public static void iniciarPrizor(Context context, Map<String, Object> params)
            throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        params.put("environment", "PRODUCTION");
        // the launcher is created and started only once
        if (AntecipadoLauncher.instance == null) {
            // Because instance is assigned before start runs, an exception thrown by start leaves
            // the field set, and no later call starts the launcher again.
            AntecipadoLauncher.instance = new AntecipadoLauncher();
            AntecipadoLauncher.instance.start(context, params, Boolean.FALSE);
        }
    }

    public static void iniciarIris(Context context, Map<String, Object> params)
            throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        params.put("environment", "PRODUCTION");
        // the launcher is created and started only once
        if (AntecipadoLauncher.instance == null) {
            AntecipadoLauncher.instance = new AntecipadoLauncher();
            AntecipadoLauncher.instance.start(context, params, Boolean.TRUE);
        }
    }
}

/*
 * Restarts beacon work through the application object only when location permission is held, and
 * registers geofences on every broadcast, with or without that permission.
 */
package br.com.ralratro.mobitsplaza.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;

import util.GeofenceRegistrar;

import permissions.PermissionChecks;

/**
 * Realiza a reativação dos beacons e a registração dos Geofences.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (PermissionChecks.hasLocationPermission(context)) {
            // The cast requires the application context to be a RalratroPlazaApplication.
            RalratroPlazaApplication app = (RalratroPlazaApplication) context.getApplicationContext();
            app.initBeacons();
        }

        new GeofenceRegistrar()
                .register(context);
    }
}

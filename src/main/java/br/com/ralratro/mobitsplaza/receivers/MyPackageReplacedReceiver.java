/*
 * Registers geofences again on each broadcast it receives, as BootReceiver does, but without
 * reading the intent or restarting beacons.
 */
package br.com.ralratro.mobitsplaza.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import util.GeofenceRegistrar;

public class MyPackageReplacedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        new GeofenceRegistrar()
                .register(context);
    }
}

package util;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import br.com.ralratro.mobitsplaza.receivers.GeofenceBroadcastReceiver;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Registers the mall's geofence with Play services: a circle around latitude_shopping /
 * longitude_shopping whose entries are delivered to GeofenceBroadcastReceiver, which hands them to
 * GeofenceWorker. Registering again replaces the earlier one (same id, same PendingIntent).
 */
public class GeofenceRegistrar {

    /** Radius of the mall's geofence, in metres. */
    public static final float RAIO_METROS = 500f;

    @SuppressLint("MissingPermission")
    public void register(Context context) {
        double latitude = Double.parseDouble(context.getString(R.string.latitude_shopping));
        double longitude = Double.parseDouble(context.getString(R.string.longitude_shopping));
        Geofence geofence = new Geofence.Builder()
                .setRequestId("shopping")
                .setCircularRegion(latitude, longitude, RAIO_METROS)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                .build();
        GeofencingRequest request = new GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .addGeofence(geofence)
                .build();
        // Play services fills in the event extras, so the intent must stay mutable.
        Intent intent = new Intent(context, GeofenceBroadcastReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        LocationServices.getGeofencingClient(context).addGeofences(request, pendingIntent)
                .addOnFailureListener(e -> Log.e("geofence", "Erro ao registrar o Geofence", e));
    }
}

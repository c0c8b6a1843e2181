/*
 * Stand-in for the app's geofence registration through Play services' GeofencingClient, which
 * cannot run on the JVM. It builds the same registration (the mall's coordinates from
 * latitude_shopping / longitude_shopping, the enter transition, and the PendingIntent that
 * delivers events to GeofenceBroadcastReceiver) and records it instead of handing it to the
 * client. Tests read what was registered from REGISTERED and fire the PendingIntent's receiver.
 */
package util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import br.com.ralratro.mobitsplaza.receivers.GeofenceBroadcastReceiver;

import java.util.ArrayList;
import java.util.List;

public class GeofenceRegistrar {

    /** One recorded registration. */
    public static final class Registration {
        public final double latitude;
        public final double longitude;
        public final float radius;
        public final PendingIntent pendingIntent;

        Registration(double latitude, double longitude, float radius, PendingIntent pendingIntent) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            this.pendingIntent = pendingIntent;
        }
    }

    public static final float RADIUS_METERS = 500f;

    public static final List<Registration> REGISTERED = new ArrayList<Registration>();

    public void register(Context context) {
        double latitude = Double.parseDouble(context.getString(R.string.latitude_shopping));
        double longitude = Double.parseDouble(context.getString(R.string.longitude_shopping));
        Intent intent = new Intent(context, GeofenceBroadcastReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        synchronized (REGISTERED) {
            REGISTERED.add(new Registration(latitude, longitude, RADIUS_METERS, pendingIntent));
        }
    }
}

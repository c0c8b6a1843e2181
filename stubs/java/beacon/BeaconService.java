/*
 * Stand-in for the BLE beacon service (the proximity SDK's BeaconService, which scans over
 * Bluetooth LE and cannot run on the JVM). bind connects at once to a local Messenger that accepts
 * the start-monitoring (4), start-ranging (1) and stop-ranging (2) messages. There is no radio:
 * the beacons "in range" are those placed with placeInRange. As the SDK does, each scan enters a
 * monitored region once a beacon of its UUID is in range and then calls the ranging controller the
 * app installed; the beacons of the started ranging regions, matching their UUID, go to the
 * ranging listener.
 */
package beacon;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BeaconService {

    public interface BeaconMonitoringListener {
        void onServiceConnected();
    }

    public interface BeaconRangingListener {
        void onBeaconsRanged(List beacons);
    }

    public interface RangingController {
        void startRanging();

        void stopRanging();
    }

    public final Context context;
    /** The service side; null until bound. */
    public Messenger messenger;
    /** Where the service would send ranging results. */
    public Messenger clientMessenger;
    public final Set<String> monitoredRegions = new HashSet<>();
    public final Set<String> rangedRegions = new HashSet<>();
    public BeaconRangingListener rangeListener;
    public RangingController rangingController;

    /** Beacons currently in range (placed by a test or the start). */
    public static final List<Beacon> IN_RANGE = new ArrayList<>();
    /** The last bound service, the one a placed beacon is reported to. */
    public static BeaconService current;

    /** Puts beacons in range and runs a scan on the bound service. */
    public static void placeInRange(Beacon... beacons) {
        IN_RANGE.addAll(Arrays.asList(beacons));
        if (current != null)
            current.scan();
    }

    /** Regions to monitor and to range, by identifier; the monitored regions entered. */
    private final Map<String, BeaconRegion> monitoring = new HashMap<>();
    private final Map<String, BeaconRegion> ranging = new HashMap<>();
    private final Set<String> entered = new HashSet<>();

    /** One scan: entering a monitored region starts the app's ranging; ranged beacons go out. */
    public void scan() {
        for (BeaconRegion region : monitoring.values()) {
            boolean entering = !inRange(region).isEmpty() && entered.add(region.identifier);
            if (entering && rangingController != null)
                rangingController.startRanging();
        }
        List<Beacon> ranged = new ArrayList<>();
        for (BeaconRegion region : ranging.values())
            ranged.addAll(inRange(region));
        if (rangeListener != null && !ranged.isEmpty())
            rangeListener.onBeaconsRanged(ranged);
    }

    private static List<Beacon> inRange(BeaconRegion region) {
        List<Beacon> found = new ArrayList<>();
        for (Beacon beacon : IN_RANGE)
            if (beacon.uuid.equals(region.proximityUUID))
                found.add(beacon);
        return found;
    }

    public BeaconService(Context context) {
        this.context = context;
    }

    public void bind(BeaconMonitoringListener listener) {
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Each start or stop is kept, and a scan runs at once.
                Bundle data = msg.getData();
                data.setClassLoader(BeaconRegion.class.getClassLoader());
                BeaconRegion region = data.getParcelable("region");
                if (msg.what == 4)
                    monitoring.put(region.identifier, region);
                else if (msg.what == 1)
                    ranging.put(region.identifier, region);
                else if (msg.what == 2)
                    ranging.remove(data.getString("regionId"));
                scan();
            }
        };
        messenger = new Messenger(handler);
        clientMessenger = new Messenger(handler);
        current = this;
        listener.onServiceConnected();
    }
}

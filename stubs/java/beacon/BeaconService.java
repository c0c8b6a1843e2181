/*
 * Stand-in for the BLE beacon service (the proximity SDK's BeaconService, which scans over
 * Bluetooth LE and cannot run on the JVM). bind connects at once to a local Messenger that accepts
 * the start-monitoring (4), start-ranging (1) and stop-ranging (2) messages. There is no radio:
 * the beacons "in range" are those placed with placeInRange, and while a region is monitored or
 * ranged each scan reports them to the ranging listener, as the SDK reports ranged beacons.
 */
package beacon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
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

    /** One scan: the beacons in range go to the ranging listener while a region is watched. */
    public void scan() {
        if (rangeListener != null && !IN_RANGE.isEmpty() && !(monitoredRegions.isEmpty() && rangedRegions.isEmpty()))
            rangeListener.onBeaconsRanged(new ArrayList<>(IN_RANGE));
    }

    public BeaconService(Context context) {
        this.context = context;
    }

    public void bind(BeaconMonitoringListener listener) {
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Starting to monitor or range scans at once.
                if (msg.what == 4 || msg.what == 1)
                    scan();
            }
        };
        messenger = new Messenger(handler);
        clientMessenger = new Messenger(handler);
        current = this;
        listener.onServiceConnected();
    }
}

/*
 * Stand-in for the BLE beacon service (the proximity SDK's BeaconService, which scans over
 * Bluetooth LE and cannot run on the JVM). bind connects at once to a local Messenger that accepts
 * the start-monitoring (4), start-ranging (1) and stop-ranging (2) messages and scans nothing, so
 * no beacon is ever ranged.
 */
package beacon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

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

    public BeaconService(Context context) {
        this.context = context;
    }

    public void bind(BeaconMonitoringListener listener) {
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // No radio: requests are accepted and nothing is ever reported.
            }
        };
        messenger = new Messenger(handler);
        clientMessenger = new Messenger(handler);
        listener.onServiceConnected();
    }
}

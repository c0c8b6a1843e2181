/*
 * Stand-in for the beacon SDK's ranged beacon (a Bluetooth LE device; there is no radio on the
 * JVM). Beacons are created by whoever places them in range of the BeaconService stand-in.
 */
package beacon;

import java.util.UUID;

public class Beacon {

    public final UUID uuid;
    public final int major;
    public final int minor;
    /** Received signal strength, dBm. */
    public final int rssi;
    /** Calibrated signal strength at one metre, dBm. */
    public final int measuredPower;

    public Beacon(UUID uuid, int major, int minor, int rssi, int measuredPower) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.rssi = rssi;
        this.measuredPower = measuredPower;
    }
}

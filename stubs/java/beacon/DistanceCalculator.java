/*
 * Stand-in for the beacon SDK's distance estimate: the usual log-distance fit of the signal
 * strength against the beacon's calibrated one-metre power, in metres.
 */
package beacon;

public final class DistanceCalculator {

    private DistanceCalculator() {
    }

    public static Double calculateDistance(Beacon beacon) {
        if (beacon.rssi == 0)
            return -1.0;
        double ratio = beacon.rssi * 1.0 / beacon.measuredPower;
        if (ratio < 1.0)
            return Math.pow(ratio, 10);
        return 0.89976 * Math.pow(ratio, 7.7095) + 0.111;
    }
}

/*
 * Stand-in for the beacon SDK's scan result: one advertising packet heard from a beacon, as
 * ble.scan.EddystoneParser builds it (its service data, the signal level, the transmit power and
 * the advertising channel). Two results for the same service data are the same beacon heard again,
 * which ble.scan.ScanResultSet drops.
 */
package beacon;

import packet.ServiceDataWrapper;

public final class ScanResult {

    public final ServiceDataWrapper serviceData;
    /** Received signal strength, dBm. */
    public final int level;
    /** Transmit power the packet announces, dBm. */
    public final int txPower;
    /** Advertising channel the packet came on (37, 38 or 39; 0 if unknown). */
    public final int channel;

    public ScanResult(ServiceDataWrapper serviceData, int level, int txPower, int channel) {
        this.serviceData = serviceData;
        this.level = level;
        this.txPower = txPower;
        this.channel = channel;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ScanResult && serviceData.equals(((ScanResult) o).serviceData);
    }

    @Override
    public int hashCode() {
        return serviceData.hashCode();
    }
}

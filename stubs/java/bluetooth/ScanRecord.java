/*
 * Stand-in for the beacon SDK's scan record (a Bluetooth LE advertisement; there is no radio on
 * the JVM): the service data of one advertising packet, by service UUID, as
 * ble.scan.EddystoneParser reads it.
 */
package bluetooth;

import android.os.ParcelUuid;

import java.util.Map;

public final class ScanRecord {

    public final Map<ParcelUuid, byte[]> serviceData;

    public ScanRecord(Map<ParcelUuid, byte[]> serviceData) {
        this.serviceData = serviceData;
    }

    /** The service data sent under the given UUID, or null. */
    public byte[] getServiceData(ParcelUuid uuid) {
        return serviceData == null ? null : serviceData.get(uuid);
    }
}

/*
 * Stand-in for the beacon SDK's service-data holder: the first length bytes of a packet's service
 * data, as ble.scan.EddystoneParser cuts them. Equal bytes are the same beacon's data.
 */
package packet;

import java.util.Arrays;

public final class ServiceDataWrapper {

    public final byte[] data;

    public ServiceDataWrapper(byte[] data, int length) {
        this.data = Arrays.copyOf(data, length);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ServiceDataWrapper && Arrays.equals(data, ((ServiceDataWrapper) o).data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }
}

/*
 * Checks a scan record for service data under one fixed UUID and decodes that data into a
 * ScanResult, or returns null if the record does not match. The first byte's low nibble must be 1,
 * and its high nibble gives the frame type, which sets the identifier block to 8 or 16 bytes. The
 * byte after the block holds the power. For frame type 0 that byte also packs the schedule index.
 * Other frame types read the schedule from one more byte.
 */
package ble.scan;

import android.os.ParcelUuid;

import java.nio.ByteBuffer;
import java.util.UUID;

import beacon.ScanResult;
import bluetooth.ScanRecord;
import packet.ServiceDataWrapper;
import power.TxPowerLevel;

public final class EddystoneParser {
    public static final ParcelUuid EDDYSTONE_UUID =
            new ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"));

    /**
     * Indexed by the low two bits of the schedule value, so every schedule count maps to one of
     * these four entries.
     */
    public static int[] TX_POWER_LEVELS = {0, 37, 38, 39};

    public static ScanResult parse(ScanRecord scanRecord, int rssi) {
        boolean isEddystone = true;
        if (scanRecord == null || scanRecord.serviceData == null || scanRecord.serviceData.size() == 0 ||
                scanRecord.getServiceData(EDDYSTONE_UUID) == null ||
                (scanRecord.getServiceData(EDDYSTONE_UUID)[0] & 0x0F) != 0x01) {
          isEddystone = false;
        }
        if (!isEddystone) {
            return null;
        }

        ByteBuffer serviceData = ByteBuffer.wrap(scanRecord.getServiceData(EDDYSTONE_UUID));
        byte offset = serviceData.get();
        int frameType = (offset & 0xF0) >> 4;

        // Example: header 0x01 gives frame type 0 and an 8-byte block, and header 0x11 gives type
        // 1 and 16 bytes. Type 0 needs 10 bytes of service data and other types need 19, or
        // ByteBuffer.get throws BufferUnderflowException.
        int length = 16;
        if (frameType == 0) {
            length = 8;
        }

        byte[] serviceDataBytes = new byte[length];
        serviceData.get(serviceDataBytes, 0, length);
        ServiceDataWrapper wrapper = new ServiceDataWrapper(serviceDataBytes, length);

        byte powerLevel = serviceData.get();
        byte scheduleCount = 0;
        if (frameType == 0) {
            TxPowerLevel level = TxPowerLevel.LEVEL_4;
            // Only the low nibble picks the level, so 0x06 and 0x08 to 0x0F keep the LEVEL_4
            // default.
            switch ((byte) (powerLevel & (byte) 0xf)) {
                case (byte) 0x00:
                    level = TxPowerLevel.LEVEL_1;
                    break;
                case (byte) 0x01:
                    level = TxPowerLevel.LEVEL_2;
                    break;
                case (byte) 0x02:
                    level = TxPowerLevel.LEVEL_3;
                    break;
                case (byte) 0x03:
                    level = TxPowerLevel.LEVEL_7;
                    break;
                case (byte) 0x04:
                    level = TxPowerLevel.LEVEL_5;
                    break;
                case (byte) 0x05:
                    level = TxPowerLevel.LEVEL_6;
                    break;
                case (byte) 0x07:
                    level = TxPowerLevel.LEVEL_8;
                    break;
            }
            // The cast and mask undo sign extension: power byte 0xA5 shifts to 0xFA and masks to
            // 10, and later 10 & 3 = 2 selects 38.
            scheduleCount = (byte) (((byte) (powerLevel >> 4)) & 0x0f);
            // From here powerLevel holds the mapped level's value cast to a byte, not the raw
            // advertised byte.
            powerLevel = (byte) level.value;
        }
        else {
            scheduleCount = serviceData.get();
        }
        return new ScanResult(wrapper, rssi, powerLevel, TX_POWER_LEVELS[scheduleCount & 0x03]);
    }
}

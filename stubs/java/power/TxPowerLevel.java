/*
 * Stand-in for the beacon SDK's transmit power levels: the eight powers a beacon's radio can send
 * at, weakest first, each with its value in dBm (ble.scan.EddystoneParser reads a packet's level
 * and reports its value).
 */
package power;

public enum TxPowerLevel {
    LEVEL_1(-30),
    LEVEL_2(-20),
    LEVEL_3(-16),
    LEVEL_4(-12),
    LEVEL_5(-8),
    LEVEL_6(-4),
    LEVEL_7(0),
    LEVEL_8(4);

    public final int value;

    TxPowerLevel(int value) {
        this.value = value;
    }
}

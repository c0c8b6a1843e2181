/*
 * Stand-in for card.io's scanner screen (io.card:android-sdk), which needs the device camera and
 * native code and whose classes do not pass the JVM's verifier. This device cannot scan: the
 * screen offers nothing, and the scan result comes back as the library's result intent (extra
 * EXTRA_SCAN_RESULT holding a CreditCard).
 */
package io.card.payment;

import android.app.Activity;

public class CardIOActivity extends Activity {

    public static final String EXTRA_SCAN_RESULT = "io.card.payment.scanResult";
    public static final String EXTRA_REQUIRE_EXPIRY = "io.card.payment.requireExpiry";
    public static final String EXTRA_SUPPRESS_CONFIRMATION = "io.card.payment.suppressConfirmation";
    public static final String EXTRA_SUPPRESS_MANUAL_ENTRY = "io.card.payment.suppressManual";
    public static final int RESULT_ENTRY_CANCELED = 13274385;

    /** No camera scanning on this device. */
    public static boolean canReadCardWithCamera() {
        return false;
    }
}

package net.melroro;

import android.os.PowerManager;
import android.os.Process;
import android.text.TextUtils;

@Deprecated
/**
 * Builds a tag for a {@link PowerManager.WakeLock} from the process id, the lock's identity hash
 * and the given tag; the result is discarded.
 */
public final class WakeLockLogger {

    /**
     * The pid fills the high 32 bits and the identity hash the low ones, for example pid 1 and
     * hash 5 give 4294967301.
     */
    public static void logWakeLock(PowerManager.WakeLock wakeLock, String tag) {
        String wrappedTag =
                String.valueOf(
                        String.valueOf(
                               ( ( (long) (Process.myPid()) << 32)
                                                | (long) System.identityHashCode(wakeLock))));

        // A null or empty tag adds no suffix.
        String extractedTag = String.valueOf(true == TextUtils.isEmpty(tag) ? "" : tag);
        if (extractedTag.length() != 0) {
            wrappedTag.concat(extractedTag);
        }
    }

}

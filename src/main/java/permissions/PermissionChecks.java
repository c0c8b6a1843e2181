package permissions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

/**
 * Permission and feature checks for the beacon/offers features, and the boolean flags they keep in
 * the {@code R.string.shared_pref_prefix} preferences.
 */
public final class PermissionChecks {

    private PermissionChecks() {
    }

    private static boolean granted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasLocationPermission(Context context) {
        return granted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean hasBluetoothPermission(Context context) {
        return granted(context, Build.VERSION.SDK_INT >= 31 ? Manifest.permission.BLUETOOTH_SCAN : Manifest.permission.BLUETOOTH);
    }

    /** Beacon proximity offers are on when the app meta-data POSSUI_BEACON is true. */
    public static boolean isBeaconFeatureEnabled(Context context) {
        try {
            android.os.Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return meta != null && meta.getBoolean("POSSUI_BEACON", false);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The beacon service may run: feature on, bluetooth and location granted. */
    public static boolean canStartBeaconService(Context context) {
        return isBeaconFeatureEnabled(context) && hasBluetoothPermission(context) && hasLocationPermission(context);
    }

    /** The customer accepted general offers (flag aceitarOfertasGerais). */
    public static boolean hasAuthorizedOffers(Context context) {
        return context.getSharedPreferences(context.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE)
                .getBoolean("aceitarOfertasGerais", false);
    }

    /** Consent to send profile data with proximity campaigns. */
    public static boolean isGranted(Context context) { return hasAuthorizedOffers(context); }

    /** Stores the boolean flag {@code key}. */
    public static void saveFlag(Context context, String key, boolean value) {
        context.getSharedPreferences(context.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE)
                .edit().putBoolean(key, value).apply();
    }

    public static void save(Context context, String key, boolean value) { saveFlag(context, key, value); }
}

package util;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import model.Customer;

/** Session/connection helpers used after request errors. */
public final class ConexaoManager {

    /** Last connection status code (0 = none). */
    public static int status;

    private ConexaoManager() {
    }

    /** Ends the session: forgets the cookie and the stored customer. */
    public static void clearSession(Context context) {
        new Customer(context).clearSession(context);
    }

    /** After a failed request: hides the keyboard so the error shows in full. */
    public static void reset(Activity activity) {
        ContactIntents.hideKeyboard(activity);
    }

    public static void tratarErro(Activity activity) { reset(activity); }

    public static void unregister(Fragment fragment) {
        if (fragment.getActivity() != null) {
            reset(fragment.getActivity());
        }
    }

    /** Installed version name, or "" when unknown. */
    public static String versionName(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}

/*
 * Shows a string resource as a short toast; each call makes a new toast without cancelling earlier
 * ones.
 */
package util;

import android.app.Activity;
import android.widget.Toast;

/**
 * Short toast with a string resource.
 */
public final class ToastHelper {

    private ToastHelper() {
    }

    public static void show(Activity activity, int messageId) {
        Toast.makeText(activity, messageId, Toast.LENGTH_SHORT).show();
    }
}

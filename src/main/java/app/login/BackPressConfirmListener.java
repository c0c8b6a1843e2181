package app.login;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Positive button of a "leave this screen?" confirmation: kind 1 closes the activity.
 */
public final class BackPressConfirmListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final int kind;

    public BackPressConfirmListener(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (kind == 1) {
            activity.finish();
        }
    }
}

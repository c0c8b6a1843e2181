/*
 * Dialog click listener that finishes the given activity when finishOnClick is true and otherwise
 * does nothing, whichever button was pressed. The flag is fixed at construction.
 */
package app.coupon;

import android.app.Activity;
import android.content.DialogInterface;

public final class FinishActivityClickListener implements DialogInterface.OnClickListener {
    public final boolean finishOnClick;
    public final Activity activity;

    public FinishActivityClickListener(Activity activity, boolean finishOnClick) {
        this.finishOnClick = finishOnClick;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        if (this.finishOnClick)
            this.activity.finish();
    }
}

/*
 * Handles a dialog button press in one of four ways chosen by an integer mode, casting the target
 * to the type that mode needs. Mode 0 cancels a selection dialog, mode 1 forwards to a fragment's
 * static handler, and mode 2 asks for the permissions the running Android version needs. Any other
 * mode confirms a coupon. A target of the wrong type for its mode throws ClassCastException.
 */
package parking.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;

import androidx.fragment.app.DialogFragment;

import br.com.ralratro.mobitsplaza.BeneficiosFidelidadeFragment;
import br.com.ralratro.mobitsplaza.SplashActivity;
import br.com.ralratro.mobitsplaza.VerCupomActivity;

import compat.PermissionChecker;

public final class PermissionDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object target;

    public PermissionDialogClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.mode) {
            default: {
                VerCupomActivity activity = (VerCupomActivity)this.target;
                activity.confirmCoupon();
                return;
            }
            case 2: {
                Activity activity = (SplashActivity)this.target;
                int sdkInt = Build.VERSION.SDK_INT;
                if (sdkInt >= 33) {
                    // Notifications are requested first; location once they are granted.
                    if (PermissionChecker.checkSelfPermission(activity, "android.permission.POST_NOTIFICATIONS") == 0) {
                        // Request codes are 1 for foreground location, 2 when background location
                        // is included, and 3 for notifications. The result handler must use the
                        // same codes. From API 31 the beacon scan needs BLUETOOTH_SCAN too.
                        activity.requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION",
                                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.BLUETOOTH_SCAN"}, 1);
                    } else {
                        activity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 3);
                    }
                } else if (sdkInt >= 31) {
                    // API 31 and 32 request the same set as the granted branch above, skipping the
                    // notification step.
                    activity.requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION",
                            "android.permission.ACCESS_COARSE_LOCATION", "android.permission.BLUETOOTH_SCAN"}, 1);
                } else if (sdkInt == 29) {
                    activity.requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION",
                            "android.permission.ACCESS_BACKGROUND_LOCATION"}, 2);
                } else {
                    activity.requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 1);
                }
                return;
            }
            case 1: {
                Object object = this.target;
                BeneficiosFidelidadeFragment.onDialogClick((BeneficiosFidelidadeFragment)object, dialogInterface, which);
                return;
            }
            case 0: 
        }
        // Mode 0 reaches here by falling out of the switch, and the cancel goes to the fragment's
        // own dialog, which runs its cancel handling.
        DialogFragment selectionDialog = (SelectionDialog)this.target;
        selectionDialog.getDialog().cancel();
    }
}

/*
 * Routes a dialog button press to one of several screens according to an integer mode, casting the
 * target to the type that mode expects. Modes 0 through 5 each act on a specific screen, from
 * finishing it to refreshing a list or returning to login. Any other mode opens this app's system
 * settings page. A target of the wrong type for its mode fails with ClassCastException inside
 * onClick.
 */
package parking.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import br.com.ralratro.frameworkestacionamento.BarcodeActivity;
import br.com.ralratro.mobitsplaza.EstacionamentoNEPOSFragment;
import br.com.ralratro.mobitsplaza.ExtratoEstacionamentoActivity;
import br.com.ralratro.mobitsplaza.ParceirosActivity;
import br.com.ralratro.mobitsplaza.YoutubeVideoPlayer;

import app.login.BaseActivity;
import app.login.ParkingFragment;

public final class ActivityDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object target;

    public ActivityDialogClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.mode) {
            // Only this branch checks the target for null, and the other cases call straight into
            // it.
            default: {
                Activity activity = (Activity)this.target;
                if (activity != null) {
                    // Opens the system settings page of this app.
                    Intent intent = new Intent();
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.setData(Uri.parse(new StringBuilder("package:").append(activity.getPackageName())
                            .toString()));
                    intent.addFlags(268435456);
                    intent.addFlags(1073741824);
                    intent.addFlags(8388608);
                    activity.startActivity(intent);
                }
                return;
            }
            case 5: {
                // Unlike dismiss, cancel also fires the dialog's cancel listener before the
                // activity finishes.
                Activity activity = (YoutubeVideoPlayer)this.target;
                dialogInterface.cancel();
                activity.finish();
                return;
            }
            case 4: {
                ParceirosActivity activity = (ParceirosActivity)this.target;
                activity.atualizarLista();
                return;
            }
            case 3: {
                // Cases 3 and 2 differ only in the target type, and each screen passes itself to
                // returnToLogin.
                BaseActivity screen = (ParkingFragment)this.target;
                screen.returnToLogin(screen);
                return;
            }
            case 2: {
                BaseActivity screen = (ExtratoEstacionamentoActivity)this.target;
                screen.returnToLogin(screen);
                return;
            }
            case 1: {
                // Forwards the dialog and the pressed button index unchanged to the fragment's
                // static handler.
                EstacionamentoNEPOSFragment.onDialogClick((EstacionamentoNEPOSFragment)this.target, dialogInterface, which);
                return;
            }
            // Mode 0 has no body and falls out of the switch into the dismiss-and-finish code
            // below.
            case 0: 
        }
        Activity activity = (BarcodeActivity)this.target;
        dialogInterface.dismiss();
        activity.finish();
    }
}

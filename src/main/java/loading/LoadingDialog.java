/*
 * Holder of a loading dialog the caller builds: whether it may be cancelled and the dialog itself.
 */
package loading;

import android.app.Activity;
import android.app.AlertDialog;

public final class LoadingDialog {

    public final Activity activity;
    public boolean cancelable = true;
    public AlertDialog dialog;

    public LoadingDialog(Activity activity) {
        this.activity = activity;
    }
}

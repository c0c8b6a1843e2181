/*
 * Dismisses the dialog on any button and lets the splash activity proceed unless shouldWait
 * reports it must wait.
 */
package app.login;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.SplashActivity;

public final class SplashDialogListener implements DialogInterface.OnClickListener {

    public final SplashActivity activity;

    public SplashDialogListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        if (!activity.shouldWait())
            activity.proceed();
    }
}

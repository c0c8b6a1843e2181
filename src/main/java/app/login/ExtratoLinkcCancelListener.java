/*
 * When its dialog is cancelled, the listener cancels the activity's pending extratoTask, if any,
 * and clears the field.
 */
package app.login;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.ExtratoLinkcActivity;

public final class ExtratoLinkcCancelListener implements DialogInterface.OnCancelListener {
    public final ExtratoLinkcActivity activity;

    public ExtratoLinkcCancelListener(ExtratoLinkcActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (this.activity.extratoTask != null) {
            this.activity.extratoTask.cancel();
            // Cleared so a later null check sees no running task.
            this.activity.extratoTask = null;
        }

    }
}

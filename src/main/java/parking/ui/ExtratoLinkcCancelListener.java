package parking.ui;

import android.content.DialogInterface;

import br.com.ralratro.frameworkestacionamento.ExtratoLinkcActivity;

/**
 * Cancelling the loading dialog stops the request the statement screen is waiting for.
 */
public final class ExtratoLinkcCancelListener implements DialogInterface.OnCancelListener {
    public final ExtratoLinkcActivity activity;

    public ExtratoLinkcCancelListener(ExtratoLinkcActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (activity.loadTask != null) {
            activity.loadTask.cancel(true);
            activity.loadTask = null;
        }
    }
}

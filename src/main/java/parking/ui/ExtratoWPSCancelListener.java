package parking.ui;

import android.content.DialogInterface;

import br.com.ralratro.frameworkestacionamento.ExtratoWPSActivity;

/**
 * Cancelling the loading dialog stops the request the statement screen is waiting for.
 */
public final class ExtratoWPSCancelListener implements DialogInterface.OnCancelListener {
    public final ExtratoWPSActivity activity;

    public ExtratoWPSCancelListener(ExtratoWPSActivity activity) {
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

package parking.ui;

import android.content.DialogInterface;

import br.com.ralratro.frameworkestacionamento.ExtratoNeposActivity;

/**
 * Cancelling the loading dialog stops the request the statement screen is waiting for.
 */
public final class ExtratoNeposCancelListener implements DialogInterface.OnCancelListener {
    public final ExtratoNeposActivity activity;

    public ExtratoNeposCancelListener(ExtratoNeposActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (activity.consultaTask != null) {
            activity.consultaTask.cancel(true);
            activity.consultaTask = null;
        }
    }
}

/*
 * When the dialog it is set on is cancelled, this closes the activity's progress dialog if it is
 * showing and cancels the activity's ticket lookup task.
 */
package parking.ui;

import android.content.DialogInterface;

import br.com.ralratro.frameworkestacionamento.PagarTicketNeposActivity;

public final class PagarTicketDialogCancelListener implements DialogInterface.OnCancelListener {
    public final PagarTicketNeposActivity activity;

    public PagarTicketDialogCancelListener(PagarTicketNeposActivity pagarTicketNeposActivity) {
        this.activity = pagarTicketNeposActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.activity.progressDialog.isShowing()) {
            this.activity.progressDialog.dismiss();
        }
        // The null check covers the case where no lookup task was ever assigned.
        if (this.activity.consultaTicketTask != null) {
            this.activity.consultaTicketTask.cancel(true);
        }
    }
}

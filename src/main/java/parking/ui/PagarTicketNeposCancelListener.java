/*
 * Cancel listener for the activity's waiting dialog that hides the progress dialog while it is
 * visible and then stops any ticket query still held by the activity.
 */
package parking.ui;

import android.content.DialogInterface;

import br.com.ralratro.frameworkestacionamento.PagarTicketNeposActivity;

public final class PagarTicketNeposCancelListener implements DialogInterface.OnCancelListener {
    public final PagarTicketNeposActivity activity;

    public PagarTicketNeposCancelListener(PagarTicketNeposActivity pagarTicketNeposActivity) {
        this.activity = pagarTicketNeposActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.activity.progressDialog.isShowing()) {
            this.activity.progressDialog.dismiss();
        }
        // consultaTicketTask is null until a query has been assigned, and in that case only the
        // dialog is closed.
        if (this.activity.consultaTicketTask != null) {
            this.activity.consultaTicketTask.cancel(true);
        }
    }
}

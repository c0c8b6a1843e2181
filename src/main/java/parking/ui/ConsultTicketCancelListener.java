/*
 * Handles the cancelling of a dialog on the ticket payment screen by closing the activity's
 * progress dialog if it is still visible and cancelling its card token task if one exists.
 */
package parking.ui;

import android.content.DialogInterface;

import br.com.ralratro.frameworkestacionamento.PagarTicketNeposActivity;

public final class ConsultTicketCancelListener implements DialogInterface.OnCancelListener {

    public final PagarTicketNeposActivity activity;

    public ConsultTicketCancelListener(PagarTicketNeposActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        if (activity.cardTokenTask != null) {
            activity.cardTokenTask.cancel(true);
        }
    }
}

package parking.ui;

import android.content.DialogInterface;

import br.com.ralratro.frameworkestacionamento.PagarTicketNeposActivity;

/**
 * Cancelling the payment progress dialog dismisses it and cancels activity.cardRequest if one is
 * set. A null task is skipped.
 */
public final class PaymentCancelListener implements DialogInterface.OnCancelListener{
    public final PagarTicketNeposActivity activity;
    public PaymentCancelListener(PagarTicketNeposActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface arg0) {
        if (activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }

        if (activity.cardRequest != null) {
            activity.cardRequest.cancel(true);
        }
    }
}

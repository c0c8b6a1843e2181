/*
 * Cancels the host fragment's ticket task when a dialog is cancelled. ticketTask is used without a
 * null check, so it must be assigned before the dialog can be cancelled.
 */
package parking.ui;

import android.content.DialogInterface;

public final class TaskCancelListener implements DialogInterface.OnCancelListener {
    public final ParkingTicketFragment host;

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        host.ticketTask.cancel(true);
    }

    public TaskCancelListener(ParkingTicketFragment neposTicketHost) {
        this.host = neposTicketHost;
    }
}

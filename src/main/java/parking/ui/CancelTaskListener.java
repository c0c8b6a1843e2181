/*
 * Cancels the host fragment's plate task, passing true, when the dialog this listener is attached
 * to is cancelled.
 */
package parking.ui;

import android.content.DialogInterface;

public final class CancelTaskListener implements DialogInterface.OnCancelListener
{
    public final ParkingTicketFragment host;
    public CancelTaskListener(ParkingTicketFragment host)
    {
        this.host = host;
    }

    @Override
    public void onCancel(DialogInterface arg0)
    {
        host.plateTask.cancel(true);
    }
}

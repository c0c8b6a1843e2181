/*
 * Dialog button handler that marks the ticket as unpaid on the payment screen and then asks it to
 * query the ticket again. The flag is reset before consultTicket runs.
 */
package app.login;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.ParkingPaymentActivity;

public final class SessionExpiredListener implements DialogInterface.OnClickListener {

    public final ParkingPaymentActivity screen;

    public SessionExpiredListener(final ParkingPaymentActivity screen) {
        this.screen = screen;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        screen.ticketPaid = false;
        screen.consultTicket();
    }

}

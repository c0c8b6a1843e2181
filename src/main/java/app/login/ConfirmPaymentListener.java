/*
 * Dialog button handler that submits payment for the screen's current ticket number, always
 * passing false as the second argument of submitPayment.
 */
package app.login;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.ParkingPaymentActivity;

public final class ConfirmPaymentListener implements DialogInterface.OnClickListener {
    
    public final ParkingPaymentActivity screen;

    public ConfirmPaymentListener(final ParkingPaymentActivity screen) {
        this.screen = screen;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        screen.submitPayment(screen.ticket.ticketNumber, false);
    }
    
}

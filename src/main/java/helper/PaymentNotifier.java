package helper;

import android.app.Activity;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import com.google.android.material.snackbar.Snackbar;

/**
 * Tells the user, on the receipt screen, that the parking payment just made went through.
 */
public final class PaymentNotifier {

    private PaymentNotifier() {
    }

    public static void notifyPaymentSuccess(Activity activity) {
        Snackbar.make(activity.findViewById(android.R.id.content), R.string.ticket_pago_com_sucesso, Snackbar.LENGTH_LONG).show();
    }
}

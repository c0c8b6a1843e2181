/*
 * Click handler that shows the card-expiry dialog fragment, seeded with the text currently in the
 * screen's expiry field.
 */
package app.login;

import android.os.Bundle;
import android.view.View;

import br.com.ralratro.mobitsplaza.ParkingPaymentActivity;
import br.com.ralratro.mobitsplaza.ValidadeCartaoDialogFragment;

public final class ValidadeClickListener implements View.OnClickListener {
    
    public final ParkingPaymentActivity screen;

    public ValidadeClickListener(ParkingPaymentActivity screen) {
        this.screen = screen;
    }

    @Override
    public final void onClick(View v) {
        final ValidadeCartaoDialogFragment dialog = new ValidadeCartaoDialogFragment();
        final Bundle dataBundle = new Bundle();
        // The field text goes under the VALIDADE key; an empty field passes an empty string, not
        // null.
        dataBundle.putString(ValidadeCartaoDialogFragment.VALIDADE, screen.validadeInput.getText().toString());
        dialog.setArguments(dataBundle);
        dialog.show(screen.getSupportFragmentManager(), "ValidadeCartaoDialogFragment");
    }
    
}

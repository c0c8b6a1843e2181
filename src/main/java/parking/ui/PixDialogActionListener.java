/*
 * One dialog click listener shared by several screens. The action code given at construction
 * decides what a button press does, and the target is cast to the type that code expects. Codes 0
 * to 4 re-run a ticket lookup, close a barcode screen, hand off to a fragment's finish handler,
 * confirm and resume startup, or go back to login. Any other code rebuilds a device-auth dialog.
 * If a code is paired with the wrong target, the failure shows up as a ClassCastException on
 * click, not when the listener is built.
 */
package parking.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import app.login.BaseActivity;
import br.com.ralratro.mobitsplaza.BarcodeActivity;
import br.com.ralratro.mobitsplaza.EstacionamentoNEPOSFragment;
import br.com.ralratro.mobitsplaza.SplashActivity;

import com.facebook.login.DeviceAuthDialog;
import com.facebook.login.LoginClient;

public final class PixDialogActionListener implements android.content.DialogInterface.OnClickListener {
        public final int action;
        public final Object target;

        /**
         * The code and the target must match. For example, new PixDialogActionListener(1,
         * barcodeActivity) closes that activity when a button is pressed.
         */
        public PixDialogActionListener(int i, Object obj) {
            action = i;
            target = obj;
        }

        @Override
        public final void onClick(DialogInterface dialogInterface, int i) {
            switch (action) {
                case 0:
                    ParkingTicketFragment neposTicketHost = (ParkingTicketFragment) target;
                    // Unlike case 1, this case does not dismiss the dialog itself.
                    neposTicketHost.consultarTicket(true);
                    return;
                case 1:
                    BarcodeActivity barcodeActivity = (BarcodeActivity) target;
                    // The dialog is dismissed before the activity finishes, so it does not outlive
                    // its window.
                    dialogInterface.dismiss();
                    barcodeActivity.finish();
                    return;
                case 2:
                    // The dialog and the pressed button index are passed through unchanged.
                    EstacionamentoNEPOSFragment.finalizarAtividadeClick((EstacionamentoNEPOSFragment) target, dialogInterface, i);
                    return;
                case 3:
                    SplashActivity splashActivity = (SplashActivity) this.target;
                    // onDialogConfirmed runs before continueStartup, and that order is kept.
                    splashActivity.onDialogConfirmed();
                    splashActivity.continueStartup();
                    return;
                case 4:
                    BaseActivity baseActivity = (BaseActivity) this.target;
                    // The activity is passed to its own method as the argument.
                    baseActivity.returnToLogin(baseActivity);
                    return;
                // Any action other than 0 to 4 lands here, so target must then be a DeviceAuthDialog.
                default:
                    DeviceAuthDialog dialogFragment = (DeviceAuthDialog) target;
                    View view = dialogFragment.initializeContentView(false);
                    Dialog dialog = dialogFragment.getDialog();
                    if (dialog != null) {
                        dialog.setContentView(view);
                    }
                    // The content view is replaced first; the login restarts only when a request is set.
                    LoginClient.Request request = dialogFragment.request;
                    if (request != null) {
                        dialogFragment.startLogin(request);
                    }
                    return;
            }
        }
    }

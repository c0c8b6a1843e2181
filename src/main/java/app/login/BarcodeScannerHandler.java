/*
 * Receives actions from the scanner and runs each one with a new EventCallbackRouter built from
 * the number 5 and the barcode activity.
 */
package app.login;

import br.com.ralratro.mobitsplaza.BarcodeActivity;

import app.bridge.EventCallbackRouter;
import scanner.ScannerCallback;
import tasks.ActionBuilder;

public final class BarcodeScannerHandler implements ScannerCallback {

    public final BarcodeActivity activity;

    public BarcodeScannerHandler(BarcodeActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onAction(ActionBuilder action) {
        action.execute(new EventCallbackRouter(5, activity));
    }

}

package parking.ui;

import actions.ActionBuilder;

import br.com.ralratro.frameworkestacionamento.BarcodeActivity;
import br.com.ralratro.mbleitornf.MBLBarcodeActivity;

import message.ActionMessage;

import scanner.ScannerCallback;

public final class BarcodeNavigationAction implements ScannerCallback {
    public final int kind;
    public final androidx.appcompat.app.e_2 activity;

    public BarcodeNavigationAction(androidx.appcompat.app.e_2 activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void configure(ActionBuilder actionBuilder) {
        // Kind 0 falls through and posts action 1 for a BarcodeActivity. Any other kind posts
        // action 2 for an MBLBarcodeActivity. The activity passed in must match the kind, or the
        // cast fails.
        switch (this.kind) {
            default: {
                MBLBarcodeActivity barcodeActivity = (MBLBarcodeActivity)this.activity;
                actionBuilder.addAction(new ActionMessage(2, barcodeActivity));
                return;
            }
            case 0: 
        }
        BarcodeActivity barcodeActivity = (BarcodeActivity)this.activity;
        actionBuilder.addAction(new ActionMessage(1, barcodeActivity));
    }
}

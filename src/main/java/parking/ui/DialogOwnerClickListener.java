/*
 * Refreshes the owning CardPaymentActivity's card view when any dialog button is clicked, since
 * which is ignored.
 */
package parking.ui;

import android.content.DialogInterface;

public final class DialogOwnerClickListener implements DialogInterface.OnClickListener {

    public final CardPaymentActivity owner;

    public DialogOwnerClickListener(CardPaymentActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.updateCardView();
    }
}

/*
 * Resets the card brand of a card payment screen to null when the first list entry, position 0, is
 * picked, and any other position is ignored.
 */
package parking.ui;

import android.view.View;
import android.widget.AdapterView;

public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final CardPaymentActivity fragment;

    public ItemClickListener(CardPaymentActivity cardPaymentActivity) {
        this.fragment = cardPaymentActivity;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        CardPaymentActivity cardPaymentActivity = this.fragment;
        if (position == 0) {
            cardPaymentActivity.setCardBrand(null);
        }
    }
}

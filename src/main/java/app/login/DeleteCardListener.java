/*
 * Dialog button handler that deletes the saved card for the current session. It switches the
 * payment screen back to its no-card layout with the save-card checkbox shown, logs an apagar_item
 * event and sets savedCardStatus to the "no" analytics string.
 */
package app.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import br.com.ralratro.mobitsplaza.ParkingPaymentActivity;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import util.CardNumberHelper;

public final class DeleteCardListener implements DialogInterface.OnClickListener {

    public final ParkingPaymentActivity screen;

    public DeleteCardListener(final ParkingPaymentActivity screen) {
        this.screen = screen;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // The stored card is deleted before the layout changes, using screen.self as the context
        // and the session id.
        CardNumberHelper.delete(screen.self, screen.session.getId());
        screen.cartaoSalvoLayout.setVisibility(View.GONE);
        screen.semCartaoLayout.setVisibility(View.VISIBLE);
        screen.guardarCartaoCheck.setVisibility(View.VISIBLE);
        final Bundle bundle = new Bundle();
        bundle.putString("categoria", screen.truncateText(screen.getString(R.string.ga_estacionamento)));
        bundle.putString("item_tipo", screen.truncateText(screen.getString(R.string.ga_cartao)));
        screen.analytics.logEvent("apagar_item", bundle);
        screen.savedCardStatus = screen.getString(R.string.ga_sucesso_nao);
    }

}

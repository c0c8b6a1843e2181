/*
 * Handles a dialog click by saving the cached client's id as the card number and hiding the
 * card-number info container, but only when the listener was built for the pagamento_linkc payment
 * id.
 */
package app.coupon;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import app.login.BaseActivity;
import util.CardNumberHelper;

import org.json.JSONException;
import org.json.JSONObject;

public final class CardNumberDialogClickListener implements DialogInterface.OnClickListener {
    public final BaseActivity activity;
    public final int buttonId;

    public CardNumberDialogClickListener(BaseActivity activity, int buttonId) {
        this.activity = activity;
        this.buttonId = buttonId;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The buttonId captured at construction decides, not the clicked "which"; any other id
        // makes the click do nothing.
        if (this.buttonId == this.activity.getResources().getInteger(R.integer.pagamento_linkc)) {
            int clientId = 0;
            SharedPreferences sharedPreferences = this.activity.getApplicationContext().getSharedPreferences("cliente", Context.MODE_PRIVATE);
            JSONObject clientObject;
            // Stored text that is absent or doesn't parse falls back to an empty object, which
            // leaves clientId at 0 below.
            try {
                clientObject = new JSONObject(sharedPreferences.getString("cliente_objeto", ""));
            } catch (JSONException e) {
                clientObject = new JSONObject();
            }
            try {
                clientId = clientObject.getInt("id");
            } catch (JSONException e) {
                // keeps 0 when the stored client has no id
            }
            // Example: a stored {"id":42} saves "42", and an object with no id saves "0".
            CardNumberHelper.setCardNumber(this.activity, String.valueOf(clientId));
            View view = this.activity.findViewById(R.id.informacao_numero_cartao_container);
            // findViewById returns null when the current layout lacks the container.
            if (view != null)
                view.setVisibility(View.GONE);
        }
    }
}

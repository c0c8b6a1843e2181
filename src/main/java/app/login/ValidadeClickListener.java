/*
 * Click handler that shows the card-expiry dialog fragment, seeded with the text currently in the
 * screen's expiry field.
 */
package app.login;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import br.com.ralratro.mobitsplaza.ValidadeCartaoDialogFragment;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

public final class ValidadeClickListener implements View.OnClickListener {
    
    public final FragmentActivity screen;

    public ValidadeClickListener(FragmentActivity screen) {
        this.screen = screen;
    }

    @Override
    public final void onClick(View v) {
        final ValidadeCartaoDialogFragment dialog = new ValidadeCartaoDialogFragment();
        final Bundle dataBundle = new Bundle();
        // The field text goes under the VALIDADE key; an empty field passes an empty string, not
        // null. Both card screens (parking payment and card recharge) use this field id.
        EditText validadeInput = (EditText) screen.findViewById(R.id.pagamento_validade_cartao);
        dataBundle.putString(ValidadeCartaoDialogFragment.VALIDADE, validadeInput.getText().toString());
        dialog.setArguments(dataBundle);
        dialog.show(screen.getSupportFragmentManager(), "ValidadeCartaoDialogFragment");
    }
    
}

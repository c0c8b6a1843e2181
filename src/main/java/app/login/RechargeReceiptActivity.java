/*
 * Receipt screen for a prepaid parking card recharge. It takes a ParkingCardInfo from the
 * cartao_pre_pago extra and shows its card number, receipt text and holder name. It also records a
 * screen view on every resume.
 */
package app.login;

import android.os.Bundle;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import model.ParkingCardInfo;

import analytics.AnalyticsTracker;

public final class RechargeReceiptActivity extends BaseActivity {

    public ParkingCardInfo prepaidCard;
    
    public TextView cardNumberView;
    
    public TextView holderNameView;
    
    public TextView receiptText;
    
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comprovante_recarga_cartao_wps);
        if(this.getIntent() != null) {
            prepaidCard = this.getIntent().getExtras().getParcelable("cartao_pre_pago");
            cardNumberView = (TextView) findViewById(R.id.comprovante_numero_cartao_pre_pago);
            holderNameView = (TextView) findViewById(R.id.comprovante_titular_cartao_pre_pago);
            receiptText = (TextView) findViewById(R.id.comprovante_texto);
            cardNumberView.setText(prepaidCard.cardNumber);
            receiptText.setText(prepaidCard.receipt);
            final String holderName = prepaidCard.holderName;
            // A null or empty holder name shows the nao_informado string rather than a blank
            // field.
            if (holderName == null || holderName.isEmpty()) {
                holderNameView.setText(this.getString(R.string.nao_informado));
            } else {
                holderNameView.setText(prepaidCard.holderName);
            }
        }
    }
    
    @Override
    public final void onResume() {
        super.onResume();
        // The screen is tracked in onResume rather than onCreate, so each return to the screen
        // counts as another view.
        AnalyticsTracker.trackScreen(this, this.getApplication().getString(R.string.ga_comprovante_recarga_cartao_estacionamento));
    }

}

package br.com.ralratro.mobitsplaza;

import android.os.Bundle;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import app.coupon.PaymentStrategy;
import app.login.BaseActivity;
import model.Coupon;

/**
 * Hosts the parking framework's screens (request 2000 from WpsPaymentStrategy.proceed): the
 * framework is opened in this screen's container with the issued coupon of the "CupomEmitido"
 * extra, if any.
 */
public class FrameworkEstacionamentoFragmentActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.framework_estacionamento);
        if (savedInstanceState == null) {
            Coupon cupom = getIntent().getParcelableExtra("CupomEmitido");
            PaymentStrategy.getInstance(this).openFramework(this, cupom, getSupportFragmentManager());
        }
    }
}

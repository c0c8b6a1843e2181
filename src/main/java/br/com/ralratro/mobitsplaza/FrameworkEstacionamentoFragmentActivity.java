package br.com.ralratro.mobitsplaza;

import android.os.Bundle;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import app.coupon.PaymentStrategy;
import app.login.BaseActivity;
import model.Coupon;

/**
 * The app's host for the WPS parking framework (started for request 2000): the framework's
 * screen goes into this activity's container, with the coupon the customer issued (extra
 * "CupomEmitido") or the pending Pix transaction when there is one.
 */
public class FrameworkEstacionamentoFragmentActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.framework_estacionamento);

        // Added once; on recreation the fragment manager restores the framework's fragment.
        if (savedInstanceState == null) {
            Coupon coupon = getIntent().getParcelableExtra("CupomEmitido");
            PaymentStrategy.getInstance(this).openFramework(this, coupon, getSupportFragmentManager());
        }
    }
}

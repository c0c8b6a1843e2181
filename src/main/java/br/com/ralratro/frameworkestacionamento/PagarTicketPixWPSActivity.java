/*
 * Hosts the Pix payment fragment for a pending transaction and reports back to the caller when the
 * user leaves. onCreate reads the "transacao_pix" parcel and the "erroAoAplicarDesconto" flag from
 * the launching intent, copies both into the fragment's arguments and places the fragment in the
 * container. Both back paths then end with RESULT_CANCELED, no receipt and the same transaction,
 * so the caller always gets the pending Pix back.
 */
package br.com.ralratro.frameworkestacionamento;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import app.parking.TransacaoPixPendente;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import parking.ui.BaseActivity;
import parking.ui.PixPaymentFragment;

public class PagarTicketPixWPSActivity extends BaseActivity {

    /**
     * Read once in onCreate and sent back in every cancel result; stays null when the intent
     * carried no "transacao_pix".
     */
    public TransacaoPixPendente pixTransaction;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mb_pagar_ticket_estacionamento_pix_wps);
        setupToolbar(R.string.mb_actionbar_pagamento_pix);

        PixPaymentFragment pixFragment = new PixPaymentFragment();

        if(getIntent() != null) {

            pixTransaction = getIntent().getExtras().getParcelable("transacao_pix");
            boolean erroAoAplicarDesconto = getIntent().getExtras().getBoolean("erroAoAplicarDesconto", false);

            // Without a transaction the fragment gets no arguments at all, so the discount-error
            // flag is dropped as well.
            if(pixTransaction != null) {
                Bundle args = new Bundle();
                args.putParcelable("transacao_pix", pixTransaction);
                args.putBoolean("erroAoAplicarDesconto", erroAoAplicarDesconto);
                pixFragment.setArguments(args);
            }

        }

        if (savedInstanceState == null) {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragTransaction = supportFragmentManager.beginTransaction();
            fragTransaction.setReorderingAllowed(true);
            fragTransaction.add(R.id.mb_estacionamento_pix_container_frag, pixFragment, null);
            fragTransaction.commit();
        }


    }

    @Override
    public final void onBackPressed() {
        Intent result = new Intent();
        // The result always pairs a null "recibo" with RESULT_CANCELED and includes the
        // transaction, so the caller receives the transaction back even though nothing was paid
        // here.
        result.putExtra("recibo", (Parcelable) null);
        result.putExtra("transacao_pix", pixTransaction);
        setResult(RESULT_CANCELED, result);
        finish();
        super.onBackPressed();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        Intent result = new Intent();
        result.putExtra("recibo", (Parcelable) null);
        result.putExtra("transacao_pix", pixTransaction);
        setResult(RESULT_CANCELED, result);
        finish();
        finish();
        return true;
    }
}

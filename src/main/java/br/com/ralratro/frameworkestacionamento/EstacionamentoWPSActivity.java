/*
 * Parking screen for the WPS variant. On a fresh start it puts a ParkingTicketFragment in the
 * parking container. When the launching intent carries a pending PIX transaction under
 * transacao_pix, it also opens PagarTicketPixWPSActivity on top so payment can continue there.
 */
package br.com.ralratro.frameworkestacionamento;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import app.parking.TransacaoPixPendente;

import parking.ui.ParkingTicketFragment;

public class EstacionamentoWPSActivity extends EstacionamentoActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            final FragmentManager fm = getSupportFragmentManager();
            final FragmentTransaction ft = fm.beginTransaction();
            ft.setReorderingAllowed(true);
            ft.add(R.id.mb_estacionamento_container_frag, ParkingTicketFragment.class, null);
            ft.commit();
        }

        // This check is guarded by savedInstanceState, so it runs only on a fresh start. A
        // recreated activity whose intent still holds the transaction does not open the PIX screen again.
        if (savedInstanceState == null && getIntent() != null && getIntent().getExtras() != null) {
            // existe transação, vamos para a tela de pagamento via PIX
            TransacaoPixPendente transacao = getIntent().getExtras().getParcelable("transacao_pix");
            if (transacao != null) {
                Intent intent = new Intent(this, PagarTicketPixWPSActivity.class);
                // All extras of this intent are forwarded, so the PIX screen receives the same
                // transacao_pix parcel plus anything else the caller passed.
                intent.putExtras(getIntent());
                startActivity(intent);
            }
        }
    }
}

/*
 * Parking screen for the Nepos variant. On a fresh start only, it places a TicketNeposFragment
 * into the parking container, and everything else is inherited from EstacionamentoActivity.
 */
package br.com.ralratro.frameworkestacionamento;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import parking.ui.TicketNeposFragment;

public class EstacionamentoNeposActivity extends EstacionamentoActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null bundle means a first creation. On recreation the fragment manager restores the
        // fragment itself, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            final FragmentManager fm = getSupportFragmentManager();
            final FragmentTransaction ft = fm.beginTransaction();
            ft.setReorderingAllowed(true);
            ft.add(R.id.mb_estacionamento_container_frag, TicketNeposFragment.class, null);
            ft.commit();
        }
    }
}

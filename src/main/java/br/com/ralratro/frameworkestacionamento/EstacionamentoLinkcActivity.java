/*
 * Parking screen that fills the inherited layout's container with a TicketLinkcFragment.
 */
package br.com.ralratro.frameworkestacionamento;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import parking.ui.TicketLinkcFragment;

public class EstacionamentoLinkcActivity extends EstacionamentoActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Added only on a fresh start; after recreation the FragmentManager restores the fragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            final FragmentManager fragManager = getSupportFragmentManager();
            final FragmentTransaction transaction = fragManager.beginTransaction();
            // Lets the FragmentManager reorder and optimise the operations in this transaction.
            transaction.setReorderingAllowed(true);
            transaction.add(R.id.mb_estacionamento_container_frag, TicketLinkcFragment.class, null);
            transaction.commit();
        }
    }
}

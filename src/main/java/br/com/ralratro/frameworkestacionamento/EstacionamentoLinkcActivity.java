package br.com.ralratro.frameworkestacionamento;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.u0_2;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import parking.ui.TicketLinkcFragment;

public class EstacionamentoLinkcActivity extends EstacionamentoActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Added only on first creation. After re-creation the FragmentManager restores the
        // fragment itself, and adding it again would give a duplicate.
        if (savedInstanceState == null) {
            final FragmentManager fragManager = getSupportFragmentManager();
            final androidx.fragment.app.a_2 transaction = u0_2.d(fragManager, fragManager);
            transaction.r = true;
            transaction.b(R.id.mb_estacionamento_container_frag, TicketLinkcFragment.class, null);
            transaction.d();
        }
    }
}

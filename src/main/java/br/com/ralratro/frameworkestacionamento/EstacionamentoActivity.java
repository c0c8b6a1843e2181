/*
 * Abstract base for parking screens: it inflates the shared parking layout and toolbar, leaves
 * subclasses to fill its container, and rebuilds the options menu on every resume.
 */
package br.com.ralratro.frameworkestacionamento;

import android.os.Bundle;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import parking.ui.BaseActivity;

public abstract class EstacionamentoActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mb_estacionamento);

        setupToolbar(R.string.mb_actionbar_estacionamento);
    }

    @Override
    public final void onResume() {
        super.onResume();
        supportInvalidateOptionsMenu();
    }
}

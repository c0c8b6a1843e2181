/*
 * Specializes the shared tutorial screen for the shopping-account instructions. It supplies its
 * three button labels from string resources and logs a tutorial-completed analytics event whose
 * success flag tells a skip apart from a finish. It also records a screen view on every resume.
 * Each tutorial hook logs its event before handing control to the superclass.
 */
package br.com.ralratro.mobitsplaza;

import android.os.Bundle;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import analytics.AnalyticsTracker;

public class InstrucoesContaActivity extends InstrucoesActivity {

    @Override
    public final void aoPularTutorial() {
        // Skipping logs the same event name as finishing; only the sucesso value differs, here the
        // "no" string.
        Bundle params = new Bundle();
        params.putString("categoria", truncateText(getString(R.string.ga_conta_shopping)));
        params.putString("sucesso", truncateText(getString(R.string.ga_sucesso_nao)));

        // Logged before super is called, so the event is sent whatever the parent does next.
        analytics.logEvent("exibir_tutorial_concluido", params);
        super.aoPularTutorial();
    }

    @Override
    public final void aoConcluirTutorial() {
        Bundle params = new Bundle();
        params.putString("categoria", truncateText(getString(R.string.ga_conta_shopping)));
        params.putString("sucesso", truncateText(getString(R.string.ga_sucesso_sim)));

        analytics.logEvent("exibir_tutorial_concluido", params);
        super.aoConcluirTutorial();
    }

    @Override
    public final String textoMaisTarde() {
        return getString(R.string.introducao_mais_tarde);
    }

    @Override
    public final String textoEntrar() {
        return getString(R.string.introducao_entrar);
    }

    @Override
    public final String textoContinuar() {
        return getString(R.string.introducao_continuar);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen records another view.
        AnalyticsTracker.trackScreen(this, getString(R.string.ga_instrucao_conta));
    }

}

/*
 * Shows the loyalty-program screen and hides its benefits fragment when a boolean resource turns
 * benefits off. When a screen it starts with request code 101 returns RESULT_OK, it passes
 * RESULT_OK to its own caller and finishes.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import app.login.BaseActivity;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import analytics.AnalyticsTracker;

public class ConhecaFidelidadeActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.conheca_fidelidade);

        BeneficiosFidelidadeFragment fragment = (BeneficiosFidelidadeFragment) getSupportFragmentManager().findFragmentById(R.id.fidelidade_conheca_beneficios_frag);

        // The fragment comes from the layout, so it can only be hidden after setContentView.
        if (!RalratroPlazaApplication.context.getResources().getBoolean(R.bool.beneficios_fidelidade_habilitado)) {
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction().hide(fragment).commit();
        }
    }
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Closes the whole chain so the caller sees the same success result.
        if (requestCode == 101 && resultCode == RESULT_OK)
        {
            setResult(RESULT_OK);

            finish();
        }
    }
    @Override
    public final void onResume() {
        super.onResume();

        AnalyticsTracker.trackScreen(this, getApplication().getString(R.string.ga_conheca_fidelidade));
    }
}

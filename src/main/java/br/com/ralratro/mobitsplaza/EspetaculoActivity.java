/*
 * Shows the details of one Show: onCreate takes the Show from the intent extra "espetaculo" and
 * hands it under the same key to an EspetaculoFragment placed in the details container. The share
 * menu item and the buy-ticket callback both rely on that state: sharing goes to the fragment
 * found in the container, and onComprarIngresso reads espetaculo.nome. Home returns to the show
 * list, and back returns RESULT_OK to the caller.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.login.BaseActivity;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import model.Show;

public class EspetaculoActivity extends BaseActivity implements EspetaculoFragment.Listener {

    public Show espetaculo;

    @Override
    public final void onBackPressed() {
        // The result is set before super so that the caller receives RESULT_OK when the activity
        // finishes.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.espetaculo);

        Intent intent = getIntent();
        if (intent != null) {
            espetaculo = intent.getParcelableExtra("espetaculo");
            // The fragment comes from the router and gets the same Show as the activity through
            // its arguments.
            Fragment espetaculoFragment = (EspetaculoFragment) RalratroPlazaApplication.router.resolve(EspetaculoFragment.class);
            Bundle args = new Bundle();
            args.putParcelable("espetaculo", espetaculo);
            espetaculoFragment.setArguments(args);
            FragmentManager fragmentSupportManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentSupportManager.beginTransaction();
            if (savedInstanceState == null) {
                transaction.add(R.id.espetaculos_detalhes_frag, espetaculoFragment);
                transaction.commit();
            }
        }

    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bt_compartilhar, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // CLEAR_TOP with SINGLE_TOP reuses an existing list instance instead of stacking a new
            // one, and finish then removes this screen.
            Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(ListarEspetaculosActivity.class).getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
            return true;
        } else if (item.getItemId() == R.id.menu_bt_compartilhar) {
            // When no fragment is attached to the container, nothing is shared, but the item is
            // still reported as handled.
            EspetaculoFragment espetaculoFragment = (EspetaculoFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.espetaculos_detalhes_frag);
            if (espetaculoFragment != null) {
                espetaculoFragment.compartilhar();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onComprarIngresso() {
        // Detalhes do evento
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncateText(getString(R.string.ga_espetaculo)));
        bundle.putString("mini_browser", truncateText(getString(R.string.ga_sucesso_nao)));
        bundle.putString("item_nome", truncateText(espetaculo.nome));

        // Enviando evento de ABRIR NAVEGADOR
        analytics.logEvent("abrir_navegador", bundle);
        showMessage(getResources().getString(R.string.url_ingresso_teatro_ponto_com));
    }
}

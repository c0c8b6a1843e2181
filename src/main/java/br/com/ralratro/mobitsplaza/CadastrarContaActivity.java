/*
 * Account entry: the screen every "sign in first" path opens (drawer header, loyalty, promotions,
 * offers, coupons, parking card...), with "index_tela" (102 to 110) saying which screen sent the
 * user. It offers signing in (EntrarContaActivity) or creating an account (CadastroContaActivity);
 * when either succeeds it returns RESULT_OK with the session token ("tokenUsuario") and the same
 * "index_tela", so the caller resumes where the user was.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import analytics.AnalyticsTracker;

import app.login.BaseActivity;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import util.CookieHelper;

public class CadastrarContaActivity extends BaseActivity {

    public static final int REQUEST_CONTA = 1;

    public int indexTela;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cadastrar_conta);
        indexTela = getIntent().getIntExtra("index_tela", 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this, getString(R.string.ga_cadastro_conta));
    }

    public void entrarConta(View view) {
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(EntrarContaActivity.class).getClass());
        intent.putExtra("index_tela", indexTela);
        startActivityForResult(intent, REQUEST_CONTA);
    }

    public void criarConta(View view) {
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(CadastroContaActivity.class).getClass());
        intent.putExtra("index_tela", indexTela);
        startActivityForResult(intent, REQUEST_CONTA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CONTA && resultCode == RESULT_OK) {
            Intent resultado = new Intent();
            resultado.putExtra("tokenUsuario", CookieHelper.getToken(this));
            resultado.putExtra("index_tela", indexTela);
            setResult(RESULT_OK, resultado);
            finish();
        }
    }
}

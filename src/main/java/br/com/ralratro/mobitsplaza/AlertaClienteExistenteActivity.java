/*
 * Informs the user through a static layout and offers a Continue button that opens the login
 * screen for result with request code 1. When login returns RESULT_OK, this activity returns
 * RESULT_OK with the current session cookie under "tokenUsuario". Any other login outcome simply
 * finishes this activity.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import analytics.AnalyticsTracker;

import app.login.BaseActivity;
import app.login.LoginNtkActivity;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import util.CookieHelper;

public class AlertaClienteExistenteActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.alerta_cliente_existente);
    }

    @Override
    public void onResume() {

        super.onResume();

        AnalyticsTracker.trackScreen(this, getString(R.string.ga_alerta_cpf_ja_cadastrado_parceiro_estacionamento));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Request code 1 matches the one used in onClickContinuar. On a non-OK result, finish
        // without setResult leaves Android's default RESULT_CANCELED.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Intent cookie = new Intent();
                cookie.putExtra("tokenUsuario", CookieHelper.getCookie(this));
                setResult(RESULT_OK, cookie);
                finish();
            } else {
                finish();
            }

        }
    }

    public void onClickContinuar(View view ) {

        // The target class is taken from the object the router returns for LoginNtkActivity, so
        // the router decides which concrete screen opens.
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(LoginNtkActivity.class).getClass());
        startActivityForResult(intent, 1);
    }
}

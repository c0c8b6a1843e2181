/*
 * Asks the user to authorize data sharing for special offers and stores the answer per client. The
 * client id is parsed from JSON cached in the "cliente" preferences, and that id names a second
 * preferences file where an accepted or cancelled flag is written. Without a session cookie, the
 * accept button first sends the user to account registration. Acceptance then happens only when
 * that screen returns OK under request code 4000; with a cookie, the button accepts at once. Back
 * and cancel both record a refusal, and the activity result tells the caller which choice was
 * made.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import br.com.ralratro.mobitsplaza.componente.TextViewCustomFont;

import com.google.android.material.snackbar.Snackbar;

import app.login.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import analytics.AnalyticsTracker;

import util.CookieHelper;

import permissions.PermissionChecks;

public class IntervencaoFullLabActivity extends BaseActivity {

    public static final int codigoPadrao = 0;

    public Button botaoEntrar;
    public Button botaoCancelar;

    /**
     * Writes the accepted flag, enables the general-offers permission, sets RESULT_OK, shows a
     * confirmation snackbar and closes the screen.
     */
    public final void aceitarAutorizacao() {
        SharedPreferences preferences = getSharedPreferences("cliente", Context.MODE_PRIVATE);

        JSONObject cliente;
        try {
            // A missing or malformed cached client becomes an empty object, which then falls
            // through to id 0.
            cliente = new JSONObject(preferences.getString("cliente_objeto", ""));
        } catch (JSONException e) {
            cliente = new JSONObject();
        }

        int clienteID;
        try {
            clienteID = cliente.getInt("id");
        } catch (JSONException ignore) {
            // With no usable id, the flag goes into the preferences file named "0", which every
            // client without an id shares.
            clienteID = 0;
        }

        SharedPreferences sharedPreferences = getSharedPreferences(String.valueOf(clienteID), Context.MODE_PRIVATE);

        // Salva sharebleprefencia
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("aceitouAutorizacaoDadosFullLab", true);
        // apply updates the in-memory value at once and writes to disk in the background.
        editor.apply();

        PermissionChecks.save(this, "aceitarOfertasGerais", true);
        setResult(Activity.RESULT_OK);
        Snackbar.make(botaoEntrar, R.string.fulllab_sucesso_autorizacao_ofertas_especiais, Snackbar.LENGTH_LONG).show();
        finish();
    }

    /**
     * Mirrors aceitarAutorizacao but writes a separate cancelled flag and leaves the offers
     * permission untouched. Neither method clears the other's flag, so both can end up true after
     * a refusal followed by an acceptance.
     */
    public final void recusarAutorizacao() {
        SharedPreferences preferences = getSharedPreferences("cliente", Context.MODE_PRIVATE);

        JSONObject cliente;
        try {
            cliente = new JSONObject(preferences.getString("cliente_objeto", ""));
        } catch (JSONException e) {
            cliente = new JSONObject();
        }

        int clienteID;
        try {
            clienteID = cliente.getInt("id");
        } catch (JSONException ignore) {
            clienteID = 0;
        }

        SharedPreferences sharedPreferences = getSharedPreferences(String.valueOf(clienteID), Context.MODE_PRIVATE);

        // Salva sharebleprefencia
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("cancelouAutorizacaoDadosFullLab", true);
        editor.apply();

        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the registration screen started with code 4000 counts as
        // acceptance. Any other result leaves this screen open.
        if (resultCode == RESULT_OK && requestCode == 4000) {
            aceitarAutorizacao();
        }
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // A back press records a refusal, the same as the cancel button.
        recusarAutorizacao();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.intervencao_full_lab);

        TextView descricaoLayout = (TextViewCustomFont) findViewById(R.id.descricao_ofertas_especiais);
        botaoEntrar = findViewById(R.id.entrarButton);
        botaoCancelar = findViewById(R.id.cancelarButton);

        String cookie = CookieHelper.getCookie(this);
        // An empty cookie means there is no logged-in session. In that case the logged-out
        // description and label are used, and accepting goes through registration first.
        if (cookie.equalsIgnoreCase("")) {
            descricaoLayout.setText(getString(R.string.fulllab_descricao_autoriza_ofertas_especiais_deslogado,
                                              getString(R.string.app_name)));
            botaoEntrar.setText(getString(R.string.fulllab_autorizar_ofertas_especiais_deslogado));
            botaoEntrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(),
                                               RalratroPlazaApplication.router.resolve(CadastrarContaActivity.class).getClass());
                    intent.putExtra("index_tela", 106);
                    // The outcome comes back to onActivityResult under request code 4000.
                    startActivityForResult(intent, 4000);
                }
            });
        } else {
            botaoEntrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    aceitarAutorizacao();
                }
            });
        }

        // Cancel is wired the same way whether or not there is a session.
        botaoCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recusarAutorizacao();
            }
        });
    }

    @Override
    public final void onResume() {
        super.onResume();

        AnalyticsTracker.trackScreen(this, getString(R.string.ga_ofertas_exclusivas_beacon));
    }
}

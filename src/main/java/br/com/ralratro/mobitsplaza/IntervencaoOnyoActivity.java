/*
 * Shows the Onyo introduction screen, with the shopping centre's full name formatted into its
 * description. Cancel and install taps are handled by listener classes, each of which receives
 * this activity through the activity field.
 */
package br.com.ralratro.mobitsplaza;

import android.os.Bundle;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import br.com.ralratro.mobitsplaza.componente.TextViewCustomFont;

import app.login.BaseActivity;
import app.login.FinishClickListener;
import app.login.OnyoStoreClickListener;

public class IntervencaoOnyoActivity extends BaseActivity{

    public IntervencaoOnyoActivity activity;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.intervencao_onyo);

        activity = this;

        TextViewCustomFont descricaoOnyo = findViewById(R.id.descricao_onyo);
        // The description resource is a format pattern, and its placeholder receives
        // nome_extenso_shopping.
        descricaoOnyo.setText(String.format(getString(R.string.apresentacao_onyo_descricao), getString(R.string.nome_extenso_shopping)));

        TextViewCustomFont cancelar = findViewById(R.id.cancelar_intervencao_onyo);
        cancelar.setOnClickListener(new FinishClickListener(activity));

        TextViewCustomFont instalar = findViewById(R.id.instalar_onyo);
        instalar.setOnClickListener(new OnyoStoreClickListener(activity));
    }
}

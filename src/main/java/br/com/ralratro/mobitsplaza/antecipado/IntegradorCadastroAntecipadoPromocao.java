/*
 * Default variant, which the factory also returns for unknown codes: resource-based app id and
 * secret, the promo register path, screen index 103 and a null campaign id.
 */
package br.com.ralratro.mobitsplaza.antecipado;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import app.login.BaseActivity;

public class IntegradorCadastroAntecipadoPromocao extends IntegradorCadastroAntecipado {
    public IntegradorCadastroAntecipadoPromocao(BaseActivity activity) {
        super(activity);
    }

    @Override
    public String getAppId() {
        return activity.getString(R.string.antecipado_app_id);
    }

    @Override
    public String getAppSecret() {
        return activity.getString(R.string.antecipado_app_secret);
    }

    @Override
    public String getUrl() {
        return "/api/v1/prizor/promo/registrar.json";
    }

    @Override
    public int escolherFonte() {
        return 103;
    }

    @Override
    public String getCampaignID() {
        // Stored as a null campaignId entry in the parameter map.
        return null;
    }
}

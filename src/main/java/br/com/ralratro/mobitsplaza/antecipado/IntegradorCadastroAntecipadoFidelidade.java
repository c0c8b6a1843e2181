/*
 * Configures the loyalty variant: the app id and secret come from string resources, requests go to
 * the loyalty register path, and no campaign id is sent.
 */
package br.com.ralratro.mobitsplaza.antecipado;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import app.login.BaseActivity;

public class IntegradorCadastroAntecipadoFidelidade extends IntegradorCadastroAntecipado {
    public IntegradorCadastroAntecipadoFidelidade(BaseActivity activity) {
        super(activity);
    }

    @Override
    public String getAppId() {
        return activity.getString(R.string.antecipado_fidelidade_app_id);
    }

    @Override
    public String getAppSecret() {
        return activity.getString(R.string.antecipado_fidelidade_app_secret);
    }

    @Override
    public String getUrl() {
        return "/api/v1/prizor/fidelidade/registrar.json";
    }

    @Override
    public int escolherFonte() {
        return 102;
    }

    @Override
    public String getCampaignID() {
        // Ends up as a null campaignId entry in mapaParams.
        return null;
    }
}

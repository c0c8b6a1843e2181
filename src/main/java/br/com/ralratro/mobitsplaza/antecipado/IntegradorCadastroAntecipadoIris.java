/*
 * Shares the loyalty register path and screen index with the Fidelidade variant but reads its own
 * app id, secret and campaign id from resources. On success it starts the integration through
 * Integrador.iniciarIris instead of the base class call.
 */
package br.com.ralratro.mobitsplaza.antecipado;

import android.util.Log;

import api.request.AppConfig;

import br.com.ralratro.mobitsplaza.integradorantecipado.Integrador;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import com.google.android.material.snackbar.Snackbar;

import model.Customer;

import java.lang.reflect.InvocationTargetException;

import app.login.BaseActivity;

public class IntegradorCadastroAntecipadoIris extends IntegradorCadastroAntecipado {
    public IntegradorCadastroAntecipadoIris(BaseActivity activity) {
        super(activity);
    }

    @Override
    public String getAppId() {
        return activity.getString(R.string.antecipado_app_iris_id);
    }

    @Override
    public String getAppSecret() {
        return activity.getString(R.string.antecipado_app_iris_secret);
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
        return activity.getString(R.string.antecipado_app_iris_campaignid);
    }

    /**
     * Overrides the base handler only to change which Integrador entry point runs. Dismissing the
     * dialog, saving before mapaParams is built, and showing the error snackbar all follow the
     * base version step for step.
     */
    @Override
    public void conexaoRetornouComSucesso(AppConfig config) {
        esconderCarregando();
        ((Customer) config.getResult()).save(activity);

        try {
            Integrador.iniciarIris(activity, mapaParams());
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            Log.e(TAG, "iniciarAntecipado: ", e);
            Snackbar.make(activity.findViewById(android.R.id.content), R.string.erro_conexao_inesperado, Snackbar.LENGTH_SHORT).show();
        }
    }
}

/*
 * Partner-authorization screen for the parking partner. It fills the PartnerInterventionActivity
 * template from string resources, and when the user authorizes it sends a TermsAcceptRequest built
 * from the stored token and the current time. The request answers through the ConnectionListener
 * callbacks. Both callbacks close the shared progress dialog and log the outcome. On success the
 * returned Customer is saved and the screen finishes with RESULT_OK; on failure an error dialog is
 * shown.
 */
package app.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import api.request.AppConfig;
import api.request.ConnectionListener;
import api.request.TermsAcceptRequest;

import parking.ui.ActivityDialogClickListener;
import parking.ui.SimpleDialogClickListener;

import model.Customer;

import util.CookieHelper;

public final class ParkingFragment extends PartnerInterventionActivity implements ConnectionListener {

    public ProgressDialog progressDialog;
    public TermsAcceptRequest authTask;
    
    @Override
    public final void startAuthorization() {
        // Indeterminate and non-cancelable, so the dialog stays up until a connection callback or
        // onDestroy dismisses it.
        progressDialog = ProgressDialog.show(this, null, this.getString(R.string.autenticando), true);
        progressDialog.setCancelable(false);
        // Kept in a field so onDestroy can detach it. The second argument is the current epoch
        // time in milliseconds.
        authTask = new TermsAcceptRequest(this, CookieHelper.getToken(this), System.currentTimeMillis());
        authTask.start();
    }
    
    @Override
    public final boolean checkAuthorization() {
        // The base class reads this after the registration screen returns, to decide whether to
        // close with RESULT_OK.
        return new Customer(this).isAuthorized();
    }
    
    @Override
    public final String getItemName() {
        // An empty name makes the base class leave the item_nome key out of its analytics bundles.
        return "";
    }
    
    @Override
    public final String getCategoryName() {
        return getString(R.string.ga_parceiro_estacionamento);
    }
    
    @Override
    public final void prepareImageView() {
    }
    
    @Override
    public final void prepareTitleView() {
    }
    
    @Override
    public final String getDataDescription() {
        return getString(R.string.nepos_dados);
    }
    
    @Override
    public final String getPartnerLabel() {
        return getString(R.string.nepos_parceiro);
    }
    
    @Override
    public final String getPartnerName() {
        return getString(R.string.nepos_nome);
    }
    
    @Override
    public final String getScreenName() {
        return getString(R.string.ga_intervencao_parceiro_estacionamento);
    }
    
    @Override
    public final String getTermsUrl() {
        return getString(R.string.nepos_termos_de_uso);
    }

    @Override
    public final int getRequestCode() {
        // The base class sends this as index_tela when it opens registration for a user with no
        // token.
        return 101;
    }

    @Override
    public final void conexaoRetornouComErro(AppConfig task) {
        // The dialog is null if startAuthorization never ran, so it is checked before dismissing.
        if(progressDialog != null) progressDialog.dismiss();
        // For code -401, a warning dialog is shown whose OK button is handled by
        // ActivityDialogClickListener(3, this), and the stored cookies are then cleared.
        if(task.error.getCode() == -401) {
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(R.string.aviso);
            alertDialog.setMessage(R.string.erro_sessao_expirada);
            alertDialog.setPositiveButton(android.R.string.ok, new ActivityDialogClickListener(3, this));
            alertDialog.create();
            alertDialog.show();
            CookieHelper.clear(this);
        } else {
            // Only -409 logs a failed linking event. Every error other than -401 shows the same
            // authorization error dialog, with a listener that does nothing of its own.
            if(task.error.getCode() == -409) {
                Bundle params = new Bundle();
                params.putString("categoria", this.truncateText(this.getString(R.string.ga_parceiro_estacionamento)));
                params.putString("sucesso", this.truncateText(this.getString(R.string.ga_sucesso_nao)));
                analytics.logEvent("vinculo_login_concluido", params);
            }
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            final String message = this.getString(R.string.alerta_erro_autorizacao_nepos);
            alertDialog.setMessage(message);
            alertDialog.setPositiveButton(getString(R.string.ok), new SimpleDialogClickListener(1));
            AlertDialog erroDialog = alertDialog.create();
            erroDialog.show();
        }
    }

    @Override
    public final void conexaoRetornouComSucesso(AppConfig task) {
        // The success path logs the linking success, saves the returned Customer and hands the
        // current token back to the caller in the tokenUsuario extra.
        if(progressDialog != null) progressDialog.dismiss();
        Bundle params = new Bundle();
        params.putString("categoria", this.truncateText(this.getString(R.string.ga_parceiro_estacionamento)));
        params.putString("sucesso", this.truncateText(this.getString(R.string.ga_sucesso_sim)));
        analytics.logEvent("vinculo_login_concluido", params);
        // The result is cast to Customer; any other result type throws ClassCastException here.
        final Customer customer = (Customer) task.getResult();
        customer.save(this);
        final Intent result = new Intent();
        result.putExtra("tokenUsuario", CookieHelper.getToken(this));
        setResult(RESULT_OK, result);
        finish();
    }
    
    @Override
    public final void onDestroy() {
        // Detaches any request still in flight and closes the progress dialog before the activity
        // goes away.
        if(authTask != null) authTask.cancel();
        if(progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }

}

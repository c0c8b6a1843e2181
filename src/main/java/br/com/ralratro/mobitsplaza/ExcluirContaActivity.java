/*
 * Lets a signed-in user delete their mall account and reports the outcome. onCreate builds a
 * description whose coupon and loyalty sentences appear only when the matching resource flags or
 * manifest meta-data are on. onClickConfirmarExclusao asks for confirmation through
 * ContaDeleteConfirmListener. The request answers through the ConnectionListener callbacks, which
 * close the progress dialog, record analytics, and either clear cookies and finish with RESULT_OK
 * or show the error. requisicaoAtual is detached in onDestroy.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import api.request.AppConfig;
import api.request.ConnectionListener;
import api.request.CustomerRequest;

import app.login.BaseActivity;
import app.login.ContaDeleteConfirmListener;
import app.login.DialogCancelListener;
import app.login.DialogConfirmListener;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import br.com.ralratro.mobitsplaza.componente.TextViewCustomFont;

import util.CookieHelper;

import analytics.AnalyticsTracker;

public class ExcluirContaActivity extends BaseActivity implements ConnectionListener {

    public final static int valorPadrao = 0;

    public Resources resources;
    public ProgressDialog progressDialog;
    public CustomerRequest requisicaoAtual;

    /**
     * Records the deletion outcome under the account category, mapping true to the yes string and
     * false to the no string.
     */
    public final void registrarAnalyticsExclusao(boolean sucesso) {
        final Bundle bundle = new Bundle();
        bundle.putString("categoria", truncateText(getString(R.string.ga_conta_shopping)));
        bundle.putString("sucesso", truncateText(getString(sucesso ? R.string.ga_sucesso_sim : R.string.ga_sucesso_nao)));
        analytics.logEvent("consultar_item_concluido", bundle);
    }

    @Override
    public final void conexaoRetornouComErro(AppConfig error) {
        // Both callbacks dismiss the progress dialog first, so it must be assigned before the
        // request starts.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        registrarAnalyticsExclusao(false);

        // Error code -401 is taken as an expired session, and that flag goes to
        // DialogConfirmListener, which handles the OK tap.
        final boolean sessaoExpirada = error.error.getCode() == -401;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.aviso);
        builder.setMessage(error.error.getMessage());
        builder.setPositiveButton(android.R.string.ok, new DialogConfirmListener(this, sessaoExpirada, 0));
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public final void conexaoRetornouComSucesso(AppConfig response) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        registrarAnalyticsExclusao(true);

        // Cookies are cleared before finishing, and RESULT_OK tells the calling screen that the
        // account was deleted.
        CookieHelper.clear(this);
        setResult(RESULT_OK);
        finish();
    }

    public void onClickConfirmarExclusao(View v) {
        // The delete itself is left to ContaDeleteConfirmListener on OK, while cancel only closes
        // the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.texto_caixa_alerta));
        builder.setTitle(getString(R.string.titulo_caixa_alerta));
        builder.setPositiveButton("OK", new ContaDeleteConfirmListener(this));
        builder.setNegativeButton(this.getText(R.string.cancelar), new DialogCancelListener());
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.excluir_conta);

        resources = getResources();

        String descricaoCupons = "";
        // The coupon sentence is included if either coupon feature flag is true; otherwise an
        // empty string fills its slot.
        if (resources.getBoolean(R.bool.cupom_habilitado) || resources.getBoolean(R.bool.cupons_fidelidade_habilitado)) {
            descricaoCupons = getString(R.string.excluir_conta_descricao_cupom);
        }

        boolean possuiFidelidade = false;
        // POSSUI_FIDELIDADE is read from the application's manifest meta-data. Absent meta-data, a
        // missing key or a failed lookup all leave loyalty off.
        try {
            ApplicationInfo ai = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);

            if (ai.metaData != null) {
                possuiFidelidade = ai.metaData.getBoolean("POSSUI_FIDELIDADE");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("ExcluirContaActivity", "getMetadata: ", e);
        }

        String descricaoFidelidade = "";
        if (possuiFidelidade) {
            descricaoFidelidade = getString(R.string.excluir_conta_descricao_fidelidade, getString(R.string.nome_programa));
        }

        // The format string takes the mall's full name, then the coupon and loyalty sentences,
        // either of which may be empty.
        String textoDescricao = getString(R.string.excluir_conta_descricao, getString(R.string.nome_extenso_shopping), descricaoCupons, descricaoFidelidade);
        TextViewCustomFont textView = (TextViewCustomFont) findViewById(R.id.excluir_conta_descricao);
        textView.setText(textoDescricao);
    }

    @Override
    public final void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Any pending request is detached before the activity is destroyed.
        if (requisicaoAtual != null) {
            requisicaoAtual.cancel();
        }
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this, getString(R.string.ga_excluir_conta));
    }
}

/*
 * Shows migration instructions. When the next button is pressed, it starts a migration request
 * carrying the saved cookie, the stored customer JSON and the token from getGcmToken. A
 * non-cancelable progress dialog stays up until the request answers. The activity is the request's
 * listener. Success saves the returned Customer and then either opens CadastroContaActivity (id 0)
 * or stores the cookie and closes; failure shows a toast. Each outcome and each button press
 * passes a bundle of truncated strings to analytics. The request is detached and dropped in
 * onDestroy.
 */
package app.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import api.request.AppConfig;
import api.request.ConnectionListener;
import api.request.NtkLinkRequest;
import br.com.ralratro.mobitsplaza.CadastroContaActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import model.Customer;
import analytics.AnalyticsTracker;
import util.CookieHelper;

public final class MigrationInstructionsActivity extends BaseActivity implements ConnectionListener {

	public TextView cancelButton;
	public NtkLinkRequest migrationRequest;
	/**
	 * Created only when the next button is pressed. Both callbacks use it without a null check and
	 * rely on the request having been started from that click.
	 */
	public ProgressDialog progressDialog;

	@Override
    public final void conexaoRetornouComErro(AppConfig runnable) {
        // Dismissed first, so the blocking dialog is gone whichever branch follows.
        if (progressDialog.isShowing())
            progressDialog.dismiss();

        // -409 shows the server's message as a long toast; any other code shows a fixed short one
        // with a different analytics message.
        if (runnable.error.getCode() == -409){
            Toast.makeText(this, runnable.error.getMessage(), Toast.LENGTH_LONG).show();

            Bundle bundle = new Bundle();
            bundle.putString("categoria", truncateText(getString(R.string.ga_parceiro_estacionamento)));
            bundle.putString("sucesso", truncateText(getString(R.string.ga_sucesso_nao)));
            bundle.putString("mensagem", truncateText(getString(R.string.ga_erro_cliente_ja_existente)));
            analytics.logEvent("login_concluido", bundle);
        }
        else{
            Bundle bundle = new Bundle();
            bundle.putString("categoria", truncateText(getString(R.string.ga_parceiro_estacionamento)));
            bundle.putString("sucesso", truncateText(getString(R.string.ga_sucesso_nao)));
            bundle.putString("mensagem", truncateText(getString(R.string.ga_erro_no_login_conta_shopping)));
            analytics.logEvent("login_concluido", bundle);
            Toast.makeText(this, R.string.erro_conexao_conta, Toast.LENGTH_SHORT).show();
        }
	}

	@Override
    public final void conexaoRetornouComSucesso(AppConfig runnable) {
        if (progressDialog.isShowing())
            progressDialog.dismiss();

        Customer session = (Customer) runnable.getResult();
        session.save(this);

        // An id of 0 removes the stored customer JSON and opens CadastroContaActivity with a flag
        // extra. Otherwise the cookie from the reply is stored and the screen closes.
        if (session.getId() == 0) {

            Bundle bundle = new Bundle();
            bundle.putString("categoria", truncateText(getString(R.string.ga_parceiro_estacionamento)));
            bundle.putString("sucesso", truncateText(getString(R.string.ga_sucesso_nao)));
            bundle.putString("mensagem", truncateText(getString(R.string.ga_cliente_conta_shopping_nao_existente)));
            analytics.logEvent("login_concluido", bundle);

            SharedPreferences.Editor ntkEditor = getSharedPreferences("cliente_ntk", MODE_PRIVATE).edit();
            ntkEditor.remove("cliente_ntk_objeto");
            // commit writes synchronously, so the removal is done before the next screen starts.
            ntkEditor.commit();

            Intent it = new Intent(this, RalratroPlazaApplication.router.resolve(CadastroContaActivity.class).getClass());
            it.putExtra("cadastro_ntk", true);
            startActivityForResult(it, 1);
        }
        else {
            Bundle bundle = new Bundle();
            bundle.putString("categoria", truncateText(getString(R.string.ga_parceiro_estacionamento)));
            bundle.putString("sucesso", truncateText(getString(R.string.ga_sucesso_sim)));
            analytics.logEvent("login_concluido", bundle);

            CookieHelper.saveCookie(this, runnable.cookie);
            finish();
        }
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// For request code 1, RESULT_OK is passed on to this activity's caller; any other result
		// closes with the default result.
		if (requestCode == 1) {
			if(resultCode == Activity.RESULT_OK)
				setResult(Activity.RESULT_OK);

			finish();
		}
	}
	
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.instrucao_migracao_ntk);

        cancelButton = (TextView) this.findViewById(R.id.instrucao_migracao_ntk_cancelar);

        Button migrarContaNtkButton = (Button) findViewById(R.id.instrucao_migracao_ntk_proximo);
        migrarContaNtkButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("categoria", truncateText(getString(R.string.ga_parceiro_estacionamento)));
                analytics.logEvent("exibir_tutorial_iniciado", bundle);

                // Not cancelable, so only a callback can close it.
                progressDialog = ProgressDialog.show(MigrationInstructionsActivity.this, null, getString(R.string.autenticando), true);
                progressDialog.setCancelable(false);

                migrationRequest = new NtkLinkRequest(MigrationInstructionsActivity.this, CookieHelper.getCookie(MigrationInstructionsActivity.this));

                SharedPreferences preferences = getSharedPreferences("cliente_ntk", MODE_PRIVATE);
                // A missing entry sends an empty string as ntkJson.
                String ntkJson = preferences.getString("cliente_ntk_objeto", "");

                migrationRequest.ntkJson = ntkJson;
                migrationRequest.token = RalratroPlazaApplication.getGcmToken(MigrationInstructionsActivity.this);
                migrationRequest.start();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("categoria", truncateText(getString(R.string.ga_parceiro_estacionamento)));
                analytics.logEvent("cancelar_tutorial", bundle);

                // Cancel reports RESULT_CANCELED to the caller.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }

	@Override
	public final void onDestroy() {
		// Only a request started by the button exists to detach; the field is cleared afterwards.
		if (migrationRequest != null) {
			migrationRequest.cancel();
			migrationRequest = null;
		}

		super.onDestroy();
	}
    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen on every resume, not just the first.
        AnalyticsTracker.trackScreen(this, getString(R.string.ga_instrucao_migracao_parceiro_estacionamento));
    }
}

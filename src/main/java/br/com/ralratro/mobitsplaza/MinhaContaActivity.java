/*
 * Shows the signed-in customer's account screen and sends the user on to related screens. onCreate
 * reads the payment mode and loyalty flag from manifest metadata, fills the views from a locally
 * built Customer, starts an AccountRequest with the session token and shows a blocking progress
 * dialog. The ConnectionListener callbacks handle the replies: an account reply replaces cliente,
 * saves it, refills the views and may force the terms screen, while a logout reply or session
 * error clears the session and finishes. Child screens are started with request codes 3 to 7, and
 * onActivityResult maps each result to a view update or to a session reset with result 2.
 */
package br.com.ralratro.mobitsplaza;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import api.request.AccountRequest;
import api.request.AppConfig;
import api.request.ConnectionListener;
import api.request.LogoutResponse;

import app.coupon.CardNumberDialogClickListener;
import app.coupon.LinkcNavigator;
import app.login.BaseActivity;
import app.login.CancelLogoutListener;
import app.login.ConfirmLogoutListener;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import br.com.ralratro.mobitsplaza.componente.TextViewCustomFont;

import com.google.android.material.snackbar.Snackbar;

import model.Customer;

import org.json.JSONException;
import org.json.JSONObject;

import parking.ui.SimpleDialogClickListener;

import permissions.PermissionChecks;

import util.CardNumberHelper;
import util.CookieHelper;

import analytics.AnalyticsTracker;

import util.DocumentValidator;

public class MinhaContaActivity extends BaseActivity implements ConnectionListener {
    public static final int DEFAULT_CODE = 0;

    /**
     * Set to this in onCreate and used there to look up the package's metadata.
     */
    public MinhaContaActivity activity;
    /**
     * Cancelled and cleared in onDestroy when it is set.
     */
    public LogoutResponse logoutRequest;
    public ProgressDialog progressDialog;
    /**
     * First built from stored data in onCreate, then replaced by the account reply or rebuilt
     * after the edit screen returns.
     */
    public Customer cliente;
    /**
     * Comes from the PAGAMENTO_DISPONIVEL metadata, with R.integer.sem_pagamento as the default;
     * if the metadata cannot be read it stays 0.
     */
    public int pagamentoDisponivel;
    public boolean possuiFidelidade;
    public LinearLayout fidelidadeContainer;
    public LinearLayout ofertasContainer;
    public TextView nomeView;
    public TextView cpfView;
    public TextView nascimentoView;
    public TextView emailView;

    /**
     * Can be called repeatedly, and before the dialog has been created.
     */
    public final void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Called from onCreate and again whenever fresh customer data arrives. It only ever switches
     * optional groups to visible and never hides one, so a group shown once stays shown for the
     * life of the activity.
     */
    public final void populateViews() {
        nomeView.setText(cliente.getName());
        cpfView.setText(cliente.getCpf());
        nascimentoView.setText(cliente.getBirthDate());
        emailView.setText(cliente.getEmail());

        if (pagamentoDisponivel == getResources().getInteger(R.integer.pagamento_linkc)) {
            View headerInformacoesPagamento = findViewById(R.id.informcoes_pagamento_estacionamento_container);
            if (headerInformacoesPagamento != null) {
                headerInformacoesPagamento.setVisibility(View.VISIBLE);

                if (pagamentoDisponivel == getResources().getInteger(R.integer.pagamento_linkc)) {
                    Context context = getApplicationContext();
                    // The customer id comes from the JSON stored under "cliente_objeto"; an empty
                    // or unparsable value becomes an empty object.
                    SharedPreferences prefs = getApplicationContext().getSharedPreferences("cliente", Context.MODE_PRIVATE);
                    JSONObject jsonCliente;
                    try {
                        jsonCliente = new JSONObject(prefs.getString("cliente_objeto", ""));
                    } catch (JSONException e) {
                        jsonCliente = new JSONObject();
                    }
                    int customerId = 0;
                    try {
                        // A missing id leaves customerId at 0, so the card lookup runs for "0".
                        customerId = jsonCliente.getInt("id");
                    } catch (JSONException e) {
                    }
                    String customerIdString = Integer.toString(customerId);
                    String cardNumber = CardNumberHelper.getCardNumber(context, customerIdString);
                    // The card row appears only when a non-empty card number is stored for this
                    // customer.
                    if (!cardNumber.equalsIgnoreCase("")) {
                        View informacaoNumeroCartaoContainer = findViewById(R.id.informacao_numero_cartao_container);
                        if (informacaoNumeroCartaoContainer != null) {
                            informacaoNumeroCartaoContainer.setVisibility(View.VISIBLE);
                            TextView numeroCartaoView = (TextView) findViewById(R.id.informacao_numero_cartao_texto);
                            if (numeroCartaoView != null) {
                                numeroCartaoView.setText(cardNumber);
                            }
                        }
                    }
                }
            }
        }

        if (possuiFidelidade) {
            String codigoModalidade;
            try {
                // A missing key and an explicit JSON null both count as having no plan, so the
                // loyalty group stays hidden.
                if (!cliente.json.isNull("codigo_modalidade")) {
                    codigoModalidade = cliente.json.getString("codigo_modalidade");
                } else {
                    codigoModalidade = "";
                }
            } catch (JSONException e) {
                codigoModalidade = "";
            }
            if (!codigoModalidade.equalsIgnoreCase("")) {
                fidelidadeContainer.setVisibility(View.VISIBLE);
            }
        }

        // The offers group appears only while the beacon feature is on and offers are not yet
        // authorized.
        if (PermissionChecks.isBeaconFeatureEnabled(this) && !PermissionChecks.hasAuthorizedOffers(this)) {
            ofertasContainer.setVisibility(View.VISIBLE);
        }

        // The cell list is only shown when at least one of its groups is visible
        LinearLayout minhaContaRoot = (LinearLayout) findViewById(R.id.minha_conta_celulas);
        // Only ViewGroup children count, so a single visible plain view does not reveal the list.
        for (int index = 0; index < minhaContaRoot.getChildCount(); index++) {
            View child = minhaContaRoot.getChildAt(index);
            if (child instanceof ViewGroup && child.getVisibility() == View.VISIBLE) {
                minhaContaRoot.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * A -401 error from any request other than logout asks the user to confirm first; a -401 from
     * logout itself clears the session and finishes at once. Any other AccountRequest error except
     * -1000 also ends the session, so an AccountRequest failing with -1000 only shows a snackbar
     * and the screen stays open.
     */
    @Override
    public void conexaoRetornouComErro(AppConfig request) {
        dismissProgress();
        if (request.error.getCode() == -401) {
            if (!(request instanceof LogoutResponse)) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(MinhaContaActivity.this);
                builder.setTitle(R.string.aviso);
                builder.setMessage(R.string.erro_sessao_expirada);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CookieHelper.clearSession(MinhaContaActivity.this);
                        final Intent returnIntent = new Intent();
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                });
                // Not cancelable, so the only way out is the OK button, which clears the session.
                builder.setCancelable(false);
                builder.show();
            } else {
                CookieHelper.clearSession(this);
                final Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        } else if (request instanceof AccountRequest && request.error.getCode() != -1000) {
            CookieHelper.clearSession(this);
            final Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);
            finish();

        } else {
            final View selectedView = findViewById(R.id.minha_conta_layout);
            final Snackbar snackbar = Snackbar.make(selectedView, R.string.erro_conexao_conta, Snackbar.LENGTH_SHORT);
            snackbar.show();
        }
    }

    /**
     * A logout reply logs the event, clears the session, rebuilds a Customer from the stored JSON
     * for DocumentValidator.storeCustomer and finishes with RESULT_OK. An account reply saves the
     * new customer and refreshes the views before the terms check below.
     */
    @Override
    public void conexaoRetornouComSucesso(AppConfig request) {
        if (request instanceof LogoutResponse) {
            dismissProgress();

            Bundle params = new Bundle();
            params.putString("sucesso", truncateText(getString(R.string.ga_sucesso_sim)));
            analytics.logEvent("logout_concluido", params);

            CookieHelper.clearSession(this);

            SharedPreferences prefs = getBaseContext().getSharedPreferences("cliente", Context.MODE_PRIVATE);

            JSONObject jsonCliente;
            try {
                String cliente = prefs.getString("cliente_objeto", "");
                jsonCliente = new JSONObject(cliente);
            } catch (JSONException e) {
                e.printStackTrace();
                jsonCliente = new JSONObject();
            }

            DocumentValidator.storeCustomer(new Customer(jsonCliente), getBaseContext());

            final Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);
            finish();

        } else if (request instanceof AccountRequest) {
            dismissProgress();

            // The result is cast without a check, so an AccountRequest must deliver a Customer.
            cliente = (Customer) request.getResult();
            cliente.save(this);
            populateViews();

            if (CookieHelper.isLoggedIn(this)) {
                SharedPreferences prefs = getSharedPreferences("cliente", Context.MODE_PRIVATE);

                JSONObject jsonCliente;
                try {
                    String cliente = prefs.getString("cliente_objeto", "");
                    jsonCliente = new JSONObject(cliente);
                } catch (JSONException e) {
                    jsonCliente = new JSONObject();
                }

                // A missing "termo_aceito" key counts as not accepted and opens the terms screen.
                boolean termoAceito = false;
                try {
                    termoAceito = jsonCliente.getBoolean("termo_aceito");
                } catch (JSONException ignored) {
                }

                if (!termoAceito) {
                    Context context = getApplicationContext();
                    Class<?> destinationClass = RalratroPlazaApplication.router.resolve(TermoDeUsoRalratroPlazaActivity.class).getClass();
                    Intent intent = new Intent(context, destinationClass);
                    intent.putExtra("aceitar_termo", true);
                    // Request code 6: onActivityResult resets the session unless the terms come
                    // back accepted.
                    startActivityForResult(intent, 6);
                }
            }
        }
    }

    /**
     * Request codes: 3 authorize offers, 4 edit account, 5 change password, 6 accept terms, 7
     * delete account. Codes 4, 5 and 7 treat child result 1 as a session end, clearing it and
     * finishing with result 2 for the caller.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                // Once offers are authorized, the offers group is hidden again.
                ofertasContainer.setVisibility(View.GONE);
            }
        } else if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                // Rebuilds the customer from stored data, assuming the edit screen saved its
                // changes there.
                cliente = new Customer(MinhaContaActivity.this);
                populateViews();
            } else if (resultCode == 1) {
                CookieHelper.clearSession(MinhaContaActivity.this);

                final Intent returnIntent = new Intent();
                setResult(2, returnIntent);
                finish();
            }
        } else if (requestCode == 5) {
            if (resultCode == 1) {
                CookieHelper.clearSession(MinhaContaActivity.this);

                setResult(2);
                finish();
            }
        } else if (requestCode == 6) {
            // Any result other than RESULT_OK, including back, clears the session and returns to
            // DestaquesActivity with CLEAR_TOP, which closes the activities above it if it is
            // already in the task.
            if (resultCode != RESULT_OK) {
                CookieHelper.clearSession(this);
                Class<?> destinationClass = RalratroPlazaApplication.router.resolve(DestaquesActivity.class).getClass();
                final Intent intent = new Intent(this.getApplicationContext(), destinationClass);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        } else if (requestCode == 7) {
            if (resultCode == RESULT_OK) {
                // A deletion confirmed with RESULT_OK finishes without setting a result here.
                finish();
            } else if (resultCode == 1) {
                CookieHelper.clearSession(MinhaContaActivity.this);

                setResult(2);
                finish();
            }
        }
    }

    /**
     * Yes hands the payment mode to CardNumberDialogClickListener, which performs the removal; no
     * only closes the dialog.
     */
    public void onClickApagarCartao(View view) {
        int pagamento = pagamentoDisponivel;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.titulo_confirmar_apagar);
        builder.setMessage(R.string.mensagem_confirmar_apagar);
        builder.setPositiveButton(R.string.sim, new CardNumberDialogClickListener(MinhaContaActivity.this, pagamento));
        builder.setNegativeButton(R.string.nao, new SimpleDialogClickListener(3));
        builder.show();
    }

    public void onClickEditarCadastro(View view) {
        Class<?> destinationClass = RalratroPlazaApplication.router.resolve(EditarContaActivity.class).getClass();
        final Intent intent = new Intent(this.getApplicationContext(), destinationClass);
        startActivityForResult(intent, 4);
    }

    public void onClickIrParaAutorizarOfertas(View view) {
        Class<?> destinationClass = RalratroPlazaApplication.router.resolve(IntervencaoFullLabActivity.class).getClass();
        final Intent intent = new Intent(this.getApplicationContext(), destinationClass);
        startActivityForResult(intent, 3);
    }

    public void onClickIrParaExtrato(View view) {
        Bundle params = new Bundle();
        params.putString("categoria", truncateText(getString(R.string.ga_extrato_estacionamento)));
        analytics.logEvent("ver_item", params);

        // The statement opened depends on the payment mode read in onCreate.
        LinkcNavigator.openLinkcStatement(this, pagamentoDisponivel);
    }

    public void onClickIrParaExtratoFidelidade(View view) {
        Bundle params = new Bundle();
        params.putString("categoria", truncateText(getString(R.string.ga_extrato_fidelidade)));
        analytics.logEvent("ver_item", params);

        Class<?> destinationClass = RalratroPlazaApplication.router.resolve(ExtratoFidelidadeActivity.class).getClass();
        final Intent intent = new Intent(this.getApplicationContext(), destinationClass);
        startActivity(intent);
    }

    public void onClickIrParaListarParceiros(View view) {
        Class<?> destinationClass = RalratroPlazaApplication.router.resolve(ParceirosActivity.class).getClass();
        final Intent intent = new Intent(this.getApplicationContext(), destinationClass);
        startActivity(intent);
    }

    /**
     * The views must be looked up before populateViews runs at the end, which fills them from
     * stored data until the account reply arrives.
     */
    @Override
    @SuppressLint("StringFormatInvalid")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.minha_conta);

        cliente = new Customer(this);
        activity = this;

        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle aBundle = ai.metaData;
            // When the manifest has no metadata bundle, aBundle is null; the exception is caught
            // and both fields keep 0 and false.
            pagamentoDisponivel = aBundle.getInt("PAGAMENTO_DISPONIVEL", getResources().getInteger(R.integer.sem_pagamento));
            possuiFidelidade = aBundle.getBoolean("POSSUI_FIDELIDADE", false);
        } catch (Exception e) {
        }

        TextViewCustomFont compartilhamentoDescricaoView = (TextViewCustomFont) findViewById(R.id.compartilhamento_dados_descricao);
        // The description string is formatted with the mall's full name, and the lint suppression
        // covers that format argument.
        compartilhamentoDescricaoView.setText(getString(R.string.compartilhamento_dados_descricao, getString(R.string.nome_extenso_shopping)));

        new AccountRequest(this, CookieHelper.getSessionToken(this)).execute();

        // Not cancelable; it closes only through dismissProgress on a reply or in onDestroy.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
        progressDialog.setCancelable(false);

        nomeView = (TextView) findViewById(R.id.nome_cliente_conta);
        cpfView = (TextView) findViewById(R.id.cpf_cliente_conta);
        nascimentoView = (TextView) findViewById(R.id.nascimento_cliente_conta);
        emailView = (TextView) findViewById(R.id.email_cliente_conta);
        fidelidadeContainer = (LinearLayout) findViewById(R.id.minha_conta_fidelidade_container);
        ofertasContainer = (LinearLayout) findViewById(R.id.minha_conta_ofertas_fulllab_container);

        populateViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bt_mais_opcoes_conta, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any pending logout and closes the dialog so neither outlives the activity.
     */
    @Override
    public void onDestroy() {
        if (logoutRequest != null) {
            logoutRequest.cancel();
            logoutRequest = null;
        }

        dismissProgress();
        super.onDestroy();
    }

    /**
     * Returns true for each item handled here and leaves any other item to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_bt_sair) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MinhaContaActivity.this);
            builder.setMessage(MinhaContaActivity.this.getString(R.string.deseja_sair));
            // ConfirmLogoutListener carries out the logout when yes is chosen.
            builder.setPositiveButton(MinhaContaActivity.this.getString(R.string.sim), new ConfirmLogoutListener(MinhaContaActivity.this));
            builder.setNegativeButton(MinhaContaActivity.this.getString(R.string.nao), new CancelLogoutListener());
            builder.create().show();

            return true;
        }

        if (item.getItemId() == R.id.menu_bt_alterar_senha) {
            Class<?> destinationClass = RalratroPlazaApplication.router.resolve(TrocarSenhaContaActivity.class).getClass();
            final Intent intent = new Intent(this.getApplicationContext(), destinationClass);
            // Request code 5 (change password).
            startActivityForResult(intent, 5);

            return true;
        }

        if (item.getItemId() == R.id.menu_bt_termos_de_uso) {
            Bundle params = new Bundle();
            params.putString("categoria", truncateText(getString(R.string.ga_conta_shopping)));
            analytics.logEvent("exibir_termos", params);

            Class<?> destinationClass = RalratroPlazaApplication.router.resolve(TermoDeUsoRalratroPlazaActivity.class).getClass();
            final Intent intent = new Intent(this.getApplicationContext(), destinationClass);
            // VERTERMO opens the terms for reading only; it is not started for a result, unlike
            // the acceptance flow.
            intent.putExtra("VERTERMO", true);
            startActivity(intent);
            return true;
        }

        if (item.getItemId() == R.id.menu_bt_excluir_conta) {
            Class<?> destinationClass = RalratroPlazaApplication.router.resolve(ExcluirContaActivity.class).getClass();
            final Intent intent = new Intent(this.getApplicationContext(), destinationClass);
            // Request code 7 (delete account).
            startActivityForResult(intent, 7);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The screen is tracked on every resume, not only the first time it opens.
        AnalyticsTracker.trackScreen(this, getString(R.string.ga_perfil_conta));
    }
}

/*
 * Template activity for authorizing a partner: onCreate fills the layout from the subclass hooks
 * for partner name, label, data description and terms URL. The authorize and cancel buttons log
 * analytics and then call startAuthorization or finish. With no stored login token, registration
 * opens at once under request code 4000. onActivityResult then closes the screen if registration
 * was cancelled, or returns RESULT_OK if checkAuthorization holds. Every event carries categoria,
 * and item_nome only when getItemName is non-empty.
 */
package app.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import br.com.ralratro.mobitsplaza.CadastrarContaActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.TermoDeUsoActivity;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import br.com.ralratro.mobitsplaza.componente.TextViewCustomFont;

import util.CookieHelper;

import analytics.AnalyticsTracker;

public abstract class PartnerInterventionActivity extends BaseActivity {
    
    /**
     * Opens the terms screen with this partner's getTermsUrl value in the URL extra.
     */
    public void irParaTermoDeUso(View v) {
        final Bundle bundle = new Bundle();
        bundle.putString("categoria", this.getCategoryName());
        if(!this.getItemName().isEmpty()) bundle.putString("item_nome", this.getItemName());
        this.analytics.logEvent("exibir_termos", bundle);
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(TermoDeUsoActivity.class).getClass());
        intent.putExtra("VERTERMO", true);
        intent.putExtra("URL", this.getTermsUrl());
        startActivity(intent);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the registration result started in onCreate is handled here; the superclass still
        // receives every result afterwards.
        if (requestCode == 4000) {
            if (resultCode == RESULT_OK) {
                // A successful login alone is not enough. If checkAuthorization is false, the
                // screen stays open so the user can authorize here.
                if(checkAuthorization()) {
                    setResult(RESULT_OK);
                    finish();
                }
            } else if (resultCode == RESULT_CANCELED) {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    public void onClickAutorizar(View v) {
        final Bundle bundle = new Bundle();
        bundle.putString("categoria", this.getCategoryName());
        if(!this.getItemName().isEmpty()) bundle.putString("item_nome", this.getItemName());
        this.analytics.logEvent("autorizar_parceiro", bundle);
        startAuthorization();
    }
    
    public void onClickCancelar(View v) {
        final Bundle bundle = new Bundle();
        bundle.putString("categoria", this.getCategoryName());
        if(!this.getItemName().isEmpty()) bundle.putString("item_nome", this.getItemName());
        this.analytics.logEvent("cancelar_autorizar_parceiro", bundle);
        finish();
    }
    
    /**
     * Called from onClickAutorizar; the subclass sends the request and handles its outcome.
     */
    public abstract void startAuthorization();

    public abstract boolean checkAuthorization();

    /**
     * Passed to the registration screen as index_tela.
     */
    public abstract int getRequestCode();

    public abstract String getItemName();
    
    public abstract String getCategoryName();
    
    public abstract void prepareImageView();
    
    public abstract void prepareTitleView();
    
    public abstract String getDataDescription();
    
    public abstract String getPartnerLabel();
    
    public abstract String getPartnerName();
    
    public abstract String getScreenName();
    
    public abstract String getTermsUrl();
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.intervencao_parceiro);
        ImageView imageView = (ImageView) findViewById(R.id.intervencao_imagem);
        prepareImageView();
        imageView.setBackground(this.getDrawable(R.drawable.apresentacao_parceiro_nepos));
        TextViewCustomFont titleView = (TextViewCustomFont) findViewById(R.id.instrucao_intervencao_titulo);
        prepareTitleView();
        // The title and description are format strings filled with the subclass values, such as
        // the partner name and label.
        titleView.setText(getString(R.string.intervencao_parceiro_titulo_masculino, getPartnerName(), getPartnerLabel()));
        final TextViewCustomFont descriptionView = (TextViewCustomFont) findViewById(R.id.instrucao_intervencao_descricao);
        descriptionView.setText(getString(R.string.intervencao_parceiro_descricao, getDataDescription(), getPartnerLabel()));
        // An empty token opens registration on top of this screen, and its result comes back with
        // request code 4000.
        if(CookieHelper.getToken(this).equals("")) {
            Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(CadastrarContaActivity.class).getClass());
            intent.putExtra("index_tela", getRequestCode()); 
            startActivityForResult(intent, 4000);
        }
        Button authorizeButton = (Button) findViewById(R.id.intervencao_autorizar);
        // With no terms URL, the terms block is hidden and the button is enabled at once.
        // Otherwise the button keeps the state the layout gives it until the checkbox toggles it
        // through TermCheckListener.
        if(getTermsUrl() == null || getTermsUrl().equals("")) {
            ((LinearLayout) findViewById(R.id.termo_de_uso_layout)).setVisibility(View.GONE);
            authorizeButton.setEnabled(true);
        } else {
            CheckBox checkBox = (CheckBox) findViewById(R.id.intervencao_termo_check);
            checkBox.setOnClickListener(new TermCheckListener(authorizeButton, checkBox));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The screen name comes from the subclass and is tracked on every resume.
        AnalyticsTracker.trackScreen(this, getScreenName());
    }

}

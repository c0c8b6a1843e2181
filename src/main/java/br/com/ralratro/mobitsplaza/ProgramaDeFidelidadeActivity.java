/*
 * Shows the loyalty program screen. onCreate reads the cached client JSON to check whether the
 * rules were accepted, and starts the acceptance screen when they were not. It then builds the
 * tabs and hides the new-note button for the IxvaLio type. MeusDadosFidelidadeFragment supplies
 * the reader key through receberLeitorMobile, and the note screens receive that key.
 * onActivityResult handles request codes 103, 104 and 105 itself and passes any other code to the
 * integrador, which is created on demand and released in onDestroy.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import br.com.ralratro.mobitsplaza.antecipado.IntegradorCadastroAntecipado;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import model.Coupon;

import app.login.BaseActivity;

import util.CookieHelper;

import org.json.JSONException;
import org.json.JSONObject;

import analytics.AnalyticsTracker;

public class ProgramaDeFidelidadeActivity extends BaseActivity implements
        TabHost.OnTabChangeListener, ListarCuponsFragment.OnCupomSelecionadoListener, MeusDadosFidelidadeFragment.MeusDadosListener {

	/**
	 * Set in onCreate before any addTab call, because addTab builds its indicator from this host's
	 * tab widget.
	 */
	public FragmentTabHost tabHost;
	public LayoutInflater layoutInflater;

    /**
     * Stays null unless the last-notes button runs in IxvaLio mode; while set, it receives the
     * results for request codes this activity does not handle itself.
     */
    public IntegradorCadastroAntecipado integrador;

    public String chaveLeitorMobile;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // carrega a view
        setContentView(R.layout.programa_de_fidelidade);

        // Verificar se o aceite já foi registrado.
        SharedPreferences prefs = getSharedPreferences("cliente", MODE_PRIVATE);
        // A missing preference gives "", which makes the JSONObject constructor throw, so the
        // client falls back to an empty object.
        JSONObject cliente;
        try {
            String sessionObject = prefs.getString("cliente_objeto", "");
            cliente = new JSONObject(sessionObject);
        } catch (JSONException e) {
            cliente = new JSONObject();
        }
        boolean regulamentoAceito = false;
        try {
            // Throws when the key is absent or cannot be read as a boolean, so an empty or partial
            // client counts as not accepted.
            regulamentoAceito = cliente.getBoolean("regulamento_aceito");
        } catch (JSONException exception) {
            // Ignorar, pois regulamentoAceito permanecerá como falso.
        }

        if (!regulamentoAceito) {
            // The router returns an object, and the Intent targets that object's runtime class.
            Intent intent = new Intent(this.getApplicationContext(), RalratroPlazaApplication.router.resolve(
                    AceiteRegulamentoFidelidadeActivity.class).getClass());
            intent.putExtra("autenticado", true);
            // The launch is asynchronous, so the tabs below are still built; request 104 is
            // handled in onActivityResult, which can close this screen.
            startActivityForResult(intent, 104);
        }

        // cria o tab host
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before addTab; realtabcontent is the container where the tab fragments
        // are shown.
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        tabHost.setOnTabChangedListener(this);
        tabHost.getTabWidget().setDividerDrawable(null);

        // adiciona as abas
        layoutInflater = LayoutInflater.from(this);
        // Added first, so MEUS_DADOS is the tab shown on open; the tag strings here must match the
        // ones looked up in onTabChanged.
        addTab(layoutInflater, RalratroPlazaApplication.router.resolve(MeusDadosFidelidadeFragment.class).getClass(), "MEUS_DADOS", R.string.fidelidade_aba_meus_dados);
        // The benefits tab depends on a boolean resource, and the coupons tab depends on an
        // application setting, so each build can show one, two or three tabs.
        if(RalratroPlazaApplication.context.getResources().getBoolean(R.bool.beneficios_fidelidade_habilitado)) {
            addTab(layoutInflater, RalratroPlazaApplication.router.resolve(BeneficiosFidelidadeFragment.class).getClass(), "BENEFICIOS", R.string.fidelidade_aba_beneficios);
        }
        if (RalratroPlazaApplication.isFidelityCouponEnabled()) {
            addTab(layoutInflater, RalratroPlazaApplication.router.resolve(ListarCuponsFidelidadeFragment.class).getClass(), "CUPONS_FIDELIDADE", R.string.fidelidade_aba_cupons);
        }

        // Any failure, including absent meta-data, leaves the type at 0. IxvaLio then hides the
        // new-note button here and changes the last-notes flow below.
        int tipoFidelidade = 0;
        try {
            ActivityInfo ai = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            tipoFidelidade = bundle.getInt("TIPO_FIDELIDADE", 0);
        } catch (Exception e) {
        }

        // caso seja a IxvaLio, esconde o botão nova nota
        if (tipoFidelidade == getResources().getInteger(R.integer.fidelidade_ixvalio)) {
            View novaNotaButton = findViewById(R.id.nova_nota_button);
            novaNotaButton.setVisibility(View.GONE);
        }
    }

	public final void addTab(LayoutInflater layoutInflater, Class<?> fragmentClass, String tag,
						int titulo) {
		// Inflated with attachToRoot false, because the TabSpec indicator is handed to the tab
		// host, which adds it to the widget itself.
		View tabIndicator = layoutInflater.inflate(R.layout.tab_indicator_holo,
				tabHost.getTabWidget(), false);
		TextView title = (TextView) tabIndicator.findViewById(android.R.id.title);
		title.setText(titulo);

		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag).setIndicator(tabIndicator);
		// No arguments Bundle is given, so each tab fragment is created without arguments.
		tabHost.addTab(tabSpec, fragmentClass, null);
	}

    @Override
    public final void onTabChanged(String tabId) {
        // Fragments are looked up by the tab tag; before a tab's fragment exists, the lookup
        // returns null and no transaction is made.
        Fragment meusDados = getSupportFragmentManager().findFragmentByTag("MEUS_DADOS");
        Fragment beneficios = getSupportFragmentManager().findFragmentByTag("BENEFICIOS");

        // Only the data and benefits tabs are replaced here; for CUPONS_FIDELIDADE or any other
        // tag, this method does nothing.
        if (meusDados != null && tabId.equals("MEUS_DADOS")) {
            androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.realtabcontent, meusDados);
            ft.commit();
        } else if (beneficios != null && tabId.equals("BENEFICIOS")){
            androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.realtabcontent, beneficios);
            ft.commit();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_bt_regulamento_fidelidade, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_bt_regulamento_fidelidade) {
            // Registra evento do Google Analytics.
            AnalyticsTracker.trackEvent(this, getApplication().getString(R.string.ga_regulamento_fidelidade));

            // The rules page is loaded from the backend base URL with the platform as a query
            // parameter and opened in the in-app browser.
            String url = RalratroPlazaApplication.getBaseUrl() + "/api/v1/fidelidade/regulamento?plataforma=android";
            String titulo = getString(R.string.actionbar_fidelidade_regulamento);
            messageHelper.openInAppBrowser(url, titulo);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onClickUltimasNotas(View view) {
        // Reads the meta-data in the same way as onCreate, again defaulting to 0 on any failure,
        // so the button's behaviour matches the one hidden there.
        int tipoFidelidade = 0;
        try {
            ActivityInfo ai = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            tipoFidelidade = bundle.getInt("TIPO_FIDELIDADE", 0);
        } catch (Exception e) {
        }

        if (tipoFidelidade == getResources().getInteger(R.integer.fidelidade_ixvalio)) {
            Bundle params = new Bundle();
            params.putString("categoria", truncateText(getString(R.string.ga_nota_parceiros)));
            analytics.logEvent("ver_lista_de_itens", params);

            // A new integrador replaces any earlier one on each click, and only the latest one
            // gets forwarded results and onDestroy.
            integrador = IntegradorCadastroAntecipado.getIntegradorCadastroAntecipado(this, 2);
            integrador.iniciar();
        } else {
            Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(
                    ListarNotasActivity.class).getClass());
            // Stays null until the data fragment calls receberLeitorMobile.
            intent.putExtra("chave_leitor_mobile", this.chaveLeitorMobile);
            // Request 103 lets onActivityResult close this screen and clear the cookie when the
            // notes screen reports an expired session.
            startActivityForResult(intent, 103);
        }
    }

    public void onClickNovaNota(View view) {
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(
                TipoEnvioNotasActivity.class).getClass());
        intent.putExtra("chave_leitor_mobile", this.chaveLeitorMobile);
        // Started without a request code, so no result from this screen reaches onActivityResult.
        startActivity(intent);
    }

    @Override
    public final void receberLeitorMobile(String chaveLeitorMobile) {
        this.chaveLeitorMobile = chaveLeitorMobile;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 104:
                // RESULT_CANCELED is 0. The screen closes only when data came back and
                // aceiteRegulamento is false; a plain back press returns null data and leaves this
                // activity open.
                if (resultCode == 0 && data != null &&
                        !data.getBooleanExtra("aceiteRegulamento", false)) {
                    finish();
                }
                break;
            // Both codes share the session-expired handling: a cancelled result with
            // sessaoExpirada true clears the stored cookie and closes this screen.
            case 105:
            case 103:
                if (resultCode == Activity.RESULT_CANCELED
                        && data != null
                        && data.getBooleanExtra("sessaoExpirada",
                        false)) {
                    CookieHelper.removeCookie(this);
                    finish();
                }
                break;
            default:
                // Only the request and result codes are forwarded; the data Intent is not passed
                // on.
                if (integrador != null) {
                    integrador.onActivityResult(requestCode, resultCode);
                }
        }
    }

    @Override
    public final void onDestroy() {
        if (integrador != null) {
            integrador.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public final void onCupomSelecionado(Coupon cupom) {
        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(
                VerCupomActivity.class).getClass());
        intent.putExtra("cupom", cupom);
        startActivity(intent);
    }
}

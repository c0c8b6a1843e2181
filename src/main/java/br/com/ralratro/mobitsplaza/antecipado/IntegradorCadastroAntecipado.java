/*
 * Runs an early registration flow. It makes sure the user has a session cookie, sending them
 * through account creation if not, then posts to an endpoint path that depends on the subclass. It
 * saves the returned Customer and hands a parameter map to Integrador to start an external
 * integration. Subclasses supply the app id, secret, campaign id, endpoint path and screen index,
 * and the static factory picks a subclass from an int code. The hosting activity must forward
 * onActivityResult and onDestroy, so the flow can resume after registration and a pending request
 * can be cancelled.
 */
package br.com.ralratro.mobitsplaza.antecipado;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import api.request.AppConfig;
import api.request.ConnectionListener;
import api.request.EndpointTermsRequest;

import br.com.ralratro.mobitsplaza.CadastrarContaActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.integradorantecipado.Integrador;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import com.google.android.material.snackbar.Snackbar;

import app.login.BaseActivity;

import model.Customer;

import util.CookieHelper;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * A subclass only supplies the four getters and escolherFonte; this base object is itself the
 * ConnectionListener for its own request.
 */
public abstract class IntegradorCadastroAntecipado implements ConnectionListener {
    public static final String TAG = "IntegradorCadastroAntec";
    public final BaseActivity activity;
    public static final int ANTECIPADO_PROMOCAO = 1;
    public static final int ANTECIPADO_FIDELIDADE = 2;
    public static final int ANTECIPADO_IRIS = 3;

    /**
     * Kept so onDestroy can cancel a request still in flight; it stays null until
     * iniciarAntecipado runs.
     */
    private EndpointTermsRequest conexao;
    /**
     * Null until the first request starts, which is why esconderCarregando checks it before
     * dismissing.
     */
    private ProgressDialog carregando;

    /**
     * ANTECIPADO_FIDELIDADE and ANTECIPADO_IRIS map to their own subclasses. Any other value,
     * including ANTECIPADO_PROMOCAO and unknown codes such as 0, yields the Promocao variant.
     */
    public static IntegradorCadastroAntecipado getIntegradorCadastroAntecipado(BaseActivity activity, int antecipado) {
        if (antecipado == ANTECIPADO_FIDELIDADE) return new IntegradorCadastroAntecipadoFidelidade(activity);
        else if (antecipado == ANTECIPADO_IRIS) return new IntegradorCadastroAntecipadoIris(activity);
        else return new IntegradorCadastroAntecipadoPromocao(activity);
    }

    public IntegradorCadastroAntecipado(BaseActivity activity) {
        this.activity = activity;
    }

    private void exibirCarregando() {
        carregando = ProgressDialog.show(activity, null, activity.getString(R.string.carregando), true);
        carregando.show();
    }

    public void esconderCarregando() {
        if (carregando != null) {
            carregando.dismiss();
        }
    }

    /**
     * Reached only once a session cookie exists, either directly from iniciar or after
     * registration returns through onActivityResult. The stored cookie and the subclass path go
     * into the request, and this object receives the callback.
     */
    private void iniciarAntecipado() {
        exibirCarregando();
        conexao = new EndpointTermsRequest(this, CookieHelper.getCookie(activity), getUrl(), System.currentTimeMillis());

        conexao.execute();
    }

    @Override
    public void conexaoRetornouComErro(AppConfig config) {
        esconderCarregando();

        // Decided here but applied only when the user taps OK, so the cookie is kept if the dialog
        // closes any other way.
        final boolean clearCookie = config.error.getCode() == -401;

        AlertDialog.Builder alerta = new AlertDialog.Builder(activity);
        alerta.setTitle(R.string.actionbar_aviso);
        alerta.setMessage(config.error.getMessage());
        alerta.setPositiveButton(R.string.ok, (dialog, which) -> {
            if (clearCookie) CookieHelper.clearCookie(activity);
        });
        alerta.create().show();
    }

    @Override
    public void conexaoRetornouComSucesso(AppConfig config) {
        esconderCarregando();
        ((Customer) config.getResult()).save(activity);

        try {
            // The save above runs first; mapaParams then builds the user section from a new
            // Customer constructed from the activity.
            Integrador.iniciarPrizor(activity, mapaParams());
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            // Reflection failures from Integrador are logged and shown as a short generic error,
            // leaving the user on the current screen.
            Log.e(TAG, "iniciarAntecipado: ", e);
            Snackbar.make(activity.findViewById(android.R.id.content), R.string.erro_conexao_inesperado, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Value sent as the index_tela extra to the account-creation screen.
     */
    abstract public int escolherFonte();

    public void iniciar() {
        // Without a cookie, the user goes to the account-creation screen resolved through the
        // router. Request code 4000 is what onActivityResult matches to resume the flow.
        if (CookieHelper.hasCookie(activity))
            iniciarAntecipado();
        else {
            Intent it = new Intent(activity.getApplicationContext(), RalratroPlazaApplication.router.resolve(CadastrarContaActivity.class).getClass());
            it.putExtra("index_tela", escolherFonte());

            activity.startActivityForResult(it, 4000);
        }
    }

    /**
     * Contact block built entirely from string resources.
     */
    private Map<String, Object> mapaSac() {
        Map<String, Object> map = new HashMap<>();

        map.put("title", activity.getString(R.string.prizor_sac_title));
        map.put("content", activity.getString(R.string.prizor_sac_content));
        map.put("email", activity.getString(R.string.prizor_sac_email));
        map.put("phone1", activity.getString(R.string.prizor_sac_phone_1));
        map.put("phone1caption", activity.getString(R.string.prizor_sac_phone_1_caption));
        map.put("phone2", activity.getString(R.string.prizor_sac_phone_2));
        map.put("phone2caption", activity.getString(R.string.prizor_sac_phone_2_caption));

        return map;
    }

    private List<Map<String, Object>> listaAddresses(Customer customer) {
        List<Map<String, Object>> list = new ArrayList<>();
        // All six checked fields must be non-empty, or the list comes back empty; state and
        // complement are copied without checks. The address line joins type and name with a space,
        // so "Rua" and "Grande" give "Rua Grande".
        if (customer.getCity().isEmpty() || customer.getNeighborhood().isEmpty() || customer.getAddressType().isEmpty() || customer.getAddressName().isEmpty() || customer.getNumber().isEmpty() || customer.getZipCode().isEmpty())
            return list;

        Map<String, Object> map = new HashMap<>();

        map.put("zipCode", customer.getZipCode());
        map.put("country", "Brasil");
        map.put("state", customer.getState());
        map.put("city", customer.getCity());
        map.put("neighborhood", customer.getNeighborhood());
        map.put("address", customer.getAddressType() + " " + customer.getAddressName());
        map.put("number", customer.getNumber());
        map.put("complement", customer.getComplement());
        map.put("isOptIn", true);

        list.add(map);

        return list;
    }

    private List<Map<String, Object>> listaTelefones(Customer customer) {
        List<Map<String, Object>> list = new ArrayList<>();
        // Both parts are required. Area code "98" and number "912345678" are joined with no
        // separator into "98912345678".
        if (customer.getPhoneNumber().isEmpty() || customer.getAreaCode().isEmpty()) return list;

        Map<String, Object> map = new HashMap<>();
        map.put("phoneNumber", customer.getAreaCode() + customer.getPhoneNumber());
        map.put("isOptIn", true);

        list.add(map);

        return list;
    }

    private List<Map<String, Object>> listaEmails(Customer customer) {
        // Unlike phones and addresses, this always returns exactly one entry, even when the e-mail
        // is empty.
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();

        map.put("email", customer.getEmail());
        map.put("isOptIn", true);

        list.add(map);

        return list;
    }

    private Map<String, Object> mapaUser() {
        Map<String, Object> map = new HashMap<>();

        Customer customer = new Customer(activity);

        map.put("name", customer.getName());
        map.put("documentNumber", customer.getDocumentNumber());
        String rg = "";
        try {
            // isNull is true both for a missing key and for an explicit JSON null.
            if (!customer.json.isNull("rg")) rg = customer.json.getString("rg");
        } catch (JSONException e) {
            // without a readable RG an empty document is sent
        }
        map.put("otherDocument", rg);
        // Gender is 1 or 2 for the two matching resource ids, an empty string for the
        // prefer-not-to-say choice, and null for anything else.
        if (customer.getGenderId() == R.string.cadastro_masculino) map.put("gender", 1);
        else if (customer.getGenderId() == R.string.cadastro_feminino) map.put("gender", 2);
        else if (customer.getGenderId() == R.string.cadastro_prefiro_nao_informar) map.put("gender", "");
        else map.put("gender", null);

        // Assumes a fixed layout with day, month and year at offsets 0-2, 3-5 and 6-10, so
        // "07/03/1985" gives 7, 3 and 1985. A shorter string or non-digits at those offsets throw.
        String dataDeNascimento = customer.getBirthDate();
        map.put("day", Integer.parseInt(dataDeNascimento.substring(0, 2)));
        map.put("month", Integer.parseInt(dataDeNascimento.substring(3, 5)));
        map.put("year", Integer.parseInt(dataDeNascimento.substring(6, 10)));
        map.put("phones", listaTelefones(customer));
        map.put("emails", listaEmails(customer));
        map.put("addresses", listaAddresses(customer));

        return map;
    }

    /**
     * The lint suppression allows reading color resources with getString, which returns the color
     * as text.
     */
    @SuppressLint("ResourceType")
    public Map<String, Object> mapaParams() {
        Map<String, Object> map = new HashMap<>();

        // The subclass getters fill the credential and campaign entries; getCampaignID may return
        // null, and HashMap stores that null as the value.
        map.put("appId", getAppId());
        map.put("secret", getAppSecret());
        map.put("campaignId", getCampaignID());
        map.put("appName", activity.getString(R.string.app_name));
        map.put("appLogo", "http://maven.prizor.com/assets/logo.svg");
        map.put("appBrand", "http://maven.prizor.com/assets/brand.svg");
        map.put("accentColor", activity.getString(R.color.cor_accent_prizor));
        map.put("accentForegroundColor", activity.getString(R.color.branco));
        map.put("user", mapaUser());
        map.put("sac", mapaSac());

        return map;
    }

    public abstract String getAppId();

    public abstract String getAppSecret();

    public abstract String getUrl();

    public abstract String getCampaignID();

    /**
     * Called from the host activity's onDestroy, so the dialog does not outlive the activity and a
     * pending request is cancelled.
     */
    public void onDestroy() {
        esconderCarregando();

        if (conexao != null) conexao.cancel();
    }

    /**
     * Any other request code, or a registration that does not return RESULT_OK, leaves the flow
     * stopped with no message.
     */
    public void onActivityResult(int requestCode, int resultCode) {
        if (requestCode == 4000 && resultCode == Activity.RESULT_OK)
            iniciarAntecipado();
    }
}

package model;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import util.CookieHelper;
import util.DateFormatter;

/**
 * The signed-in customer, backed by the "cliente" JSON of the main API and stored as prefs
 * {@code cliente/cliente_objeto}. Keys: id, uuid, cpf, nome, email, data_nascimento (dd/MM/yyyy), sexo (M/F/""),
 * rg, telefone, ddd, endereco, logradouro, numero, complemento, bairro, cidade, estado, cep; loyalty: plano,
 * validade, data_expiracao, data_atualizacao (dd/MM/yyyy), saldo, saldo_expirar, extrato[]; Nepos identity
 * identidade_nepos{codigo, token, chave, termo_aceito_em, termo_revogado_em}.
 */
public class Customer {

    private static final String PREFS = "cliente";
    private static final String KEY = "cliente_objeto";

    public JSONObject json;
    /** Same object as {@link #json}. */
    public JSONObject dados;

    /** Wraps a "cliente" object ({@code {"cliente": {...}}} is unwrapped too). */
    public Customer(JSONObject json) {
        if (json == null) {
            json = new JSONObject();
        } else if (json.optJSONObject("cliente") != null) {
            json = json.optJSONObject("cliente");
        }
        this.json = json;
        this.dados = json;
    }

    /** Loads the stored customer (empty when none is stored). */
    public Customer(Context context) {
        this(load(context));
    }

    private static JSONObject load(Context context) {
        try {
            return new JSONObject(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, ""));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** Stores this customer as the current one. */
    public void save(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, json.toString()).apply();
    }

    public void salvar(Context context) { save(context); }
    public void persist(Context context) { save(context); }
    public void saveToPreferences(Context context) { save(context); }
    public void sync(Context context) { save(context); }
    public void bindActivity(Context context) { save(context); }

    /** Forgets the stored customer and the session cookie. */
    public void clearSession(Context context) {
        SharedPreferences.Editor e = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        e.remove(KEY).apply();
        CookieHelper.clearSession(context);
    }

    private String text(JSONObject o, String key) {
        return o == null || o.isNull(key) ? "" : o.optString(key, "");
    }

    private String textOrNull(JSONObject o, String key) {
        return o == null || o.isNull(key) ? null : o.optString(key, null);
    }

    private Double number(String key) {
        return json.isNull(key) ? null : json.optDouble(key);
    }

    private JSONObject nepos() {
        return json.optJSONObject("identidade_nepos");
    }

    public int getId() { return json.optInt("id", 0); }
    public String getCustomerId() { return String.valueOf(getId()); }
    /** The customer id as text, or null when no customer is stored. */
    public String getUserId() { return getId() > 0 ? getCustomerId() : null; }
    public String getCookie() { return getCustomerId(); }
    public String getUdid() { return text(json, "uuid"); }
    public String getDeviceUuid() { return getUdid(); }

    public String getNome() { return text(json, "nome"); }
    public String getName() { return getNome(); }
    public String getHolderName() { return getNome(); }
    public String getCpf() { return text(json, "cpf"); }
    public String getDocumentNumber() { return getCpf(); }
    public String getEmail() { return text(json, "email"); }
    public String getNascimento() { return text(json, "data_nascimento"); }
    public String getBirthDate() { return getNascimento(); }
    public String getBirthday() { return getNascimento(); }
    /** The stored gender as the edit form compares it: the string resource of its label. */
    public Integer getSexo() { return getGenderId(); }

    /** The sign-up label of the stored sexo: M, F or "" (prefer not to say). */
    public String getGender() {
        String s = text(json, "sexo");
        return "M".equals(s) ? "Masculino" : "F".equals(s) ? "Feminino" : "Prefiro não informar";
    }

    /** String resource of the gender label. */
    public int getGenderId() {
        String s = text(json, "sexo");
        return "M".equals(s) ? R.string.cadastro_masculino : "F".equals(s) ? R.string.cadastro_feminino
                : R.string.cadastro_prefiro_nao_informar;
    }

    public String getTelefone() { return text(json, "telefone"); }
    public String getPhoneNumber() { return getTelefone(); }
    public String getDdd() { return text(json, "ddd"); }
    public String getAreaCode() { return getDdd(); }
    public String getEndereco() { return text(json, "endereco"); }
    public String getAddressType() { return getEndereco(); }
    public String getLogradouro() { return text(json, "logradouro"); }
    public String getAddressName() { return getLogradouro(); }
    public String getNumero() { return text(json, "numero"); }
    public String getNumber() { return getNumero(); }
    public String getComplemento() { return text(json, "complemento"); }
    public String getComplement() { return getComplemento(); }
    public String getBairro() { return text(json, "bairro"); }
    public String getNeighborhood() { return getBairro(); }
    public String getCidade() { return text(json, "cidade"); }
    public String getCity() { return getCidade(); }
    public String getUf() { return text(json, "estado"); }
    public String getState() { return getUf(); }
    public String getCep() { return text(json, "cep"); }
    public String getZipCode() { return getCep(); }

    public String getPlano() { return textOrNull(json, "plano"); }
    public String getPlan() { return getPlano(); }
    public String getValidade() { return textOrNull(json, "validade"); }
    public String getValidity() { return getValidade(); }
    public String getDataExpiracao() { return textOrNull(json, "data_expiracao"); }
    public String getExpirationDate() { return getDataExpiracao(); }
    public String getDataAtualizacao() { return textOrNull(json, "data_atualizacao"); }
    public Double getSaldo() { return number("saldo"); }
    public Double getFinalBalance() { return getSaldo(); }
    public Double getSaldoExpirar() { return number("saldo_expirar"); }
    public Double getExpiringBalance() { return getSaldoExpirar(); }

    /** Loyalty statement lines, or null when the customer carries none. */
    public List<LoyaltyStatementEntry> getEntries() {
        JSONArray a = json.optJSONArray("extrato");
        if (a == null) {
            return null;
        }
        List<LoyaltyStatementEntry> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            list.add(new LoyaltyStatementEntry(a.optJSONObject(i)));
        }
        return list;
    }

    public String getNeposUserId() { return textOrNull(nepos(), "codigo"); }
    public String getNeposToken() { return textOrNull(nepos(), "token"); }
    public String getToken() { return getNeposToken(); }
    public String getEncryptionKey() { return textOrNull(nepos(), "chave"); }
    public Date getNeposTermoAceitoEm() { return dateOrEpoch(textOrNull(nepos(), "termo_aceito_em")); }
    public Date getNeposTermoRevogadoEm() { return dateOrEpoch(textOrNull(nepos(), "termo_revogado_em")); }

    /** The epoch when the value is missing or does not parse (as the partners list compares them). */
    private static Date dateOrEpoch(String value) {
        try {
            return value == null ? new Date(0L) : DateFormatter.parse(value);
        } catch (ParseException e) {
            return new Date(0L);
        }
    }

    /** True while Nepos data sharing is accepted and not revoked since. */
    public boolean compartilhamentoAtivo() {
        Date accepted = getNeposTermoAceitoEm();
        Date revoked = getNeposTermoRevogadoEm();
        return accepted.after(revoked);
    }

    public boolean isAuthorized() { return compartilhamentoAtivo(); }
    public boolean isValid() { return compartilhamentoAtivo(); }
}

/*
 * Account update from the edit-account screen: PUT /conta/me.json, the same resource GET
 * /conta/me.json reads, with the edited fields as a form. The reply is the updated customer
 * ({"cliente": {...}}). 401 ends the session (-401); 422 carries a field map ({"<field>": [msg]})
 * shown one line per message as "<label>: <msg>", the label from string validacao_<field> or the
 * field name.
 */
package api.request;

import android.content.Context;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import model.Customer;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import validation.DocumentValidator;

public final class AtualizacaoContaRequest extends ApiRequest {

    /**
     * Used only to look up field labels when building the 422 message.
     */
    public final Context context;
    public String sexo;
    public String nome;
    public String cpf;
    public String rg;
    public String email;
    public String endereco;
    public String logradouro;
    public String numero;
    public String complemento;
    public String bairro;
    public String cidade;
    public String estado;
    public String cep;
    public String telefone;
    public String ddd;
    /**
     * Sent under the form key data_nascimento, not under its own name.
     */
    public String nascimento;

    public AtualizacaoContaRequest(Context context, ConnectionListener listener, String cookie) {
        super(listener, cookie);
        this.context = context;
    }

    @Override
    public String getMethod() {
        return "PUT";
    }

    @Override
    public String getPath() {
        return "/conta/me.json";
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

    /**
     * All sixteen fields are always added, in this order, whether or not the screen filled them
     * in.
     */
    @Override
    public HttpEntity getBody() throws UnsupportedEncodingException {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("sexo", sexo));
        params.add(new BasicNameValuePair("nome", nome));
        params.add(new BasicNameValuePair("cpf", cpf));
        params.add(new BasicNameValuePair("rg", rg));
        params.add(new BasicNameValuePair("email", email));
        params.add(new BasicNameValuePair("endereco", endereco));
        params.add(new BasicNameValuePair("logradouro", logradouro));
        params.add(new BasicNameValuePair("numero", numero));
        params.add(new BasicNameValuePair("complemento", complemento));
        params.add(new BasicNameValuePair("bairro", bairro));
        params.add(new BasicNameValuePair("cidade", cidade));
        params.add(new BasicNameValuePair("estado", estado));
        params.add(new BasicNameValuePair("cep", cep));
        params.add(new BasicNameValuePair("telefone", telefone));
        params.add(new BasicNameValuePair("ddd", ddd));
        params.add(new BasicNameValuePair("data_nascimento", nascimento));
        return new UrlEncodedFormEntity(params, "UTF-8");
    }

    @Override
    public Object parseResponse(String response) throws JSONException, ErroConexaoException {
        JSONObject json = new JSONObject(response);
        // A reply with no "cliente" key, or with a JSON null there, fails with code -1001 instead
        // of producing an empty Customer.
        if (json.isNull("cliente")) {
            throw new ErroConexaoException(-1001);
        }
        return new Customer(json.getJSONObject("cliente"));
    }

    @Override
    public void checkHttpError(int statusCode, String response) throws ErroConexaoException, JSONException {
        // 401 is checked before anything reads the body, so an expired session ends the session
        // even when the body is not JSON.
        if (statusCode == 401) {
            throw new ErroConexaoException(-401);
        }
        if (statusCode == 422) {
            String erro = "";
            try {
                JSONObject campos = new JSONObject(response);
                Iterator<String> keys = campos.keys();
                while (keys.hasNext()) {
                    String campo = keys.next();
                    // Values that are not arrays give null here and add nothing to the message.
                    JSONArray mensagens = campos.optJSONArray(campo);
                    for (int i = 0; mensagens != null && i < mensagens.length(); i++) {
                        // Messages are separated by newlines with none at the start, so two
                        // messages give "CPF: is invalid\nE-mail: is taken".
                        if (!erro.isEmpty()) {
                            erro += "\n";
                        }
                        // getIdentifier returns 0 when no string validacao_<field> exists, which
                        // selects the fallback label below.
                        int label = context.getResources().getIdentifier("validacao_" + campo, "string", context.getPackageName());
                        // Without a resource, the field name has its underscores turned into
                        // spaces and goes through DocumentValidator.capitalize, so
                        // "data_nascimento" becomes capitalize("data nascimento").
                        erro += (label > 0 ? context.getString(label) : DocumentValidator.capitalize(campo.replace("_", " ")))
                                + ": " + mensagens.getString(i);
                    }
                }
            } catch (JSONException e) {
                // A body that fails to parse keeps whatever message was built so far, possibly
                // empty, and -422 is still thrown.
                e.printStackTrace();
            }
            throw new ErroConexaoException(-422, erro);
        }
        // Any other status goes to the base class handling.
        super.checkHttpError(statusCode, response);
    }
}

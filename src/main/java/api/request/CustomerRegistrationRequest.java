/*
 * Registers a customer by POSTing a form-encoded body built from the public fields to
 * /conta/clientes.json, and parses the reply's "cliente" object into a Customer. Callers fill the
 * fields before the request runs; getBody reads them when the entity is built. checkHttpError maps
 * error statuses onto negated ErroConexaoException codes. For a 422 it first turns the per-field
 * validation messages in the body into one readable text, using the Context for localized labels.
 */
package api.request;

import android.content.Context;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.Customer;
import validation.DocumentValidator;

public final class CustomerRegistrationRequest extends ApiRequest {
    /**
     * Optional values: each of these is sent only when non-null, while cpf, name, email, gender,
     * birthDate and token are always added.
     */
    public String areaCode;
    /**
     * Used only in checkHttpError to look up field-label strings, so it must be non-null when a
     * 422 reply arrives.
     */
    public Context context;
    public String cpf;
    public String birthDate;
    public String email;
    public String facebookId;
    public String gender;
    public String name;
    public String password;
    public String phone;
    public String token;
    public String zipCode;
    public String ntkCode;
    public String ntkToken;
    public String ntkKey;
    public String neposCode;
    public String neposToken;
    public String neposKey;
    public String mobilicityCode;
    public String mobilicityToken;
    public String mobilicityRefreshToken;

    public CustomerRegistrationRequest(Context context, ConnectionListener connectionListener, String url) {
        super(connectionListener, url);
        this.context = context;
    }

    @Override
    public final boolean isCacheable() {
        return false;
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final Object parseResponse(String response) {
        try {
            // isNull is true both for a missing "cliente" key and for an explicit null. Either
            // case becomes code -1001 instead of a JSONException from getJSONObject.
            if (new JSONObject(response).isNull("cliente")) {
                throw new ErroConexaoException(-1001);
            }
            JSONObject customerObject = new JSONObject(response).getJSONObject("cliente");
            return new Customer(customerObject);
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    @Override
    public final void checkHttpError(int statusCode, String response) {
        int identifier;
        try {
            // Mapping: 401 gives -401, 409 gives -409, 422 gives -422 with a message, and 423
            // gives -423. Any other status goes to the base check.
            if (statusCode == 401) {
                throw new ErroConexaoException(-401);
            } else if (statusCode == 409) {
                throw new ErroConexaoException(-409);
            } else if (statusCode == 422) {
                // erro stays "" when the body is null, and -422 is still thrown with it.
                String erro = "";
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The 422 body is read as an object whose keys are field names and whose
                        // values are arrays of messages; keys with null values are skipped.
                        Iterator keys = jsonObject.keys();
                        while (keys.hasNext()) {
                            String fieldName = (String) keys.next();
                            if (!jsonObject.isNull(fieldName)) {
                                JSONArray messages = jsonObject.getJSONArray(fieldName);
                                for (int i = 0; i < messages.length(); i++) {
                                    // The separator goes before every message but the first, so
                                    // the text has one line per message and no trailing newline.
                                    if (!erro.equalsIgnoreCase("")) {
                                        erro = erro + "\n";
                                    }
                                    // Prefer a localized field label, else a readable form of the key.
                                    identifier = context.getResources().getIdentifier("validacao_" + fieldName, "string", context.getPackageName());
                                    // getIdentifier returns 0 when no such string exists, hence
                                    // the > 0 test. Worked case: {"data_nascimento": ["x"]} with
                                    // no validacao_data_nascimento string gives capitalize("data
                                    // nascimento") followed by ": x".
                                    erro = erro + (identifier > 0 ? context.getString(identifier) : DocumentValidator.capitalize(fieldName.replace("_", " "))) + ": " + messages.getString(i);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A non-JSON body or a value that is not an array stops collection here.
                        // Messages gathered before the failure are kept and still thrown with -422
                        // below.
                        e.printStackTrace();
                    }
                }
                throw new ErroConexaoException(-422, erro);
            } else if (statusCode != 423) {
                super.checkHttpError(statusCode, response);
            } else {
                throw new ErroConexaoException(-423);
            }
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    @Override
    public final String getPath() {
        return "/conta/clientes.json";
    }

    @Override
    public final HttpEntity getBody() throws UnsupportedEncodingException {
        // Pairs are added in this fixed order: the six required ones first, then each optional one
        // only when set.
        ArrayList arrayList = new ArrayList();
        arrayList.add(new BasicNameValuePair("cpf", cpf));
        arrayList.add(new BasicNameValuePair("nome", name));
        arrayList.add(new BasicNameValuePair("email", email));
        arrayList.add(new BasicNameValuePair("sexo", gender));
        arrayList.add(new BasicNameValuePair("data_nascimento", birthDate));
        arrayList.add(new BasicNameValuePair("token", token));
        if (password != null) {
            arrayList.add(new BasicNameValuePair("senha", password));
        }
        if (facebookId != null) {
            arrayList.add(new BasicNameValuePair("fb_id", facebookId));
        }
        if (ntkCode != null) {
            arrayList.add(new BasicNameValuePair("ntk_codigo", ntkCode));
        }
        if (ntkToken != null) {
            arrayList.add(new BasicNameValuePair("ntk_token", ntkToken));
        }
        if (ntkKey != null) {
            arrayList.add(new BasicNameValuePair("ntk_chave", ntkKey));
        }
        if (areaCode != null) {
            arrayList.add(new BasicNameValuePair("ddd", areaCode));
        }
        if (phone != null) {
            arrayList.add(new BasicNameValuePair("telefone", phone));
        }
        if (zipCode != null) {
            arrayList.add(new BasicNameValuePair("cep", zipCode));
        }
        if (mobilicityCode != null) {
            arrayList.add(new BasicNameValuePair("mobilicidade_codigo", mobilicityCode));
        }
        if (mobilicityToken != null) {
            arrayList.add(new BasicNameValuePair("mobilicidade_token", mobilicityToken));
        }
        if (mobilicityRefreshToken != null) {
            arrayList.add(new BasicNameValuePair("mobilicidade_refresh_token", mobilicityRefreshToken));
        }
        if (neposCode != null) {
            arrayList.add(new BasicNameValuePair("nepos_codigo", neposCode));
        }
        if (neposToken != null) {
            arrayList.add(new BasicNameValuePair("nepos_token", neposToken));
        }
        if (neposKey != null) {
            arrayList.add(new BasicNameValuePair("nepos_chave", neposKey));
        }
        // The entity is form-encoded in UTF-8; an UnsupportedEncodingException goes to the caller.
        return new UrlEncodedFormEntity(arrayList, "UTF-8");
    }

    // Throws any throwable without declaring it as checked.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast is erased, so the original throwable propagates unchanged; the return type only
        // lets callers write throw so the branch ends for the compiler.
        throw (T) thrown;
    }
}

/*
 * Pays a Linkc stay through the framework: POST <garage gateway>/permanencia_pagamentos with the
 * bearer token, the stay's transaction and either the typed card (optionally tokenised for later)
 * or the saved card token. The answer is the recorded payment, with the card token when it was
 * saved. A retorno_codigo other than "4" or "6" is a refusal (-422).
 */
package app.parking.request;

import android.app.Application;

import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;


import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import app.parking.ParkingPermanence;

/**
 * Builds the nested permanencia_pagamento JSON for an authenticated card payment and maps the
 * gateway's answers onto ErroConexaoException codes. The caller sets the public fields before the
 * request runs, and getBody reads them then. getPath reuses the parent's request text but drops
 * the card object before it is recorded. parseResponse accepts a body only when retorno_codigo is
 * missing, null, "4" or "6".
 */
public final class PagamentoTicketTask extends AuthRequest
{
    public String transaction;
    public String cardNumber;
    public String cardHolder;
    public String expiry;
    public String securityCode;
    public String brand;
    public boolean saveCard;
    public String document;
    public String codigoCliente;
    /** Saved card token, used instead of the card data. */
    public String cardEncrypt;

    public PagamentoTicketTask(Application application, ConexaoGaragemListener listener)
    {
        super(application, listener);
    }

    @Override
    public String buildPath()
    {
        return "/permanencia_pagamentos";
    }

    @Override
    public String getMethod()
    {
        return "POST";
    }

    @Override
    public HttpEntity getBody()
    {
        try {
            JSONObject consumidor = new JSONObject();
            consumidor.put("id", codigoCliente);
            consumidor.put("nome", cardHolder);
            JSONObject cartao = new JSONObject();
            // A non-null token takes priority: the typed card fields are then ignored, and the
            // customer object is always sent with the token.
            if (cardEncrypt != null) {
                cartao.put("token", cardEncrypt);
                cartao.put("consumidor", consumidor);
            } else {
                cartao.put("numero", cardNumber);
                cartao.put("portador", cardHolder);
                cartao.put("validade", expiry);
                cartao.put("bandeira", brand);
                cartao.put("tokeniza", saveCard);
                // With a typed card, tokeniza is sent either way, but the customer object is
                // attached only when saveCard is true.
                if (saveCard) {
                    cartao.put("consumidor", consumidor);
                }
            }
            // The security code goes out on both branches, whether a token or a typed card is
            // used.
            cartao.put("codigo_seguranca", securityCode);
            JSONObject pagamento = new JSONObject();
            pagamento.put("transacao", transaction);
            pagamento.put("cartao_credito", cartao);
            // A null or empty document means no rps block is sent.
            if (document != null && !document.isEmpty()) {
                JSONObject rps = new JSONObject();
                JSONObject pessoa = new JSONObject();
                // Only the length is checked: a 14-character "12345678000199" goes under
                // pessoa_juridica/cnpj, while an 11-character one goes under pessoa_fisica/cpf.
                // Any punctuation counts toward the length.
                if (document.length() > 11) {
                    pessoa.put("cnpj", document);
                    rps.put("pessoa_juridica", pessoa);
                } else {
                    pessoa.put("cpf", document);
                    rps.put("pessoa_fisica", pessoa);
                }
                pagamento.put("rps", rps);
            }
            pagamento.put("tag", codigoCliente);
            return new StringEntity(new JSONObject().put("permanencia_pagamento", pagamento).toString(), "UTF-8");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Request text for the metrics, without the card.
     */
    @Override
    public String getPath()
    {
        try {
            JSONObject body = new JSONObject(super.getPath());
            // getJSONObject throws when the key is missing. The catch then returns an empty string
            // rather than the unfiltered text with the card in it.
            body.getJSONObject("permanencia_pagamento").remove("cartao_credito");
            return body.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    @Override
    public void handleError(int statusCode, String body) throws ErroConexaoException, JSONException
    {
        // A 422 reply carries retorno_mensagem inside an error object, and the message is empty
        // when that object is missing. A 502 reply reads error as a plain string. Any other status
        // falls through to the parent's handler.
        if (statusCode == 422) {
            JSONObject erro = new JSONObject(body).optJSONObject("error");
            throw new ErroConexaoException(-422, erro != null ? erro.optString("retorno_mensagem") : "");
        } else if (statusCode == 502) {
            throw new ErroConexaoException(-502, new JSONObject(body).optString("error"));
        }
        super.handleError(statusCode, body);
    }

    @Override
    public Object parseResponse(String body) throws ErroConexaoException, JSONException
    {
        JSONObject json = new JSONObject(body);
        // isNull is true both for a missing key and for a JSON null, so a body without
        // retorno_codigo counts as success.
        if (!json.isNull("retorno_codigo")) {
            String codigo = json.getString("retorno_codigo");
            if (!codigo.equals("4") && !codigo.equals("6")) {
                throw new ErroConexaoException(-422, json.optString("retorno_mensagem"));
            }
        }
        return new ParkingPermanence(json);
    }
}

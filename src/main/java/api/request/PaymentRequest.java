/*
 * Builds the card payment request for a parking stay. The caller fills the public fields, and
 * `getBody` turns them into a `permanencia_pagamento` JSON object for either a saved card token or
 * full card data, with an optional CPF or CNPJ invoice block. The two redaction methods take the
 * base class's logged text and strip the card, invoice and token parts, falling back to an empty
 * string when they can't. `parseResponse` accepts only return codes 4 and 6, or no code at all,
 * and yields a processed `ParkingPayment`. `checkHttpError` turns 422 and 502 bodies into
 * messages.
 */
package api.request;

import android.app.Application;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

import model.ParkingPayment;
import validation.DocumentValidator;

public final class PaymentRequest extends AuthenticatedRequest {

  /**
   * Saved-card token; when non-empty it replaces number, expiry and brand in the body.
   */
  public String token;
  public String customerId;
  public String transactionType;
  /**
   * Sent only on the full-card path; when true the consumer block is added so the server can store
   * the card for this customer.
   */
  public boolean tokenize;
  public String brand;
  public String cardNumber;
  public String cardHolder;
  public String expiry;
  public String securityCode;
  /**
   * Optional CPF or CNPJ; when non-empty it must pass one of the two validators, or `getBody`
   * throws.
   */
  public String document;

  public PaymentRequest(ConnectionListener connectionListener, Application application) {
    super(connectionListener, application);
  }

  @Override
  public final String getMethod() {
    return "POST";
  }

  @Override
  public final HttpEntity getBody() throws JSONException, UnsupportedEncodingException {

    JSONObject jsonObject = new JSONObject();
    jsonObject.put("transacao", this.transactionType);

    JSONObject cartao_credito = new JSONObject();

    // Token path: only the token and the consumer's id and name go out, never the card number.
    if (this.token != null && !this.token.equals("")) {
      cartao_credito.put("token", this.token);
      JSONObject customer = new JSONObject();
      customer.put("id", this.customerId);
      customer.put("nome", this.cardHolder);
      cartao_credito.put("consumidor", customer);
    } else {
      cartao_credito.put("numero", this.cardNumber);
      cartao_credito.put("portador", this.cardHolder);
      cartao_credito.put("validade", this.expiry);
      cartao_credito.put("bandeira", this.brand);

      cartao_credito.put("tokeniza", this.tokenize);
      if (this.tokenize) {
        JSONObject customer = new JSONObject();
        customer.put("id", this.customerId);
        customer.put("nome", this.cardHolder);
        cartao_credito.put("consumidor", customer);
      }
    }

    // The security code is sent on both the token and the full-card paths.
    cartao_credito.put("codigo_seguranca", this.securityCode);
    jsonObject.put("cartao_credito", cartao_credito);

    if (this.document != null && !this.document.isEmpty()) {
      JSONObject rps = new JSONObject();

      JSONObject logradouro = new JSONObject();
      // The address and the other identity fields are sent as empty strings; only the document
      // itself carries data.
      logradouro.put("tipo", "");
      logradouro.put("nome", "");
      logradouro.put("numero", "");
      logradouro.put("complemento", "");
      logradouro.put("bairro", "");
      logradouro.put("cidade", "");
      logradouro.put("uf", "");
      logradouro.put("cep", "");

      JSONObject pessoa = new JSONObject();
      pessoa.put("email", "");
      pessoa.put("logradouro", logradouro);

      // CNPJ is tried before CPF, so a value that passes both goes out as a company.
      if (DocumentValidator.isValidCnpj(this.document)) {
        pessoa.put("cnpj", this.document);
        pessoa.put("razao_social", "");
        pessoa.put("inscricao_municipal", "");
        pessoa.put("inscricao_estadual", "");
        rps.put("pessoa_juridica", pessoa);
      } else if (DocumentValidator.isValidCpf(this.document)) {
        pessoa.put("cpf", this.document);
        pessoa.put("nome", "");
        rps.put("pessoa_fisica", pessoa);
      } else {
        // This is an unchecked exception, unlike the `JSONException` declared on `getBody`.
        throw new IllegalArgumentException("CPF ou CNPJ inválido");
      }

      jsonObject.put("rps", rps);
    }

    // `customerId` is sent as the tag even when no consumer block was added.
    jsonObject.put("tag", this.customerId);

    JSONObject finalObject = new JSONObject();
    finalObject.put("permanencia_pagamento", jsonObject);
    String json = finalObject.toString();

    return new StringEntity(json, HTTP.UTF_8);
  }

  @Override
  public final String getPath() {
    return "/permanencia_pagamentos";
  }

  @Override
  public final String getResponseWithoutSensitiveData() {
    String requestBody = super.getResponseWithoutSensitiveData();

    JSONObject jsonObject = null;
    try {
      jsonObject = new JSONObject(requestBody);

      JSONObject sub = jsonObject.getJSONObject("permanencia_pagamento");
      // Drops the card data and the invoice block from the text the base class returns.
      sub.remove("cartao_credito");
      sub.remove("rps");
    } catch (Exception e) {
      // Any failure, such as text that is not JSON or has no `permanencia_pagamento`, returns an
      // empty string instead of the unredacted text.
      jsonObject = null;
    }

    if (jsonObject != null) {
      requestBody = jsonObject.toString();
    } else {
      requestBody = "";
    }

    return requestBody;
  }

  @Override
  public final String getResponseWithoutPan() {
    String responseBody = super.getResponseWithoutPan();

    JSONObject jsonObject = null;
    try {
      jsonObject = new JSONObject(responseBody);

      JSONObject sub = jsonObject.getJSONObject("permanencia_pagamento");
      // Drops the stored card token from the response text; as above, any failure gives an empty
      // string.
      sub.remove("cartao_credito_token");
    } catch (Exception e) {
      jsonObject = null;
    }

    if (jsonObject != null) {
      responseBody = jsonObject.toString();
    } else {
      responseBody = "";
    }

    return responseBody;
  }

  @Override
  public final Object parseResponse(String responseString) throws ErroConexaoException, JSONException {
    JSONObject response = new JSONObject(responseString);

    if (!response.isNull("retorno_codigo")) {

      // The code arrives as a string and is parsed as an integer, so "6" is accepted, "5" throws
      // -422 with `retorno_mensagem`, and a non-numeric value throws `NumberFormatException`.
      int code = Integer.parseInt(response.getString("retorno_codigo"));

      if (code != 4 && code != 6) {
        throw new ErroConexaoException(-422,
            response.getString("retorno_mensagem"));
      }
    }

    // A reply without `retorno_codigo` is accepted as well; the payment is marked processed either
    // way.
    ParkingPayment payment = new ParkingPayment();
    payment.parse(response);
    payment.processed = true;

    return payment;
  }

  @Override
  public final void checkHttpError(int statusCode, String message) throws ErroConexaoException, JSONException {
    if (statusCode == 422) { // UNPROCESSABLE
      JSONObject json = new JSONObject(message);
      // A 422 body must hold `error.retorno_mensagem`, and a 502 body a string `error`; otherwise
      // `JSONException` is thrown instead.
      JSONObject error = json.getJSONObject("error");
      String errorMessage = error.getString("retorno_mensagem");

      throw new ErroConexaoException(-422, errorMessage);
    } else if (statusCode == 502) { // BAD_GATEWAY
      JSONObject json = new JSONObject(message);

      throw new ErroConexaoException(-502, json.getString("error"));
    }

    super.checkHttpError(statusCode, message);
  }
}

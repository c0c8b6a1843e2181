/*
 * Checked exception for connection failures that carries a numeric code, a display message and an
 * optional detail object. The first constructor takes the message as given. The other two look the
 * message up in Android string resources through the application's static context.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import model.Customer;

public class ErroConexaoException extends Exception {

    public int code;
    public String message;

    public Object detail;

    public ErroConexaoException(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public ErroConexaoException(int code) {
        this.code = code;

        // -401 signals an expired session
        int resId = 0;
        if(code == -401) {
            resId = R.string.erro_sessao_expirada;
        } else {
            resId = R.string.erro_conexao_inesperado;
        }

        // RalratroPlazaApplication.context must already be set before this constructor runs.
        this.message = RalratroPlazaApplication.context.getResources().getString(resId);
    }

    /**
     * Sets the fixed code -428 and keeps the customer in detail. The message is the same generic
     * unexpected-error string that the int constructor uses for any code other than -401.
     */
    public ErroConexaoException(Customer customer) {
        this.code = -428;

        this.message = RalratroPlazaApplication.context.getResources().getString(R.string.erro_conexao_inesperado);

        this.detail = customer;
    }

    public int getCode() {
        return code;
    }

    /**
     * The display message lives in the message field, which the constructors set directly.
     */
    @Override
    public String getMessage() {
        return message;
    }

    /**
     * Returns "" when message is null, for example when the two-argument constructor was given a
     * null message.
     */
    public String getMessageOrEmpty() {
        return message != null ? message : "";
    }
}

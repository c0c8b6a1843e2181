/*
 * Checked exception that carries a numeric error code and a message. The context constructor
 * always loads a generic unexpected-connection-error string, and the string constructor always
 * sets the code to -400.
 */
package br.com.ralratro.mbleitornf.conexao;

import android.content.Context;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

public class MBLErroConexaoException extends Exception {

    public int errorCode;
    public String message;

    public MBLErroConexaoException(Context contexto, int errorCode) {
        this.errorCode = errorCode;

        message = contexto.getResources().getString(R.string.mbl_erro_conexao_inesperado);
    }

    public MBLErroConexaoException(String mensagem) {
        this.errorCode = -400;
        this.message = mensagem;
    }
}

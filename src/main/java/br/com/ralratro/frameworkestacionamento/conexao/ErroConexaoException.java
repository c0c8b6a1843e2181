package br.com.ralratro.frameworkestacionamento.conexao;

import android.content.Context;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

/**
 * Error of a parking-framework request: a negative connection code (-401, -404, -422, -500,
 * -1000...) or a gateway status (Nepos order status 4, 7, 9, 11, 12), plus the message to show.
 */
public class ErroConexaoException extends Exception {

    public int codigo;
    public String mensagem;

    public ErroConexaoException(int codigo, String mensagem) {
        this.codigo = codigo;
        this.mensagem = mensagem;
    }

    /**
     * Without a server message the framework's generic error text is used.
     */
    public ErroConexaoException(Context context, int codigo) {
        this(codigo, context.getString(R.string.mb_erro_conexao_inesperado));
    }

    public String getMensagem() {
        return mensagem != null ? mensagem : "";
    }

    @Override
    public String getMessage() {
        return mensagem;
    }
}

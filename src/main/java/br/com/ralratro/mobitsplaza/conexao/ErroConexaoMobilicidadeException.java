package br.com.ralratro.mobitsplaza.conexao;

/**
 * Mobilicidade failure: code is the server's codeError (or 10502 when no access token could be
 * obtained) and message the server's text.
 */
public class ErroConexaoMobilicidadeException extends ErroConexaoException {

    public ErroConexaoMobilicidadeException(int code, String message) {
        super(code, message);
    }
}

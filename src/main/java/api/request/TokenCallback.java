package api.request;

import api.request.AuthenticatedRequest.AccessToken;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

/**
 * Implementacao de {@link ConnectionListener} que armazena o token recebido
 * pela requisicao de autenticacao no vetor passado no construtor
 */
public final class TokenCallback implements ConnectionListener {

    public final AccessToken[] tokenResults;
    public final ErroConexaoException[] tokenErrors;

    public TokenCallback(AccessToken[] retorno, ErroConexaoException[] errors) {
        tokenResults = retorno;
        tokenErrors = errors;
    }

    @Override
    public final void conexaoRetornouComErro(AppConfig connection) {
        // Only the slot for its own outcome is set. The caller checks tokenErrors[0] first.
        tokenErrors[0] = connection.error;
    }

    @Override
    public final void conexaoRetornouComSucesso(AppConfig connection) {
        tokenResults[0] = (AccessToken) connection.getResult();
    }
}

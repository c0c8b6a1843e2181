package api.request;

/**
 * Callbacks that a request uses to report failure or success, passing itself along.
 */
public interface ConnectionListener {

    void conexaoRetornouComErro(AppConfig connection);

    void conexaoRetornouComSucesso(AppConfig connection);

}

package br.com.ralratro.frameworkestacionamento;

/**
 * Outcome of an MBFrameworkEstacionamento start; onError carries the reason it did not open.
 */
public interface Callback {
    void onSuccess();

    void onError(String mensagem);
}

package br.com.ralratro.frameworkestacionamento;

import android.os.Bundle;

/**
 * Host app's Firebase Analytics: screen views and events of the framework's screens.
 */
public interface MBFrameworkEstacionamentoFirebaseListener {
    void exibiuTela(String tela);

    void realizouEvento(String evento, Bundle parametros);
}

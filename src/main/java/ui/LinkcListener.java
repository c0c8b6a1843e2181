package ui;

/**
 * What the host app hears from the framework's Linkc flow, and where the framework gets the
 * customer's token for the payment metrics.
 */
public interface LinkcListener {
    String getToken();

    void onConsultaErro();

    void onCartaoSalvo();

    void onPagamentoRealizado();

    void onReceiptShown();
}

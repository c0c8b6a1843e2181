package ui;

/**
 * What the host app hears from the framework's Nepos flow, and where the framework gets a card
 * token the host keeps.
 */
public interface NeposListener {
    String getCardToken();

    void onErroConsulta();

    void onCartaoGravado();

    void onPaymentSuccess();

    void onPaymentError();

    void onReceiptShown();
}

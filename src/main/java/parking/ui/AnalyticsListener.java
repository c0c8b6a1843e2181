package parking.ui;

/**
 * Host app's Google Analytics for the framework's screens: screen views (screen, category,
 * action, label, ticket) and events (category, action, label, ticket, plate, promotion, coupon,
 * payment method, value).
 */
public interface AnalyticsListener {
    void exibiuTela(String tela, String categoria, String acao, String rotulo, String ticket);

    void realizouEvento(String categoria, String acao, String rotulo, String ticket, String placa,
                        String idPromocao, String idCupom, String meioPagamento, String valor);
}

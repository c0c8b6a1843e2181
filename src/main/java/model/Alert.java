package model;

/**
 * An alert from /alertas/&lt;id&gt;.json: its text, an optional mandatory app version and, by type
 * ("loja", "promo", "cupom", "evento"), the Store, Promo, Coupon or Event it points to.
 */
public class Alert {
    public String text;
    public String type;
    public Object target;
    public String requiredVersion;
    public String requiredText;
    public String requiredUrl;
}

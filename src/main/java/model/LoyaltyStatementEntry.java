package model;

import org.json.JSONObject;

/** One loyalty statement line of the customer's "extrato": {"descricao", "data", "expiracao"?, "pontos"?}. */
public class LoyaltyStatementEntry {

    public String description;
    public String date;
    public String expiration;
    public Double points;

    public LoyaltyStatementEntry(JSONObject json) {
        description = json.optString("descricao", "");
        date = json.optString("data", "");
        expiration = json.isNull("expiracao") ? null : json.optString("expiracao");
        points = json.isNull("pontos") ? null : json.optDouble("pontos");
    }
}

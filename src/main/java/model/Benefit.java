package model;

import org.json.JSONObject;

/** One loyalty benefit of a category: {"titulo", "descricao"?, "imagem", "pontos"}. */
public class Benefit {

    public String title;
    public String description;
    public String imageUrl;
    public int points;

    public Benefit(JSONObject json) {
        title = json.optString("titulo", "");
        description = json.isNull("descricao") ? null : json.optString("descricao");
        imageUrl = json.optString("imagem", "");
        points = json.optInt("pontos", 0);
    }
}

package model;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A mall floor ("piso"). In /lojas.json it carries id, nome, ordem and optionally url and
 * geolocalizacao; in /pisos/google_maps.json also its points of interest and its stores. Floors are equal by id, so they can key the per-floor sections.
 */
public class Floor {
    public int id;
    public String nome;
    /** Position from the lowest floor up; sections are sorted by it. */
    public int ordem;
    public String url;
    public ArrayList<PointOfInterest> pointsOfInterest = new ArrayList<PointOfInterest>();
    public ArrayList<Store> stores = new ArrayList<Store>();

    public Floor(JSONObject json) {
        id = json.optInt("id");
        nome = Store.str(json, "nome");
        ordem = json.optInt("ordem");
        url = Store.str(json, "url");
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id).put("nome", nome).put("ordem", ordem);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Floor && ((Floor) other).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}

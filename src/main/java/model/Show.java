/*
 * Parses a theatre show from JSON and keeps the source object. Parcelling writes only that
 * object's text, and createFromParcel parses it again through the JSON constructor. Every field is
 * rebuilt from json, so any field changed after parsing is lost in a round trip.
 */
package model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.json.JSONObject;

/** A theatre show ({"espetaculo": {...}} of /espetaculos.json). */
public class Show implements Parcelable {
    public int id;
    public String name, nome;
    public String synopsis;
    public String genre, rating;
    public String imagePath;
    public String url;
    public Date startDate, endDate;
    public JSONObject json;

    public Show(JSONObject json) {
        this.json = json;
        id = json.optInt("id");
        name = nome = Coupon.str(json, "nome");
        synopsis = Coupon.str(json, "sinopse");
        // genre and rating use optString, which gives "" for a missing key. getGenreClassification
        // depends on that: it calls isEmpty on both and never checks for null.
        genre = json.optString("genero");
        rating = json.optString("classificacao");
        imagePath = Coupon.str(json, "imagem");
        url = Coupon.str(json, "url");
        startDate = Coupon.date(Coupon.str(json, "data_inicio"));
        endDate = Coupon.date(Coupon.str(json, "data_fim"));
    }

    /** "genre - rating", or whichever of the two is present. */
    public final String getGenreClassification(Context context) {
        // With genre "Drama" and rating "" the result is "Drama"; with both empty it is ""; with
        // "Drama" and "14" it is "Drama - 14".
        if (genre.isEmpty() || rating.isEmpty()) {
            return genre + rating;
        }
        return genre + " - " + rating;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json.toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Show> CREATOR = new Creator<Show>() {
        @Override
        public Show createFromParcel(Parcel in) {
            // Rebuilds the whole show from the JSON text written by writeToParcel.
            return new Show(Coupon.parse(in.readString()));
        }

        @Override
        public Show[] newArray(int size) {
            return new Show[size];
        }
    };
}

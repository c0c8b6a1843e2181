/*
 * Builds a cinema movie from its JSON object and parcels it by writing only that JSON text, so the
 * receiving side rebuilds every field through the same constructor.
 */
package model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/** A movie showing at the mall's cinema ({"filme": {...}} of /filmes.json). */
public class Movie implements Parcelable {
    public int id;
    public String name, title;
    public String synopsis;
    public String genre, rating;
    public String posterPath;
    /** YouTube id of the trailer. */
    public String videoId;
    public JSONObject json;

    public Movie(JSONObject json) {
        this.json = json;
        id = json.optInt("id");
        name = title = Coupon.str(json, "nome");
        synopsis = Coupon.str(json, "sinopse");
        genre = json.optString("genero");
        rating = json.optString("classificacao");
        posterPath = Coupon.str(json, "poster");
        videoId = Coupon.str(json, "video_id");
    }

    /** "genre - rating", or whichever of the two is present. */
    public final String getGenreAndRating(Context context) {
        // Adds the separator only when both parts are non-empty; otherwise the concatenation gives
        // whichever is present, e.g. "Drama" and "" give "Drama", while "Drama" and "14" give
        // "Drama - 14".
        if (genre.isEmpty() || rating.isEmpty()) {
            return genre + rating;
        }
        return genre + " - " + rating;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the JSON is written, so fields changed after construction are not carried over.
        dest.writeString(json.toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Movie> CREATOR = new Creator<Movie>() {
        @Override
        public Movie createFromParcel(Parcel in) {
            return new Movie(Coupon.parse(in.readString()));
        }

        @Override
        public Movie[] newArray(int size) {
            return new Movie[size];
        }
    };
}

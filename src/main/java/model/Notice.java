/*
 * Builds a loyalty notice from JSON, parsing its timestamp with a fixed US-locale pattern.
 */
package model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/** A loyalty notice: {"titulo", "texto", "data"?} with data as yyyy-MM-dd'T'HH:mm:ss. */
public class Notice {

    public String titulo;
    public String texto;
    public Date data;

    public Notice(JSONObject json) throws ParseException {
        titulo = json.optString("titulo", "");
        texto = json.optString("texto", "");
        // data stays null when absent or JSON null; a present but malformed value throws
        // ParseException to the caller.
        if (!json.isNull("data")) {
            data = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(json.optString("data"));
        }
    }
}

/*
 * Holds the mall's texts, each read with Store.str, so a missing or JSON-null key becomes null.
 * They are parcelled as a single nine-entry string array. The position of each field in the array
 * built by writeToParcel is the index the Parcel constructor reads, so a new field needs the same
 * slot in both.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The mall's own information (/api/v1/conf/shopping/): texts, contacts and the relative paths of
 * its photo and logo. horario is HTML.
 */
public class Shop implements Parcelable {
    public String titulo, descricao, endereco, horario, telefone, email, site, foto, logo;

    public Shop(JSONObject json) {
        titulo = Store.str(json, "titulo");
        descricao = Store.str(json, "descricao");
        endereco = Store.str(json, "endereco");
        horario = Store.str(json, "horario");
        telefone = Store.str(json, "telefone");
        email = Store.str(json, "email");
        site = Store.str(json, "site");
        foto = Store.str(json, "foto");
        logo = Store.str(json, "logo");
    }

    public Shop(Parcel in) {
        // Expects the nine-entry array from writeToParcel; index 0 is titulo and index 8 is logo.
        String[] values = in.createStringArray();
        titulo = values[0];
        descricao = values[1];
        endereco = values[2];
        horario = values[3];
        telefone = values[4];
        email = values[5];
        site = values[6];
        foto = values[7];
        logo = values[8];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null entries are allowed in the array and come back as null at the same index.
        dest.writeStringArray(new String[]{titulo, descricao, endereco, horario, telefone, email, site, foto, logo});
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Shop> CREATOR = new Creator<Shop>() {
        @Override
        public Shop createFromParcel(Parcel in) {
            return new Shop(in);
        }

        @Override
        public Shop[] newArray(int size) {
            return new Shop[size];
        }
    };
}

/*
 * Builds a mall service from JSON: four texts plus the "contatos" array turned into ServiceItem
 * objects. It flattens the service into a Parcel as the four strings, a count, then type, value
 * and url for each item. icon is never written; the ServiceItem constructor derives it from type
 * on both the JSON and the Parcel path, so it always matches the type.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A mall service (/api/v1/conf/servicos.json) with its contact items.
 */
public class Service implements Parcelable {
    public String title;
    public String description;
    public String imageUrl;
    public String location;
    public ArrayList<ServiceItem> items = new ArrayList<ServiceItem>();

    /** A contact of a service; type 1 phone, 2 WhatsApp, 3 e-mail, 4 site (opens url). */
    public static class ServiceItem {
        public int type;
        public String value;
        public String url;
        public int icon;

        public ServiceItem(int type, String value, String url) {
            this.type = type;
            this.value = value;
            this.url = url;
            // Type 1 gets the call icon, 3 the e-mail icon and 4 the view icon. Every other value
            // gets the send icon, including 2 and the 0 that optInt gives for a missing "tipo".
            this.icon = type == 1 ? android.R.drawable.ic_menu_call
                    : type == 3 ? android.R.drawable.ic_dialog_email
                    : type == 4 ? android.R.drawable.ic_menu_view : android.R.drawable.ic_menu_send;
        }
    }

    public Service(JSONObject json) {
        title = Store.str(json, "titulo");
        description = Store.str(json, "descricao");
        imageUrl = Store.str(json, "imagem");
        location = Store.str(json, "localizacao");
        JSONArray array = json.optJSONArray("contatos");
        // A missing or non-array "contatos" leaves items empty instead of failing.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            items.add(new ServiceItem(item.optInt("tipo"), Store.str(item, "valor"), Store.str(item, "url")));
        }
    }

    public Service(Parcel in) {
        title = in.readString();
        description = in.readString();
        imageUrl = in.readString();
        location = in.readString();
        // The count written by writeToParcel says how many (int, string, string) triples follow.
        // Reading a different number misaligns the rest of the Parcel.
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            items.add(new ServiceItem(in.readInt(), in.readString(), in.readString()));
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(imageUrl);
        dest.writeString(location);
        // The count goes before the items so the reader knows when to stop.
        dest.writeInt(items.size());
        for (ServiceItem item : items) {
            dest.writeInt(item.type);
            dest.writeString(item.value);
            dest.writeString(item.url);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Service> CREATOR = new Creator<Service>() {
        @Override
        public Service createFromParcel(Parcel in) {
            return new Service(in);
        }

        @Override
        public Service[] newArray(int size) {
            return new Service[size];
        }
    };
}

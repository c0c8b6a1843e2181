/*
 * Holds a section title and its stores, and builds alphabetical sections from a store list. A
 * section is written to a Parcel as the title and then the stores, and the Parcel constructor
 * reads them back in that same order.
 */
package util;

import android.os.Parcel;
import android.os.Parcelable;

import app.login.SortComparator;

import model.Store;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * A titled section of a store list.
 */
public class ShopSection implements Parcelable {
    public String titulo;
    public ArrayList<Store> lojas = new ArrayList<Store>();

    public ShopSection() {
    }

    public ShopSection(String titulo) {
        this.titulo = titulo;
    }

    /**
     * Sorts the stores by name and starts a section at each new initial (upper-cased), e.g.
     * "Arezzo", "avenida", "Bob's" give sections "A" (2 stores) and "B".
     */
    public static ArrayList<ShopSection> agruparPorInicial(ArrayList<Store> lojas) {
        // Sorting a copy leaves the caller's list in its original order.
        ArrayList<Store> ordenadas = new ArrayList<Store>(lojas);
        Collections.sort(ordenadas, new SortComparator(0));
        ArrayList<ShopSection> secoes = new ArrayList<ShopSection>();
        ShopSection atual = null;
        for (Store loja : ordenadas) {
            // Stores with a null or empty name go under "#".
            String inicial = loja.name == null || loja.name.isEmpty() ? "#"
                    : loja.name.substring(0, 1).toUpperCase(Locale.getDefault());
            // A section starts only when the initial differs from the previous store's, so equal
            // initials that are not adjacent after sorting would give two sections with the same
            // title.
            if (atual == null || !atual.titulo.equals(inicial)) {
                atual = new ShopSection(inicial);
                secoes.add(atual);
            }
            atual.lojas.add(loja);
        }
        return secoes;
    }

    public ShopSection(Parcel in) {
        // Reads must follow the write order in writeToParcel, title first.
        titulo = in.readString();
        lojas = in.createTypedArrayList(Store.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(titulo);
        dest.writeTypedList(lojas);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShopSection> CREATOR = new Creator<ShopSection>() {
        @Override
        public ShopSection createFromParcel(Parcel in) {
            return new ShopSection(in);
        }

        @Override
        public ShopSection[] newArray(int size) {
            return new ShopSection[size];
        }
    };
}

package util;

import model.Store;

import java.util.Comparator;

/** Orders the stores of a floor by name ignoring case; the floor list puts each store under its floors. */
public class ComparadorLojaPorPiso implements Comparator<Store> {
    @Override
    public int compare(Store a, Store b) {
        return nome(a).compareToIgnoreCase(nome(b));
    }

    static String nome(Store loja) {
        return loja.name == null ? "" : loja.name;
    }
}

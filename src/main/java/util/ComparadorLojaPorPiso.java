package util;

import model.Store;

import java.util.Comparator;

/** Orders stores by their lowest floor, then by name ignoring case. */
public class ComparadorLojaPorPiso implements Comparator<Store> {
    @Override
    public int compare(Store a, Store b) {
        int piso = Integer.compare(menorPiso(a), menorPiso(b));
        return piso != 0 ? piso : nome(a).compareToIgnoreCase(nome(b));
    }

    static int menorPiso(Store loja) {
        int menor = Integer.MAX_VALUE;
        for (int i = 0; i < loja.floors.size(); i++) {
            menor = Math.min(menor, loja.floors.get(i).ordem);
        }
        return menor;
    }

    static String nome(Store loja) {
        return loja.name == null ? "" : loja.name;
    }
}

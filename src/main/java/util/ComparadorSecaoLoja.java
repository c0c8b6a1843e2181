package util;

import model.Store;

import java.util.Comparator;

/** Orders stores by category, then by name, both ignoring case, so equal categories are adjacent. */
public class ComparadorSecaoLoja implements Comparator<Store> {
    @Override
    public int compare(Store a, Store b) {
        String ca = a.categoria == null ? "" : a.categoria;
        String cb = b.categoria == null ? "" : b.categoria;
        int secao = ca.compareToIgnoreCase(cb);
        return secao != 0 ? secao : ComparadorLojaPorPiso.nome(a).compareToIgnoreCase(ComparadorLojaPorPiso.nome(b));
    }
}

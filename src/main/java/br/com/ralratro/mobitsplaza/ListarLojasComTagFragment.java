/*
 * Lists the stores passed in the "lojas" argument. It returns a shallow copy, or an empty list
 * when the argument is absent.
 */
package br.com.ralratro.mobitsplaza;

import model.Store;

import java.util.ArrayList;

public class ListarLojasComTagFragment extends ListarLojasFragment {

    @Override
    public ArrayList<Store> buscarLojas(boolean isAlimentacao, String busca) {
        return (ArrayList<Store>) (getArguments().getParcelableArrayList("lojas") != null ? getArguments().getParcelableArrayList("lojas").clone() : new ArrayList<Store>());
    }
}

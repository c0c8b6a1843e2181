/*
 * Applies the sort order picked in a list dialog on ListarLojasActivity by turning the clicked
 * position into a sort value and redrawing the list with it.
 */
package app.login;

import android.content.DialogInterface;

import androidx.appcompat.widget.SearchView;

import br.com.ralratro.mobitsplaza.ListarLojasActivity;

public final class LojasSortDialogListener implements DialogInterface.OnClickListener {

    public final ListarLojasActivity activity;

    public final int[] sortOptions;

    public LojasSortDialogListener(ListarLojasActivity listarLojasActivity, int[] sortOptions) {
        this.activity = listarLojasActivity;
        this.sortOptions = sortOptions;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int position) {
        ListarLojasActivity listarLojasActivity = this.activity;
        // The dialog passes the clicked position, and sortOptions maps it to a sort value, so it
        // needs one entry per item; position 1 picks sortOptions[1].
        int sortOption = this.sortOptions[position];
        listarLojasActivity.tipoOrdenacao = sortOption;
        SearchView searchView = listarLojasActivity.searchView;
        // The current search text is passed along so the re-sorted list stays filtered; without a
        // SearchView, null is passed.
        listarLojasActivity.exibirListaOrdenada(sortOption, searchView != null ? searchView.getQuery().toString() : null);
    }
}

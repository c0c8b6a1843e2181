/*
 * Keeps favourite stores in their own table keyed by store id. DatabaseHelper runs CRIAR when the
 * database is first created, and each method queries or writes the shared writable database
 * directly.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import br.com.ralratro.mobitsplaza.exceptions.ErroAoListarEntidadesException;

import model.Store;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's favourite stores, kept in the local "favoritos" table.
 */
public class FavoritosRepository {
    /**
     * loja_id is the primary key, so there is at most one row per store, and adicionar relies on
     * this to replace a row rather than duplicate it.
     */
    static final String CRIAR = "CREATE TABLE favoritos (loja_id INTEGER PRIMARY KEY, nome TEXT, "
            + "endereco TEXT, favorito INTEGER)";

    public SQLiteDatabase db;

    public FavoritosRepository(Context context) {
        db = DatabaseHelper.getInstance(context).getWritableDatabase();
    }

    public List<FavoritoEntidade> getAll() {
        List<FavoritoEntidade> favoritos = new ArrayList<FavoritoEntidade>();
        try {
            Cursor cursor = db.query("favoritos", new String[]{"loja_id", "nome", "endereco", "favorito"},
                    null, null, null, null, "nome COLLATE NOCASE");
            while (cursor.moveToNext()) {
                FavoritoEntidade favorito = new FavoritoEntidade();
                favorito.id = cursor.getInt(0);
                favorito.name = cursor.getString(1);
                favorito.address = cursor.getString(2);
                favorito.favorite = cursor.getInt(3);
                favoritos.add(favorito);
            }
            cursor.close();
        } catch (SQLException e) {
            // Query failures reach the caller as ErroAoListarEntidadesException.
            throw new ErroAoListarEntidadesException(e);
        }
        return favoritos;
    }

    /**
     * Returns true whenever a row exists for the id, whatever its favorito value.
     */
    public boolean isFavorito(int lojaId) {
        Cursor cursor = db.query("favoritos", new String[]{"loja_id"}, "loja_id=?",
                new String[]{String.valueOf(lojaId)}, null, null, null);
        boolean favorito = cursor.getCount() > 0;
        cursor.close();
        return favorito;
    }

    public void adicionar(Store loja) {
        ContentValues values = new ContentValues();
        values.put("loja_id", loja.id);
        values.put("nome", loja.name);
        values.put("endereco", loja.address);
        values.put("favorito", 1);
        // CONFLICT_REPLACE turns re-adding a store into an overwrite of its name and address; for
        // example, adding store 12 twice leaves one row.
        db.insertWithOnConflict("favoritos", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void remover(int lojaId) {
        // Removing an id that has no row deletes nothing and raises no error.
        db.delete("favoritos", "loja_id=?", new String[]{String.valueOf(lojaId)});
    }
}

/*
 * Data access for cached stores, working on the shared writable database from DatabaseHelper.
 * valores and fromCursor are the two halves of the row mapping, so a column change must be made in
 * both, following LojasSchema.COLUNAS order. Lookup and area listing wrap SQLException in the
 * app's entity exceptions. Insert and update discard the row id and row count that SQLite returns.
 */
package dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import br.com.ralratro.mobitsplaza.exceptions.ErroAoBuscarEntidadeException;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoListarEntidadesException;

import database.DatabaseHelper;

import model.Store;

import schema.LojasSchema;

/**
 * Reads and writes Store rows of the local "lojas" table.
 */
public class LojaDao {
    public SQLiteDatabase db;

    public LojaDao(Context context) {
        db = DatabaseHelper.getInstance(context).getWritableDatabase();
    }

    public Store buscarPorId(int id) {
        try {
            Cursor cursor = db.query(LojasSchema.TABELA, LojasSchema.COLUNAS, "_id=?",
                    new String[]{String.valueOf(id)}, null, null, null);
            // Only the first matching row is read, and an id with no row yields null.
            Store loja = cursor.moveToFirst() ? fromCursor(cursor) : null;
            cursor.close();
            return loja;
        } catch (SQLException e) {
            // Query failures reach the caller as ErroAoBuscarEntidadeException wrapping the
            // SQLException.
            throw new ErroAoBuscarEntidadeException(e);
        }
    }

    /** The rows of one area and food flag, in LojasSchema.COLUNAS order. */
    public Cursor listarPorArea(String area, boolean alimentacao) {
        // The returned cursor is open, and the caller owns it and must close it.
        try {
            // The food flag is stored as the integer 1 or 0, so it is matched with the string "1"
            // or "0".
            return db.query(LojasSchema.TABELA, LojasSchema.COLUNAS, "is_alimentacao=? AND area=?",
                    new String[]{alimentacao ? "1" : "0", area}, null, null, null);
        } catch (SQLException e) {
            throw new ErroAoListarEntidadesException(e);
        }
    }

    public void inserir(Store loja) {
        // Unlike insertOrThrow, insert signals a constraint failure such as a duplicate _id only
        // through its return value. An existing store should therefore go through atualizar.
        db.insert(LojasSchema.TABELA, null, valores(loja));
    }

    public void atualizar(Store loja) {
        db.update(LojasSchema.TABELA, valores(loja), "_id=?", new String[]{String.valueOf(loja.id)});
    }

    static ContentValues valores(Store loja) {
        ContentValues values = new ContentValues();
        values.put("_id", loja.id);
        values.put("nome", loja.name);
        values.put("is_alimentacao", loja.food ? 1 : 0);
        values.put("area", loja.area);
        values.put("luc", loja.luc);
        values.put("categoria", loja.categoria);
        values.put("endereco", loja.address);
        values.put("detalhes", loja.detalhes);
        values.put("logo", loja.logoPath);
        values.put("imagem", loja.imagePath);
        values.put("cardapio", loja.cardapio ? 1 : 0);
        values.put("tem_vitrine", loja.hasShowcase ? 1 : 0);
        values.put("tem_promocao", loja.hasPromotion ? 1 : 0);
        values.put("tem_cupom", loja.hasCoupon ? 1 : 0);
        // Three-state column: -1 means no promotion, 1 an active promotion and 0 an inactive one.
        // fromCursor reverses this at index 14.
        values.put("promocao_ativa", loja.promotion == null ? -1 : loja.promotion.active ? 1 : 0);
        values.put("favorito", loja.favorite ? 1 : 0);
        values.put("distancia", loja.distancia);
        values.put("latitude", loja.latitude);
        values.put("longitude", loja.longitude);
        values.put("piso_id", loja.floorId);
        values.put("piso_url", loja.floorUrl);
        // All floors go into one text column as JSON and are restored with setFloorsJson.
        values.put("pisos", loja.floorsJson());
        return values;
    }

    /** Builds a Store from the current row of a cursor over LojasSchema.COLUNAS. */
    public static Store fromCursor(Cursor c) {
        Store loja = new Store();
        // Indexes 0 to 21 follow LojasSchema.COLUNAS and must stay aligned with the keys written
        // by valores.
        loja.id = c.getInt(0);
        loja.name = c.getString(1);
        loja.food = c.getInt(2) == 1;
        loja.area = c.getString(3);
        loja.luc = c.getString(4);
        loja.categoria = c.getString(5);
        loja.address = c.getString(6);
        loja.detalhes = c.getString(7);
        loja.logoPath = c.getString(8);
        loja.imagePath = c.getString(9);
        loja.cardapio = c.getInt(10) == 1;
        loja.hasShowcase = c.getInt(11) == 1;
        loja.hasPromotion = c.getInt(12) == 1;
        loja.hasCoupon = c.getInt(13) == 1;
        // Any negative value, as written for a null promotion, leaves promotion null.
        if (c.getInt(14) >= 0) {
            loja.promotion = new Store.Promotion();
            loja.promotion.active = c.getInt(14) == 1;
        }
        loja.favorite = c.getInt(15) == 1;
        loja.distancia = c.getFloat(16);
        loja.latitude = c.getFloat(17);
        loja.longitude = c.getFloat(18);
        loja.floorId = c.getInt(19);
        loja.floorUrl = c.getString(20);
        loja.setFloorsJson(c.getString(21));
        return loja;
    }
}

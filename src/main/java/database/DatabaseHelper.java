/*
 * Lazily created singleton SQLiteOpenHelper at schema version 1. Its onCreate builds both tables
 * from the DDL strings held by LojasSchema and FavoritosRepository.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import schema.LojasSchema;

/**
 * The app's SQLite database: the "lojas" cache and the "favoritos" table. One instance per
 * process.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, "mobitsplaza.db", null, 1);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is stored so that the process-wide instance never holds an
            // Activity.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(LojasSchema.CRIAR);
        db.execSQL(FavoritosRepository.CRIAR);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

package database;

/** A row of the "favoritos" table; favorite is 1 for a favourite. */
public class FavoritoEntidade {
    public int id;
    public String name;
    public String address;
    public int favorite;
}

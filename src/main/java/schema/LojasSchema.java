package schema;

/**
 * The local "lojas" table: the store lists cached per food flag and area, read back offline.
 * pisos holds the store's floors as JSON text.
 */
public final class LojasSchema {
    public static final String TABELA = "lojas";

    public static final String[] COLUNAS = {"_id", "nome", "is_alimentacao", "area", "luc", "categoria",
            "endereco", "detalhes", "logo", "imagem", "cardapio", "tem_vitrine", "tem_promocao", "tem_cupom",
            "promocao_ativa", "favorito", "distancia", "latitude", "longitude", "piso_id", "piso_url", "pisos"};

    public static final String CRIAR = "CREATE TABLE lojas (_id INTEGER PRIMARY KEY, nome TEXT, "
            + "is_alimentacao INTEGER, area TEXT, luc TEXT, categoria TEXT, endereco TEXT, detalhes TEXT, "
            + "logo TEXT, imagem TEXT, cardapio INTEGER, tem_vitrine INTEGER, tem_promocao INTEGER, "
            + "tem_cupom INTEGER, promocao_ativa INTEGER, favorito INTEGER, distancia REAL, latitude REAL, "
            + "longitude REAL, piso_id INTEGER, piso_url TEXT, pisos TEXT)";
}

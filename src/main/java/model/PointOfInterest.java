package model;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

/**
 * A point of interest on a floor plan (restroom, ATM, ...). type is one of the TIPO_* values,
 * 0 when the server's "tipo" is unknown; the same values key the map filters.
 */
public class PointOfInterest {
    public static final int TIPO_BANHEIRO = 1;
    public static final int TIPO_FRALDARIO = 2;
    public static final int TIPO_CAIXA_ELETRONICO = 3;
    public static final int TIPO_ELEVADOR = 4;
    public static final int TIPO_ESCADA_ROLANTE = 5;
    public static final int TIPO_INFORMACOES = 6;

    private static final String[] NOMES = {"banheiro", "fraldario", "caixa_eletronico", "elevador",
            "escada_rolante", "informacoes"};
    private static final int[] ROTULOS = {R.string.poi_banheiro, R.string.poi_fraldario,
            R.string.poi_caixa_eletronico, R.string.poi_elevador, R.string.poi_escada_rolante,
            R.string.poi_informacoes};

    public int type;
    public String typeName;
    public float latitude, longitude;

    /** Every known type, in filter order. */
    public static int[] tipos() {
        return new int[]{1, 2, 3, 4, 5, 6};
    }

    /** The server name of a type, e.g. "banheiro" for TIPO_BANHEIRO. */
    public static String nomeTipo(int tipo) {
        return NOMES[tipo - 1];
    }

    /** String resource with the label of a type. */
    public static int rotuloTipo(int tipo) {
        return ROTULOS[tipo - 1];
    }

    /** Drawable shown next to the label and as the map marker of a type. */
    public static int iconeTipo(int tipo) {
        return android.R.drawable.ic_menu_info_details;
    }
}

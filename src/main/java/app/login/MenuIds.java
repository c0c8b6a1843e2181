package app.login;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

/**
 * Drawer menu item ids of the optional items (expansion areas, parking card), as declared in the
 * drawer menu resource.
 */
public final class MenuIds {

    public static final int menu_lojas_expansao = R.id.menu_lojas_expansao;
    public static final int menu_alimentacao_expansao = R.id.menu_alimentacao_expansao;
    public static final int menu_cartao_estacionamento = R.id.menu_cartao_estacionamento;

    private MenuIds() {
    }
}

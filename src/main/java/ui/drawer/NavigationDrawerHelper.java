/*
 * Builds the left navigation drawer for a BaseActivity and keeps it up to date. updateTitle finds
 * the toolbar, navigation view and drawer layout by resource name, styles the header and the menu
 * titles, and wires the drawer toggle and the item listener. The other methods read the view
 * fields that updateTitle sets, so it must run first. findMenuIndex maps the current activity's
 * type to a menu item id and then to that item's position; syncCheckedItem uses the position to
 * check that item or to uncheck all of them, and setup repeats the header and checked-item
 * refresh.
 */
package ui.drawer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.login.BaseActivity;
import app.login.MenuIds;
import app.login.ParkingCardActivity;

import br.com.ralratro.mobitsplaza.EstacionamentoActivity;
import br.com.ralratro.mobitsplaza.ExibirSiteActivity;
import br.com.ralratro.mobitsplaza.FrameworkEstacionamentoFragmentActivity;
import br.com.ralratro.mobitsplaza.GuardarVagaActivity;
import br.com.ralratro.mobitsplaza.ListarCuponsActivity;
import br.com.ralratro.mobitsplaza.ListarEspetaculosActivity;
import br.com.ralratro.mobitsplaza.ListarEventosActivity;
import br.com.ralratro.mobitsplaza.ListarFavoritosActivity;
import br.com.ralratro.mobitsplaza.ListarFilmesActivity;
import br.com.ralratro.mobitsplaza.ListarLojasActivity;
import br.com.ralratro.mobitsplaza.ListarLojasAlimentacaoActivity;
import br.com.ralratro.mobitsplaza.ListarMeusCuponsActivity;
import br.com.ralratro.mobitsplaza.ListarNoticiasActivity;
import br.com.ralratro.mobitsplaza.ListarPromocoesActivity;
import br.com.ralratro.mobitsplaza.ListarServicosDoShoppingActivity;
import br.com.ralratro.mobitsplaza.LoginFidelidadeActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.PlantaActivity;
import br.com.ralratro.mobitsplaza.ProgramaDeFidelidadeActivity;
import br.com.ralratro.mobitsplaza.QRCodeActivity;
import br.com.ralratro.mobitsplaza.ShoppingActivity;
import br.com.ralratro.mobitsplaza.SobreActivity;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import com.google.android.material.navigation.NavigationView;

import com.google.android.material.navigation.NavigationViewMenuCallback;

import util.BitmapProcessor;
import util.CookieHelper;

import org.json.JSONException;
import org.json.JSONObject;

import validation.DocumentValidator;

/**
 * Helper da toolbar contendo a implementação do menu lateral presente na parte
 * esquerda da aplicação.
 *
 */
public class NavigationDrawerHelper extends ToolbarHelper {
    /**
     * Set by updateTitle, which also makes it the activity's support action bar.
     */
    public Toolbar toolbar;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public ActionBarDrawerToggle drawerToggle;
    /**
     * Position among the top-level menu items of the item for the current screen, or -1 when none
     * matches; rewritten by syncCheckedItem and by NavigationMenuCallback.
     */
    public int checkedMenuIndex = 0;

    public NavigationDrawerHelper(BaseActivity activity) {
        super(activity);
    }

    /**
     * Used for a back action: an open drawer is closed and true is returned; otherwise the
     * activity navigates up to its manifest parent, when one is declared, and false is returned in
     * both of those cases.
     */
    @Override
    public final boolean isDrawerEnabled() {
        //verifica se está aberto o drawer
        if (drawerLayout.isDrawerOpen(navigationView)) {
            drawerLayout.closeDrawer(navigationView);
            return true;
        }
        // Volta para a tela pai
        Intent upIntent = NavUtils.getParentActivityIntent(activity);
        if (upIntent != null) {
            // CLEAR_TOP with SINGLE_TOP reuses a parent instance already on the back stack and
            // drops the activities above it, instead of starting a new copy.
            upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            NavUtils.navigateUpTo(activity, upIntent);
        }
        return false;
    }

    @Override
    public final void updateTitle() {
        // These views are looked up by name through getIdentifier, so the layout must contain
        // views named toolbar, navigation_view and drawer_layout; an unknown name yields id 0 and
        // a null view.
        int toolbarId = activity.getResources().getIdentifier("toolbar", "id", activity.getPackageName());
        toolbar = (Toolbar) activity.findViewById(toolbarId);
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setHomeButtonEnabled(true);
        activity.getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Runs after the three calls above, so its setDisplayShowHomeEnabled(false) and
        // setDisplayHomeAsUpEnabled(false) come last.
        super.updateTitle();

        int navigationViewId = activity.getResources().getIdentifier("navigation_view", "id", activity.getPackageName());
        navigationView = (NavigationView) activity.findViewById(navigationViewId);

        // Cabeçalho do menu lateral
        ViewGroup navigationViewHeader = (ViewGroup) navigationView.getHeaderView(0);
        ImageView logoShopping = (ImageView) navigationViewHeader.findViewById(R.id.logo_shopping_conta_header);
        // The header logo is shown or hidden by a boolean resource, read through the application
        // context rather than the activity.
        if (RalratroPlazaApplication.context.getResources().getBoolean(R.bool.icone_shopping_menu_lateral)) {
            logoShopping.setVisibility(View.VISIBLE);
        } else {
            logoShopping.setVisibility(View.GONE);
        }

        Button minhaContaBotao = (Button) navigationViewHeader.findViewById(R.id.entrar_minha_conta_button);
        // AccountClickListener opens the account screen when logged in or the sign-up screen
        // otherwise, and finishes this activity unless it is a DestaquesActivity.
        minhaContaBotao.setOnClickListener(new AccountClickListener(this));

        int background_imageview = activity.getResources().getIdentifier("background_imageview", "id", activity.getPackageName());
        // getIdentifier returns 0 when no resource has that name, so the header background is only
        // set when the id exists; the view is also checked, since the header may lack it, and a
        // null bitmap from BitmapProcessor skips it too.
        if (background_imageview > 0) {
            Bitmap head_menu = BitmapFactory.decodeResource(activity.getResources(), R.drawable.foto_destaque);
            head_menu = BitmapProcessor.process(activity, head_menu);
            if ((head_menu != null) && (navigationViewHeader.findViewById(background_imageview) != null)) {
                ((ImageView) navigationViewHeader.findViewById(R.id.background_imageview)).setImageDrawable(new BitmapDrawable(activity.getResources(), head_menu));
            }
        }

        // Runs here because it reads navigationView, which is set just above.
        updateAccountHeader();

        // For each top-level item, its submenu titles get only the font span, while the item's own
        // title is first recased by an integer resource and then spanned. For example, a
        // capitalization value equal to capitalization_uppercase turns Lojas into LOJAS; a value
        // matching neither resource keeps the text as it is. An empty font path leaves titles
        // without a span.
        for (int i = 0; i < navigationView.getMenu().size(); i++) {
            String caminho = activity.getString(R.string.fonte_menu_lateral);
            MenuItem item = navigationView.getMenu().getItem(i);
            Menu subMenu = item.getSubMenu();
            if (subMenu != null && subMenu.size() > 0) {
                for (int j = 0; j < subMenu.size(); j++) {
                    MenuItem subMenuItem = subMenu.getItem(j);
                    SpannableString subMenuTitle = new SpannableString(subMenuItem.getTitle());
                    if (!caminho.isEmpty()) {
                        subMenuTitle.setSpan(new CustomFontSpan(activity, caminho), 0, subMenuTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    subMenuItem.setTitle(subMenuTitle);
                }
            }
            String titulo = item.getTitle().toString();
            int capitalization = activity.getResources().getInteger(R.integer.capitalization_title_menu_item_drawer);
            if (capitalization == activity.getResources().getInteger(R.integer.capitalization_lowercase)) {
                // toLowerCase and toUpperCase without an argument use the device's default locale.
                titulo = titulo.toLowerCase();
            } else if (capitalization == activity.getResources().getInteger(R.integer.capitalization_uppercase)) {
                titulo = titulo.toUpperCase();
            }
            SpannableString itemTitle = new SpannableString(titulo);
            if (!caminho.isEmpty()) {
                itemTitle.setSpan(new CustomFontSpan(activity, caminho), 0, itemTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            item.setTitle(itemTitle);
        }

        // Needs navigationView and the finished menu, so it comes after the title loop.
        syncCheckedItem();

        navigationView.setNavigationItemSelectedListener(new NavigationMenuCallback(this));
        // The menu's callback (NavigationViewMenuCallback) routes a tapped item to its screen through the listener above.
        ((MenuBuilder) navigationView.getMenu()).setCallback(new NavigationViewMenuCallback(navigationView));


        // The drawer layout is found only here; isDrawerEnabled, onMenuItemSelected in subclasses
        // and the toggle below all depend on it.
        int drawer_layout = activity.getResources().getIdentifier("drawer_layout", "id", activity.getPackageName());
        drawerLayout = (DrawerLayout) activity.findViewById(drawer_layout);

        // Sombra do menu lateral
        Context context = drawerLayout.getContext();
        Drawable shadow = ContextCompat.getDrawable(context, R.drawable.drawer_shadow);
        drawerLayout.setDrawerShadow(shadow, GravityCompat.START);

        // The toggle ties the toolbar's navigation icon to the drawer and animates it; the two
        // strings are its accessibility descriptions for the open and closed states.
        drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, toolbar,
                R.string.menu_lateral_aberto, R.string.menu_lateral_fechado);
        // O indicador do drawer só fica ativo fora do MenuButtonDrawerHelper
        if (this instanceof MenuButtonDrawerHelper) {
            drawerToggle.setDrawerIndicatorEnabled(false);
        } else {
            drawerToggle.setDrawerIndicatorEnabled(true);
        }

        if (drawerToggle != null) {
            drawerLayout.addDrawerListener(drawerToggle);
        }

        // Sincroniza o indicador com o estado do drawer
        drawerToggle.syncState();

        // Ícone customizado do menu lateral, definido no tema.
        int idHamburguer = 0;
        // getResourceId(0, 0) gives the resource of the first attribute in drawerIconAttrs, or 0
        // when the theme leaves it unset, which keeps the default toggle icon.
        TypedArray a = activity.obtainStyledAttributes(DocumentValidator.drawerIconAttrs);
        idHamburguer = a.getResourceId(0, 0);
        a.recycle();

        if (idHamburguer > 0) {
            // With a custom icon, the indicator is disabled for every helper, which overrides the
            // choice made above.
            drawerToggle.setDrawerIndicatorEnabled(false);

            TypedArray iconAttrs = activity.obtainStyledAttributes(DocumentValidator.drawerIconAttrs);
            // iconId is the same theme resource as idHamburguer, so it is non-zero here.
            int iconId = iconAttrs.getResourceId(0, 0);
            iconAttrs.recycle();
            Drawable indicator = null;
            if (iconId != 0) {
                // Resources.getDrawable(int) resolves the drawable without applying the activity
                // theme.
                indicator = drawerLayout.getResources().getDrawable(iconId);
            }
            // When no drawable resolves, the theme's up indicator is used.
            drawerToggle.setHomeAsUpIndicator(indicator);

            // With the indicator disabled the toggle no longer opens the drawer on a tap, so this
            // listener opens it from the start edge when the custom icon is tapped.
            drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            });
        }

    }


    /* Retorna o índice do item do menu correspondente à tela atual, ou -1. */
    public final int findMenuIndex() {
        // Defaults to menu_destaques, so an activity matching no branch still resolves to that
        // item's position when the menu has it; -1 comes only when the chosen id is not among the
        // top-level items.
        int id = R.id.menu_destaques;
        try {
            if (activity instanceof ListarLojasActivity) {
                // For store lists the area string picks the expansion or regular id. An activity
                // whose class equals the class router.resolve returns for
                // ListarLojasAlimentacaoActivity then overrides that choice: with area equal to
                // area_alimentacao_expansao it ends as MenuIds.menu_alimentacao_expansao.
                String area = ((ListarLojasActivity) activity).getArea();
                if (activity.getString(R.string.area_loja_expansao).equals(area)) {
                    id = MenuIds.menu_lojas_expansao;
                } else {
                    id = R.id.menu_lojas;
                }
                // Compares exact classes, so unlike the instanceof checks a subclass of the
                // resolved class does not match; the same holds for the PlantaActivity check.
                if (activity.getClass() == RalratroPlazaApplication.router.resolve(ListarLojasAlimentacaoActivity.class).getClass()) {
                    if (activity.getString(R.string.area_alimentacao_expansao).equals(area)) {
                        id = MenuIds.menu_alimentacao_expansao;
                    } else {
                        id = R.id.menu_alimentacao;
                    }
                }
            } else if (activity instanceof LoginFidelidadeActivity || activity instanceof ProgramaDeFidelidadeActivity) {
                id = R.id.menu_fidelidade;
            } else if (activity instanceof ListarFilmesActivity) {
                id = R.id.menu_filmes;
            } else if (activity instanceof ListarEspetaculosActivity) {
                id = R.id.menu_espetaculos;
            } else if (activity instanceof EstacionamentoActivity||activity instanceof FrameworkEstacionamentoFragmentActivity) {
                id = R.id.menu_estacionamento;
            } else if (activity instanceof GuardarVagaActivity) {
                id = R.id.menu_guardar_vaga;
            } else if (activity instanceof ShoppingActivity) {
                id = R.id.menu_shopping;
            } else if (activity instanceof ListarServicosDoShoppingActivity) {
                id = R.id.menu_servicos_shopping;
            } else if (activity.getClass() == RalratroPlazaApplication.router.resolve(PlantaActivity.class).getClass()) {
                id = R.id.menu_planta;
            } else if (activity instanceof ListarEventosActivity) {
                id = R.id.menu_eventos;
            } else if (activity instanceof ListarPromocoesActivity) {
                id = R.id.menu_promocoes;
            } else if (activity instanceof ListarNoticiasActivity) {
                id = R.id.menu_noticias;
            } else if (activity instanceof ListarFavoritosActivity) {
                id = R.id.menu_favoritos;
            } else if (activity instanceof QRCodeActivity) {
                id = R.id.menu_qrcode;
            } else if (activity instanceof SobreActivity) {
                id = R.id.menu_sobre;
            } else if (activity instanceof ExibirSiteActivity) {
                id = R.id.menu_site;
            } else if (activity instanceof ListarMeusCuponsActivity) {
                id = R.id.menu_meus_cupons;
            } else if (activity instanceof ListarCuponsActivity) {
                id = R.id.menu_cupons;
            } else if (activity instanceof ParkingCardActivity) {
                id = MenuIds.menu_cartao_estacionamento;
            }

            // Only top-level items are scanned, so an id that exists only inside a submenu is
            // never found and gives -1.
            for (int i = 0; i < navigationView.getMenu().size(); i++) {
                if (navigationView.getMenu().getItem(i).getItemId() == id) {
                    return i;
                }
            }
        } catch (NoSuchFieldError e) {
            // NoSuchFieldError is what the runtime raises when a static field reached here does
            // not exist; the method then falls through and returns -1.
            e.printStackTrace();
        }
        return -1;
    }

    public final void updateAccountHeader() {
        // Header from menu lateral
        ViewGroup navigationViewHeader = (ViewGroup) navigationView.getHeaderView(0);

        // Fills the header from login state: logged in, it shows the stored client name and hides
        // the subtitle; logged out, it shows the subtitle and a placeholder built from
        // apelido_shopping.
        TextView subtituloMinhaConta = (TextView) navigationViewHeader.findViewById(R.id.subtitulo_cliente_conta);

        TextView nomeMinhaConta = (TextView) navigationViewHeader.findViewById(R.id.nome_cliente_conta);

        Button minhaContaBotao = (Button) navigationViewHeader.findViewById(R.id.entrar_minha_conta_button);

        if (CookieHelper.isLoggedIn(activity)) {
            SharedPreferences pref = activity.getSharedPreferences("cliente", Context.MODE_PRIVATE);
            JSONObject jsonClient;
            try {
                // The client is stored as JSON text under cliente_objeto in the cliente
                // preferences; missing or unparsable text becomes an empty object, so the name
                // then shows as empty.
                jsonClient = new JSONObject(pref.getString("cliente_objeto", ""));
            } catch (JSONException e) {
                jsonClient = new JSONObject();
            }
            minhaContaBotao.setText(activity.getResources().getString(R.string.botao_logado_view_header_menu_lateral));
            subtituloMinhaConta.setVisibility(View.GONE);
            String nome = "";
            try {
                // isNull is true for an absent key and for a JSON null, so neither case reaches
                // getString; other values are turned into their string form.
                if (!jsonClient.isNull("nome")) {
                    nome = jsonClient.getString("nome");
                }
            } catch (JSONException e) {
            }
            nomeMinhaConta.setText(nome);
        } else {
            minhaContaBotao.setText(activity.getResources().getString(R.string.botao_deslogado_view_header_menu_lateral));
            subtituloMinhaConta.setVisibility(View.VISIBLE);
            subtituloMinhaConta.setText(activity.getResources().getString(R.string.subtitulo_view_header_menu_lateral));
            // The placeholder string is formatted with the shopping nickname as its argument.
            nomeMinhaConta.setText(activity.getResources().getString(R.string.conta_view_header_placeholder, activity.getResources().getString(R.string.apelido_shopping)));
        }
    }

    @Override
    public final void setup() {
        // Refreshes only what depends on login state and the current activity; it needs
        // updateTitle to have set navigationView first.
        updateAccountHeader();
        syncCheckedItem();
    }

    public final void syncCheckedItem() {
        checkedMenuIndex = findMenuIndex();

        if (checkedMenuIndex >= 0) {
            // With a valid position, setCheckedItem marks that item by its id; with -1 every
            // top-level item is unchecked, so no earlier highlight remains.
            navigationView.setCheckedItem(navigationView.getMenu().getItem(checkedMenuIndex).getItemId());
        } else {
            for (int i = 0; i < navigationView.getMenu().size(); i++) {
                navigationView.getMenu().getItem(i).setChecked(false);
            }
        }
    }

    /**
     * The drawer's item listener. NavigationViewMenuCallback, the menu's callback, reads drawerHelper from it to route
     * the tapped item; selecting recomputes checkedMenuIndex from the current activity.
     */
    public static final class NavigationMenuCallback implements NavigationView.OnNavigationItemSelectedListener {

        /**
         * The helper whose index this listener updates; it is set once by the constructor.
         */
        public final NavigationDrawerHelper drawerHelper;

        public NavigationMenuCallback(NavigationDrawerHelper drawerHelper) {
            this.drawerHelper = drawerHelper;
        }

        /* Chamado quando um "Item" do menu lateral é selecionado */
        @Override
        public boolean onNavigationItemSelected(MenuItem menuItem) {
            // Seleciona o item da lista.
            drawerHelper.checkedMenuIndex = drawerHelper.findMenuIndex();
            // The index is recomputed from the current activity, not from menuItem; returning true
            // lets NavigationView show the tapped item as selected.
            return true;
        }
    }
}

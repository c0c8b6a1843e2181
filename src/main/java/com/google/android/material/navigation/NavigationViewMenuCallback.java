/*
 * Routes each tap in the navigation drawer's menu to a screen, an external app or a browser. The
 * view's listener is cast to the drawer helper's callback, which leads to the drawer layout and to
 * the activity that does all the launching. The item's id is compared, branch by branch, against
 * ids looked up by resource name. Most branches only build an Intent through the application's
 * router and fall through to one shared step, which starts it and may finish the current screen.
 * The other branches log analytics events, open apps or URLs through the activity's message
 * helper, and return early, so the current screen stays open.
 */
package com.google.android.material.navigation;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.app.NavUtils;

import app.login.BaseActivity;
import app.login.ParkingCardActivity;

import br.com.ralratro.mobitsplaza.DestaquesActivity;
import br.com.ralratro.mobitsplaza.EstacionamentoActivity;
import br.com.ralratro.mobitsplaza.GuardarVagaActivity;
import br.com.ralratro.mobitsplaza.IntervencaoOnyoActivity;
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

import ui.drawer.NavigationDrawerHelper;
import ui.drawer.ToolbarHelper;

import util.CookieHelper;
import util.ContactIntents;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Menu callback for the NavigationView held in navigationView. It sends each selected item to the drawer
 * helper's activity, which opens a screen, an external app or a browser. It returns true when the
 * item was handled, and false when no listener is set or the item is already selected.
 */
public final class NavigationViewMenuCallback implements MenuBuilder.Callback {

    /**
     * The view whose listener field is read on every selection; it is set once by the constructor.
     */
    public final NavigationView navigationView;

    public NavigationViewMenuCallback(NavigationView view) {
        navigationView = view;
    }

    @Override
    public final boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        // With no listener, false is returned before anything else runs, so the drawer stays open
        // and nothing is launched.
        NavigationView.OnNavigationItemSelectedListener listener = navigationView.listener;
        if (listener == null) {
            return false;
        }
        // The cast assumes the listener is the drawer helper's callback; any other listener type
        // throws ClassCastException here.
        NavigationDrawerHelper.NavigationMenuCallback callback = (NavigationDrawerHelper.NavigationMenuCallback) listener;
        // The drawers close before the checked-item test, so tapping the current item still closes
        // the drawer even though false is returned.
        callback.drawerHelper.drawerLayout.closeDrawers();
        NavigationDrawerHelper drawerHelper = callback.drawerHelper;
        // The item that is already selected opens nothing
        if (drawerHelper.checkedMenuIndex >= 0
                && drawerHelper.navigationView.getMenu().getItem(callback.drawerHelper.checkedMenuIndex).getItemId()
                == item.getItemId()) {
            // For example, if checkedMenuIndex is 2 and the item at position 2 has this item's id,
            // nothing opens; a negative index skips the test entirely.
            return false;
        }
        // The same drawer helper object, read through its ToolbarHelper type to reach the
        // activity.
        ToolbarHelper helper = callback.drawerHelper;
        BaseActivity activity = helper.activity;
        // This placeholder is replaced by every branch that falls through to the shared start
        // step; the branches that don't replace it return before that step.
        Intent intent = new Intent();
        int itemId = item.getItemId();
        // getIdentifier returns 0 when no resource with that name exists, so an item whose id is 0
        // would match the first branch whose name is absent.
        if (itemId == activity.getResources().getIdentifier("menu_lojas", "id", activity.getPackageName())) {
            // The target class is the runtime class of the object the router resolves, so a
            // subclass the router returns takes the place of the listed activity.
            intent = new Intent(activity,
                    RalratroPlazaApplication.router.resolve(ListarLojasActivity.class).getClass());
        } else if (itemId
                == activity.getResources().getIdentifier("menu_lojas_expansao", "id", activity.getPackageName())) {
            intent = new Intent(activity,
                    RalratroPlazaApplication.router.resolve(ListarLojasActivity.class).getClass());
            // Same list screen as the menu_lojas branch, plus an "area" extra taken from a string
            // resource.
            intent.putExtra("area", activity.getString(R.string.area_loja_expansao));
        } else if (itemId == activity.getResources().getIdentifier("menu_onyo", "id", activity.getPackageName())) {
            // A zero id is only logged; the flow goes on and "0" is appended to the URLs below.
            int onyoId = activity.getResources().getInteger(R.integer.id_shopping_integracao_onyo);
            if (onyoId == 0) {
                Log.e(helper.getClass().getSimpleName(),
                        "OnyoId n\u00e3o pode ser 0. Verifique as configura\u00e7\u00f5es");
            }
            String onyoIdText = String.valueOf(onyoId);
            String onyoPackage = activity.getString(R.string.onyo_package);
            ContactIntents intentHelper = activity.messageHelper;
            // Checks whether the Onyo app is installed
            boolean onyoInstalled = false;
            try {
                // getPackageInfo throws when the package is absent; the catch below takes any
                // exception to mean not installed.
                intentHelper.contexto.getPackageManager().getPackageInfo(onyoPackage, 1);
                onyoInstalled = true;
            } catch (Exception e) {
                // not installed
            }
            if (onyoInstalled) {
                // Each URL is a base string resource with the id appended; with an id of 42 the
                // result is the base followed by "42".
                String appUrl = activity.getString(R.string.url_onyo_app).concat(onyoIdText);
                String marketUrl = activity.getString(R.string.url_onyo_market).concat(onyoIdText);
                String playUrl = activity.getString(R.string.url_onyo_google_play).concat(onyoIdText);
                ContactIntents appIntentHelper = activity.messageHelper;
                try {
                    // When no activity can handle the app URL, the ActivityNotFoundException leads
                    // to openStore with the market and web store URLs instead.
                    appIntentHelper.openUrl(appUrl);
                } catch (ActivityNotFoundException e) {
                    appIntentHelper.openStore(marketUrl, playUrl);
                }
                // Returns without reaching the shared step, so the current screen is not finished.
                return true;
            }
            // Without the package installed, an in-app intervention screen is started directly;
            // this path also skips the finish step.
            Intent onyoIntent = new Intent(activity,
                    RalratroPlazaApplication.router.resolve(IntervencaoOnyoActivity.class).getClass());
            activity.startActivity(onyoIntent);
            return true;
        } else if (itemId
                == activity.getResources().getIdentifier("menu_alimentacao", "id", activity.getPackageName())) {
            intent = new Intent(activity,
                    RalratroPlazaApplication.router.resolve(ListarLojasAlimentacaoActivity.class).getClass());
        } else if (itemId == activity.getResources()
                .getIdentifier("menu_alimentacao_expansao", "id", activity.getPackageName())) {
            intent = new Intent(activity,
                    RalratroPlazaApplication.router.resolve(ListarLojasAlimentacaoActivity.class).getClass());
            intent.putExtra("area", activity.getString(R.string.area_alimentacao_expansao));
        } else if (itemId
                == activity.getResources().getIdentifier("menu_fidelidade", "id", activity.getPackageName())) {
            // The client is stored as a JSON string under "cliente_objeto" in the "cliente"
            // preferences. A missing value yields "", which JSONObject rejects with a
            // JSONException, so an empty object is used.
            SharedPreferences sharedPreferences = activity.getSharedPreferences("cliente", Context.MODE_PRIVATE);
            JSONObject client;
            try {
                client = new JSONObject(sharedPreferences.getString("cliente_objeto", ""));
            } catch (JSONException e) {
                client = new JSONObject();
            }
            // A logged in client with a modality goes to the loyalty program, anyone else to its login
            boolean hasModality = false;
            // An empty cookie leaves hasModality false, so the login screen is chosen whatever the
            // stored client holds.
            if (!CookieHelper.getCookie(activity).equalsIgnoreCase("")) {
                String modality;
                try {
                    // isNull is true both for an absent key and for a JSON null, and both become
                    // an empty modality.
                    if (!client.isNull("codigo_modalidade")) {
                        modality = client.getString("codigo_modalidade");
                    } else {
                        modality = "";
                    }
                } catch (JSONException e) {
                    modality = "";
                }
                // For example, a non-empty cookie with codigo_modalidade "A1" leads to the loyalty
                // program; a non-empty cookie without that key leads to the login screen.
                hasModality = !modality.equalsIgnoreCase("");
            }
            if (hasModality) {
                intent = new Intent(activity,
                        RalratroPlazaApplication.router.resolve(ProgramaDeFidelidadeActivity.class).getClass());
            } else {
                intent = new Intent(activity,
                        RalratroPlazaApplication.router.resolve(LoginFidelidadeActivity.class).getClass());
            }
        } else if (itemId == activity.getResources().getIdentifier("menu_filmes", "id", activity.getPackageName())) {
            intent = new Intent(activity,
                    RalratroPlazaApplication.router.resolve(ListarFilmesActivity.class).getClass());
        } else if (itemId
                == activity.getResources().getIdentifier("menu_espetaculos", "id", activity.getPackageName())) {
            intent = new Intent(activity,
                    RalratroPlazaApplication.router.resolve(ListarEspetaculosActivity.class).getClass());
        } else if (itemId
                == activity.getResources().getIdentifier("menu_estacionamento", "id", activity.getPackageName())) {
            intent = new Intent(activity,
                    RalratroPlazaApplication.router.resolve(EstacionamentoActivity.class).getClass());
        } else if (itemId
                == activity.getResources().getIdentifier("menu_guardar_vaga", "id", activity.getPackageName())) {
            intent = new Intent(activity,
                    RalratroPlazaApplication.router.resolve(GuardarVagaActivity.class).getClass());
        } else if (itemId == activity.getResources()
                .getIdentifier("menu_cartao_estacionamento", "id", activity.getPackageName())) {
            intent = new Intent(activity,
                    RalratroPlazaApplication.router.resolve(ParkingCardActivity.class).getClass());
        } else if (itemId
                == activity.getResources().getIdentifier("menu_shopping", "id", activity.getPackageName())) {
            intent = new Intent(activity,
                    RalratroPlazaApplication.router.resolve(ShoppingActivity.class).getClass());
        } else if (itemId
                == activity.getResources().getIdentifier("menu_servicos_shopping", "id", activity.getPackageName())) {
            intent = new Intent(activity,
                    RalratroPlazaApplication.router.resolve(ListarServicosDoShoppingActivity.class).getClass());
        } else if (itemId == activity.getResources().getIdentifier("menu_planta", "id", activity.getPackageName())) {
            intent = new Intent(activity,
                    RalratroPlazaApplication.router.resolve(PlantaActivity.class).getClass());
            // FLAG_ACTIVITY_CLEAR_TOP makes an instance of this screen already in the task come
            // forward, and the activities above it are cleared. This is the only fall-through
            // branch that adds a flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (itemId
                == activity.getResources().getIdentifier("menu_eventos", "id", activity.getPackageName())) {
            intent = new Intent(activity,
                    RalratroPlazaApplication.router.resolve(ListarEventosActivity.class).getClass());
        } else if (itemId
                == activity.getResources().getIdentifier("menu_promocoes", "id", activity.getPackageName())) {
            intent = new Intent(activity,
                    RalratroPlazaApplication.router.resolve(ListarPromocoesActivity.class).getClass());
        } else if (itemId
                == activity.getResources().getIdentifier("menu_noticias", "id", activity.getPackageName())) {
            intent = new Intent(activity,
                    RalratroPlazaApplication.router.resolve(ListarNoticiasActivity.class).getClass());
        } else if (itemId
                == activity.getResources().getIdentifier("menu_favoritos", "id", activity.getPackageName())) {
            intent = new Intent(activity,
                    RalratroPlazaApplication.router.resolve(ListarFavoritosActivity.class).getClass());
        } else if (itemId
                == activity.getResources().getIdentifier("menu_meus_cupons", "id", activity.getPackageName())) {
            intent = new Intent(activity,
                    RalratroPlazaApplication.router.resolve(ListarMeusCuponsActivity.class).getClass());
        } else if (itemId == activity.getResources().getIdentifier("menu_cupons", "id", activity.getPackageName())) {
            intent = new Intent(activity,
                    RalratroPlazaApplication.router.resolve(ListarCuponsActivity.class).getClass());
        } else if (itemId
                == activity.getResources().getIdentifier("menu_facebook", "id", activity.getPackageName())) {
            // Each social-app branch logs "abrir_aplicativo" with truncated "categoria" and
            // "aplicativo" values before opening the app through the message helper. It then
            // returns early, so the current screen stays open.
            Bundle bundle = new Bundle();
            bundle.putString("categoria", activity.truncateText(activity.getString(R.string.ga_tela_inicial)));
            bundle.putString("aplicativo", activity.truncateText(activity.getString(R.string.ga_facebook)));
            activity.analytics.logEvent("abrir_aplicativo", bundle);
            activity.messageHelper.abrirFacebook();
            return true;
        } else if (itemId
                == activity.getResources().getIdentifier("menu_instagram", "id", activity.getPackageName())) {
            Bundle bundle = new Bundle();
            bundle.putString("categoria", activity.truncateText(activity.getString(R.string.ga_tela_inicial)));
            bundle.putString("aplicativo", activity.truncateText(activity.getString(R.string.ga_instagram)));
            activity.analytics.logEvent("abrir_aplicativo", bundle);
            activity.messageHelper.abrirInstagram();
            return true;
        } else if (itemId
                == activity.getResources().getIdentifier("menu_twitter", "id", activity.getPackageName())) {
            Bundle bundle = new Bundle();
            bundle.putString("categoria", activity.truncateText(activity.getString(R.string.ga_tela_inicial)));
            bundle.putString("aplicativo", activity.truncateText(activity.getString(R.string.ga_twitter)));
            activity.analytics.logEvent("abrir_aplicativo", bundle);
            activity.messageHelper.abrirTwitter();
            return true;
        } else if (itemId
                == activity.getResources().getIdentifier("menu_youtube", "id", activity.getPackageName())) {
            Bundle bundle = new Bundle();
            bundle.putString("categoria", activity.truncateText(activity.getString(R.string.ga_tela_inicial)));
            bundle.putString("aplicativo", activity.truncateText(activity.getString(R.string.ga_youtube)));
            activity.analytics.logEvent("abrir_aplicativo", bundle);
            activity.messageHelper.abrirYoutube();
            return true;
        } else if (itemId == activity.getResources().getIdentifier("menu_tiktok", "id", activity.getPackageName())) {
            Bundle bundle = new Bundle();
            bundle.putString("categoria", activity.truncateText(activity.getString(R.string.ga_tela_inicial)));
            bundle.putString("aplicativo", activity.truncateText(activity.getString(R.string.ga_youtube)));
            activity.analytics.logEvent("abrir_aplicativo", bundle);
            ContactIntents intentHelper = activity.messageHelper;
            // The URL is read through the message helper's own context and opened with abrirUrl.
            intentHelper.abrirUrl(intentHelper.contexto.getResources().getString(R.string.tiktok_url));
            return true;
        } else if (itemId == activity.getResources().getIdentifier("menu_site", "id", activity.getPackageName())) {
            Bundle bundle = new Bundle();
            bundle.putString("categoria", activity.truncateText(activity.getString(R.string.ga_tela_inicial)));
            bundle.putString("item_nome", activity.truncateText(activity.getString(R.string.ga_site)));
            // A boolean resource picks the external browser (true) or the in-app browser (false).
            // The "mini_browser" value records which one was used: ga_sucesso_nao for external,
            // ga_sucesso_sim for in-app.
            if (RalratroPlazaApplication.context.getResources().getBoolean(R.bool.site_url_externo)) {
                activity.messageHelper.abrirUrl(activity.getString(R.string.site_url));
                bundle.putString("mini_browser",
                        activity.truncateText(activity.getString(R.string.ga_sucesso_nao)));
            } else {
                bundle.putString("mini_browser",
                        activity.truncateText(activity.getString(R.string.ga_sucesso_sim)));
                String url = activity.getString(R.string.site_url);
                String title = activity.getString(R.string.menu_site);
                activity.messageHelper.openInAppBrowser(url, title);
            }
            // The browser event is logged after the page is opened, in both cases.
            activity.analytics.logEvent("abrir_navegador", bundle);
            return true;
        } else if (itemId == activity.getResources().getIdentifier("menu_site_2", "id", activity.getPackageName())) {
            Bundle bundle = new Bundle();
            bundle.putString("categoria", activity.truncateText(activity.getString(R.string.ga_tela_inicial)));
            bundle.putString("item_nome", activity.truncateText(activity.getString(R.string.ga_site2)));
            // Same choice as the menu_site branch, but read from the _2 resources.
            if (RalratroPlazaApplication.context.getResources().getBoolean(R.bool.site_url_2_externo)) {
                bundle.putString("mini_browser",
                        activity.truncateText(activity.getString(R.string.ga_sucesso_nao)));
                activity.messageHelper.abrirUrl(activity.getString(R.string.site_url_2));
            } else {
                bundle.putString("mini_browser",
                        activity.truncateText(activity.getString(R.string.ga_sucesso_sim)));
                String url = activity.getString(R.string.site_url_2);
                String title = activity.getString(R.string.menu_site_2);
                activity.messageHelper.openInAppBrowser(url, title);
            }
            activity.analytics.logEvent("abrir_navegador", bundle);
            return true;
        } else if (itemId == activity.getResources().getIdentifier("menu_qrcode", "id", activity.getPackageName())) {
            intent = new Intent(activity,
                    RalratroPlazaApplication.router.resolve(QRCodeActivity.class).getClass());
        } else if (itemId == activity.getResources().getIdentifier("menu_sobre", "id", activity.getPackageName())) {
            intent = new Intent(activity,
                    RalratroPlazaApplication.router.resolve(SobreActivity.class).getClass());
        } else {
            // Any other item navigates up to the parent activity
            Intent upIntent = NavUtils.getParentActivityIntent(activity);
            // getParentActivityIntent returns null when the activity declares no parent; nothing
            // is launched then, yet true is still returned.
            if (upIntent != null) {
                // CLEAR_TOP with SINGLE_TOP brings back the parent instance already in the task
                // instead of stacking a new one.
                upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                NavUtils.navigateUpTo(activity, upIntent);
            }
            return true;
        }
        // Only branches that set intent and did not return reach this step.
        activity.startActivity(intent);
        // The current screen is closed unless it is the home screen or the target is shown as a dialog
        Context context = activity;
        // The resolved activity's theme is read from its manifest info and compared with the
        // dialog theme id. An activity with no theme of its own reports 0, which differs from that
        // id, so the current screen is finished.
        if (!(context instanceof DestaquesActivity)
                && intent.resolveActivityInfo(context.getPackageManager(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES).theme
                != R.style.Theme_Mobitsplaza_Dialog_ActionBar) {
            activity.finish();
        }
        return true;
    }

    @Override
    public final void onMenuModeChange(MenuBuilder menu) { }
}

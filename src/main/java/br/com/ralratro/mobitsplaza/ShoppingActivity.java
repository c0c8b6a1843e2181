/*
 * Shows the mall information screen. onCreate calls loadShopping, which opens a cancelable
 * progress dialog and starts a CatalogRequest with the stored cookies. The request reports back
 * through the two ConnectionListener callbacks. On success, the result list is handed to a
 * ShoppingFragment placed in the main container. A null result or an error dismisses the dialog
 * and shows either a snackbar or the no-internet view. The request and dialog fields are shared by
 * these steps and by onDestroy, and the click handlers log an analytics event before opening a
 * browser message, dialer, map or mail app with a value taken from the clicked view's tag.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import analytics.AnalyticsTracker;

import api.request.AppConfig;
import api.request.CatalogRequest;
import api.request.ConnectionListener;

import app.login.BaseActivity;
import app.login.LoadingCancelListener;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import com.google.android.material.snackbar.Snackbar;

import model.Shop;

import util.CookieHelper;

import java.util.ArrayList;

public class ShoppingActivity extends BaseActivity implements ConnectionListener {
    public ProgressDialog progressDialog;
    /**
     * Kept so the success callback can read its result and onDestroy can detach it. Each reload
     * replaces it with a new request.
     */
    public CatalogRequest request;
    /**
     * Holds the request's result after the success callback; null there is handled as a failure.
     */
    public ArrayList<Shop> shoppingList;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.shopping);
        // Loading starts on every creation, including recreation, because nothing is restored from
        // the saved bundle.
        loadShopping();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // Both menus are inflated into the same Menu, giving the share and reload items that
        // onOptionsItemSelected handles.
        menuInflater.inflate(R.menu.menu_bt_compartilhar, menu);
        menuInflater.inflate(R.menu.menu_bt_atualizar, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_bt_compartilhar) {
            Bundle bundle = new Bundle();
            bundle.putString("categoria", truncateText(getString(R.string.ga_shopping)));
            bundle.putString("meio", truncateText(getString(R.string.ga_sistema)));
            analytics.logEvent("compartilhar", bundle);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(getResources().getString(R.string.mensagem_compartilhar_shopping));
            stringBuilder.append("\n");
            // The shared text is the share message, a newline, then the store link built from this
            // app's package name.
            stringBuilder.append(getString(R.string.url_google_play, getPackageName()));
            String stringBuilder2 = stringBuilder.toString();
            messageHelper.share(getResources().getString(R.string.nome_extenso_shopping), stringBuilder2);
            return true;
        } else if (menuItem.getItemId() == android.R.id.home) {
            // The up arrow only closes the screen and logs no event.
            finish();
            return true;
        } else if (menuItem.getItemId() == R.id.menu_bt_atualizar) {
            Bundle bundle2 = new Bundle();
            bundle2.putString("categoria", truncateText(getString(R.string.ga_shopping)));
            analytics.logEvent("recarregar_dados", bundle2);
            // Reload repeats the whole load: a new dialog and a new request replace the fields,
            // and a successful reply puts a new fragment in the container.
            loadShopping();
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    public final void loadShopping() {
        // Uses the same container id as the fragment and the no-internet path, so a reload begins
        // from the content view.
        showContentView(R.id.shopping_principal_frag);
        this.progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
        this.progressDialog.setCancelable(true);
        // Cancelling the dialog hands control to LoadingCancelListener, built with this activity.
        this.progressDialog.setOnCancelListener(new LoadingCancelListener(this));
        // This activity is passed as the listener, so the reply arrives in
        // conexaoRetornouComSucesso or conexaoRetornouComErro.
        this.request = new CatalogRequest(this, CookieHelper.getCookies(this), 4);
        this.request.start();
    }

    @Override
    public final void conexaoRetornouComSucesso(AppConfig appConfig) {
        // The result is cast to the list without a check. A null result is treated as a failure
        // even though the success callback fired.
        this.shoppingList = (ArrayList) this.request.result;
        if (this.shoppingList == null) {
            // The dialog is closed before the snackbar appears.
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            Snackbar snackbar = Snackbar.make(findViewById(R.id.shopping_layout), R.string.erro_conexao_inesperado, Snackbar.LENGTH_SHORT);
            snackbar.addCallback(new Snackbar.Callback() {
                @Override
                public final void onDismissed(Snackbar obj, int i) {
                    // Any dismissal other than the action closes the screen
                    if (i != 1) {
                        ShoppingActivity.this.finish();
                    }
                }
            });
            snackbar.show();
        } else {
            // The router creates the fragment instance. The list travels as a parcelable argument
            // under the key that ShoppingFragment reads in onCreateView.
            Fragment shoppingFragment = (ShoppingFragment) RalratroPlazaApplication.router.resolve(ShoppingFragment.class);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("shopping", this.shoppingList);
            shoppingFragment.setArguments(bundle);
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.replace(R.id.shopping_principal_frag, shoppingFragment);
            transaction.commitAllowingStateLoss();
        }
        // This runs after both branches. The isShowing check keeps it from dismissing again on the
        // null path, where the dialog was already closed.
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    @Override
    public final void conexaoRetornouComErro(AppConfig appConfig) {
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        // Only the codes -1000 and -1002 switch the container to the no-internet view. Every other
        // error keeps the screen and shows a snackbar.
        if (appConfig.error.getCode() == -1000 || appConfig.error.getCode() == -1002) {
            showNoInternet(R.id.shopping_principal_frag);
        } else {
            Snackbar.make(findViewById(R.id.shopping_layout), R.string.erro_carregar_shopping, Snackbar.LENGTH_LONG).show();
        }
    }

    public void irParaSite(View view) {
        // Only String tags are handled. A view without one does nothing and logs no event.
        if (view.getTag() instanceof String) {
            Bundle bundle = new Bundle();
            bundle.putString("categoria", truncateText(getString(R.string.ga_shopping)));
            bundle.putString("mini_browser", truncateText(getString(R.string.ga_sucesso_nao)));
            analytics.logEvent("abrir_navegador", bundle);
            showMessage((String) view.getTag());
        }
    }

    public void ligar(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncateText(getString(R.string.ga_shopping)));
        bundle.putString("aplicativo", truncateText(getString(R.string.ga_telefone)));
        analytics.logEvent("abrir_aplicativo", bundle);
        // The tag is the phone number set by ShoppingFragment, and this handler expects it to be
        // present.
        messageHelper.dial(view.getTag().toString());
    }

    public void irParaMapa(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncateText(getString(R.string.ga_shopping)));
        bundle.putString("aplicativo", truncateText(getString(R.string.ga_mapa)));
        analytics.logEvent("abrir_aplicativo", bundle);
        // Both coordinates come from string resources. Each must parse as a double, or parseDouble
        // throws NumberFormatException before the map opens.
        double parseDouble = Double.parseDouble(getResources().getString(R.string.latitude_shopping));
        double parseDouble2 = Double.parseDouble(getResources().getString(R.string.longitude_shopping));
        messageHelper.openMap(Double.valueOf(parseDouble), Double.valueOf(parseDouble2), (String) view.getTag());
    }

    public void enviarEmail(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncateText(getString(R.string.ga_shopping)));
        bundle.putString("aplicativo", truncateText(getString(R.string.ga_email)));
        analytics.logEvent("abrir_aplicativo", bundle);
        // Only the recipient from the tag is filled in; the subject and body are left empty.
        messageHelper.sendEmail(view.getTag().toString(), "", "");
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The screen is tracked on every resume, not only on creation.
        AnalyticsTracker.trackScreen(this, getApplication().getString(R.string.ga_shopping));
    }

    @Override
    public final void onDestroy() {
        // Any pending request is detached and the field is cleared, so a later call finds null and
        // skips this step.
        AppConfig request = this.request;
        if (request != null) {
            request.cancel();
            this.request = null;
        }
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        super.onDestroy();
    }

    public void irParaDetalheServicos(View view) {
        // The router maps the class to an instance, and the Intent targets that instance's runtime
        // class.
        startActivity(new Intent(this, RalratroPlazaApplication.router.resolve(ListarServicosDoShoppingActivity.class).getClass()));
    }
}

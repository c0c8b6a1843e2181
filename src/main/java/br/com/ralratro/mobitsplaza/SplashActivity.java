package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import api.PushTokenRegistration;
import api.request.AccountRequest;
import api.request.AppConfig;
import api.request.ConnectionListener;
import api.request.GeneralConfigRequest;

import app.login.OpenStoreClickListener;
import app.login.SplashAnimationListener;
import app.login.SplashDialogListener;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoListarEntidadesException;

import com.google.firebase.messaging.FirebaseMessaging;

import compat.PermissionChecker;

import database.FavoritoEntidade;
import database.FavoritosRepository;

import java.util.ArrayList;

import model.ConfigStore;
import model.Customer;

import parking.ui.MultiActionDialogClickListener;
import parking.ui.PermissionDialogClickListener;
import parking.ui.PixDialogActionListener;

import permissions.PermissionChecks;

import util.ContactIntents;
import util.CookieHelper;
import util.GeofenceRegistrar;

/**
 * Launcher. Fetches the push token, plays the logo animation, whose end starts the account
 * refresh (only with a stored cookie) and the config request. When both have answered it asks
 * once for the location and notification permissions (proximity features only), shows the
 * push text it was opened with, checks whether the installed version is outdated (the update
 * prompt then stays on screen) and opens the home screen.
 * A push opens it with veioDePush/textoNotificacao at the bottom of the back stack; the text is
 * then shown before the home screen opens.
 */
public class SplashActivity extends AppCompatActivity implements ConnectionListener {

    public AccountRequest accountRequest;
    public GeneralConfigRequest configRequest;
    public ConfigStore config;

    public boolean veioDePush;
    public String textoNotificacao;
    /**
     * Set when the installed version is older than the config's minimum; the home screen is
     * then not opened and the update prompt stays.
     */
    public boolean atualizacaoPendente;

    public boolean contaRespondeu;
    public boolean configRespondeu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        Intent intent = getIntent();
        veioDePush = intent.getBooleanExtra("veioDePush", false);
        textoNotificacao = intent.getStringExtra("textoNotificacao");

        recuperarTokenNotificacao();

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(getResources().getInteger(R.integer.tempo_splash));
        animation.setAnimationListener(new SplashAnimationListener(this));
        findViewById(R.id.splash_logo).startAnimation(animation);
    }

    /**
     * Asks FCM for the push token. A failure clears the stored token; a token is registered with
     * the favourite stores and the session cookie.
     */
    public final void recuperarTokenNotificacao() {
        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                if (!task.isSuccessful()) {
                    Log.w("Notificacao", "Splash - recuperarTokenNotificacao - Fetching FCM registration token failed", task.getException());
                    RalratroPlazaApplication.setGcmToken(null);
                } else {
                    PushTokenRegistration.register(task.getResult(), getRegistrationContext(), CookieHelper.getCookie(this));
                }
            });
        } catch (IllegalStateException e) {
            // No FirebaseApp in this process: there is no token to register.
            Log.w("Notificacao", "Splash - recuperarTokenNotificacao - Firebase not initialised", e);
        }
    }

    /**
     * The favourite stores sent with the push token, or null when favourites are off or cannot
     * be read.
     */
    public final ArrayList<FavoritoEntidade> getRegistrationContext() {
        ArrayList<FavoritoEntidade> favoritos = null;
        if (RalratroPlazaApplication.isFavoritesEnabled()) {
            favoritos = new ArrayList<>();
            try {
                favoritos.addAll(new FavoritosRepository(getApplicationContext()).getAll());
            } catch (ErroAoListarEntidadesException e) {
                e.printStackTrace();
                favoritos = null;
            }
        }
        return favoritos;
    }

    /**
     * True while a startup request has not answered yet.
     */
    public final boolean shouldWait() {
        return (accountRequest != null && !contaRespondeu) || !configRespondeu;
    }

    @Override
    public void conexaoRetornouComSucesso(AppConfig connection) {
        if (connection == accountRequest) {
            contaRespondeu = true;
            ((Customer) connection.getResult()).save(this);
        } else if (connection == configRequest) {
            configRespondeu = true;
            config = (ConfigStore) connection.getResult();
        }
        if (!shouldWait()) {
            proceed();
        }
    }

    @Override
    public void conexaoRetornouComErro(AppConfig connection) {
        if (connection == accountRequest) {
            contaRespondeu = true;
            // An expired session is dropped; the app goes on signed out.
            if (connection.error.getCode() == -401) {
                CookieHelper.clearCookie(this);
            }
            if (!shouldWait()) {
                proceed();
            }
        } else if (connection == configRequest) {
            configRespondeu = true;
            // The stored config (if any) stays in use; the dialog's button goes on.
            if (ConfigStore.instance == null) {
                ConfigStore.instance = new ConfigStore(this);
            }
            config = ConfigStore.instance;
            if (isFinishing()) {
                return;
            }
            new AlertDialog.Builder(this)
                    .setTitle(R.string.aviso)
                    .setMessage(connection.error.getMessage())
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new SplashDialogListener(this))
                    .show();
        }
    }

    /**
     * Runs once both requests have answered: the permission question (once), then the rest of
     * the startup.
     */
    public final void proceed() {
        if (isFinishing()) {
            return;
        }
        SharedPreferences prefs = getSharedPreferences(getString(R.string.shared_pref_prefix), 0);
        boolean perguntado = prefs.getBoolean("permissoesSolicitadas", false);
        if (!perguntado && PermissionChecks.isBeaconFeatureEnabled(this)
                && PermissionChecker.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.aviso)
                    .setMessage(R.string.permissao_localizacao_explicacao)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new PermissionDialogClickListener(2, this))
                    .setNegativeButton(R.string.agora_nao, new PixDialogActionListener(3, this))
                    .show();
            return;
        }
        continueStartup();
    }

    /**
     * Records that the permission question has been answered.
     */
    public final void onDialogConfirmed() {
        getSharedPreferences(getString(R.string.shared_pref_prefix), 0).edit()
                .putBoolean("permissoesSolicitadas", true).apply();
    }

    /**
     * The notifications answer (3) leads, once granted, to the location question (1 or 2); the
     * location answer registers the mall's geofence when granted and goes on with the start.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 3 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new PermissionDialogClickListener(2, this).onClick(null, 0);
            return;
        }
        if (PermissionChecks.hasLocationPermission(this)) {
            new GeofenceRegistrar().register(this);
        }
        onDialogConfirmed();
        continueStartup();
    }

    /**
     * Shows the push text the splash was opened with, if any; its button checks the version and
     * opens the home screen. Without it that happens at once.
     */
    public final void continueStartup() {
        if (isFinishing()) {
            return;
        }
        if (veioDePush && textoNotificacao != null && !textoNotificacao.isEmpty()) {
            new AlertDialog.Builder(this)
                    .setMessage(textoNotificacao)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new MultiActionDialogClickListener(2, this))
                    .show();
            return;
        }
        verificarAtualizacao();
        abrirHome();
    }

    /**
     * Compares the installed version with fachada.versao_minima_android of the config. When it
     * is older, the update prompt is shown and its button opens the store page.
     */
    public final void verificarAtualizacao() {
        String versaoMinima = "";
        if (config != null && config.config != null && config.config.optJSONObject("fachada") != null) {
            versaoMinima = config.config.optJSONObject("fachada").optString("versao_minima_android", "");
        }
        atualizacaoPendente = !versaoMinima.isEmpty() && ContactIntents.isOutdatedVersion(versaoMinima);
        if (atualizacaoPendente) {
            findViewById(R.id.splash_atualizacao_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.splash_atualizar_button)
                    .setOnClickListener(new OpenStoreClickListener(this, new ContactIntents(this)));
        }
    }

    /**
     * Startup requests still pending answer no destroyed splash; a recreated one starts its own.
     */
    @Override
    public void onDestroy() {
        if (accountRequest != null) {
            accountRequest.cancel();
        }
        if (configRequest != null) {
            configRequest.cancel();
        }
        super.onDestroy();
    }

    /**
     * Opens the home screen and closes the splash, unless an update is required.
     */
    public final void abrirHome() {
        if (atualizacaoPendente || isFinishing()) {
            return;
        }
        startActivity(new Intent(this, RalratroPlazaApplication.router.resolve(DestaquesActivity.class).getClass()));
        finish();
    }
}

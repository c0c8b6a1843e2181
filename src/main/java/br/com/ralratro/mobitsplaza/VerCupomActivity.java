/*
 * Shows one coupon and runs the flow that issues it to the logged-in customer. The coupon either
 * arrives parcelled in the intent and is shown at once, or is fetched again from the server first,
 * by key for deep links or by id for push opens. Issuing passes up to three gates: sign-up for
 * customers who are not logged in, a points confirmation, and a partner authorization step.
 * Network results come back through conexaoRetornouComSucesso and conexaoRetornouComErro, and
 * results from screens started for a result come back through onActivityResult. These callbacks
 * share the progress dialog and the current coupon held in fields.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import app.login.BackPressConfirmListener;
import app.login.BaseActivity;
import app.login.CouponCancelListener;
import app.login.CouponDialogCancelListener;

import api.request.AppConfig;
import api.request.ConnectionListener;
import api.request.CouponRequest;
import api.request.CouponByKeyRequest;
import api.request.CouponRedeemRequest;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import app.shopping.ui.FeaturedCouponAdapter;

import parking.ui.ActionDialogClickListener;
import parking.ui.PermissionDialogClickListener;
import parking.ui.SimpleDialogClickListener;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import model.Coupon;
import model.IssuedCoupon;

import util.CookieHelper;

import org.json.JSONException;
import org.json.JSONObject;

import util.DocumentValidator;

import analytics.AnalyticsTracker;

public class VerCupomActivity extends BaseActivity implements ConnectionListener, VerCupomFragment.CupomListener, FeaturedCouponAdapter.CouponClickListener {
    /**
     * The anonymous OK listener in the -401 branch of conexaoRetornouComErro passes this field to
     * returnToLogin.
     */
    public VerCupomActivity self = this;

    /**
     * This is the counter used when the intent carries no "contador" extra.
     */
    public static final int INITIAL_COUNTER = 0;

    /**
     * Set from the intent, then replaced by the server result when a load succeeds. The issue
     * flow, onResume, onBackPressed and the menu handler all read it.
     */
    public Coupon cupom;
    public ProgressDialog progressDialog;
    public boolean fromPush;
    public boolean fromDeepLink;
    public boolean fromCampaign;
    /**
     * This is the depth of chained coupon screens. It goes to the fragment and is raised by
     * onCouponClick before it is handed to the next screen.
     */
    public int counter;

    /**
     * Both requests are kept in fields so that onDestroy can cancel whichever one is still held.
     */
    public CouponRequest couponRequest;
    public CouponRedeemRequest issueRequest;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ver_cupom);
        // If the intent is null, dataPush stays empty. If the extra is absent, it becomes null.
        String dataPush = "";
        Intent intent = getIntent();

        if (intent != null) {
            this.cupom = intent.getParcelableExtra("cupom");
            this.fromPush = intent.getBooleanExtra("veioDePush", false);
            this.fromDeepLink = intent.getBooleanExtra("veioDeDeep", false);
            this.fromCampaign = intent.getBooleanExtra("veioDeCampanha", false);
            this.counter = intent.getIntExtra("contador", INITIAL_COUNTER);
            dataPush = intent.getStringExtra("textoNotificacao");
        }

        // A deep link wins over a push when both flags are set. Both paths reload the coupon, and
        // only the plain path trusts the parcelled copy.
        if (this.fromDeepLink) {
            loadCoupon();
        } else if (this.fromPush) {
            Bundle params = new Bundle();
            params.putString("categoria", truncateText(getString(R.string.ga_notificacao)));
            params.putString("mensagem", truncateText(dataPush));
            analytics.logEvent("abrir_notificacao", params);

            loadCoupon();
        } else {
            showCouponDetails();
        }
    }

    /**
     * Deep links carry a coupon code and other loads carry an id, so the request type depends on
     * the flag. Either way the parcelled coupon must be non-null.
     */
    public final void loadCoupon() {
        if (this.fromDeepLink) {
            this.couponRequest = new CouponByKeyRequest(this, CookieHelper.getToken(this), this.cupom.code);
        } else {
            this.couponRequest = new CouponRequest(this, CookieHelper.getToken(this), this.cupom.id);
        }

        // With setCancelable(false) the back key cannot cancel the dialog. It is closed in the
        // connection callbacks or in onDestroy.
        this.progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setOnCancelListener(new CouponCancelListener(this));
        this.couponRequest.start();
    }

    @Override
    public final void resgatarCupom(Coupon coupon) {
        Bundle params = new Bundle();
        params.putString("categoria", truncateText(getString(R.string.ga_cupom)));
        params.putString("item_id", truncateText(String.valueOf(coupon.id)));
        params.putString("item_nome", truncateText(coupon.name));
        analytics.logEvent("emitir_item_iniciado", params);

        boolean logado = CookieHelper.isLoggedIn(this);

        // Sign-up is opened for request code 4000. When it returns RESULT_OK, onActivityResult
        // runs the authorization check again and continues the issue.
        if (!logado) {
            Intent cadastrarContaActivity = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(CadastrarContaActivity.class).getClass());
            cadastrarContaActivity.putExtra("index_tela", 108);
            startActivityForResult(cadastrarContaActivity, 4000);
            return;
        }

        // For points coupons, only the dialog is shown here. Issuing goes on only from the
        // positive button's listener. The message shows the points of this screen's coupon.
        if (coupon.usesPoints()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(DocumentValidator.formatText(getString(R.string.resgatar_cupom)));
            builder.setMessage(String.format(getString(R.string.usar_pontos_fidelidade), this.cupom.getPoints()));
            builder.setCancelable(false);
            builder.setNegativeButton(R.string.nao, new SimpleDialogClickListener(2));
            builder.setPositiveButton(R.string.sim, new PermissionDialogClickListener(3, this));
            builder.show();
            return;
        }

        // Authorized coupons are issued directly. Otherwise proceedToIssue decides whether a
        // partner screen comes first.
        if (hasCouponAuthorization()) {
            issueCoupon();
        } else {
            proceedToIssue();
        }
    }

    /**
     * Called when the customer confirms spending points on the coupon; the flow continues as for
     * any other coupon.
     */
    public final void confirmCoupon() {
        if (hasCouponAuthorization()) {
            issueCoupon();
        } else {
            proceedToIssue();
        }
    }

    /**
     * A coupon without a partner always counts as authorized. Otherwise the flag is read from a
     * preferences file named after the client id, under "autorizouCuponagem_" plus the coupon id,
     * as IntervencaoVaRapidoActivity writes it; client 42 reads file "42". If the flag is absent, the
     * result is false.
     */
    public final boolean hasCouponAuthorization() {
        if (this.cupom == null || this.cupom.partner == null || this.cupom.partner.isEmpty()) {
            return true;
        }

        // The logged-in customer is stored as JSON text. A missing or unparsable value becomes an
        // empty object.
        SharedPreferences sharedPreferences = this.getSharedPreferences("cliente", Context.MODE_PRIVATE);

        JSONObject clienteObjeto;
        try {
            clienteObjeto = new JSONObject(sharedPreferences.getString("cliente_objeto", ""));
        } catch (JSONException e) {
            clienteObjeto = new JSONObject();
        }

        // If there is no id in the object, clienteId stays 0, so the lookup below uses the file
        // named "0".
        int clienteId = 0;
        try {
            clienteId = clienteObjeto.getInt("id");
        } catch (JSONException e) {
            // Ignora se ainda não tiver uma sessão aberta.
        }

        SharedPreferences sharedPrefs = getSharedPreferences(String.valueOf(clienteId), Context.MODE_PRIVATE);
        return sharedPrefs.getBoolean("autorizouCuponagem_" + this.cupom.id, false);
    }

    @Override
    public final void onCouponClick(Coupon coupon) {
        // The pre-increment gives the new screen one more than this one. For example, counter 0
        // opens the highlighted coupon with "contador" 1. This screen keeps the raised counter and
        // its own coupon.
        int contador = ++this.counter;

        Bundle params = new Bundle();
        params.putString("categoria", truncateText(getString(R.string.ga_cupom)));
        params.putString("item_id", truncateText(String.valueOf(coupon.id)));
        params.putString("item_nome", truncateText(coupon.name));
        analytics.logEvent("selecionar_item_destaque", params);

        Intent intent = new Intent(this, RalratroPlazaApplication.router.resolve(VerCupomActivity.class).getClass());
        intent.putExtra("cupom", coupon);
        intent.putExtra("contador", contador);
        startActivity(intent);
    }

    /**
     * Only the partner value checked here goes through the intervention screen, started for
     * request code 1. On RESULT_OK, onActivityResult issues the coupon. All other partners are
     * issued immediately.
     */
    public final void proceedToIssue() {
        if ("va_rapido".equals(this.cupom.partner)) {
            Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(IntervencaoVaRapidoActivity.class).getClass());
            intent.putExtra("cupom", this.cupom);
            startActivityForResult(intent, 1);
        } else {
            issueCoupon();
        }
    }

    public final void issueCoupon() {
        // The request starts before the dialog is shown. The success and error callbacks dismiss
        // the dialog only if it is still showing, so this order is tolerated.
        this.issueRequest = new CouponRedeemRequest(this, this, CookieHelper.getToken(this), String.valueOf(this.cupom.id));
        this.issueRequest.start();
        this.progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setOnCancelListener(new CouponDialogCancelListener(this));
    }

    /**
     * When finishOnDismiss is true, the activity closes after the snackbar goes away for any
     * reason, including a swipe or a timeout.
     */
    public final void showMessage(String mensagem, final boolean finishOnDismiss) {
        int contentLayoutId = R.id.ver_cupom_layout;
        final Snackbar snackbar = Snackbar.make(findViewById(contentLayoutId), mensagem, Snackbar.LENGTH_LONG);
        snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                if (finishOnDismiss) {
                    VerCupomActivity.this.finish();
                }
            }
        });
        snackbar.show();
    }

    /**
     * The fragment lifecycle callbacks need no handling in this activity.
     */
    @Override
    public final void onFragmentDestroyed() {
    }

    @Override
    public final void onFragmentStarted() {
    }

    @Override
    public final void onFragmentRetomado() {
    }

    public final void showCouponDetails() {
        // The router returns the fragment instance, which is cast to VerCupomFragment. It receives
        // the current coupon and the chain counter as arguments.
        VerCupomFragment fragment = (VerCupomFragment) RalratroPlazaApplication.router.resolve(VerCupomFragment.class);

        Bundle bundle = new Bundle();
        bundle.putParcelable("cupom", this.cupom);
        bundle.putInt("contador", this.counter);
        fragment.setArguments(bundle);

        final FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        transaction.replace(R.id.ver_cupom_detalhes_frag, fragment);
        // This can run from a network callback after the state has been saved.
        // commitAllowingStateLoss avoids an exception in that case, but the transaction may be
        // lost if the state is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The screen name is chosen by coupon type, and other types track nothing. Any exception
        // shows an error snackbar. On a deep-link or push open this runs before the reload
        // returns, so it sees the intent's coupon.
        try {
            if (this.cupom.type != null) {
                switch (this.cupom.type) {
                    case "padrao":
                        AnalyticsTracker.trackScreen(this, this.getString(R.string.ga_cupom));
                        break;
                    case "instantaneo":
                        AnalyticsTracker.trackScreen(this, this.getString(R.string.ga_cupom_instantaneo));
                        break;
                    case "fidelidade":
                        AnalyticsTracker.trackScreen(this, this.getString(R.string.ga_cupom_fidelidade));
                        break;
                }
            }
        } catch (Exception e) {
            int contentLayoutId = R.id.ver_cupom_detalhes_frag;
            Snackbar snackbar = Snackbar.make(findViewById(contentLayoutId), R.string.erro_inesperado, Snackbar.LENGTH_SHORT);
            snackbar.addCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    // Event 1 is Snackbar's DISMISS_EVENT_ACTION. Every other dismissal closes the
                    // activity.
                    if (event != 1) {
                        VerCupomActivity.this.finish();
                    }
                }
            });
            snackbar.show();
        }
    }

    @Override
    public final void onDestroy() {
        // Closing the dialog here keeps it from outliving the activity's window.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }

        if (this.couponRequest != null) {
            this.couponRequest.cancel();
        }

        if (this.issueRequest != null) {
            this.issueRequest.cancel();
        }

        super.onDestroy();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request codes are 4000 for sign-up, 1 for the partner intervention and 2 for the
        // issued-coupon screen.
        switch (requestCode) {
            case 4000:
                if (resultCode == Activity.RESULT_OK) {
                    if (hasCouponAuthorization()) {
                        issueCoupon();
                    } else {
                        proceedToIssue();
                    }
                }
                break;
            // After issuing, control falls into case 2. RESULT_OK is -1, so that check is false
            // after a success. A result code of 2 from the intervention screen closes this screen
            // with RESULT_OK.
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    issueCoupon();
                }
                // segue para o caso seguinte
            case 2:
                // A result of 2 closes this screen and reports RESULT_OK to its own caller.
                if (resultCode == 2) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            default:
                break;
        }
    }

    @Override
    public final void conexaoRetornouComSucesso(AppConfig request) {
        // Both request types share one progress dialog, so it is dismissed before branching on the
        // type.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

        if (request instanceof CouponRequest) {
            // The server copy replaces the parcelled coupon before the details fragment is built.
            // Only deep-link opens log a view event.
            this.cupom = (Coupon) request.getResult();
            if (this.fromDeepLink) {
                Bundle bundle = new Bundle();
                bundle.putString("categoria", truncateText(getString(R.string.ga_cupom)));
                bundle.putString("item_id", truncateText(String.valueOf(this.cupom.id)));
                bundle.putString("item_nome", truncateText(this.cupom.name));
                analytics.logEvent("ver_item", bundle);
            }

            showCouponDetails();
        } else if (request instanceof CouponRedeemRequest) {
            Bundle params = new Bundle();
            params.putString("categoria", truncateText(getString(R.string.ga_cupom)));
            params.putString("sucesso", truncateText(getString(R.string.ga_sucesso_sim)));
            params.putString("item_id", truncateText(String.valueOf(this.cupom.id)));
            params.putString("item_nome", truncateText(this.cupom.name));
            analytics.logEvent("emitir_item_concluido", params);

            IssuedCoupon parsedCoupon = (IssuedCoupon) request.getResult();

            Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(CupomActivity.class).getClass());
            intent.putExtra("cupomEmitido", parsedCoupon);
            intent.putExtra("paraRestage", true);
            // The issued coupon opens for request code 2.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

            startActivityForResult(intent, 2);

            // An instantaneous coupon closes this screen right after the issued screen starts.
            // Other types keep it open to receive result 2.
            if (parsedCoupon.coupon.type.equals("instantaneo")) {
                finish();
            }
        }
    }

    @Override
    public final void conexaoRetornouComErro(AppConfig request) {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

        if (request instanceof CouponRedeemRequest) {
            // Codes -1000 and -1002 log a failed issue and show the no-connection text. Code -400
            // shows the server's message. Code -401 ends the session, and any other code shows a
            // generic issue error. None of these close the screen.
            if (request.error.getCode() == -1000 ||
                    request.error.getCode() == -1002) {
                Bundle params = new Bundle();
                params.putString("categoria", truncateText(getString(R.string.ga_cupom)));
                params.putString("sucesso", truncateText(getString(R.string.ga_sucesso_nao)));
                params.putString("mensagem", truncateText(request.error.getMessage()));
                analytics.logEvent("emitir_item_concluido", params);

                showMessage(getString(R.string.sem_internet_lista), false);
            } else if (request.error.getCode() == -400) {
                showMessage(request.error.getMessage(), false);
            } else if (request.error.getCode() == -401) {
                // The session is cleared as soon as the dialog opens. Pressing OK then hands the
                // activity to returnToLogin.
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(R.string.aviso);
                dialog.setMessage(R.string.erro_sessao_expirada);
                dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        returnToLogin(self);
                    }
                });
                dialog.create();
                dialog.show();
                CookieHelper.clearSession(this);
            } else {
                showMessage(getString(R.string.erro_resgatar_cupom), false);
            }
        }

        // A failed load leaves no coupon to show, so the screen closes once the message is
        // dismissed.
        if (request instanceof CouponRequest) {
            showMessage(getString(R.string.erro_buscar_cupom), true);
        }
    }

    @Override
    public final void onBackPressed() {
        // RESULT_OK is set before the type check, so the caller receives it whether the back press
        // closes the screen now or after confirmation.
        setResult(Activity.RESULT_OK);
        // Only an instantaneous coupon that has not yet been issued asks for confirmation before
        // leaving. The dialog's listeners decide what happens next.
        if (!this.cupom.type.equals("instantaneo") || this.cupom.issued) {
            super.onBackPressed();
            return;
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.titulo_alerta_cupom_instantaneo));
        dialog.setMessage(getString(R.string.alerta_cupom_instantaneo));
        dialog.setPositiveButton(getString(R.string.sim), new BackPressConfirmListener(this, 1));
        dialog.setNegativeButton(getString(R.string.nao), new ActionDialogClickListener(2));
        dialog.show();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Home in a campaign always uses the back flow. Otherwise, a standard coupon returns to
        // the coupon list, and CLEAR_TOP with SINGLE_TOP reuses the list instance already on the
        // stack. An instantaneous coupon goes through the back-press confirmation, and other types
        // fall through to the superclass.
        if (item.getItemId() == android.R.id.home && this.fromCampaign) {
            onBackPressed();
            return true;
        } else {
            if (item.getItemId() == android.R.id.home && this.cupom.type.equals("padrao")) {
                Intent cuponsIntent = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(ListarCuponsActivity.class).getClass());
                cuponsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                cuponsIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(cuponsIntent);
                finish();
                return true;
            } else if (item.getItemId() == android.R.id.home && this.cupom.type.equals("instantaneo")) {
                onBackPressed();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

}

/*
 * Runs parking payment through an external framework reached by reflection on Integrador, and
 * tracks the saved transaction of the current client. execute and executeWithCoupon set
 * hasActiveCoupon and go through the account check. After it, proceed either opens the statement
 * or starts FrameworkEstacionamentoFragmentActivity with the coupon. openFramework reopens a
 * pending transaction with startWpsTransaction or starts a new session with abrirWps. Every
 * framework call gets fresh proxies for Callback and the three listener interfaces.
 * loadSavedTransaction refreshes the transaction fields from SharedPreferences before they are
 * read.
 */
package app.coupon;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import br.com.ralratro.frameworkestacionamento.Callback;
import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamentoFirebaseListener;
import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamentoWPSListener;
import br.com.ralratro.mobitsplaza.EstacionamentoActivity;
import br.com.ralratro.mobitsplaza.FrameworkEstacionamentoFragmentActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import br.com.ralratro.mobitsplaza.integradorestacionamento.Integrador;

import app.login.BaseActivity;

import parking.ui.AnalyticsListener;

import handler.WpsListenerHandler;

import util.DateFormatter;

import model.ConfigStore;
import model.Coupon;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class WpsPaymentStrategy extends PaymentStrategy {

    /**
     * These final fields are read from app resources at construction and passed unchanged to the
     * Integrador calls. idEstabelecimento also forms part of the saved transaction file name.
     */
    public final Integer idEstabelecimento;
    public final String baseUrl;
    public final String apiKey;
    public final String parkmonitId;
    public final Integer estabelecimentoApiKeyId;
    public final String apelidoShopping;
    /**
     * Always the empty string; it fills a string slot in the abrirWps and
     * iniciarWPSParaExibirTransacao calls.
     */
    public final String blank;
    public final boolean cartaoHabilitado;
    public final boolean pixHabilitado;

    /**
     * Client id taken from the stored cliente_objeto JSON. It is refreshed on every proceed call
     * and is empty when no id is saved.
     */
    public String uuid;
    /**
     * execute sets it from ConfigStore and executeWithCoupon forces it to false. It is handed to
     * the framework as is.
     */
    public boolean hasActiveCoupon;
    /**
     * Returned by hasPendingPayment. This class only ever sets it to false, in the direct launch
     * branch of proceed.
     */
    public boolean pendente = false;

    @SuppressWarnings("FieldCanBeLocal")
    public Long horaEntrada = 0L;
    @SuppressWarnings("FieldCanBeLocal")
    public Long horaSaida = 0L;
    /**
     * The fields from here down mirror one saved transaction, and each loadSavedTransaction call
     * overwrites all of them. clearPendingTransaction also resets pixPendente.
     */
    public int idPromocao;
    public String idCupom;
    public String nomeCupomOuPromo;
    public int valorPagamento;
    public int valorDesconto;
    public String numeroTicket;
    public String idTransacao;
    public String qrCodePix;
    public Date dataEntrada;
    public Date dataSaida;
    public boolean pixPendente;

    /**
     * Reads the resource values and the client uuid, then loads the saved transaction so the
     * fields are filled before first use. A missing client JSON becomes an empty string, and new
     * JSONObject("") throws, so the code falls back to an empty object and uuid stays empty.
     */
    public WpsPaymentStrategy(BaseActivity activity) {
        super(activity);
        idEstabelecimento = activity.getResources().getInteger(R.integer.id_estabelecimento_estacionamento_wps);
        baseUrl = activity.getString(R.string.base_url_estacionamento);
        apiKey = activity.getString(R.string.estacionamento_api_key);

        parkmonitId = activity.getString(R.string.id_parkmonit);
        SharedPreferences clientPreferences = activity.getSharedPreferences("cliente", Context.MODE_PRIVATE);
        JSONObject clientObject;
        try {
            clientObject = new JSONObject(clientPreferences.getString("cliente_objeto", ""));
        } catch (JSONException e) {
            clientObject = new JSONObject();
        }
        String clientUuid = "";
        try {
            clientUuid = clientObject.getString("uuid");
        } catch (JSONException e) {
            // sem uuid salvo: mantém vazio
        }
        uuid = clientUuid;
        apelidoShopping = activity.getString(R.string.apelido_shopping);
        estabelecimentoApiKeyId = activity.getResources().getInteger(R.integer.id_estabelecimento_estacionamento_wps_apikey);
        blank = "";
        cartaoHabilitado = activity.getResources().getBoolean(R.bool.meio_pagamento_estacionamento_cartao);
        pixHabilitado = activity.getResources().getBoolean(R.bool.meio_pagamento_estacionamento_pix);

        // This runs after super has set activity, which loadSavedTransaction needs to open
        // SharedPreferences.
        loadSavedTransaction();
    }

    @Override
    public final void proceed(final BaseActivity activity, boolean showStatement, final Coupon coupon) {
        String clientUuid = "";
        SharedPreferences clientPreferences = activity.getSharedPreferences("cliente", Context.MODE_PRIVATE);
        JSONObject clientObject;
        try {
            clientObject = new JSONObject(clientPreferences.getString("cliente_objeto", ""));
        } catch (JSONException e) {
            clientObject = new JSONObject();
        }
        try {
            clientUuid = clientObject.getString("uuid");
        } catch (JSONException e) {
            // sem uuid salvo: mantém vazio
        }
        // uuid is refreshed on every call, so the singleton uses the client stored now rather than
        // the one stored when it was built.
        uuid = clientUuid;
        try {
            if (showStatement) {
                openWpsStatement(activity, baseUrl, apiKey, estabelecimentoApiKeyId, parkmonitId,
                        apelidoShopping, idEstabelecimento, uuid);
            } else {
                loadSavedTransaction();
                // Example: with pixPendente true and a non-null coupon, the
                // erro_abrir_framework_pendente_com_cupom dialog appears and the launch waits for
                // OK. With a null coupon, the launch happens at once even if a transaction is
                // pending.
                if (pixPendente && coupon != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.erro_abrir_framework_pendente_com_cupom);
                    builder.setMessage(R.string.erro_abrir_framework_pendente_com_cupom_descricao);
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(activity.getApplicationContext(),
                                                       RalratroPlazaApplication.router.resolve(FrameworkEstacionamentoFragmentActivity.class).getClass());
                            intent.putExtra("CupomEmitido", coupon);
                            // The transaction is reloaded just before the extra is set, so the
                            // flag reflects storage when OK is tapped, not when the dialog opened.
                            loadSavedTransaction();
                            intent.putExtra("PagamentoPixPendente", pixPendente);
                            activity.startActivityForResult(intent, 2000);
                            // After the launch, only an EstacionamentoActivity caller is finished,
                            // and only if it is not already finishing; other callers stay open.
                            if (!activity.isFinishing()) {
                                if (activity instanceof EstacionamentoActivity) {
                                    activity.finish();
                                }
                            }
                        }
                    });
                    builder.create();
                    builder.show();
                } else {
                    pendente = false;
                    Intent intent = new Intent(activity.getApplicationContext(),
                                               RalratroPlazaApplication.router.resolve(FrameworkEstacionamentoFragmentActivity.class).getClass());
                    intent.putExtra("CupomEmitido", coupon);
                    loadSavedTransaction();
                    intent.putExtra("PagamentoPixPendente", pixPendente);
                    activity.startActivityForResult(intent, 2000);
                    if (!activity.isFinishing()) {
                        if (activity instanceof EstacionamentoActivity) {
                            activity.finish();
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.erro);
            builder.setMessage(R.string.erro_cupom_invalido);
            builder.setPositiveButton(android.R.string.ok, null);
            builder.create();
            builder.show();
        }
    }

    // --- static helpers ---

    public static void sendAnalytics(WpsPaymentStrategy strategy, String eventName,
                                     boolean success, String ticket, String idCupom) {
        // The bundle's strings come from the strategy's current activity. success picks
        // ga_sucesso_sim or ga_sucesso_nao, and ticket and idCupom are stored exactly as passed,
        // null included.
        Bundle bundle = new Bundle();
        bundle.putString("categoria", strategy.activity.getString(R.string.ga_estacionamento));
        bundle.putString("sucesso", strategy.activity.getString(success ? R.string.ga_sucesso_sim : R.string.ga_sucesso_nao));
        bundle.putString("ticket", ticket);
        bundle.putString("id_cupom", idCupom);
        strategy.activity.analytics.logEvent(eventName, bundle);
    }

    /**
     * Each call builds a new AnalyticsListenerHandler, which holds no state, and the proxy
     * implements only AnalyticsListener.
     */
    public static Object createAnalyticsProxy() {
        return Proxy.newProxyInstance(
                AnalyticsListener.class.getClassLoader(),
                new Class<?>[]{AnalyticsListener.class},
                new AnalyticsListenerHandler());
    }

    /**
     * Copies an app Coupon into an instance of the framework's coupon class through reflection,
     * which needs a public no-argument constructor and the named setters. A null coupon gives
     * null. The promotion fields are set only when a promotion exists. A non-numeric wpsDiscountId
     * throws NumberFormatException from parseInt, which none of the declared exceptions cover.
     */
    public static Object buildCoupon(Class<?> cupomClass, Coupon coupon)
            throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        if (coupon == null) return null;
        Object cupomWPS = cupomClass.newInstance();
        cupomClass.getMethod("setIdCupom", String.class).invoke(cupomWPS, String.valueOf(coupon.id));
        cupomClass.getMethod("setDataFim", String.class).invoke(cupomWPS, DateFormatter.format(coupon.endDate));
        if (coupon.promotion != null) {
            cupomClass.getMethod("setTitulo", String.class).invoke(cupomWPS, coupon.promotion.title);
            cupomClass.getMethod("setDescricao", String.class).invoke(cupomWPS, coupon.promotion.description);
            cupomClass.getMethod("setIdDescontoWps", int.class).invoke(cupomWPS, Integer.parseInt(coupon.promotion.wpsDiscountId));
            // The image URL is the application base URL joined directly to imagePath, with no
            // separator added between them.
            cupomClass.getMethod("setUrlImagem", String.class).invoke(cupomWPS,
                    RalratroPlazaApplication.getBaseUrl() + coupon.promotion.imagePath);
        }
        return cupomWPS;
    }


    @Override
    public final boolean isFrameworkPayment() {
        return true;
    }

    @Override
    public final void execute(BaseActivity activity) {
        // A ConfigStore is created here only when no instance exists yet; hasActiveCoupon then
        // records its hasActiveCoupon() answer.
        if (ConfigStore.instance == null) {
            ConfigStore.instance = new ConfigStore(activity);
        }
        hasActiveCoupon = ConfigStore.instance.hasActiveCoupon();
        runWithProgress(activity, false, null);
    }

    @Override
    public final void executeWithCoupon(BaseActivity activity, Coupon coupon) {
        // When a coupon is passed in directly, hasActiveCoupon is reset to false before the same
        // account check runs.
        hasActiveCoupon = false;
        runWithProgress(activity, false, coupon);
    }

    @Override
    public final boolean hasPendingPayment() {
        return pendente;
    }

    /**
     * hasCoupon goes to CallbackHandler and, on error, to FinishActivityClickListener.
     * openFramework and startWpsTransaction pass true, and openWpsStatement passes false.
     */
    public final Object createCallbackProxy(Activity activity, boolean hasCoupon) {
        return Proxy.newProxyInstance(
                Callback.class.getClassLoader(),
                new Class<?>[]{Callback.class},
                new CallbackHandler(activity, this, hasCoupon));
    }

    public final Object createFirebaseProxy() {
        return Proxy.newProxyInstance(
                MBFrameworkEstacionamentoFirebaseListener.class.getClassLoader(),
                new Class<?>[]{MBFrameworkEstacionamentoFirebaseListener.class},
                new FirebaseListenerHandler(this));
    }

    /**
     * The handler, WpsListenerHandler, is built with 1 and this strategy.
     */
    public final Object createWpsProxy() {
        return Proxy.newProxyInstance(
                MBFrameworkEstacionamentoWPSListener.class.getClassLoader(),
                new Class<?>[]{MBFrameworkEstacionamentoWPSListener.class},
                new WpsListenerHandler(1, this));
    }

    @Override
    public final void openFramework(Activity activity, Coupon coupon, FragmentManager supportFragmentManager) {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", this.activity.getString(R.string.ga_estacionamento));
        bundle.putString("aplicativo", "framework estacionamento");
        bundle.putString("item", this.activity.getString(R.string.ga_cupom));
        // idCupom still holds the value from the last loadSavedTransaction call made before this
        // method. The reload on the next line only affects the pending flag written just after it.
        bundle.putString("id_cupom", idCupom);
        loadSavedTransaction();
        bundle.putString("transacao_pix_pendente", this.activity.getString(pixPendente ? R.string.ga_sucesso_sim : R.string.ga_sucesso_nao));
        this.activity.analytics.logEvent("abrir_aplicativo", bundle);

        loadSavedTransaction();
        // The pending branch returns after startWpsTransaction and never uses the coupon argument.
        // It passes hasActiveCoupon as this strategy last set it.
        if (pixPendente) {
            startWpsTransaction(
                    activity,
                    baseUrl, apiKey, estabelecimentoApiKeyId, parkmonitId, apelidoShopping,
                    idEstabelecimento, blank, idTransacao, qrCodePix,
                    dataSaida, dataEntrada, idPromocao, idCupom, nomeCupomOuPromo,
                    valorPagamento, valorDesconto, numeroTicket, uuid, hasActiveCoupon,
                    cartaoHabilitado, pixHabilitado, supportFragmentManager,
                    R.id.framework_estacionamento_fragment_container);
            return;
        }

        String baseUrl = this.baseUrl;
        String apiKey = this.apiKey;
        boolean hasActiveCoupon = this.hasActiveCoupon;
        Integer estabelecimentoApiKeyId = this.estabelecimentoApiKeyId;
        String parkmonitId = this.parkmonitId;
        String apelidoShopping = this.apelidoShopping;
        Integer idEstabelecimento = this.idEstabelecimento;
        String blank = this.blank;
        String uuid = this.uuid;
        Integer fragmentContainerId = R.id.framework_estacionamento_fragment_container;

        try {
            Object callbackProxy = createCallbackProxy(activity, true);
            Object firebaseProxy = createFirebaseProxy();
            Object analyticsProxy = createAnalyticsProxy();
            Object wpsProxy = createWpsProxy();
            // The coupon class is loaded by name so its type can appear in the abrirWps signature.
            // If the class is missing, ClassNotFoundException is thrown and caught below.
            Class<?> cupomClass = Class.forName("br.com.ralratro.frameworkestacionamento.modelo.MBCupomEstacionamentoWPS");
            Object cuponsWPS = buildCoupon(cupomClass, coupon);
            // The parameter type list must match abrirWps exactly, with Boolean.TYPE standing for
            // primitive booleans; a mismatch gives NoSuchMethodException. Integrador.class is
            // passed as the receiver, which reflection ignores if the target method is static.
            Integrador.class.getMethod("abrirWps",
                            AppCompatActivity.class, String.class, String.class, Integer.class,
                            String.class, String.class, Integer.class, String.class,
                            Boolean.TYPE, String.class, cupomClass, Boolean.TYPE,
                            Boolean.TYPE, FragmentManager.class, Integer.class,
                            Callback.class, MBFrameworkEstacionamentoFirebaseListener.class,
                            AnalyticsListener.class, MBFrameworkEstacionamentoWPSListener.class)
                    .invoke(Integrador.class, activity, baseUrl, apiKey, estabelecimentoApiKeyId,
                            parkmonitId, apelidoShopping, idEstabelecimento, uuid,
                            hasActiveCoupon, blank, cuponsWPS, cartaoHabilitado, pixHabilitado,
                            supportFragmentManager, fragmentContainerId,
                            callbackProxy, firebaseProxy, analyticsProxy, wpsProxy);
        } catch (IllegalAccessException | NoSuchMethodException | InvocationTargetException |
                 ClassNotFoundException | InstantiationException e) {
            // Reflection failures, including an exception thrown inside abrirWps and wrapped in
            // InvocationTargetException, are only printed, and the user sees no dialog.
            e.printStackTrace();
        }
    }

    @SuppressWarnings("SameParameterValue")
    public final void startWpsTransaction(Activity activity, String baseUrl, String apiKey,
                                          Integer estabelecimentoApiKeyId, String parkmonitId, String apelidoShopping,
                                          Integer idEstabelecimento, String blank, String idTransacao, String qrCodePix,
                                          Date dataSaida, Date dataEntrada, Integer idPromocao, String idCupom,
                                          String nomeCupomOuPromo, Integer valorPagamento, Integer valorDesconto,
                                          String numeroTicket, String uuid, boolean hasActiveCoupon,
                                          boolean cartaoHabilitado, boolean pixHabilitado,
                                          FragmentManager supportFragmentManager, Integer fragmentContainerId) {
        try {
            Object callbackProxy = createCallbackProxy(activity, true);
            Object firebaseProxy = createFirebaseProxy();
            Object analyticsProxy = createAnalyticsProxy();
            Object wpsProxy = createWpsProxy();
            Integrador.class.getMethod("iniciarWPSParaExibirTransacao",
                            AppCompatActivity.class, String.class, String.class, Integer.class,
                            String.class, String.class, Integer.class, String.class,
                            String.class, String.class, Date.class, Date.class,
                            Integer.class, String.class, String.class, Integer.class,
                            Integer.class, String.class, String.class,
                            Boolean.TYPE, Boolean.TYPE, Boolean.TYPE,
                            Callback.class, MBFrameworkEstacionamentoFirebaseListener.class,
                            AnalyticsListener.class, MBFrameworkEstacionamentoWPSListener.class,
                            FragmentManager.class, Integer.class)
                    .invoke(Integrador.class, activity, baseUrl, apiKey, estabelecimentoApiKeyId,
                            parkmonitId, apelidoShopping, idEstabelecimento, blank,
                            idTransacao, qrCodePix, dataSaida, dataEntrada, idPromocao,
                            idCupom, nomeCupomOuPromo, valorPagamento, valorDesconto,
                            numeroTicket, uuid, hasActiveCoupon, cartaoHabilitado, pixHabilitado,
                            callbackProxy, firebaseProxy, analyticsProxy, wpsProxy,
                            supportFragmentManager, fragmentContainerId);
        } catch (IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("SameParameterValue")
    public final void openWpsStatement(AppCompatActivity activity, String baseUrl, String apiKey,
                                       Integer estabelecimentoApiKeyId, String parkmonitId,
                                       String apelidoShopping, int idEstabelecimento, String uuid) {
        try {
            Object callbackProxy = createCallbackProxy(activity, false);
            Object firebaseProxy = createFirebaseProxy();
            Object analyticsProxy = createAnalyticsProxy();
            Object wpsProxy = createWpsProxy();
            Integrador.class.getMethod("abrirExtratoWps",
                            AppCompatActivity.class, String.class, String.class, Integer.class,
                            String.class, String.class, Integer.class, String.class,
                            Callback.class, MBFrameworkEstacionamentoFirebaseListener.class,
                            AnalyticsListener.class, MBFrameworkEstacionamentoWPSListener.class)
                    .invoke(Integrador.class, activity, baseUrl, apiKey, estabelecimentoApiKeyId,
                            parkmonitId, apelidoShopping, idEstabelecimento, uuid,
                            callbackProxy, firebaseProxy, analyticsProxy, wpsProxy);
        } catch (IllegalAccessException | InvocationTargetException |
                 NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saved transactions are stored per client and establishment. For example, uuid "abc" with id
     * 12 uses the file "transacao_salvaabc12", and with no uuid it uses "transacao_salva12".
     * Missing keys give "", 0 or false; a missing coupon id stays null, which means no coupon.
     */
    public final void loadSavedTransaction() {
        // The client uuid is read from storage again rather than from the uuid field, so the file
        // chosen always follows the stored client.
        SharedPreferences clientPreferences = activity.getSharedPreferences("cliente", Context.MODE_PRIVATE);
        JSONObject clientObject;
        try {
            clientObject = new JSONObject(clientPreferences.getString("cliente_objeto", ""));
        } catch (JSONException e) {
            clientObject = new JSONObject();
        }
        String clientUuid = "";
        try {
            clientUuid = clientObject.getString("uuid");
        } catch (JSONException e) {
            // sem uuid salvo: mantém vazio
        }
        SharedPreferences preferences = activity.getSharedPreferences(
                "transacao_salva" + clientUuid + idEstabelecimento,
                Context.MODE_PRIVATE);
        numeroTicket = preferences.getString("numeroTicket", "");
        idTransacao = preferences.getString("idTransacao", "");
        qrCodePix = preferences.getString("qrCodePix", "");
        idPromocao = preferences.getInt("idPromocao", 0);
        valorPagamento = preferences.getInt("valorPagamento", 0);
        valorDesconto = preferences.getInt("valorDesconto", 0);
        nomeCupomOuPromo = preferences.getString("nomeCupomOuPromo", "");
        // The null default is kept on purpose, so a saved transaction without a coupon leaves
        // idCupom null rather than empty.
        idCupom = preferences.getString("idCupom", null);
        horaEntrada = preferences.getLong("dataHoraEntrada", 0L);
        horaSaida = preferences.getLong("dataHoraSaida", 0L);
        // Absent times are 0, which becomes the epoch Date rather than null, so dataEntrada and
        // dataSaida are never null after a load.
        dataEntrada = new Date(horaEntrada);
        dataSaida = new Date(horaSaida);
        pixPendente = preferences.getBoolean("transacao_pendente_status", false);
    }

    /**
     * Clears only the pending flag, both in the file and in memory, and leaves the other saved
     * transaction keys in place. It resolves the same per-client file as loadSavedTransaction.
     */
    public final void clearPendingTransaction() {
        String clientUuid = "";
        SharedPreferences clientPreferences = activity.getSharedPreferences("cliente", Context.MODE_PRIVATE);
        JSONObject clientObject;
        try {
            clientObject = new JSONObject(clientPreferences.getString("cliente_objeto", ""));
        } catch (JSONException e) {
            clientObject = new JSONObject();
        }
        try {
            clientUuid = clientObject.getString("uuid");
        } catch (JSONException e) {
            // sem uuid salvo: mantém vazio
        }
        SharedPreferences.Editor edit = activity.getSharedPreferences(
                "transacao_salva" + clientUuid + idEstabelecimento,
                Context.MODE_PRIVATE).edit();
        edit.putBoolean("transacao_pendente_status", false);
        pixPendente = false;
        // apply updates the in-memory preferences at once and writes the file in the background,
        // so a following loadSavedTransaction already reads false.
        edit.apply();
    }

}

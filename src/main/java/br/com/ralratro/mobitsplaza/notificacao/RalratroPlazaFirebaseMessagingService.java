/*
 * Turns incoming push messages into Android notifications and keeps push-token registration
 * current. onMessageReceived first takes the message's data as a string map. It then asks an
 * optional MarketCloudHelper class, loaded by reflection, whether the push belongs to it.
 * Otherwise it posts a runnable to the main thread that reads "tipo" and related keys, builds a
 * chain of activity intents and hands the result to showNotification, either directly or through
 * NotificationImageTask after an image download. The context field, the channels list and the
 * static notificationCounter are shared state: channels must be filled before any show method
 * runs, and every notification takes a fresh counter value.
 */
package br.com.ralratro.mobitsplaza.notificacao;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;


import br.com.ralratro.mobitsplaza.DestaquesActivity;
import br.com.ralratro.mobitsplaza.EventoActivity;
import br.com.ralratro.mobitsplaza.ExibirSiteActivity;
import br.com.ralratro.mobitsplaza.ListarCuponsActivity;
import br.com.ralratro.mobitsplaza.ListarEventosActivity;
import br.com.ralratro.mobitsplaza.ListarLojasActivity;
import br.com.ralratro.mobitsplaza.ListarLojasAlimentacaoActivity;
import br.com.ralratro.mobitsplaza.ListarPromocoesActivity;
import br.com.ralratro.mobitsplaza.LojaActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.PromocaoActivity;
import br.com.ralratro.mobitsplaza.SplashActivity;
import br.com.ralratro.mobitsplaza.VerCupomActivity;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoListarEntidadesException;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;

import api.PushTokenRegistration;

import easypromo.EasyPromoIntents;

import model.Coupon;
import model.Customer;
import model.Event;
import model.Promo;
import model.Store;

import database.FavoritosRepository;

import util.ContactIntents;
import util.CookieHelper;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.firebase.messaging.RemoteMessage;

import validation.DocumentValidator;

public class RalratroPlazaFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Static, so every instance shares it. Each notification increments it first and uses the new
     * value as both the PendingIntent request code and the notification id: the first push gets 1,
     * the next 2. Distinct request codes keep one notification's PendingIntent from replacing
     * another's.
     */
    public static int notificationCounter = 0;

    /**
     * Set from RalratroPlazaApplication.context at the start of every onMessageReceived call. The posted runnable
     * and the show helpers read it, so those helpers depend on onMessageReceived having run first.
     */
    public Context context;
    /**
     * Rebuilt as an empty list on every onMessageReceived call and filled with the general channel only inside the
     * payload branch. showNotification and showSimpleNotification register whatever it holds
     * before posting, so the channel must be added before they are called.
     */
    public ArrayList<NotificationChannel> channels;

    public static String extractImageUrl(Map dataMap) {
        String key = null;
        for (Object obj : dataMap.keySet()) {
            if ((obj.toString().endsWith("imagem") || obj.toString().equals("mediaUrl"))) {
                key = dataMap.get(obj).toString();
            }
        }
        if (key != null && !key.isEmpty()) {
            if (key.startsWith("http") == false){
                key = RalratroPlazaApplication.getBaseUrl().concat(key);
            }
            return key;
        }
        return null;
    }

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {

        // Monta o mapa de dados da mensagem, ignorando as chaves reservadas: getData holds only
        // the String values, without the "google." and "gcm." keys, "from", "message_type" and
        // "collapse_key", so the map holds just the sender's own data keys.
        final Map<String, String> payload = remoteMessage.getData();

        context = RalratroPlazaApplication.context;
        channels = new ArrayList<>();

        Context context1 = getApplicationContext();
        // Stays false unless the helper explicitly returns Boolean true, so by default the message
        // goes through the app's own handling below.
        boolean temMarketCloud = false;

        // Loads MarketCloudHelper by name, so this runs whether or not that class is present. Any
        // of the caught exceptions, including ClassNotFoundException when the class is absent, is
        // logged and leaves temMarketCloud false.
        try {
            Class clazz = Class.forName("br.com.ralratro.mobitsplaza.marketcloud.MarketCloudHelper");
            Method method = clazz.getMethod("isMarketingCloudPush", RemoteMessage.class);

            Object instance = DocumentValidator.getInstance(context1);
            DocumentValidator.validate(new Customer(context1), context1);
            Object object_isMarketingCloudPush = method.invoke(instance, remoteMessage);

            // A null or non-Boolean result counts as false.
            temMarketCloud = object_isMarketingCloudPush instanceof Boolean ? (Boolean) object_isMarketingCloudPush : false;
        } catch (NullPointerException| ClassNotFoundException| IllegalAccessException| InvocationTargetException| NoSuchMethodException e) {
            Log.e("MARKETCLOUD", "ERROR", e);
        }

        // For helper-owned pushes a bundle with the ga_marketing_cloud category is passed,
        // together with "abrir_notificacao", to the FirebaseAnalytics instance. The message then
        // goes to the helper's handleMessage, and none of the app's own notification code runs.
        if (temMarketCloud) {
            // Registrar evento no analytics
            Bundle bundle = new Bundle();
            bundle.putString("categoria", context.getString(R.string.ga_marketing_cloud));
            FirebaseAnalytics.getInstance(context).logEvent("abrir_notificacao", bundle);


            Context appContext = getApplicationContext();

            // Same reflective lookup as above, but a failure here is only printed, so a
            // helper-owned push whose handleMessage call fails produces no notification at all.
            try {
                Class clazz = Class.forName("br.com.ralratro.mobitsplaza.marketcloud.MarketCloudHelper");
                Method method = clazz.getMethod("handleMessage", RemoteMessage.class);

                Object instance = DocumentValidator.getInstance(appContext);
                DocumentValidator.validate(new Customer(appContext), appContext);
                method.invoke(instance, remoteMessage);
            } catch (NullPointerException|NoSuchMethodException|IllegalAccessException|InvocationTargetException|ClassNotFoundException e) {
                e.printStackTrace();
            }

        } else if (payload != null) {
            // The work is posted to the main looper because NotificationImageTask is an AsyncTask,
            // which must be started from the main thread. payload is final so the runnable can
            // capture it.
            new Handler(getApplication().getApplicationContext().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Map dataMap = payload;

                    //Criando canais para android 8+
                    String mChannelId = context.getString(R.string.id_channel_geral);
                    String mChannelName = context.getString(R.string.label_channel_geral);
                    // The general channel, with its id and label from resources, is added here so
                    // that every show method called below registers it. Creating a channel whose
                    // id already exists only updates that channel, so repeating this for each
                    // message does not create duplicates.
                    NotificationChannel mChannel = new NotificationChannel(mChannelId, mChannelName, NotificationManager.IMPORTANCE_DEFAULT);
                    channels.add(mChannel);

                    boolean permitirMensagemPadrao = true;
                    // "versao_obrigatoria" carries a JSON object with "versao", "texto" and "url".
                    // When ContactIntents.isOutdatedVersion returns true for that versao, only the
                    // update notification is shown and the typed handling below is skipped. If it
                    // returns false, or the JSON fails to parse (which is logged),
                    // permitirMensagemPadrao stays true and the message is handled as usual.
                    if (dataMap.get("versao_obrigatoria") != null) {
                        permitirMensagemPadrao = true;
                        try {
                            JSONObject json_notificacao = new JSONObject(dataMap.get("versao_obrigatoria").toString());

                            String versao = json_notificacao.getString("versao");
                            if (ContactIntents.isOutdatedVersion(versao)) {
                                permitirMensagemPadrao = false;
                                String texto = json_notificacao.getString("texto");
                                String url = json_notificacao.getString("url");

                                showUpdateNotification(context, texto, url);
                            }
                        } catch (JSONException e) {
                            Log.e("MessagingService", "Erro no parse do JSON para notificação de atualização de versão");
                            e.printStackTrace();
                        }
                    }
                    if (permitirMensagemPadrao) {
                        // Dispatches on "tipo". The values "loja", "promo", "evento", "cupom" and
                        // "site" each build their own notification, and any other tipo value shows
                        // nothing. A message with no tipo gets a simple notification instead.
                        if (dataMap.get("tipo") != null) {
                            String tipo = dataMap.get("tipo").toString();
                            if (tipo.equals("loja")) {
                                // Every key read in a branch must be present, since toString on a
                                // missing value throws NullPointerException inside the runnable;
                                // Integer.valueOf also throws NumberFormatException for a
                                // non-numeric id. Boolean.parseBoolean is true only for "true" in
                                // any letter case, so "1" gives a non-food store.
                                Store loja = new Store();
                                loja.id = Integer.valueOf(dataMap.get("loja_id").toString());
                                loja.name = dataMap.get("loja_nome").toString();
                                loja.food = Boolean.parseBoolean(dataMap.get("loja_alimentacao").toString());
                                loja.area = dataMap.get("loja_area").toString();

                                String textoNotificacao = dataMap.get("message_text").toString();

                                // The intent and the chain target the class of the object that
                                // RalratroPlazaApplication.router returns for LojaActivity, not
                                // LojaActivity directly; every branch below resolves its screens
                                // the same way.
                                Class lojaActivity = RalratroPlazaApplication.router.resolve(LojaActivity.class).getClass();
                                Intent intent = new Intent(context, lojaActivity);
                                intent.putExtra("loja", loja);
                                intent.putExtra("veioDePush", true);
                                intent.putExtra("textoNotificacao", textoNotificacao);
                                intent.putExtra("area", loja.area);

                                // The target class is passed to addParentStack. Three intents are then passed
                                // to addNextIntent in order: DestaquesActivity; the food or regular store
                                // list, carrying the area extra and chosen by loja.food; and
                                // finally the store intent. getPendingIntent receives the freshly incremented
                                // counter.
                                TaskStackBuilder stackBuilder = TaskStackBuilder.create(RalratroPlazaFirebaseMessagingService.this);
                                stackBuilder.addParentStack(lojaActivity);
                                stackBuilder.addNextIntent(new Intent(context, RalratroPlazaApplication.router.resolve(DestaquesActivity.class).getClass()));
                                if(loja.food){
                                    stackBuilder.addNextIntent(new Intent(context, RalratroPlazaApplication.router.resolve(ListarLojasAlimentacaoActivity.class).getClass()).putExtra("area", loja.area));
                                }else{
                                    stackBuilder.addNextIntent(new Intent(context, RalratroPlazaApplication.router.resolve(ListarLojasActivity.class).getClass()).putExtra("area", loja.area));
                                }

                                stackBuilder.addNextIntent(intent);

                                // Store and site notifications are shown immediately without an
                                // image, unlike promo, evento and cupom, which download one first.
                                PendingIntent contentIntent = stackBuilder.getPendingIntent(++notificationCounter, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                showNotification(contentIntent, textoNotificacao, null, context.getString(R.string.id_channel_geral));
                            } else if (tipo.equals("promo")) {

                                Promo promocao = new Promo();
                                promocao.id = Integer.valueOf(dataMap.get("promo_id").toString());
                                promocao.name = dataMap.get("promo_nome").toString();
                                promocao.imageUrl = extractImageUrl(dataMap);
                                final String textoNotificacao = dataMap.get("message_text").toString();

                                // easy is true only when "easy_promo" is present and parses as
                                // "true"; when it is absent or holds any other value, the
                                // promotion is treated as regular.
                                if (dataMap.get("easy_promo") != null && Boolean.parseBoolean(dataMap.get("easy_promo").toString())) {
                                    promocao.easy = true;
                                } else {
                                    promocao.easy = false;
                                }

                                Class acao = null;
                                Intent intent = null;

                                if (promocao.easy) {
                                    try {
                                        // Easy promotions pass a cookie from CookieHelper and a
                                        // CPF from the stored client JSON (preferences "cliente",
                                        // key "cliente_objeto") to EasyPromoIntents.create. Stored
                                        // text that does not parse as JSON yields an empty object,
                                        // and a missing or null "cpf" leaves cpf as "".
                                        SharedPreferences clienteSettings = getSharedPreferences("cliente", MODE_PRIVATE);
                                        JSONObject clienteJSONObject;
                                        try {
                                            clienteJSONObject = new JSONObject(clienteSettings.getString("cliente_objeto", ""));
                                        } catch (JSONException e) {
                                            clienteJSONObject = new JSONObject();
                                        }

                                        String cookie = CookieHelper.getCookie(RalratroPlazaFirebaseMessagingService.this);
                                        String cpf = "";
                                        try {
                                            if (!clienteJSONObject.isNull("cpf")) {
                                                cpf = clienteJSONObject.getString("cpf");
                                            }
                                        } catch (JSONException e) {
                                            // Sem CPF, segue com valor vazio
                                        }

                                        intent = EasyPromoIntents.create(context, promocao.id, promocao.easy, cookie, cpf);

                                        // Usa a activity para a qual o intent da promoção aponta
                                        if(intent!=null){
                                            // The activity the easy intent resolves to becomes
                                            // acao, the class handed to the chain below. The easy
                                            // intent itself is pushed unchanged, without the
                                            // promocao extras. If create returns null, acao falls
                                            // back to the routed PromocaoActivity.
                                            String resolvedActivity = intent.resolveActivityInfo(context.getPackageManager(), PackageManager.GET_ACTIVITIES).name;

                                            acao = Class.forName(resolvedActivity);
                                        }else
                                            acao = RalratroPlazaApplication.router.resolve(PromocaoActivity.class).getClass();
                                    } catch (ClassNotFoundException e) {
                                        e.printStackTrace();

                                        // If the resolved name cannot be loaded as a class, intent
                                        // is reset to null so the regular PromocaoActivity intent
                                        // is built below instead.
                                        acao = RalratroPlazaApplication.router.resolve(PromocaoActivity.class).getClass();
                                        intent = null;
                                    }
                                } else {
                                    acao = RalratroPlazaApplication.router.resolve(PromocaoActivity.class).getClass();
                                }

                                // intent is still null here for regular promotions and for easy
                                // ones whose intent was null or could not be loaded. Only in that
                                // case are the promocao, veioDePush and textoNotificacao extras
                                // attached.
                                if (intent == null) {
                                    intent = new Intent(context, acao);

                                    intent.putExtra("promocao", promocao);
                                    intent.putExtra("veioDePush", true);
                                    intent.putExtra("textoNotificacao", textoNotificacao);
                                }

                                TaskStackBuilder stackBuilder = TaskStackBuilder.create(RalratroPlazaFirebaseMessagingService.this);
                                // The chain gets acao, then DestaquesActivity, then the promotions
                                // list, and the promotion intent last.
                                stackBuilder.addParentStack(acao);
                                stackBuilder.addNextIntent(new Intent(context, RalratroPlazaApplication.router.resolve(DestaquesActivity.class).getClass()));
                                stackBuilder.addNextIntent(new Intent(context, RalratroPlazaApplication.router.resolve(ListarPromocoesActivity.class).getClass()));
                                stackBuilder.addNextIntent(intent);

                                PendingIntent contentIntent = stackBuilder.getPendingIntent(++notificationCounter, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                // All of the task's fields must be set before execute, because
                                // doInBackground and onPostExecute read the fields and ignore the
                                // execute arguments. The notification id used is the value
                                // notificationCounter holds when the task is created.
                                NotificationImageTask task = new NotificationImageTask();
                                task.contentIntent = contentIntent;
                                task.textoNotificacao = textoNotificacao;
                                task.urlImage = promocao.imageUrl;
                                task.id_channel = context.getString(R.string.id_channel_geral);
                                task.execute();
                            } else if (tipo.equals("evento")) {
                                // Events follow the store pattern, with EventoActivity and the
                                // events list in the chain. They go through NotificationImageTask
                                // so that an "imagem" or "mediaUrl" value can be shown as a
                                // picture.
                                Event evento = new Event();
                                evento.id = Integer.valueOf(dataMap.get("evento_id").toString());
                                evento.name = dataMap.get("evento_nome").toString();
                                evento.imageUrl = extractImageUrl(dataMap);

                                String textoNotificacao = dataMap.get("message_text").toString();

                                Class eventoActivity = RalratroPlazaApplication.router.resolve(EventoActivity.class).getClass();
                                Intent intent = new Intent(context, eventoActivity);
                                intent.putExtra("evento", evento);
                                intent.putExtra("veioDePush", true);
                                intent.putExtra("textoNotificacao", textoNotificacao);

                                TaskStackBuilder stackBuilder = TaskStackBuilder.create(RalratroPlazaFirebaseMessagingService.this);
                                stackBuilder.addParentStack(eventoActivity);
                                stackBuilder.addNextIntent(new Intent(context, RalratroPlazaApplication.router.resolve(DestaquesActivity.class).getClass()));
                                stackBuilder.addNextIntent(new Intent(context, RalratroPlazaApplication.router.resolve(ListarEventosActivity.class).getClass()));
                                stackBuilder.addNextIntent(intent);

                                PendingIntent contentIntent = stackBuilder.getPendingIntent(++notificationCounter, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                NotificationImageTask task = new NotificationImageTask();
                                task.contentIntent = contentIntent;
                                task.textoNotificacao = textoNotificacao;
                                task.urlImage = evento.imageUrl;
                                task.id_channel = context.getString(R.string.id_channel_geral);
                                task.execute();
                            } else if (tipo.equals("cupom")) {
                                Coupon cupom = new Coupon();
                                cupom.id = Integer.valueOf(dataMap.get("cupom_id").toString());
                                // The coupon's text and the notification text both come from
                                // "message_text".
                                cupom.text = dataMap.get("message_text").toString();
                                cupom.mode = dataMap.get("cupom_funcionamento").toString();
                                cupom.imageUrl = extractImageUrl(dataMap);

                                String textoNotificacao = dataMap.get("message_text").toString();

                                // A coupon is shown only when its mode is allowed. "fidelidade"
                                // needs both hasLoyalty and isFidelityCouponEnabled, and any other
                                // mode needs isCouponEnabled. For example, mode "fidelidade" in an
                                // app without loyalty makes both flags false, and the message
                                // produces no notification.
                                boolean exibirCupomFidelidade = cupom.mode.equals("fidelidade") && RalratroPlazaApplication.hasLoyalty() && RalratroPlazaApplication.isFidelityCouponEnabled();
                                boolean exibirCupomPadrao = RalratroPlazaApplication.isCouponEnabled() && !cupom.mode.equals("fidelidade");

                                if (exibirCupomFidelidade || exibirCupomPadrao) {
                                    Class cupomActivity = RalratroPlazaApplication.router.resolve(VerCupomActivity.class).getClass();
                                    Intent intent = new Intent(context, cupomActivity);
                                    intent.putExtra("cupom", cupom);
                                    intent.putExtra("veioDePush", true);
                                    intent.putExtra("textoNotificacao", textoNotificacao);

                                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(RalratroPlazaFirebaseMessagingService.this);
                                    stackBuilder.addParentStack(cupomActivity);
                                    stackBuilder.addNextIntent(new Intent(context, RalratroPlazaApplication.router.resolve(DestaquesActivity.class).getClass()));

                                    // Only the "padrao" mode puts the coupon list between
                                    // DestaquesActivity and the coupon. "fidelidade" and other
                                    // modes go straight from DestaquesActivity to the coupon.
                                    if(cupom.mode.equals("padrao")){
                                        stackBuilder.addNextIntent(new Intent(context, RalratroPlazaApplication.router.resolve(ListarCuponsActivity.class).getClass()));
                                    }

                                    stackBuilder.addNextIntent(intent);

                                    PendingIntent contentIntent = stackBuilder.getPendingIntent(++notificationCounter, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                    NotificationImageTask task = new NotificationImageTask();
                                    task.contentIntent = contentIntent;
                                    task.textoNotificacao = textoNotificacao;
                                    task.urlImage = cupom.imageUrl;
                                    task.id_channel = context.getString(R.string.id_channel_geral);
                                    task.execute();
                                }
                            } else if (tipo.equals("site")) {
                                // An empty modo or "webview" opens the URL through
                                // showWebviewNotification. "browser" opens DestaquesActivity with
                                // the urlExternoNotificacao and abreUrlExterno extras. Any other
                                // modo shows nothing. "modo" and "url" must both be present, or
                                // toString throws.
                                String modo = dataMap.get("modo").toString();
                                String url = dataMap.get("url").toString();
                                String textoNotificacao = dataMap.get("message_text").toString();

                                if (!TextUtils.isEmpty(modo)) {
                                    if (modo.equals("webview")) {
                                        showWebviewNotification(context, textoNotificacao, url);
                                    } else if (modo.equals("browser")) {
                                        Intent intent = new Intent(context, RalratroPlazaApplication.router.resolve(DestaquesActivity.class).getClass());
                                        intent.putExtra("urlExternoNotificacao", url);
                                        intent.putExtra("abreUrlExterno", true);

                                        ArrayList<Intent> intents = new ArrayList<>();
                                        intents.add(intent);

                                        // The single intent is copied with NEW_TASK, CLEAR_TASK
                                        // and TASK_ON_HOME added. It is then passed to PendingIntent.getActivities
                                        // with the new counter value and the UPDATE_CURRENT |
                                        // IMMUTABLE flags, and the result is shown without an
                                        // image.
                                        int requestCode = ++notificationCounter;
                                        if (intents.isEmpty()) {
                                            throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
                                        }
                                        Intent[] intentArray = intents.toArray(new Intent[0]);
                                        intentArray[0] = new Intent(intentArray[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);

                                        showNotification(PendingIntent.getActivities(RalratroPlazaFirebaseMessagingService.this, requestCode, intentArray, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE, null), textoNotificacao, null, context.getString(R.string.id_channel_geral));
                                    }
                                } else {
                                    showWebviewNotification(context, textoNotificacao, url);
                                }
                            }
                        } else if (dataMap.get("parceiro") != null && dataMap.get("parceiro").equals("com.ixvalio.antecipado")) {
                            String mensagem = dataMap.get("message_text").toString();

                            showSimpleNotification(context, mensagem);
                        } else {
                            String mensagem = dataMap.get("message_text").toString();

                            showSimpleNotification(context, mensagem);
                        }
                    }
                }
            });

        }
    }

    /**
     * The new token is registered with PushTokenRegistration.register, together with the cookie
     * and the favourites, and is also handed to the helper's atualizarToken.
     * Favourites are null when the feature is disabled or listing fails, and an empty list when it
     * is enabled but nothing is saved.
     */
    @Override
    public final void onNewToken(String token) {

        ArrayList favoritos = null;
        if (RalratroPlazaApplication.isFavoritesEnabled()) {
            FavoritosRepository favoritosRepository = new FavoritosRepository(getApplicationContext());

            favoritos = new ArrayList<>();
            try {
                favoritos.addAll(favoritosRepository.getAll());
            } catch (ErroAoListarEntidadesException e) {
                e.printStackTrace();
                favoritos = null;
            }
        }
        PushTokenRegistration.register(token, favoritos, CookieHelper.getCookie(this));

        // Avisa o Marketing Cloud sobre a mudança de token
        Context mContext = RalratroPlazaApplication.context;
        // As in onMessageReceived, the helper is loaded by name and any failure is only printed. The registration
        // above has already run in either case.
        try {
            Class clazz = Class.forName("br.com.ralratro.mobitsplaza.marketcloud.MarketCloudHelper");
            Method method = clazz.getMethod("atualizarToken", String.class);

            Object instance = DocumentValidator.getInstance(mContext);
            DocumentValidator.validate(new Customer(mContext), mContext);
            method.invoke(instance, token);
        } catch (NullPointerException|NoSuchMethodException|IllegalAccessException|InvocationTargetException|ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Channels are registered first because the builder targets id_channel, and that channel must
     * exist before the notification is posted. The text goes to the builder and to a BigTextStyle.
     * With an image, a BigPictureStyle holding the bitmap replaces it as the style. Without an
     * image, only the BigTextStyle is used.
     */
    public final void showNotification(PendingIntent contentIntent, String textoNotificacao, Bitmap image, String id_channel) {
        showNotification(contentIntent, textoNotificacao, image, id_channel, notificationCounter);
    }

    private void showNotification(PendingIntent contentIntent, String textoNotificacao, Bitmap image, String id_channel, int mNotificationId) {
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotifyMgr.createNotificationChannels(channels);
        NotificationCompat.Builder mBuilder = createNotificationBuilder(id_channel);

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();

        mBuilder.setContentText(textoNotificacao);
        mBuilder.setContentIntent(contentIntent);

        style.bigText(textoNotificacao);
        mBuilder.setStyle(style);
        if (image != null) {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            // Ícone do tipo bitmap com a imagem baixada
            bigPictureStyle.bigPicture(image);
            bigPictureStyle.setSummaryText(textoNotificacao);
            mBuilder.setStyle(bigPictureStyle);
        }

        // The id is the value passed in. Posting
        // with an id already in use replaces that earlier notification.
        Notification buNotification = mBuilder.build();
        mNotifyMgr.notify(mNotificationId, buNotification);

    }

    /**
     * Wraps url in an intent for the routed ExibirSiteActivity, with DestaquesActivity as the
     * entry before it, and shows it without an image under a fresh counter value.
     */
    public final void showWebviewNotification(Context context, String textoNotificacao, String url) {
        Class siteActivity = RalratroPlazaApplication.router.resolve(ExibirSiteActivity.class).getClass();
        Intent intent = new Intent(context, siteActivity);
        intent.putExtra("url", url);
        intent.putExtra("veioDePush", true);
        intent.putExtra("textoNotificacao", textoNotificacao);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(siteActivity);
        stackBuilder.addNextIntent(new Intent(context, RalratroPlazaApplication.router.resolve(DestaquesActivity.class).getClass()));
        stackBuilder.addNextIntent(intent);

        PendingIntent contentIntent = stackBuilder.getPendingIntent(++notificationCounter, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        showNotification(contentIntent, textoNotificacao, null, context.getString(R.string.id_channel_geral));
    }

    /**
     * The array keeps SplashActivity, carrying veioDePush and the text, first and an ACTION_VIEW
     * intent for url last. Only the first entry is copied with NEW_TASK, CLEAR_TASK and
     * TASK_ON_HOME, which reset the task it starts in, so this order must not change.
     */
    public final void showUpdateNotification(Context context, String textoNotificacao, String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        ArrayList<Intent> intents = new ArrayList<>();

        Intent originIntent = new Intent(context, SplashActivity.class);
        originIntent.putExtra("veioDePush", true);
        originIntent.putExtra("textoNotificacao", textoNotificacao);

        intents.add(originIntent);
        intents.add(i);

        int requestCode = ++notificationCounter;
        if (intents.isEmpty()) {
            throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
        }
        Intent[] intentArray = intents.toArray(new Intent[0]);
        intentArray[0] = new Intent(intentArray[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);

        showNotification(PendingIntent.getActivities(this, requestCode, intentArray, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE, null), textoNotificacao, null, context.getString(R.string.id_channel_geral));
    }

    /**
     * Unlike the other paths, this builds its PendingIntent directly with
     * PendingIntent.getActivity and FLAG_CANCEL_CURRENT. It reopens DestaquesActivity with
     * CLEAR_TOP | SINGLE_TOP, so an existing instance on top receives the intent. The notification
     * id equals the request code because the counter is read right after being incremented.
     */
    public final void showSimpleNotification(Context context, String mensagem) {
        Intent intent = new Intent(context, RalratroPlazaApplication.router.resolve(DestaquesActivity.class).getClass());
        intent.putExtra("veioDePush", true);
        intent.putExtra("textoNotificacao", mensagem);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, ++notificationCounter, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder mBuilder = createNotificationBuilder(context.getString(R.string.id_channel_geral));
        mBuilder.setContentText(mensagem);
        mBuilder.setContentIntent(contentIntent);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(mensagem);
        mBuilder.setStyle(style);

        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotifyMgr.createNotificationChannels(channels);
        mNotifyMgr.notify(notificationCounter, mBuilder.build());
    }

    /**
     * Common base for every notification. It sets ico_notification as the icon, passes the app
     * name as the title, sets auto-cancel, sets defaults to DEFAULT_ALL and adds FLAG_SHOW_LIGHTS to the
     * existing flags.
     */
    public final NotificationCompat.Builder createNotificationBuilder(String id_channel) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, id_channel);

        mBuilder.setSmallIcon(R.drawable.ico_notification);
        mBuilder.setContentTitle(getString(R.string.app_name));
        mBuilder.setAutoCancel(true);

        // DEFAULT_ALL includes DEFAULT_LIGHTS, so setDefaults also adds FLAG_SHOW_LIGHTS.
        mBuilder.setDefaults(Notification.DEFAULT_ALL);

        return mBuilder;
    }

    /**
     * Downloads urlImage off the main thread and then shows the notification on the main thread
     * with whatever bitmap resulted. The execute arguments and result are unused; the caller fills
     * the public fields instead.
     */
    public final class NotificationImageTask extends AsyncTask<String, String, String> {
        public Bitmap bitmap;
        public PendingIntent contentIntent;
        public String textoNotificacao;
        public String urlImage;
        public String id_channel;
        public int notificationId = notificationCounter;

        @Override
        public final String doInBackground(String... params) {
            try {
                // Any failure leaves bitmap null, so the notification still appears, only without
                // a picture. This covers a null urlImage (new URL throws MalformedURLException),
                // an unreachable host, or data that BitmapFactory cannot decode.
                URL url = new URL(urlImage);
                try (InputStream in = (InputStream) url.getContent()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                bitmap = null;
            }

            return null;

        }

        @Override
        public final void onPostExecute(String result) {
            // Runs on the main thread once the download has finished or failed, so the
            // notification appears only after that.
            RalratroPlazaFirebaseMessagingService.this.showNotification(contentIntent, textoNotificacao, bitmap, id_channel, notificationId);
            super.onPostExecute(result);
        }
    }
}

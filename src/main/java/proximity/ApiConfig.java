/*
 * The success handler reads the campaign object and registers the general notification channel. It
 * then builds an intent to the screen the application's router resolves, and posts the
 * notification under a new id. The counter is static and shared by every instance, so each
 * campaign gets its own notification and pending intent rather than replacing the last one.
 */
package proximity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import api.request.AppConfig;
import api.request.ConnectionListener;

import br.com.ralratro.mobitsplaza.DestaquesActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import org.json.JSONObject;

/**
 * Handles the FullLab reply to a beacon report (CampaignRequest). A reply carrying a campaign
 * ({"result": {"title", "message"}}) is shown as a notification that opens the home screen; a
 * reply without one, or an error, shows nothing.
 */
public class ApiConfig implements ConnectionListener {

    /**
     * The counter is incremented before each use, so the first campaign gets 5001. That same
     * number serves as both the PendingIntent request code and the notification id.
     */
    public static int notificationId = 5000;

    public Context context;

    public ApiConfig(Context context) {
        this.context = context;
    }

    @Override
    public void conexaoRetornouComSucesso(AppConfig request) {
        JSONObject reply = (JSONObject) request.getResult();
        JSONObject campanha = reply == null ? null : reply.optJSONObject("result");
        // A reply whose result has no non-empty message stops here; for example, {"result":
        // {"title": "x"}} shows nothing.
        if (campanha == null || campanha.optString("message", "").isEmpty())
            return;

        String canal = context.getString(R.string.id_channel_geral);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Registering a channel id that already exists does not add a second channel, so calling
        // this for every campaign is harmless.
        manager.createNotificationChannel(new NotificationChannel(canal, context.getString(R.string.label_channel_geral), NotificationManager.IMPORTANCE_DEFAULT));

        Intent intent = new Intent(context, RalratroPlazaApplication.router.resolve(DestaquesActivity.class).getClass());
        intent.putExtra("veioDePush", true);
        intent.putExtra("textoNotificacao", campanha.optString("message"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_CANCEL_CURRENT with a distinct request code keeps each notification's own extras
        // instead of reusing an earlier intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, ++notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, canal)
                .setSmallIcon(R.drawable.ico_notification)
                .setContentTitle(campanha.optString("title", context.getString(R.string.app_name)))
                .setContentText(campanha.optString("message"))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        manager.notify(notificationId, builder.build());
    }

    @Override
    public void conexaoRetornouComErro(AppConfig request) {
        // Logs code 0 when the request carries no error object.
        Log.e("FullLab", "campanha: erro " + (request.error != null ? request.error.getCode() : 0));
    }
}

package api;

import android.os.AsyncTask;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;

import database.FavoritoEntidade;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

/**
 * Registers the device's push token with the mall: POST /aparelhos.json with the token, the
 * platform and the favourite store ids ("favoritas", comma separated, "" when none). The token is
 * stored as gcmToken only after a successful post; an I/O failure clears it, so the next start
 * registers again. A null or empty token sends nothing.
 */
public final class PushTokenRegistration {

    private PushTokenRegistration() {
    }

    public static void register(final String token, final List<FavoritoEntidade> favoritos, final String cookie) {
        if (token == null || token.isEmpty())
            return;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                post(token, favoritos, cookie);
            }
        });
    }

    public static void post(String token, List<FavoritoEntidade> favoritos, String cookie) {
        StringBuilder favoritas = new StringBuilder();
        if (favoritos != null) {
            for (FavoritoEntidade favorito : favoritos) {
                if (favoritas.length() > 0)
                    favoritas.append(",");
                favoritas.append(favorito.id);
            }
        }
        try {
            String form = "token=" + URLEncoder.encode(token, "UTF-8") + "&plataforma=android&favoritas="
                    + URLEncoder.encode(favoritas.toString(), "UTF-8");
            HttpURLConnection con = (HttpURLConnection) new URL(RalratroPlazaApplication.getBaseUrl() + "/aparelhos.json").openConnection();
            con.setConnectTimeout(60 * 1000);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("MP_API_KEY", RalratroPlazaApplication.getServerApiKey());
            con.setRequestProperty("Accept-Language", Locale.getDefault().getLanguage());
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (cookie != null && !cookie.isEmpty())
                con.setRequestProperty("Cookie", cookie);
            int status;
            try {
                OutputStream out = con.getOutputStream();
                try {
                    out.write(form.getBytes("UTF-8"));
                } finally {
                    out.close();
                }
                status = con.getResponseCode();
            } finally {
                con.disconnect();
            }
            if (status >= 200 && status < 300)
                RalratroPlazaApplication.setGcmToken(token);
        } catch (IOException e) {
            RalratroPlazaApplication.setGcmToken(null);
        }
    }
}

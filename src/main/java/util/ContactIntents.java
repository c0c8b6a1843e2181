package util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.Toast;

import br.com.ralratro.mobitsplaza.ExibirSiteActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import java.util.Locale;

import model.ConfigStore;

/** Opens dial, e-mail, WhatsApp, store and browser intents for an activity, plus small UI/device helpers. */
public class ContactIntents {

    private static Toast current;

    public final Activity contexto;

    public ContactIntents(Activity activity) {
        this.contexto = activity;
    }

    private boolean start(Intent intent) {
        try {
            contexto.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** Opens {@code url} in whatever app handles it; throws ActivityNotFoundException when none does. */
    public void openUrl(String url) {
        contexto.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Opens {@code url} like openUrl, doing nothing when no app handles it. */
    public void abrirUrl(String url) { start(new Intent(Intent.ACTION_VIEW, Uri.parse(url))); }
    public void abrirFacebook() { abrirUrl(contexto.getString(R.string.facebook_url)); }
    public void abrirTwitter() { abrirUrl(contexto.getString(R.string.twitter_url)); }
    public void abrirInstagram() { abrirUrl(contexto.getString(R.string.instagram_url)); }
    public void abrirYoutube() { abrirUrl(contexto.getString(R.string.youtube_url)); }

    /** Opens a map at the given point, labelled {@code label}. */
    public void openMap(Double latitude, Double longitude, String label) {
        String point = latitude + "," + longitude;
        abrirUrl("geo:" + point + "?q=" + point + "(" + Uri.encode(label == null ? "" : label) + ")");
    }

    /** Offers {@code text} to the share sheet. */
    public void share(String subject, String text) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, text);
        start(Intent.createChooser(send, subject));
    }

    /** Opens {@code url} in the app's own web screen under {@code title}. */
    public void openInAppBrowser(String url, String title) {
        start(new Intent(contexto, ExibirSiteActivity.class).putExtra("url", url).putExtra("titulo", title));
    }

    /** Opens the store link, or the web link when no app handles it. */
    public void openStore(String storeUrl, String webUrl) {
        if (!start(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)))) {
            abrirUrl(webUrl);
        }
    }

    /** Opens the dialer with {@code phone}. */
    public void dial(String phone) {
        start(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    public void callPhone(String phone) { dial(phone); }

    /** Opens a WhatsApp chat with {@code phone}. */
    public void openWhatsApp(String phone) {
        abrirUrl("https://wa.me/" + phone.replaceAll("\\D", ""));
    }

    /** Opens an e-mail to {@code address}. */
    public void sendEmail(String address, String subject, String body) {
        start(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address))
                .putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, body));
    }

    /**
     * Shows {@code text} as a toast, replacing the one on screen; a web address (what the site
     * buttons pass, logged as opening the browser) is opened in the browser instead.
     */
    public void show(String text) {
        if (URLUtil.isNetworkUrl(text)) {
            abrirUrl(text);
            return;
        }
        reset(contexto);
        current = Toast.makeText(contexto, text, Toast.LENGTH_LONG);
        current.show();
    }

    /** Hides the toast on screen, if any. */
    public static void reset(Context context) {
        if (current != null) {
            current.cancel();
            current = null;
        }
    }

    /** Hides the soft keyboard. */
    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** The password hint from the app configuration, in English when the device is. */
    public static String getPasswordHint(Context context) {
        if (ConfigStore.instance == null) {
            ConfigStore.instance = new ConfigStore(context);
        }
        String key = "en".equals(Locale.getDefault().getLanguage()) ? "config_app_hint_senha_en" : "config_app_hint_senha";
        return ConfigStore.instance.preferences.getString(key, "");
    }

    /** True when {@code link} is set. */
    public static boolean hasLink(String link) {
        return link != null && !link.trim().isEmpty();
    }

    /** True when the installed version is lower than {@code required} (dotted numbers). */
    public static boolean isOutdatedVersion(String required) {
        String installed;
        try {
            Context c = RalratroPlazaApplication.getContext();
            installed = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return false;
        }
        String[] a = installed.split("\\.");
        String[] b = required.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? number(a[i]) : 0;
            int y = i < b.length ? number(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    private static int number(String s) {
        String d = s.replaceAll("\\D", "");
        return d.isEmpty() ? 0 : Integer.parseInt(d);
    }

    /** This installation's id, as kept under idUnicoDevice. */
    public static String getDeviceId(Context context) {
        return context.getSharedPreferences(context.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE)
                .getString("idUnicoDevice", "");
    }
}

package br.com.ralratro.mobitsplaza;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import analytics.AnalyticsTracker;

/** Base of the app's content fragments: analytics, going home, opening links and sharing. */
public class RalratroPlazaFragment extends Fragment {

    static FirebaseAnalytics analyticsFor(Context context) {
        return FirebaseAnalytics.getInstance(context);
    }

    /** Back to the home screen, closing the screens above it. */
    static void goHome(Context context) {
        Intent intent = new Intent(context, RalratroPlazaApplication.router.resolve(DestaquesActivity.class).getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public FirebaseAnalytics getmFirebaseAnalytics() {
        return analyticsFor(requireContext());
    }

    /** Analytics parameter values are cut to 100 characters. */
    public String truncarFirebase(String value) {
        return AnalyticsTracker.sanitize(value);
    }

    public void irParaInicio(Context context) {
        goHome(context);
    }

    /** Opens {@code url} in the app's web screen. */
    public void abrirUrl(String url) {
        startActivity(new Intent(requireContext(), RalratroPlazaApplication.router.resolve(ExibirSiteActivity.class).getClass())
                .putExtra("url", url));
    }

    /** Opens {@code url} in the device browser. */
    public void abrirUrlNavegador(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            abrirUrl(url);
        }
    }

    /** Offers {@code text} to the share sheet. */
    public void compartilhar(String subject, String text) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(send, subject));
    }

    /** Offers {@code text} with the image at {@code image} to the share sheet. */
    public void compartilharComImagem(String subject, String text, Uri image) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*")
                .putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, text)
                .putExtra(Intent.EXTRA_STREAM, image).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(send, subject));
    }
}

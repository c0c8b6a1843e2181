package br.com.ralratro.mobitsplaza;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import parking.ui.ActivityDialogClickListener;

import java.io.InputStream;
import java.net.URLEncoder;

import app.login.BaseActivity;

public class YoutubeVideoPlayer extends BaseActivity
{
    public        WebView webView;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.webview_trailer);

        this.webView = findViewById(R.id.webview_trailer_youtube);
        // JavaScript is enabled for the page; overview mode and wide viewport make the page fit
        // the screen width.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.setBackgroundColor(Color.BLACK);

        Intent intent = getIntent();

        if (intent != null && intent.getStringExtra("videoId") != null) {
            String videoId = intent.getStringExtra("videoId");
            String html    = null;

            try {
                InputStream inputStream = this.getAssets().open("trailer.html");
                // The buffer is sized from available() and filled by one read call.
                byte[]      buffer      = new byte[inputStream.available()];

                inputStream.read(buffer);
                inputStream.close();
                // The id is URL-encoded before it is placed into the page; the page bytes are
                // decoded with the platform default charset.
                html = new String(buffer).replace("$videoId", URLEncoder.encode(videoId, "UTF-8"));
            }

            catch (Exception e) {
                e.printStackTrace();
            }

            // The early return skips the warning dialog, so the dialog appears only when a step
            // above fails or there is no network.
            if (html != null && RalratroPlazaApplication.isNetworkConnected()) {
                this.webView.loadDataWithBaseURL("https://www.youtube.com", html, "text/html", "UTF-8", null);
                return;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setTitle(this.getString(R.string.aviso));
        builder.setMessage(this.getString(R.string.erro_youtube_player));
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new ActivityDialogClickListener(5, this));
        builder.create().show();
    }
}

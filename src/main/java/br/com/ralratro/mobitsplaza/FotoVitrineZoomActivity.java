/*
 * Shows one showcase or promotion photo full screen: "urlFoto" is its path relative to base_url.
 * Tapping the photo closes the screen.
 */
package br.com.ralratro.mobitsplaza;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.login.BaseActivity;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import images.ImageLoader;
import images.ImageRequest;

public class FotoVitrineZoomActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foto_vitrine_zoom);
        ImageView foto = (ImageView) findViewById(R.id.foto_vitrine_zoom);
        String url = getIntent().getStringExtra("urlFoto");
        // Without the extra the image stays empty, but the tap listener below is still set, so the
        // screen can be closed either way.
        if (url != null) {
            // The extra is joined directly onto the base URL with no separator added, so it must
            // be a path relative to that base.
            new ImageRequest(ImageLoader.getInstance(), Uri.parse(RalratroPlazaApplication.getBaseUrl() + url))
                    .into(foto, null);
        }
        // Any tap on the photo finishes the activity and returns to the screen that started it.
        foto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

/*
 * Shows one receipt of the list ListarNotasFragment passes ("notas" and the tapped "posicao"): its
 * date, status, NFC-e address and the photo sent, which NotaLoader has the loader fetch once the
 * image view is laid out.
 */
package br.com.ralratro.mobitsplaza;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import app.login.BaseActivity;
import app.login.NotaLoader;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import model.Nota;

public class NotaActivity extends BaseActivity {

    public Nota nota;
    public ImagemLoader loader;
    public ImageView imagem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nota);

        ArrayList<Nota> notas = getIntent().getParcelableArrayListExtra("notas");
        nota = notas.get(getIntent().getIntExtra("posicao", 0));

        ((TextView) findViewById(R.id.nota_data)).setText(nota.data);
        ((TextView) findViewById(R.id.nota_status)).setText(nota.status);
        ((TextView) findViewById(R.id.nota_url_nfe)).setText(nota.urlNfe != null ? nota.urlNfe : "");
        imagem = findViewById(R.id.nota_imagem);

        loader = new ImagemLoader();
        if (nota.imagem != null) {
            imagem.post(new NotaLoader(this));
        }
    }

    /** Downloads a nota's photo (a path under base_url) and shows it in the image view. */
    public final class ImagemLoader {

        public Thread load(final Nota nota) {
            return new Thread(new Runnable() {
                @Override
                public void run() {
                    try (InputStream in = new URL(RalratroPlazaApplication.getBaseUrl() + nota.imagem).openStream()) {
                        final Bitmap bitmap = BitmapFactory.decodeStream(in);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imagem.setImageBitmap(bitmap);
                            }
                        });
                    } catch (Exception e) {
                        Log.w("NotaActivity", "imagem: ", e);
                    }
                }
            });
        }
    }
}

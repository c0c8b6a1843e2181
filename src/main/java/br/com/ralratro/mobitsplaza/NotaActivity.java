/*
 * Pages through the receipts ListarNotasFragment passes ("notas"), starting at the tapped one
 * ("posicao"): each page shows a nota's date, status and NFC-e address, and below the pager the
 * photo of the nota on screen, which NotaLoader has the loader fetch.
 */
package br.com.ralratro.mobitsplaza;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.login.BaseActivity;
import app.login.NotaLoader;
import app.shopping.ui.TabsPagerAdapter;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import images.ImageLoader;
import images.NeposListener;

import java.util.ArrayList;

import model.Nota;

public class NotaActivity extends BaseActivity {

    public ArrayList<Nota> notas;
    public Nota nota;
    public ImagemLoader loader = new ImagemLoader();
    public ImageView imagem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nota);

        notas = getIntent().getParcelableArrayListExtra("notas");
        imagem = findViewById(R.id.nota_imagem);
        ViewPager pager = findViewById(R.id.nota_pager);
        pager.setAdapter(new TabsPagerAdapter(getSupportFragmentManager(), notas));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mostrar(position);
            }
        });
        int posicao = getIntent().getIntExtra("posicao", 0);
        pager.setCurrentItem(posicao);
        mostrar(posicao);
    }

    /** Makes the nota at the position the current one and loads its photo, if it has one. */
    public final void mostrar(int position) {
        nota = notas.get(position);
        imagem.setImageDrawable(null);
        if (nota.imagem != null) {
            imagem.post(new NotaLoader(this));
        }
    }

    /** Loads a nota's photo (a path under base_url) with ImageLoader; shows it if that nota is still current. */
    public final class ImagemLoader {

        public Thread load(final Nota alvo) {
            return new Thread(new Runnable() {
                @Override
                public void run() {
                    ImageLoader.get().load(RalratroPlazaApplication.getBaseUrl() + alvo.imagem).into(new NeposListener() {
                        @Override
                        public void onBitmapLoaded(final Bitmap bitmap) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (alvo == nota) {
                                        imagem.setImageBitmap(bitmap);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onLoadFailed() {
                            Log.w("NotaActivity", "imagem: " + alvo.imagem);
                        }

                        @Override
                        public void onPrepareLoad() {
                        }
                    });
                }
            });
        }
    }

    /** One page: the date, status and NFC-e address of a nota. */
    public static class NotaFragment extends Fragment {

        public static NotaFragment newInstance(Nota nota) {
            NotaFragment fragment = new NotaFragment();
            Bundle args = new Bundle();
            args.putParcelable("nota", nota);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.nota_frag, container, false);
            Nota nota = requireArguments().getParcelable("nota");
            ((TextView) view.findViewById(R.id.nota_data)).setText(nota.data);
            ((TextView) view.findViewById(R.id.nota_status)).setText(nota.status);
            ((TextView) view.findViewById(R.id.nota_url_nfe)).setText(nota.urlNfe != null ? nota.urlNfe : "");
            return view;
        }
    }
}

/*
 * Photo gallery of one offer (the "oferta" extra): its name, price and description above the
 * photos, shown through OfferGalleryAdapter. A tapped photo opens in FotoVitrineZoomActivity.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import analytics.AnalyticsTracker;

import app.login.BaseActivity;
import app.shopping.ui.OfferGalleryAdapter;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import model.Offer;

import java.util.ArrayList;

public class GaleriaFotosOfertaActivity extends BaseActivity {
    public Offer oferta;
    public OfferGalleryAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.galeria_fotos_oferta);
        // The "oferta" extra is required: its name, price, photos and description are read below
        // without a check.
        oferta = getIntent().getParcelableExtra("oferta");
        updateMenuTitle(oferta.name);

        ((TextView) findViewById(R.id.oferta_galeria_nome)).setText(oferta.name);
        ((TextView) findViewById(R.id.oferta_galeria_preco)).setText(
                oferta.price != null ? AnalyticsTracker.formatPrice(oferta.price.floatValue()) : "");
        ((TextView) findViewById(R.id.oferta_galeria_descricao)).setText(oferta.description);

        // An offer without gallery photos shows its main image.
        ArrayList<String> fotos = new ArrayList<String>(oferta.fotos);
        // The copy leaves the offer's own list unchanged when the main image is added. For
        // example, no photos plus an imageUrl gives a one-item gallery, and with neither the
        // gallery is empty.
        if (fotos.isEmpty() && oferta.imageUrl != null) {
            fotos.add(oferta.imageUrl);
        }
        adapter = new OfferGalleryAdapter(this, fotos);
        ListView lista = (ListView) findViewById(R.id.oferta_galeria_lista);
        lista.setAdapter(adapter);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The Intent targets the class of the object that router.resolve returns for
                // FotoVitrineZoomActivity.
                Intent i = new Intent(getApplicationContext(),
                        RalratroPlazaApplication.router.resolve(FotoVitrineZoomActivity.class).getClass());
                // The tapped item is cast to String and passed unchanged as "urlFoto"; the zoom
                // screen adds the base URL.
                i.putExtra("urlFoto", (String) adapter.getItem(position));
                startActivity(i);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the zoom screen counts as another view of this
        // screen.
        AnalyticsTracker.trackScreen(this, getString(R.string.ga_oferta));
    }
}

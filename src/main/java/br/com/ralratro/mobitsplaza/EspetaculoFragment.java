/*
 * Renders a single show's details from a Parcelable argument and forwards the ticket tap to the
 * host activity. The lifecycle sets things up in order: onAttach casts the activity to Listener,
 * and onCreate reads the show from the arguments. onCreateView then fills the views from both, so
 * it relies on those two having run. compartilhar logs an analytics event and then hands a title
 * and a text to the inherited share helper.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import images.ImageLoader;
import images.ImageRequest;
import model.Show;
import util.DateFormatter;

/**
 * One theatre show (the "espetaculo" argument): image, name, genre and rating, run period and
 * synopsis; the ticket button is handled by the host through Listener.
 */
public class EspetaculoFragment extends RalratroPlazaFragment {
    public Show espetaculo;
    private Listener listener;

    public interface Listener {
        void onComprarIngresso();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (Listener) activity;
        } catch (ClassCastException e) {
            // A host without Listener fails at attach time, with the activity named in the
            // message, rather than later on a button tap.
            throw new ClassCastException(activity.toString() + " must implement EspetaculoFragment.Listener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry a Show under "espetaculo"; onCreateView reads its fields with
        // no null check.
        espetaculo = getArguments().getParcelable("espetaculo");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.espetaculo_frag, container, false);
        ((TextView) view.findViewById(R.id.espetaculo_nome)).setText(espetaculo.nome);
        ((TextView) view.findViewById(R.id.espetaculo_genero_classificacao)).setText(espetaculo.getGenreClassification(getContext()));
        ((TextView) view.findViewById(R.id.espetaculo_sinopse)).setText(espetaculo.synopsis);
        TextView periodo = (TextView) view.findViewById(R.id.espetaculo_periodo);
        // The period needs both dates. If either is missing the line is hidden; otherwise it reads
        // as two short dates joined by " - ".
        if (espetaculo.startDate != null && espetaculo.endDate != null) {
            periodo.setText(DateFormatter.formatShortDate(getContext(), espetaculo.startDate)
                    + " - " + DateFormatter.formatShortDate(getContext(), espetaculo.endDate));
        } else {
            periodo.setVisibility(View.GONE);
        }
        ImageView imagem = (ImageView) view.findViewById(R.id.espetaculo_imagem);
        // The image address is the base URL with imagePath appended as is, so any separator must
        // already be in one of them.
        new ImageRequest(ImageLoader.getInstance(), Uri.parse(RalratroPlazaApplication.getBaseUrl() + espetaculo.imagePath))
                .into(imagem, null);
        view.findViewById(R.id.espetaculo_bt_ingresso).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onComprarIngresso();
            }
        });
        return view;
    }

    /** Shares the show's name and synopsis. */
    public void compartilhar() {
        Bundle params = new Bundle();
        // Each analytics value goes through truncarFirebase before it is logged.
        params.putString("categoria", truncarFirebase(getString(R.string.ga_espetaculo)));
        params.putString("item_nome", truncarFirebase(espetaculo.nome));
        params.putString("meio", truncarFirebase(getString(R.string.ga_sistema)));
        getmFirebaseAnalytics().logEvent("compartilhar", params);
        // The share text is the name, " - " and the synopsis, and the name also serves as the
        // title.
        compartilhar(espetaculo.nome, espetaculo.nome + " - " + espetaculo.synopsis);
    }
}

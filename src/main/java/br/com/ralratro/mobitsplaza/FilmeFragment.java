/*
 * Shows a single movie's details from a Parcelable argument and passes the ticket tap to the host.
 * onAttach casts the activity to OnAbrirSiteListener, and onCreate reads the movie from the
 * arguments. Both run before onCreateView fills the views, sets the trailer button's visibility
 * from the video id and loads the poster. compartilhar logs an analytics event first and then
 * calls the inherited share helper.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import images.ImageLoader;
import images.ImageRequest;
import model.Movie;

/**
 * One movie (the "filme" argument): poster, name, genre and rating, synopsis, the trailer button
 * (whose android:onClick runs FilmeActivity.executarTrailer) and the ticket button, which the host
 * handles through OnAbrirSiteListener.
 */
public class FilmeFragment extends RalratroPlazaFragment {
    public Movie filme;
    private OnAbrirSiteListener listener;

    public interface OnAbrirSiteListener {
        void abrirSiteIngresso();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnAbrirSiteListener) activity;
        } catch (ClassCastException e) {
            // A host that lacks the interface fails on attach instead of on the first ticket tap.
            throw new ClassCastException(activity.toString() + " must implement OnAbrirSiteListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "filme" argument must hold a Movie, because the view code dereferences it with no
        // null check.
        filme = getArguments().getParcelable("filme");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.filme_frag, container, false);
        ((TextView) view.findViewById(R.id.filme_nome)).setText(filme.name);
        ((TextView) view.findViewById(R.id.filme_genero_classificacao)).setText(filme.getGenreAndRating(getContext()));
        ((TextView) view.findViewById(R.id.filme_sinopse)).setText(filme.synopsis);
        ImageView poster = (ImageView) view.findViewById(R.id.filme_imagem);
        // The poster address is the base URL followed directly by posterPath, with nothing added
        // between them.
        new ImageRequest(ImageLoader.getInstance(), Uri.parse(RalratroPlazaApplication.getBaseUrl() + filme.posterPath))
                .into(poster, null);
        // Without a video id there is no trailer to play.
        view.findViewById(R.id.filme_bt_trailer).setVisibility(TextUtils.isEmpty(filme.videoId) ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.filme_bt_ingresso).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the ticket site is left to the host activity.
                listener.abrirSiteIngresso();
            }
        });
        return view;
    }

    /** Shares the movie's name and synopsis. */
    public void compartilhar() {
        Bundle params = new Bundle();
        // Category, item name and medium are each cut by truncarFirebase before being sent as the
        // "compartilhar" event.
        params.putString("categoria", truncarFirebase(getString(R.string.ga_filme)));
        params.putString("item_nome", truncarFirebase(filme.name));
        params.putString("meio", truncarFirebase(getString(R.string.ga_sistema)));
        getmFirebaseAnalytics().logEvent("compartilhar", params);
        // The title is the movie name, and the text is the name, " - " and the synopsis.
        compartilhar(filme.name, filme.name + " - " + filme.synopsis);
    }
}

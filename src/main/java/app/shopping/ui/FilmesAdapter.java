/*
 * Adapts a flat list of Movie items for a selectable list. getView reuses a tagged FilmeViewHolder
 * and requests the poster asynchronously with a transparent placeholder and no callback. It then
 * fills the name and, when the layout shows them, the synopsis and genre-rating line. Finally it
 * highlights the row whose position equals selectedPosition.
 */
package app.shopping.ui;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import model.Movie;

import java.util.List;
import images.ImageLoader;
import images.ImageRequest;

public final class FilmesAdapter extends BaseSelectableAdapter {

    public List<Movie> movies;
    public LayoutInflater inflater;
    /**
     * Position of the highlighted row; -1 means none, since list positions start at 0.
     */
    public int selectedPosition;

    /**
     * pFilmes is a raw List; an element that is not a Movie only fails when its row is built.
     */
    public FilmesAdapter(FragmentActivity pContext, List pFilmes) {
        super(pContext);
        movies = pFilmes;
        inflater = (LayoutInflater) pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        selectedPosition = -1;
    }

    @Override
    public final int getCount() {
        return movies.size();
    }

    @Override
    public final Object getItem(int position) {
        return movies.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Item ids are the positions themselves, so an item's id changes if the list order
        // changes.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        FilmeViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.lista_filmes_celula, null);
            holder = new FilmeViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FilmeViewHolder) convertView.getTag();
        }

        Movie filmeAtual = movies.get(position);

        // Faz o dispache de imagens para o carregador de imagens
        ImageRequest request = new ImageRequest(ImageLoader.getInstance(),
                Uri.parse(RalratroPlazaApplication.getBaseUrl() + filmeAtual.posterPath));
        request.placeholder(android.R.color.transparent);
        // No callback is passed, so nothing here reacts to the poster loading or failing.
        request.into(holder.poster, null);

        // Preenche o nome do filme
        holder.name.setText(filmeAtual.name);
        // The name is capped at three lines on every bind.
        holder.name.setMaxLines(3);

        // Preenche a sinopse do filme
        if (holder.synopsis.getVisibility() != View.GONE) {
            holder.synopsis.setText(filmeAtual.synopsis);
            holder.synopsis.setMaxLines(3);
        }

        // Preenche o genero e a classificacao do filme
        if (holder.genre.getVisibility() != View.GONE) {
            holder.genre.setText(filmeAtual.getGenreAndRating(context));
        }

        // Both branches run so a reused row drops a highlight from another position.
        if (selectedPosition == position) {
            highlight(convertView);
        } else {
            unhighlight(convertView);
        }

        return convertView;
    }

    public final class FilmeViewHolder {
        public ImageView poster;
        public TextView name, synopsis, genre;

        public FilmeViewHolder(View pView) {
            poster = (ImageView) pView.findViewById(R.id.filme_lista_imagem);
            name = (TextView) pView.findViewById(R.id.filme_lista_nome);
            synopsis = (TextView) pView.findViewById(R.id.filme_lista_sinopse);
            genre = (TextView) pView.findViewById(R.id.filme_lista_genero_classificacao);
        }
    }
}

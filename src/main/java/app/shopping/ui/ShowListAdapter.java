/*
 * Lists shows in cells with an image, a name, genre and classification, a run period and a
 * synopsis, highlighting the row at selectedPosition. Each bind loads the image from the
 * application base URL plus the show's imagePath, with no load callback. It then fills the text
 * views with fixed line limits: two lines for the name and one each for genre and synopsis, cut
 * with an ellipsis at the end.
 */
package app.shopping.ui;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import images.ImageLoader;
import images.ImageRequest;
import util.DateFormatter;
import model.Show;

import java.util.Date;
import java.util.List;

public final class ShowListAdapter extends BaseSelectableAdapter {
    public LayoutInflater inflater;
    public List<Show> shows;
    /**
     * Highlighted row index; -1 matches no row.
     */
    public int selectedPosition;

    public ShowListAdapter(FragmentActivity parent, List<Show> musics) {
        super(parent);

        this.shows = musics;

        this.inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.selectedPosition = -1;

    }

    @Override
    public final int getCount() {
        return this.shows.size();
    }

    @Override
    public final Object getItem(int location) {
        return this.shows.get(location);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ShowHolder holder;

        // A view without a holder tag is inflated anew instead of reused.
        if ((convertView == null) || (convertView.getTag() == null)) {
            convertView = this.inflater.inflate(
                    R.layout.lista_espetaculos_celula, null);
            holder = new ShowHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ShowHolder) convertView.getTag();
        }

        // Read straight from the list, so position must be within getCount.
        Show show = this.shows.get(position);

        // imagem
        ImageLoader loader = ImageLoader.getInstance();
        Uri uri = Uri.parse(RalratroPlazaApplication.getBaseUrl()
                + show.imagePath);
        ImageRequest image = new ImageRequest(loader, uri);

        image.placeholder(android.R.color.transparent);

        // Passed no callback, unlike the coupon and event lists, so the image background is never
        // changed here.
        image.into(holder.image, null);

        // nome
        holder.name.setText(show.name);
        holder.name.setMaxLines(2);
        holder.name.setEllipsize(TextUtils.TruncateAt.END);

        // gênero e classificacao
        holder.genre.setText(show.getGenreClassification(this.context));
        holder.genre.setMaxLines(1);
        holder.genre.setEllipsize(TextUtils.TruncateAt.END);

        // data de estreia e fim
        // A start time of 0 or less counts as no start date and hides the period; a reused cell
        // shows it again for a show that has one.
        Date startDate = show.startDate;
        if ((startDate != null) && (startDate.getTime() > 0)) {
            // data
            String date = DateFormatter.formatShortDate(this.context,
                    show.startDate);

            Date endDate = show.endDate;
            // An end date is appended only when it is set, positive and different from the
            // start. A show that starts and ends at the same instant shows one date; otherwise
            // periodo_entre_datas is filled with the start and end strings.
            if ((endDate != null)
                    && (endDate.getTime() > 0)
                    && (show.startDate.getTime() != show.endDate.getTime())) {
                String end = DateFormatter.formatShortDate(this.context, show.endDate);
                date = this.context.getString(R.string.periodo_entre_datas,
                        date, end);
            }

            holder.period.setText(date);
            holder.period.setVisibility(View.VISIBLE);

        } else {
            holder.period.setVisibility(View.GONE);
        }

        // descricao
        holder.synopsis.setText(show.synopsis);
        holder.synopsis.setMaxLines(1);
        holder.synopsis.setEllipsize(TextUtils.TruncateAt.END);

        // Set or cleared on every bind so reused cells lose any old highlight.
        if (this.selectedPosition == position) {
            this.highlight(convertView);
        } else {
            this.unhighlight(convertView);
        }

        return convertView;
    }

    public final class ShowHolder {
        public ImageView image;
        public TextView name, synopsis, genre, period;

        public ShowHolder(View view) {
            this.image = (ImageView) view
                    .findViewById(R.id.espetaculo_lista_imagem);
            this.name = (TextView) view
                    .findViewById(R.id.espetaculo_lista_nome);
            this.genre = (TextView) view
                    .findViewById(R.id.espetaculo_lista_genero_classificacao);
            this.period = (TextView) view
                    .findViewById(R.id.espetaculo_lista_periodo_exibicao);
            this.synopsis = (TextView) view
                    .findViewById(R.id.espetaculo_lista_sinopse);
        }
    }
}

/*
 * Lists events in cells showing a name, up to three lines of description, a start and end date
 * joined by a connector, an optional image, and a highlight on the row at selectedPosition. Dates
 * are formatted with the formato_data_evento pattern through DateFormatter. The image is fetched
 * from the application base URL plus imagePath, and EventImageCallback finishes its background.
 * Each cell's views are cached in an EventHolder stored in the view tag.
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
import images.ImageLoader;
import images.ImageRequest;
import util.DateFormatter;
import model.Event;

import java.text.ParseException;
import java.util.List;

public final class EventListAdapter extends BaseSelectableAdapter {
    public LayoutInflater inflater;
    public List<Event> events;
    /**
     * Highlighted row index; -1 matches no row.
     */
    public int selectedPosition;

    public EventListAdapter(FragmentActivity parent, List<Event> events) {
        super(parent);

        this.events = events;

        this.inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.selectedPosition = -1;
    }

    @Override
    public final int getCount() {
        return this.events.size();
    }

    @Override
    public final Object getItem(int location) {
        return this.events.get(location);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        EventHolder holder;

        // A view without a holder tag is inflated anew.
        if ((convertView == null) || (convertView.getTag() == null)) {
            convertView = this.inflater.inflate(R.layout.lista_eventos_celula,
                    null);
            holder = new EventHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (EventHolder) convertView.getTag();
        }

        // Positions must lie within the events list, which is read directly.
        Event event = this.events.get(position);

        // nome
        holder.name.setText(event.name);

        // descricao
        holder.description.setText(event.description);
        holder.description.setMaxLines(3);

        // The end date is always written first; a ParseException from either date clears the
        // end date if it was not yet written and hides the connector and the start date.
        holder.endDate.setText("");
        try {
            // data de fim
            String endDate = DateFormatter
                    .formatDate(event.endDate, this.context.getString(R.string.formato_data_evento));

            holder.endDate.setText(endDate);

            // A connector of "?" leaves only the end date visible, hiding both the connector and
            // the start date.
            if (event.dataInicioFormatada().equals("?")) {
                holder.connector.setVisibility(View.GONE);
                holder.startDate.setVisibility(View.GONE);

            } else {
                holder.connector.setVisibility(View.VISIBLE);

                // data de inicio
                holder.startDate.setVisibility(View.VISIBLE);
                String startDate = DateFormatter.formatDate(event.startDate,
                        this.context.getString(R.string.formato_data_evento));

                holder.startDate.setText(startDate);
            }

        } catch (ParseException exception) {
            holder.connector.setVisibility(View.GONE);
            holder.startDate.setVisibility(View.GONE);
            holder.startDate.setText("");
        }

        // Null when the cell's layout has no evento_imagem view, in which case no image is loaded.
        if (holder.image != null) {
            // imagem
            holder.image.setBackgroundResource(android.R.color.transparent);
            ImageLoader loader = ImageLoader.getInstance();
            Uri uri = Uri.parse(RalratroPlazaApplication.getBaseUrl()
                    + event.imagePath);
            ImageRequest image = new ImageRequest(loader, uri);

            image.into(holder.image, new EventImageCallback(holder));

        }

        // Applied on every bind so reused cells never keep another row's highlight.
        if (this.selectedPosition == position) {
            this.highlight(convertView);
        } else {
            this.unhighlight(convertView);
        }

        return convertView;
    }

    public final class EventHolder {
        public ImageView image;
        public TextView name, description, connector, startDate, endDate;

        public EventHolder(View cell) {

            // datas
            this.connector = (TextView) cell
                    .findViewById(R.id.evento_lista_conector);
            this.startDate = (TextView) cell
                    .findViewById(R.id.evento_lista_data_inicio);
            this.endDate = (TextView) cell
                    .findViewById(R.id.evento_lista_data_fim);

            // nome e descricao
            this.name = (TextView) cell.findViewById(R.id.evento_lista_nome);
            this.description = (TextView) cell
                    .findViewById(R.id.evento_lista_descricao);

            // a imagem só existe em alguns layouts
            int imageResId = cell.getResources().getIdentifier("evento_imagem",
                    "id", cell.getContext().getPackageName());

            // getIdentifier returns 0 when no id named evento_imagem exists in the package. A
            // non-zero id can still be absent from this layout, where findViewById returns null,
            // which is why getView also checks the image for null.
            if (imageResId > 0) {
                this.image = (ImageView) cell.findViewById(imageResId);
            }

        }
    }
}

/*
 * Shows services as a sectioned list. Each Service becomes a header row with an optional image,
 * title, HTML description and location. Each of its items becomes a child row with a single
 * contact button. Both row kinds keep their holders in the view tag. Divider views are looked up
 * by resource name, so a layout that lacks them still binds, and their visibility marks the top of
 * the first header and the bottom of the list. Every child bind creates a ContactIntents on the
 * Activity context and attaches a ServiceContactClickListener that reads it back from this adapter
 * when the button is tapped.
 */
package app.shopping.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import util.ContactIntents;
import images.ImageLoader;
import images.ImageOptions;
import images.ImageRequest;
import model.Service;

import java.util.ArrayList;
import java.util.List;

public final class ServicesListAdapter extends BaseSectionedAdapter {

    public List<Service> sections;
    public Context context;
    public LayoutInflater inflater;

    /**
     * Replaced on every getChildView call and read by ServiceContactClickListener at tap time. It
     * stays null until the first child row is drawn.
     */
    public ContactIntents contactIntents;

    /**
     * The context must be an Activity for the cast in getChildView, and a BaseActivity for the
     * cast in the click listener.
     */
    public ServicesListAdapter(Context _context, List<Service> sections) {
        super(_context);
        this.context = _context;
        this.sections = sections;
        this.inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final int getSectionCount() {
        return sections.size();
    }

    @Override
    public final int getChildCount(int section) {
        return sections.get(section).items.size();
    }

    @Override
    public final Object getChild(int section, int position) {
        return sections.get(section).items.get(position);
    }

    public final class ServiceViewHolder {
        public View topDivider;
        public View lastDivider;
        public ImageView image;
        public TextView title;
        public TextView description;
        public TextView location;

        public ServiceViewHolder(View view) {
            // Looked up by name rather than through R.id because the divider may not exist in the
            // layout. getIdentifier returns 0 for an unknown name, and a known id can still be
            // absent from this view; in either case topDivider stays null.
            int idTopDivisor = context.getResources().getIdentifier(
                    "divisor_servico_shopping",
                    "id",
                    context.getPackageName());

            if (idTopDivisor != 0 && view.findViewById(idTopDivisor) != null) {
                topDivider = view.findViewById(idTopDivisor);
            }

            // Same lookup for the bottom divider. lastDivider stays null when the id or the view
            // is absent.
            int idLastDivisor = context.getResources().getIdentifier(
                    "ultimo_divisor_servico_shopping",
                    "id",
                    context.getPackageName());

            if (idLastDivisor != 0 && view.findViewById(idLastDivisor) != null) {
                lastDivider = view.findViewById(idLastDivisor);
            }

            image = (ImageView) view.findViewById(R.id.imagem_servico_shopping);
            title = (TextView) view.findViewById(R.id.titulo_servico_shopping);
            description = (TextView) view.findViewById(R.id.descricao_servico_shopping);

            // An empty font string keeps the layout's typeface. Otherwise the string names a font
            // file in the app's assets, and a wrong name makes createFromAsset throw.
            String font = context.getResources().getString(R.string.fonte_servico_descricao);

            if (!font.isEmpty()) {
                Typeface typeFace = Typeface.createFromAsset(context.getAssets(), font);
                description.setTypeface(typeFace);
            }

            // OR-ing keeps the existing paint flags and adds subpixel text positioning.
            description.setPaintFlags(description.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            location = (TextView) view.findViewById(R.id.localizacao_servico_shopping);
        }
    }

    public final class ContactViewHolder {
        public Button button;
        public View divider;

        public ContactViewHolder(View view) {
            button = (Button) view.findViewById(R.id.botao_contato_servico);
            // Optional like the header dividers, so divider stays null when the layout has no such
            // view.
            int idDivisor = context.getResources().getIdentifier(
                    "ultimo_divisor_contato_servico_shopping",
                    "id",
                    context.getPackageName());

            if (idDivisor != 0 && view.findViewById(idDivisor) != null) {
                this.divider = view.findViewById(idDivisor);
            }
        }
    }

    @Override
    public final View getChildView(int section, int position, View convertView) {
        View rowView = convertView;
        ArrayList<Service.ServiceItem> contacts = sections.get(section).items;

        ContactViewHolder holder = null;
        Service.ServiceItem contact = contacts.get(position);

        // Recreated for each child row and stored in the shared field. The cast throws if the
        // context is not an Activity.
        contactIntents = new ContactIntents((Activity) context);

        if (rowView == null || rowView.getTag() == null) {
            rowView = inflater.inflate(R.layout.contatos_servicos_celula, null);
            holder = new ContactViewHolder(rowView);
            rowView.setTag(holder);
        } else {
            holder = (ContactViewHolder) rowView.getTag();
        }

        if (holder.divider != null) {
            // Only the last child of the last section shows its bottom divider. For example, with
            // 3 sections whose last one has 2 items, only section 2, position 1 shows it.
            if (position == contacts.size() - 1 && section == sections.size() - 1) {
                holder.divider.setVisibility(View.VISIBLE);
            }
            else {
                holder.divider.setVisibility(View.GONE);
            }
        }
        holder.button.setVisibility(View.VISIBLE);

        int icon = contact.icon;
        // contact.icon is a drawable resource id placed on the left of the button, and a 0 here
        // leaves the button without an icon.
        holder.button.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        holder.button.setText(contact.value);
        // A new listener on every bind, so a recycled button always acts on the contact it
        // currently shows.
        holder.button.setOnClickListener(
                new ServiceContactClickListener(this, contact));

        return rowView;
    }

    @Override
    public final View getSectionView(int section, View convertView) {
        View rowView = convertView;
        ServiceViewHolder holder = null;
        Service service = sections.get(section);

        if (rowView == null || rowView.getTag() == null) {
            rowView = inflater.inflate(R.layout.servicos_shopping_celula, null);
            holder = new ServiceViewHolder(rowView);
            rowView.setTag(holder);
        } else {
            holder = (ServiceViewHolder) rowView.getTag();
        }

        if (holder.topDivider != null) {
            // The first header hides its top divider, so no line appears above the list.
            if (section == 0) {
                holder.topDivider.setVisibility(View.GONE);
            }
            else {
                holder.topDivider.setVisibility(View.VISIBLE);
            }
        }

        if (holder.lastDivider != null) {
            // A header draws the closing divider only when it is in the last section and has no
            // items. In that case no child row follows it to draw the list's bottom line.
            if (service.items.size() == 0 && section == sections.size() - 1) {
                holder.lastDivider.setVisibility(View.VISIBLE);
            }
            else {
                holder.lastDivider.setVisibility(View.GONE);
            }
        }

        // A null or empty URL hides the image view. The URL goes to ImageLoader.load as it is,
        // with no base URL prefix.
        if (service.imageUrl != null && !service.imageUrl.isEmpty()) {
            ImageRequest request = ImageLoader.getInstance().load(service.imageUrl);
            // Scales the image to the target view and centers it inside without cropping.
            request.fitToTarget = true;
            ImageOptions.Builder options = request.options;
            // centerInside and centerCrop exclude each other
            if (options.centerCrop) {
                throw new IllegalStateException("Center inside can not be used after calling centerCrop");
            }
            options.centerInside = true;
            // The view shows transparent while loading. The null callback means nothing reacts
            // when the load finishes.
            request.placeholder(android.R.color.transparent);
            request.into(holder.image, null);
            holder.image.setVisibility(View.VISIBLE);
        }
        else {
            holder.image.setVisibility(View.GONE);
        }

        if (service.title != null && !service.title.isEmpty()) {
            holder.title.setText(service.title);
            holder.title.setVisibility(View.VISIBLE);
        } else {
            holder.title.setVisibility(View.GONE);
        }

        if (service.description != null && !service.description.isEmpty()) {
            // The description is parsed as HTML in compact mode, which separates block elements
            // with single newlines. Html.FROM_HTML_MODE_COMPACT needs API level 24 or higher.
            holder.description.setText(
                    Html.fromHtml(
                            service.description,
                            Html.FROM_HTML_MODE_COMPACT));
            holder.description.setVisibility(View.VISIBLE);
        } else {
            holder.description.setVisibility(View.GONE);
        }

        // A null or empty location hides the view, the same rule used for the title and the
        // description.
        if (service.location != null && !service.location.isEmpty()) {
            holder.location.setText(service.location);
            holder.location.setVisibility(View.VISIBLE);
        }
        else {
            holder.location.setVisibility(View.GONE);
        }

        return rowView;
    }

    @Override
    public final void onChildIdRequested() {

    }
}

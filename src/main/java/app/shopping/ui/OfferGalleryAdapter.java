/*
 * Backs a gallery of offer photos: each item is a relative image path, and getView turns it into a
 * cell whose image view is filled by ImageLoader from the application base URL plus that path.
 * Cells are reused through a GalleryHolder stored in the view tag. The item list is kept by
 * reference, so the count always follows the caller's list.
 */
package app.shopping.ui;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import images.ImageLoader;
import images.ImageRequest;
import loading.LoadingHolder;

import java.util.ArrayList;

public final class OfferGalleryAdapter extends BaseSelectableAdapter {
    public LayoutInflater inflater;
    public ArrayList<String> items;

    public OfferGalleryAdapter(Context context, ArrayList<String> items) {
        super(context);

        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.items = items;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are plain positions, so they change meaning if the list is reordered.
        return position;
    }

    @Override
    public final View getView(int position, View cell, ViewGroup group) {
        GalleryHolder holder;

        // A recycled view without a tag cannot supply a holder, so it is treated like no view at
        // all and a fresh cell is inflated.
        if ((cell == null) || (cell.getTag() == null)) {
            cell = this.inflater.inflate(R.layout.galeria_fotos_oferta_celula,
                    null);
            holder = new GalleryHolder(cell);
            cell.setTag(holder);

        } else {
            holder = (GalleryHolder) cell.getTag();
        }

        final String path = (String) this.getItem(position);

        // An empty or null path skips loading entirely, hides the progress bar and clears the
        // image view.
        if (!TextUtils.isEmpty(path)) {
            holder.image.clearAnimation();

            ImageLoader loader = ImageLoader.getInstance();

            Uri uri = Uri.parse(RalratroPlazaApplication.getBaseUrl() + path);
            ImageRequest image = new ImageRequest(loader, uri);

            image.placeholder(android.R.color.transparent);
            image.into(holder.image, new HiddenViewCallback(holder));

        } else {
            holder.image.setImageDrawable(null);
            holder.progress.setVisibility(View.GONE);
        }

        return cell;
    }

    public final class GalleryHolder extends LoadingHolder {
        public ImageView image;

        public GalleryHolder(View cell) {
            this.image = (ImageView) cell.findViewById(R.id.oferta_galeria_foto);
            this.progress = (ProgressBar) cell
                    .findViewById(R.id.oferta_galeria_foto_progress);
        }

    }

}

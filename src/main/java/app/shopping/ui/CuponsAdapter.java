/*
 * Feeds a sectioned list of issued coupons, with one section per VoucherStatusGroup and one row
 * per IssuedCoupon in its vouchers list. The base adapter asks for section and child counts, then
 * builds headers through getSectionView and rows through getChildView. getChildView reuses a
 * tagged row view and its CupomViewHolder. Each row starts an async image request whose
 * CupomImageCallback later paints the image backdrop. The row's labels, colors and clickability
 * follow the coupon status, and the selectedCoupon field, set from outside, decides which row is
 * highlighted.
 */
package app.shopping.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import model.IssuedCoupon;
import section.VoucherStatusGroup;
import util.DateFormatter;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import images.ImageLoader;
import images.ImageRequest;

public final class CuponsAdapter extends BaseSectionedAdapter {

    /**
     * The caller's list itself, not a copy; every count and lookup below reads through it, so
     * positions passed in must stay within its bounds.
     */
    public List<VoucherStatusGroup> sections;
    public LayoutInflater inflater;
    /**
     * Coupon drawn highlighted, matched with equals; null means no row is highlighted.
     */
    public IssuedCoupon selectedCoupon;
    /**
     * Holds the same activity passed to the base constructor; strings, colors and styles are all
     * read through it.
     */
    public Context context;

    /**
     * pSections is a raw List, so nothing checks that it holds VoucherStatusGroup items; a wrong
     * element type only fails on the cast when a row or header is built.
     */
    public CuponsAdapter(FragmentActivity pContext, List pSections) {
        super(pContext);
        inflater = (LayoutInflater) pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sections = pSections;

        selectedCoupon = null;

        context = pContext;
    }

    @Override
    public final void onChildIdRequested() {
        // Do nothing
    }

    @Override
    public final int getChildCount(int groupPosition) {
        return sections.get(groupPosition).vouchers.size();
    }

    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        return sections.get(groupPosition).vouchers.get(childPosition);
    }

    @Override
    public final int getSectionCount() {
        return sections.size();
    }

    @Override
    public final View getChildView(int groupPosition, int childPosition, View convertView) {
        CupomViewHolder holder;
        // A missing or untagged view is inflated fresh and given a holder; a tagged one reuses its
        // saved holder instead of looking the children up again.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.lista_meus_cupons_celula, null);
            holder = new CupomViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CupomViewHolder) convertView.getTag();
        }

        IssuedCoupon coupon = sections.get(groupPosition).vouchers.get(childPosition);

        // Preenche a imagem
        holder.image.setBackgroundResource(android.R.color.transparent);
        // The backdrop was cleared just above so a recycled row does not keep the previous
        // coupon's color while this request runs; the callback sets it again. The URL is plain
        // concatenation of the base URL and the coupon's image path.
        ImageRequest request = new ImageRequest(ImageLoader.getInstance(),
                Uri.parse(RalratroPlazaApplication.getBaseUrl() + coupon.coupon.imagePath));
        request.centerCrop = true;
        request.fitInside();
        request.into(holder.image, new CupomImageCallback(holder));

        // The store line shows only for a non-null, non-empty store name. Both branches set
        // visibility because a recycled row may arrive in either state.
        if (coupon.coupon.store != null && coupon.coupon.store.name != null && !coupon.coupon.store.name.isEmpty()) {
            holder.store.setText(coupon.coupon.store.name);
            holder.store.setVisibility(View.VISIBLE);
        } else {
            holder.store.setVisibility(View.GONE);
        }

        // status must be non-null, since equals is called on it. Expired coupons show their
        // expiration date, consumed ones their date of use, and every other status the date they
        // expire. A cancelled coupon falls into that last branch, but its line is hidden further
        // down.
        if (coupon.status.equals("expirado")) {
            holder.statusDate.setText(String.format(context.getString(R.string.expirado_em_cupom),
                    DateFormatter.format(context.getString(R.string.formato_data_cupom), coupon.expirationDate)));
        } else if (coupon.status.equals("consumido")) {
            holder.statusDate.setText(String.format(context.getString(R.string.utilizado_em_cupom),
                    DateFormatter.format(context.getString(R.string.formato_data_cupom), coupon.usedDate)));
        } else {
            holder.statusDate.setText(String.format(context.getString(R.string.expira_em_cupom),
                    DateFormatter.format(context.getString(R.string.formato_data_cupom), coupon.expirationDate)));
        }

        if (coupon.coupon.title != null && !coupon.coupon.title.isEmpty()) {
            holder.title.setText(coupon.coupon.title);
            holder.title.setVisibility(View.VISIBLE);
        } else {
            holder.title.setVisibility(View.GONE);
        }

        // Preenche a data de resgate
        if (coupon.acquiredDate != null) {
            holder.redeemDate.setText(String.format(context.getString(R.string.obtido_em_cupom),
                    DateFormatter.format(context.getString(R.string.formato_data_cupom), coupon.acquiredDate)));
        } else {
            // Cleared rather than left alone, so a recycled row does not show another coupon's
            // redemption date.
            holder.redeemDate.setText("");
        }

        // Cancelled, expired and consumed coupons get the invalid color on all four texts and a
        // clickable row. Any other status takes its colors from the styles below and leaves the
        // row not clickable.
        if (coupon.status.equals("cancelado") ||
                coupon.status.equals("expirado") ||
                coupon.status.equals("consumido")) {

            holder.store.setTextColor(ContextCompat.getColor(context, R.color.cupom_invalido));
            holder.statusDate.setTextColor(ContextCompat.getColor(context, R.color.cupom_invalido));
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.cupom_invalido));
            holder.redeemDate.setTextColor(ContextCompat.getColor(context, R.color.cupom_invalido));

            convertView.setClickable(true);
        } else {
            // Each style is read for the single textColor attribute, so index 0 is that color.
            // getColor(0, 0) yields 0 (fully transparent) when a style does not set it. Store text
            // takes the CupomSubtituloStyle color and the title takes the ListaCelulaTituloStyle
            // color.
            int[] atts = new int[]{android.R.attr.textColor};

            TypedArray tarColorStoreStyle = context.
                    obtainStyledAttributes(R.style.ListaCelulaTituloStyle, atts);
            TypedArray tarColorStatusOrRedeemStyle =
                    context.obtainStyledAttributes(R.style.CupomSubtituloStyle, atts);
            TypedArray tarColorStatusStyle =
                    context.obtainStyledAttributes(R.style.CupomSubtitulo1Style, atts);
            TypedArray tarColorRedeemStyle =
                    context.obtainStyledAttributes(R.style.CupomSubtitulo2Style, atts);

            holder.store.setTextColor(tarColorStatusOrRedeemStyle.getColor(0, 0));
            holder.title.setTextColor(tarColorStoreStyle.getColor(0, 0));
            holder.statusDate.setTextColor(tarColorStatusStyle.getColor(0, 0));
            holder.redeemDate.setTextColor(tarColorRedeemStyle.getColor(0, 0));

            // Every TypedArray obtained above must be recycled once its color has been read.
            tarColorStoreStyle.recycle();
            tarColorStatusOrRedeemStyle.recycle();
            tarColorStatusStyle.recycle();
            tarColorRedeemStyle.recycle();

            convertView.setClickable(false);
        }

        // Runs after the color block, so it overrides both the status text and its color, whatever
        // the status. The expiration date is formatted with the formato_data_cupom pattern and
        // compared as text with today in dd/MM/yyyy, ignoring time of day. A match therefore needs
        // that pattern to print the same form: a coupon expiring later today then reads as
        // expiring today, in the attention color.
        LocalDateTime currentDateTime = LocalDateTime.now();
        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        String currentDate = currentDateTime.format(dateTimeFormatter);

        String couponDate = DateFormatter.format(context.getString(R.string.formato_data_cupom), coupon.expirationDate);

        if (couponDate.equals(currentDate)) {
            holder.statusDate.setText(context.getString(R.string.expira_hoje_cupom));
            holder.statusDate.setTextColor(context.getColor(R.color.texto_atencao));
        }

        // Set on every bind because a recycled row may have been hidden for a cancelled coupon.
        if (coupon.status.equals("cancelado")) {
            holder.statusDate.setVisibility(View.GONE);
        } else {
            holder.statusDate.setVisibility(View.VISIBLE);
        }

        // Both branches run so that a reused row drops a highlight left from an earlier coupon.
        if (selectedCoupon != null && selectedCoupon.equals(coupon)) {
            highlight(convertView);
        } else {
            unhighlight(convertView);
        }

        return convertView;
    }

    @Override
    public final View getSectionView(int groupPosition, View convertView) {
        // A null convertView means a new header is inflated; a non-null one is assumed to be a
        // header TextView from lista_secao.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = (TextView) inflater.inflate(R.layout.lista_secao, null);
        }

        VoucherStatusGroup sessao = sections.get(groupPosition);

        // statusKey is used as a string resource id for the header text.
        textView.setText(context.getString(sessao.statusKey));

        return textView;
    }

    /**
     * Caches the row's child views once per inflated cell, so rebinding skips the findViewById
     * lookups.
     */
    public final class CupomViewHolder {

        public TextView statusDate, title, store, redeemDate;
        public ImageView image;

        public CupomViewHolder(View pView) {
            image = (ImageView) pView.findViewById(R.id.imagem);
            ImageView mImgFundoActive = (ImageView) pView.findViewById(R.id.imagem_fundo);
            statusDate = (TextView) pView.findViewById(R.id.data_status);
            title = (TextView) pView.findViewById(R.id.titulo);
            store = (TextView) pView.findViewById(R.id.loja);
            redeemDate = (TextView) pView.findViewById(R.id.data_resgate);

            RelativeLayout mImgLayout = (RelativeLayout) pView.findViewById(R.id.imagem_layout);
            // Clipping to the outline makes the image container's content follow the shape of its
            // background outline.
            mImgLayout.setClipToOutline(true);
        }
    }


}

/*
 * Lists stores in sections, one per ShopSection with its stores in lojas. Each row reuses a tagged
 * LojaViewHolder and shows the name, a frame chosen by the food flag, and an async image whose
 * LojaImageCallback paints the thumb backdrop. Badge visibility then follows the store's showcase,
 * promotion, coupon and active-promotion flags. Rows are always unhighlighted here, since
 * getChildView calls unhighlight on every bind.
 */
package app.shopping.ui;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import images.ImageLoader;
import images.ImageRequest;

import model.Store;
import util.ShopSection;

import java.util.List;

public final class LojasAdapter extends BaseSectionedAdapter {

    public LayoutInflater inflater;
    public List<ShopSection> sections;

    public LojasAdapter(Context pContext, List<ShopSection> pSections) {
        super(pContext);
        inflater = (LayoutInflater) pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Keeps the caller's list, not a copy.
        sections = pSections;
    }

    @Override
    public final void onChildIdRequested() {
        // Do nothing
    }

    @Override
    public final int getChildCount(int groupPosition) {
        return sections.get(groupPosition).lojas.size();
    }

    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        return sections.get(groupPosition).lojas.get(childPosition);
    }

    @Override
    public final int getSectionCount() {
        return sections.size();
    }

    @Override
    public final View getChildView(int groupPosition, int childPosition, View convertView) {
        LojaViewHolder holder;
        // A missing or untagged view is inflated fresh; a tagged one reuses its saved holder.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.lista_lojas_celula, null);
            holder = new LojaViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (LojaViewHolder) convertView.getTag();
        }

        Store childItem = sections.get(groupPosition).lojas.get(childPosition) ;

        // Preenche o nome na celula
        holder.title.setText(childItem.name);

        // Faz o dispache para o loader de imagens
        holder.thumb.setBackgroundResource(android.R.color.transparent);
        if (childItem.food) {
            holder.bkgThumb.setImageResource(R.drawable.moldura_foto_alimentacao);
        } else {
            holder.bkgThumb.setImageResource(R.drawable.moldura_foto_loja);
        }

        // The thumb backdrop was cleared just above so a reused row does not keep the old color
        // while this loads; LojaImageCallback sets it when the request ends.
        new ImageRequest(ImageLoader.getInstance(), Uri.parse(RalratroPlazaApplication.getBaseUrl() + childItem.imagePath))
                .into(holder.thumb, new LojaImageCallback(this, holder));

        ImageView storeIcon = new ImageView(context);
        storeIcon.setImageResource(R.drawable.tem_promocao);

        // Preenche as tags
        if (childItem.hasShowcase || childItem.hasPromotion || childItem.hasCoupon ||
                childItem.promotion != null && childItem.promotion.active) {
            // Mostra a parte de tags
            holder.tags.setVisibility(View.VISIBLE);

            // The tag area shows when any of showcase, promotion, coupon or an active promotion
            // holds; && binds tighter than ||, so the last test is promotion non-null and active.
            // Inside, only the showcase and promotion badges are set. For example, a store with
            // only a coupon shows the tag area with both of those badges hidden.
            if (childItem.hasShowcase) {
                holder.vitrineBadge.setVisibility(View.VISIBLE);
                // Same store as childItem; food stores get the menu badge, others the showcase
                // badge.
                if (sections.get(groupPosition).lojas.get(childPosition).food) {
                    holder.vitrineBadge.setBackgroundResource(R.drawable.tem_cardapio);
                } else {
                    holder.vitrineBadge.setBackgroundResource(R.drawable.tem_vitrine);
                }
            } else {
                holder.vitrineBadge.setVisibility(View.GONE);
            }

            if (childItem.hasPromotion) {
                holder.promoBadge.setVisibility(View.VISIBLE);
            } else {
                holder.promoBadge.setVisibility(View.GONE);
            }
        } else {
            // Esconde a parte de tags
            holder.tags.setVisibility(View.GONE);
        }

        // shows the Onyo! tag
        if (holder.onyoBadge != null) {
            // onyoBadge stays null when the layout has no lista_lojas_img_onyo id, hence the check
            // above; otherwise it tracks whether a promotion exists and is active.
            if (childItem.promotion != null && childItem.promotion.active) {
                holder.onyoBadge.setVisibility(View.VISIBLE);
            } else {
                holder.onyoBadge.setVisibility(View.GONE);
            }
        }

        // Shows the Coupon tag
        if (holder.couponBadge != null) {
            // Shown only when the store has a coupon and
            // RalratroPlazaApplication.isCouponEnabled() returns true; couponBadge is null-checked
            // because the layout may lack that view.
            if (childItem.hasCoupon && RalratroPlazaApplication.isCouponEnabled()) {
                holder.couponBadge.setVisibility(View.VISIBLE);
            } else {
                holder.couponBadge.setVisibility(View.GONE);
            }
        }

        // Muda o background padrão da celula
        unhighlight(convertView);

        return convertView;
    }

    @Override
    public final View getSectionView(int groupPosition, View convertView) {
        // A non-null convertView is assumed to be a header TextView from lista_secao.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = (TextView) inflater.inflate(R.layout.lista_secao, null);
        }

        // Preenche a sessão da celula
        ShopSection sessao = sections.get(groupPosition);
        textView.setText(sessao.titulo);

        return textView;
    }

    /**
     * An inner class, so it can read the adapter's context for the identifier lookups below.
     */
    public final class LojaViewHolder {
        public TextView title;
        public View tags;
        public ImageView vitrineBadge, promoBadge,
                thumb, bkgThumb,
                onyoBadge,
                couponBadge;

        public LojaViewHolder(View pView) {
            title = (TextView) pView.findViewById(android.R.id.text1);
            tags = pView.findViewById(R.id.lista_lojas_tags);
            vitrineBadge = (ImageView) pView.findViewById(R.id.lista_lojas_img_vitrine);
            promoBadge = (ImageView) pView.findViewById(R.id.lista_lojas_img_promocao);
            thumb = (ImageView) pView.findViewById(R.id.lista_lojas_img_thumb);
            bkgThumb = (ImageView) pView.findViewById(R.id.lista_lojas_bkg_thumb);

            // Onyo!
            int onyoIDResourceName = context.getResources()
                    .getIdentifier("lista_lojas_img_onyo", "id", context.getPackageName());
            // getIdentifier returns 0 when no id with that name exists, so the badge is looked up
            // only for a positive id and otherwise keeps its default null.
            if (onyoIDResourceName > 0) {
                onyoBadge = (ImageView) pView.findViewById(onyoIDResourceName);
            }

            // Coupons
            couponBadge = (ImageView) pView.findViewById(context.getResources()
                    .getIdentifier("lista_lojas_img_cupom", "id", context.getPackageName()));
        }
    }
}

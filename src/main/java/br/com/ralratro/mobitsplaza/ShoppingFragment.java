/*
 * Fills the mall detail view from the first Shop in the list that ShoppingActivity passes under
 * the "shopping" argument. onCreateView reads that list. If the list exists, preencherViewShopping
 * loads the photo and logo asynchronously through ImageLoader and shows or hides each block
 * depending on whether its field is empty. Phone, email, site and address values are also stored
 * as view tags, which the activity's click handlers read back. The dadosOpcionaisAdicionados flag
 * records whether any contact field was shown, and only then are the data block and the divider
 * made visible.
 */
package br.com.ralratro.mobitsplaza;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import images.ImageLoader;
import images.ImageRequest;

import model.Shop;

import java.util.ArrayList;

public class ShoppingFragment extends RalratroPlazaFragment {
    private ArrayList<Shop> listaShopping;
    /**
     * Set by the address, phone, email or site field and never reset, so once true it stays true
     * for this instance.
     */
    private boolean dadosOpcionaisAdicionados = false;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.listaShopping = getArguments().getParcelableArrayList("shopping");
        View inflate = layoutInflater.inflate(R.layout.shopping_frag, viewGroup, false);
        // With no list argument, the fragment returns a null view and nothing is displayed.
        return this.listaShopping != null ? preencherViewShopping(inflate) : null;
    }

    public View preencherViewShopping(View view) {
        String foto;
        ImageView imageView = (ImageView) view.findViewById(R.id.foto_shopping);
        ImageView imageView2 = (ImageView) view.findViewById(R.id.logo_shopping);
        TextView textView = (TextView) view.findViewById(R.id.descricao_shopping);
        TextView textView2 = (TextView) view.findViewById(R.id.endereco_shopping);
        TextView textView3 = (TextView) view.findViewById(R.id.horario_shopping);
        Button button = (Button) view.findViewById(R.id.site_shopping);
        TextView textView4 = (TextView) view.findViewById(R.id.titulo_shopping);
        Button button2 = (Button) view.findViewById(R.id.telefone_shopping);
        Button button3 = (Button) view.findViewById(R.id.email_shopping);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressbar_img_shopping);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.layout_img_shopping);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.layout_shopping_frag_dados);
        LinearLayout linearLayout2 = (LinearLayout) view.findViewById(R.id.layout_linha_divisoria);
        LinearLayout linearLayout3 = (LinearLayout) view.findViewById(R.id.layout_email_shopping);
        LinearLayout linearLayout4 = (LinearLayout) view.findViewById(R.id.layout_site_shopping);
        LinearLayout linearLayout5 = (LinearLayout) view.findViewById(R.id.layout_titulo_shopping);
        LinearLayout linearLayout6 = (LinearLayout) view.findViewById(R.id.layout_telefone_shopping);
        LinearLayout linearLayout7 = (LinearLayout) view.findViewById(R.id.layout_endereco_shopping);
        // Only the first element is used. getShopping gives null for a null or empty list.
        Shop shopping = getShopping();
        if (shopping != null) {
            foto = shopping.foto;
        } else {
            foto = null;
        }
        if (foto == null || foto.isEmpty()) {
            // 8 and 0 are View.GONE and View.VISIBLE. With no photo, the whole image area,
            // including its progress bar, is hidden.
            relativeLayout.setVisibility(View.GONE);
        } else {
            imageView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.fundo_imagem));
            ImageLoader imageLoader = ImageLoader.get();
            // The photo path is appended to the application's base URL as it is, with no separator
            // added.
            Uri uri = Uri.parse(RalratroPlazaApplication.getBaseUrl() + foto);
            // The callback hides the progress bar when loading ends, whether it succeeds or fails.
            new ImageRequest(imageLoader, uri).into(imageView, new ShoppingImageLoadCallback(progressBar, imageView));
        }
        if (shopping == null) {
            return view;
        }
        String str = shopping.logo;
        if (str == null || str.isEmpty()) {
            imageView2.setVisibility(View.GONE);
        } else {
            ImageLoader imageLoader = ImageLoader.get();
            Uri uri = Uri.parse(RalratroPlazaApplication.getBaseUrl() + str);
            new ImageRequest(imageLoader, uri).into(imageView2, new ShoppingLogoLoadCallback(imageView2));
        }
        str = shopping.descricao;
        if (str == null || str.isEmpty()) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(shopping.descricao);
            textView.setVisibility(View.VISIBLE);
        }
        str = shopping.endereco;
        if (str == null || str.isEmpty()) {
            linearLayout7.setVisibility(View.GONE);
        } else {
            textView2.setText(shopping.endereco);
            // The address is also stored as the tag, so click handlers can read it from the view.
            textView2.setTag(shopping.endereco);
            linearLayout7.setVisibility(View.VISIBLE);
            this.dadosOpcionaisAdicionados = true;
        }
        str = shopping.telefone;
        if (str == null || str.isEmpty()) {
            linearLayout6.setVisibility(View.GONE);
        } else {
            button2.setText(shopping.telefone);
            // ligar in the activity reads this tag as the number to dial.
            button2.setTag(shopping.telefone);
            linearLayout6.setVisibility(View.VISIBLE);
            this.dadosOpcionaisAdicionados = true;
        }
        str = shopping.titulo;
        if (str == null || str.isEmpty()) {
            // The title does not count as optional data, so it never sets the flag.
            linearLayout5.setVisibility(View.GONE);
        } else {
            textView4.setText(shopping.titulo);
            linearLayout5.setVisibility(View.VISIBLE);
        }
        str = shopping.email;
        if (str == null || str.isEmpty()) {
            // With no email, the row is hidden only if the button has no text yet. Text already
            // present in the layout keeps the row visible. The site and schedule blocks below
            // follow the same rule.
            if (button3.getText() == null || button3.getText().length() == 0) {
                linearLayout3.setVisibility(View.GONE);
            }
        } else {
            button3.setText(shopping.email);
            // enviarEmail in the activity reads this tag as the recipient.
            button3.setTag(shopping.email);
            linearLayout3.setVisibility(View.VISIBLE);
            this.dadosOpcionaisAdicionados = true;
        }
        str = shopping.site;
        if (str == null || str.isEmpty()) {
            if (button.getText() == null || button.getText().length() == 0) {
                linearLayout4.setVisibility(View.GONE);
            }
        } else {
            button.setText(shopping.site);
            // irParaSite acts only on String tags, and a String is what is stored here.
            button.setTag(shopping.site);
            linearLayout4.setVisibility(View.VISIBLE);
            this.dadosOpcionaisAdicionados = true;
        }
        str = shopping.horario;
        if (str == null || str.isEmpty()) {
            if (textView3.getText() == null || textView3.getText().length() == 0) {
                textView3.setVisibility(View.GONE);
            }
        } else {
            String string = getString(R.string.fonte_shopping_descricao);
            // An empty font resource keeps the default typeface. Otherwise the value is used as a
            // path to a font file in the app assets.
            if (!string.isEmpty()) {
                textView3.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), string));
            }
            // Adds paint flag 128 to the existing flags without clearing the others.
            textView3.setPaintFlags(textView3.getPaintFlags() | 128);
            // The schedule is parsed as HTML, so markup in it is shown as formatted text rather
            // than raw tags.
            textView3.setText(Html.fromHtml(shopping.horario, 63));
            textView3.setVisibility(View.VISIBLE);
        }
        // Both containers are checked for null, so a layout without them skips this step even when
        // contact data was shown.
        if (this.dadosOpcionaisAdicionados && linearLayout != null && linearLayout2 != null) {
            linearLayout.setVisibility(View.VISIBLE);
            linearLayout2.setVisibility(View.VISIBLE);
        }
        return view;
    }

    public Shop getShopping() {
        // Returns the first element, or null for a null or empty list; a list of three shops gives
        // the one at index 0.
        return (this.listaShopping == null || this.listaShopping.size() <= 0) ? null : this.listaShopping.get(0);
    }
}

/*
 * Store detail: shows the store from the "loja" argument and links to its place on the floor plan,
 * its showcase or menu, its coupons and its promotion, all through the host's LojaListener. The
 * promotion is fetched when tapped (GET /lojas/<id>/promo.json). The star adds the store to or
 * removes it from the local favourites.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import api.request.AppConfig;
import api.request.ConnectionListener;
import api.request.StorePromoRequest;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import database.FavoritosRepository;

import images.ImageLoader;
import images.ImageRequest;

import model.Floor;
import model.Promo;
import model.Store;

import util.CookieHelper;

public class LojaFragment extends RalratroPlazaFragment implements ConnectionListener {

    /**
     * Every action is forwarded to the host, and the fragment starts no screen itself. Each
     * promotion fetch calls onLojaCarregando first, then either onVerPromocao or onLojaSemDados.
     */
    public interface LojaListener {
        void onVerPlanta(Store loja);

        void onVerOfertas(Store loja);

        void onVerPromocao(Promo promo);

        void onVerCupons(Store loja);

        /** The promotion is being fetched. */
        void onLojaCarregando();

        /** The promotion could not be fetched. */
        void onLojaSemDados();
    }

    public Store loja;
    public LojaListener listener;
    /**
     * Non-null only while a promotion fetch is running; it also guards against starting a second
     * fetch.
     */
    public StorePromoRequest promoRequest;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement LojaListener; for any other context this cast throws
        // ClassCastException.
        listener = (LojaListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The store is read from the "loja" argument each time the view is created, so that
        // argument is required.
        loja = getArguments().getParcelable("loja");
        View view = inflater.inflate(R.layout.loja_frag, container, false);

        ((TextView) view.findViewById(R.id.loja_nome)).setText(loja.name);
        texto(view, R.id.loja_categoria, loja.categoria);
        texto(view, R.id.loja_endereco, loja.address);
        texto(view, R.id.loja_detalhes, loja.detalhes);
        // Floor names are joined with ", ": floors "L1" and "L2" give "L1, L2". With no floors the
        // string is empty and texto hides the line.
        StringBuilder pisos = new StringBuilder();
        for (Floor piso : loja.floors) {
            pisos.append(pisos.length() > 0 ? ", " : "").append(piso.nome);
        }
        texto(view, R.id.loja_pisos, pisos.toString());

        ImageView logo = (ImageView) view.findViewById(R.id.loja_logo);
        // The logo is hidden when the path is null or empty; otherwise the relative path is
        // prefixed with the base URL.
        if (loja.logoPath != null && !loja.logoPath.isEmpty()) {
            new ImageRequest(ImageLoader.getInstance(), Uri.parse(RalratroPlazaApplication.getBaseUrl() + loja.logoPath))
                    .into(logo, null);
        } else {
            logo.setVisibility(View.GONE);
        }

        // The floor-plan button shows when the store has a floor id other than 0 or a non-null
        // floor URL.
        botao(view, R.id.loja_ver_planta, loja.floorId != 0 || loja.floorUrl != null, v -> listener.onVerPlanta(loja));
        TextView ofertas = botao(view, R.id.loja_ver_ofertas, loja.hasShowcase, v -> listener.onVerOfertas(loja));
        // The same button reads as menu for stores with cardapio set and as showcase otherwise;
        // both labels lead to onVerOfertas.
        ofertas.setText(loja.cardapio ? R.string.actionbar_cardapio : R.string.actionbar_vitrine);
        // Coupons show only when the store has them and coupons are enabled for the whole app.
        botao(view, R.id.loja_ver_cupons, loja.hasCoupon && RalratroPlazaApplication.isCouponEnabled(),
                v -> listener.onVerCupons(loja));
        // Unlike the other buttons, this one fetches the promotion first and reaches the host only
        // when the fetch returns.
        botao(view, R.id.loja_ver_promocao, loja.hasPromotion, v -> carregarPromocao());

        final FavoritosRepository favoritos = new FavoritosRepository(getActivity().getApplicationContext());
        CheckBox favorito = (CheckBox) view.findViewById(R.id.loja_favorito);
        // When favourites are disabled the star is hidden, but it is still set from the
        // repository.
        favorito.setVisibility(RalratroPlazaApplication.isFavoritesEnabled() ? View.VISIBLE : View.GONE);
        // setChecked runs before the listener is attached, so loading the saved state writes
        // nothing back.
        favorito.setChecked(favoritos.isFavorito(loja.id));
        favorito.setOnCheckedChangeListener((button, marcado) -> {
            if (marcado) {
                favoritos.adicionar(loja);
            } else {
                favoritos.remover(loja.id);
            }
            // Mirrors the choice on the Store object read from the arguments, next to the
            // repository change.
            loja.favorite = marcado;
        });
        return view;
    }

    /**
     * Sets the text and hides the view for a null or empty value, so optional fields take no
     * space.
     */
    static void texto(View view, int id, String valor) {
        TextView textView = (TextView) view.findViewById(id);
        textView.setText(valor);
        textView.setVisibility(valor == null || valor.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns the view so a caller can change its label, as the showcase button does. The click
     * listener is set even when the button is hidden.
     */
    static TextView botao(View view, int id, boolean visivel, View.OnClickListener acao) {
        TextView botao = (TextView) view.findViewById(id);
        botao.setVisibility(visivel ? View.VISIBLE : View.GONE);
        botao.setOnClickListener(acao);
        return botao;
    }

    /**
     * A tap while a fetch is running is ignored. The host is told that loading has started before
     * the request goes out.
     */
    public void carregarPromocao() {
        if (promoRequest != null) {
            return;
        }
        listener.onLojaCarregando();
        promoRequest = new StorePromoRequest(this, loja, CookieHelper.getCookie(getActivity()));
        promoRequest.start();
    }

    @Override
    public void conexaoRetornouComSucesso(AppConfig request) {
        // Cleared before the host is notified, so a later tap can fetch again; the result is cast
        // to Promo.
        promoRequest = null;
        listener.onVerPromocao((Promo) request.getResult());
    }

    @Override
    public void conexaoRetornouComErro(AppConfig request) {
        // Cleared here too, so after a failure the user can tap again to retry.
        promoRequest = null;
        listener.onLojaSemDados();
    }

    @Override
    public void onDestroy() {
        // A fetch still running is cancelled and the guard cleared before the fragment is
        // destroyed.
        if (promoRequest != null) {
            promoRequest.cancel();
            promoRequest = null;
        }
        super.onDestroy();
    }
}

/*
 * Renders one issued coupon and reports user actions to its host. onCreate takes the coupon and a
 * redeem flag from the arguments bundle, onAttach binds the host as CupomListener, and
 * onCreateView inflates the layout and fills it through preencherTelaComCupom. That method picks
 * one of two panels: a parking panel with an open-parking button for "wps" coupons, or a code
 * panel that shows either a copyable text code or a QR image loaded from the redeem URL. Lifecycle
 * hooks forward start, destroy and return-from-background events to the listener, and onStop sets
 * the flag that marks the background state.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import br.com.ralratro.mobitsplaza.componente.TextViewCustomFont;

import images.ImageLoadCallback;
import images.ImageLoader;
import images.ImageRequest;

import model.Coupon;
import model.IssuedCoupon;
import model.Store;

import parking.ui.FragmentClickListener;

import util.DateFormatter;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import analytics.AnalyticsTracker;

public class CupomFragment extends RalratroPlazaFragment {

    /**
     * Callbacks the host activity must provide; onAttach rejects any host that does not implement
     * them.
     */
    public interface CupomListener {
        void onFragmentDestroyed();
        void onFragmentStarted();
        void onReturnFromBackground();
        void onParkingRequested();

        void openMeusCupons();
    }

    public IssuedCoupon cupomEmitido;
    /**
     * False until the first onStop; after that, every onStart also reports a return from the
     * background.
     */
    private boolean foiParaBackground;
    private CupomListener listener;
    private Button btVerMeusCupons;
    private Button btAbrirEstacionamento;
    private Button btCopiarCodigo;
    private LinearLayout layoutCupom;
    private ImageView imagemParceiro;
    private TextView nomeLojaCupom;
    private TextView tituloCupom;
    private TextView dataExpiracaoCupom;
    private TextView dataAdquiridoCupom;
    private TextView idCupomTextView;
    private ImageView qrCodeCupom;
    private TextView observacaoCupom;
    private LinearLayout layoutQrcode;
    private ProgressBar progressBarQrcode;
    private LinearLayout layoutCupomRedondo;
    private LinearLayout layoutCupomEstacionamento;
    private RelativeLayout qrCodeWrapper;
    /**
     * When true, the button leading to the user's coupon list is shown.
     */
    private boolean isResgate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        // Arguments must be set before creation, otherwise getArguments returns null; the keys
        // match the ones the activity writes.
        cupomEmitido = getArguments().getParcelable( "cupomEmitido" );
        isResgate = getArguments().getBoolean( "paraRestage", false );
        int position = getArguments().getInt( "posicao", -1 );
        foiParaBackground = false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach( activity );
        try {
            // The host is cast to the listener once, so a host that does not implement it fails
            // with ClassCastException at attach time, before any callback can be made.
            this.listener = (CupomListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException( activity + " deve implementar FuncoesLojaListener" );
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate( R.layout.cupom_frag, container, false );
        return preencherTelaComCupom( layout );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is notified after the superclass teardown has run.
        listener.onFragmentDestroyed();
    }

    @Override
    public void onStart() {
        super.onStart();
        listener.onFragmentStarted();

        //forma usada para capturar o evento de retorno do background
        if (foiParaBackground) {
            listener.onReturnFromBackground();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen( getActivity(), getString( R.string.ga_cupom_emitido ) );
    }

    @Override
    public void onStop() {
        // Set before the superclass call; onStop runs whenever the screen is hidden, so the next
        // onStart counts as a return from the background.
        foiParaBackground = true;
        super.onStop();
    }

    /**
     * Shows the customer info block only when the coupon carries non-empty text; otherwise the
     * block keeps the visibility set in the layout.
     */
    private void exibeInfoCliente(View v) {
        String obs = cupomEmitido.customerInfo;
        if (obs != null && !obs.equals( "" )) {
            LinearLayout infoCli = v.findViewById( R.id.info_cliente );
            TextViewCustomFont obsText = infoCli.findViewById( R.id.info_cliente_lista );
            obsText.setText( obs );
            infoCli.setVisibility( View.VISIBLE );
        }
    }

    /**
     * Looks up every view first, then fills them from the coupon and returns the same view so
     * onCreateView can hand it straight back.
     */
    public View preencherTelaComCupom(View v) {

        layoutCupomRedondo = v.findViewById( R.id.layout_cupom_emitido_redondo );
        layoutCupom = v.findViewById( R.id.layout_cupom );
        layoutQrcode = v.findViewById( R.id.layout_qrcode );
        layoutCupomEstacionamento = v.findViewById( R.id.layout_cupom_estacionamento );
        imagemParceiro = v.findViewById( R.id.img_powered_parceiro );
        nomeLojaCupom = v.findViewById( R.id.nome_loja_cupom );
        tituloCupom = v.findViewById( R.id.titulo_cupom );
        dataExpiracaoCupom = v.findViewById( R.id.data_expiracao_cupom );
        dataAdquiridoCupom = v.findViewById( R.id.data_adquirido_cupom );
        idCupomTextView = v.findViewById( R.id.id_cupom );
        qrCodeCupom = v.findViewById( R.id.qr_code_cupom );
        btVerMeusCupons = v.findViewById( R.id.bt_ver_meus_cupons );
        btAbrirEstacionamento = v.findViewById( R.id.bt_abrir_estacionamento );
        observacaoCupom = v.findViewById( R.id.observacao_cupom );
        progressBarQrcode = v.findViewById( R.id.progressbar_qrcode_cupom );
        btCopiarCodigo = v.findViewById( R.id.codigo_bt_copiar );
        qrCodeWrapper = v.findViewById( R.id.qr_code_wrapper );

        Coupon cupom = cupomEmitido.coupon;
        // A logo resource id of 0 means there is no logo, so the image view is hidden instead of
        // being left empty.
        imagemParceiro.setImageResource( cupom.getPartnerLogoResource() );
        if (cupom.getPartnerLogoResource() == 0) {
            imagemParceiro.setVisibility( View.GONE );
        }

        String observacao = cupom.observation;
        if (observacao == null || observacao.isEmpty()) {
            observacaoCupom.setVisibility( View.GONE );
        } else {
            observacaoCupom.setText( cupom.observation );
        }

        // Clips the rounded container's children to its outline so the content follows the rounded
        // shape.
        layoutCupomRedondo.setClipToOutline( true );

        Store loja = cupom.store;
        if (loja != null) {
            nomeLojaCupom.setText( loja.name );
            nomeLojaCupom.setVisibility( View.VISIBLE );
        } else {
            nomeLojaCupom.setVisibility( View.GONE );
        }
        tituloCupom.setText( cupom.title );

        dataExpiracaoCupom.setText( String.format( getString( R.string.expira_em_cupom ), DateFormatter.format( getString( R.string.formato_data_cupom ), cupomEmitido.expirationDate ) ) );

        // Today's date is compared as text with the formatted expiry date. The "expires today"
        // label and attention color replace the normal text only when the coupon date format also
        // yields dd/MM/yyyy.
        String hoje = DateTimeFormatter.ofPattern( "dd/MM/yyyy" ).format( LocalDateTime.now() );
        String cupomData = DateFormatter.format( getString( R.string.formato_data_cupom ), cupomEmitido.expirationDate );

        if (cupomData.equals( hoje )) {
            dataExpiracaoCupom.setText( getString( R.string.expira_hoje_cupom ) );
            dataExpiracaoCupom.setTextColor( getContext().getColor( R.color.texto_atencao ) );

        }

        dataAdquiridoCupom.setText( String.format( getString( R.string.obtido_em_cupom ), DateFormatter.format( getString( R.string.formato_data_cupom ), cupomEmitido.acquiredDate ) ) );

        // A null or non-"wps" integration type takes the code branch. Only "wps" shows the parking
        // panel and its button, whose click goes through a FragmentClickListener built with this
        // fragment and the value 2.
        if (cupom.integrationType != null && cupom.integrationType.equals( "wps" )) {
            layoutCupomEstacionamento.setVisibility( View.VISIBLE );
            layoutQrcode.setVisibility( View.GONE );
            btAbrirEstacionamento.setVisibility( View.VISIBLE );
            btAbrirEstacionamento.setOnClickListener( new FragmentClickListener( this, 2 ) );
        } else {
            layoutCupomEstacionamento.setVisibility( View.GONE );
            layoutQrcode.setVisibility( View.VISIBLE );
            idCupomTextView.setText( cupomEmitido.code );
            idCupomTextView.setGravity( Gravity.CENTER_HORIZONTAL );
            // codeType is compared case-insensitively and must not be null; a text-with-copy
            // coupon hides the QR instruction and image and shows the copy button instead.
            if (cupomEmitido.codeType.equalsIgnoreCase( "texto_com_copia" )) {
                View iniCode = v.findViewById( R.id.instrucao_qrcode );
                iniCode.setVisibility( View.GONE );
                qrCodeWrapper.setVisibility( View.GONE );
                btCopiarCodigo.setVisibility( View.VISIBLE );
            } else {
                qrCodeWrapper.setVisibility( View.VISIBLE );
                btCopiarCodigo.setVisibility( View.GONE );
                // The background stays transparent while the QR image loads; both load callbacks
                // swap in the image background color and hide the progress bar.
                qrCodeCupom.setBackgroundResource( android.R.color.transparent );

                ImageRequest imageRequest = ImageLoader.getInstance().load( Uri.parse( cupomEmitido.redeemUrl ) );
                imageRequest.enabled = true;
                imageRequest.into( qrCodeCupom, new ImageLoadCallback() {
                    @Override
                    public void onError() {
                        // The load can finish after the fragment has been detached, so resources
                        // and the activity theme are used only while it is still added.
                        if (getActivity() != null && isAdded()) {
                            qrCodeCupom.setBackgroundColor( getResources().getColor( R.color.fundo_imagem, getActivity().getTheme() ) );
                            progressBarQrcode.setVisibility( View.GONE );
                        }
                    }

                    @Override
                    public void onSuccess() {
                        if (getActivity() != null && isAdded()) {
                            qrCodeCupom.setBackgroundColor( getResources().getColor( R.color.fundo_imagem, getActivity().getTheme() ) );
                            progressBarQrcode.setVisibility( View.GONE );
                        }
                    }
                } );
            }

            // Customer info is shown only for code coupons, never with the parking panel.
            exibeInfoCliente( v );
        }

        // Redeem mode adds a button that asks the host to open the coupon list.
        if (isResgate) {
            btVerMeusCupons.setVisibility( View.VISIBLE );
            btVerMeusCupons.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.openMeusCupons();
                }
            } );
        }

        // The whole coupon layout becomes visible only after every field has been filled.
        layoutCupom.setVisibility( View.VISIBLE );

        return v;
    }

    /**
     * Public handler taking the clicked View; it forwards a parking request to the host, which
     * decides whether the coupon can be used.
     */
    public void abrirEstacionamento(View v) {
        listener.onParkingRequested();
    }

}

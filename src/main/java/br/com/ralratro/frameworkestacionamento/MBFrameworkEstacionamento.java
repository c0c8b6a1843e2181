/*
 * Gives a host app one singleton entry point for starting three parking integrations, selected by
 * the codes WPS, LINKC and NEPOS. Each can open as an activity, and WPS can also open as a
 * fragment in a caller's container. Each public start method records the callback, validates its
 * input and reports problems through Callback.onError, persists the garage, user and active type
 * through PreferenciasEstacionamento, then starts a ConexaoBloqueioGaragem check. Navigation
 * happens at once unless a block flag, stored per tracking id, is already set; then the shared
 * listener navigates after a successful check clears it. Fields such as acaoSolicitada, the
 * extrato flags and the pending Pix transaction carry the requested destination from the start
 * call to that listener.
 */
package br.com.ralratro.frameworkestacionamento;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.parking.PayloadItem;
import app.parking.TicketData;
import app.parking.TransacaoPixPendente;
import app.parking.UserCredentials;

import br.com.ralratro.frameworkestacionamento.modelo.MBCupomEstacionamentoWPS;
import br.com.ralratro.frameworkestacionamento.modelo.MBGaragemWPS;
import br.com.ralratro.frameworkestacionamento.modelo.MBMeioPagamento;
import br.com.ralratro.frameworkestacionamento.modelo.PreferenciasEstacionamento;
import br.com.ralratro.frameworkestacionamento.modelo.PromocaoEstacionamentoWPS;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import conexao.ConexaoBloqueioGaragem;
import app.parking.request.ConexaoGaragemListener;
import app.parking.request.ConsultaResult;

import parking.ui.AnalyticsListener;
import ui.NeposListener;
import ui.LinkcListener;
import parking.ui.ParkingTicketFragment;
import parking.ui.PixPaymentFragment;

import java.util.ArrayList;
import java.util.Date;

/**
 * State lives in the single instance from getInstance, so fields set by one start call stay
 * visible to later calls and to the shared listener until they are overwritten.
 */
public class MBFrameworkEstacionamento {
    /**
     * Holds the callback from the most recent start call. onFailure reads it and it is null until
     * some start method has stored one, which is why that path checks for null.
     */
    private Callback callback;
    /**
     * Replaced by each start call; only the newest check object is referenced here, while every
     * check reports to the same conexaoListener.
     */
    private ConexaoBloqueioGaragem conexaoBloqueioGaragem;

    /**
     * Set by the host through setEsconderLogoPoweredBy and read back through
     * deveEsconderPoweredBy; nothing else in this class acts on it.
     */
    private boolean esconderLogoPoweredBy = false;

    //Atr. exclusivos do WPS
    private MBCupomEstacionamentoWPS cupomEstacionamentoWPSAplicado;
    /**
     * Compared against WPS_VALOR_MAXIMO_PAGAMENTO_COM_CUPOM each time a WPS session starts through
     * iniciarWpsCupomOpcional; the value persists on the singleton between sessions until set
     * again.
     */
    private int valorMinimoPagamentoComPromoWPS;

    private AnalyticsListener analyticsListener;
    private LinkcListener linkcListener;
    private NeposListener neposListener;
    private MBFrameworkEstacionamentoWPSListener wpsListener;
    private MBFrameworkEstacionamentoFirebaseListener firebaseListener;

    /**
     * True when the last Linkc start asked for the statement screen; read only by onSuccess after
     * an unblock.
     */
    private boolean solicitouAbrirExtratoLinkc;
    private boolean solicitouAbrirExtratoNepos;

    /**
     * Built by iniciarWPSTransacaoPixPendente and handed to irParaTransacaoPixPendente when
     * onSuccess resumes that action.
     */
    private TransacaoPixPendente transacaoPixWPSPendente;

    /**
     * Takes 0, WPS_ACAO_ABRIR_EXTRATO or WPS_ACAO_ABRIR_TRANSACAO_PIX_PENDENTE; 0 makes onSuccess
     * fall through to the regular WPS parking screen.
     */
    private int acaoSolicitada;
    private boolean solicitouAbrirExtratoWPS;

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static MBFrameworkEstacionamento instance = null;
    /**
     * The context from the first getInstance call; every preferences read or write and every
     * activity start in this class goes through it.
     */
    private final Context context;
    /**
     * Built once in the constructor and passed to every ConexaoBloqueioGaragem, so a response from
     * any check runs the same onSuccess/onFailure logic.
     */
    private final ConexaoGaragemListener conexaoListener;

    private boolean adicaoCupomAtivado;

    /**
     * These codes are what setEstacionamentoAtivado persists and what onSuccess compares against
     * the persisted value, so changing one makes values stored earlier stop matching.
     */
    public static int NEPOS = 4;
    public static int LINKC = 3;
    public static int WPS = 2;

    /**
     * Values for acaoSolicitada; both differ from 0, the default that opens the parking screen.
     */
    public static int WPS_ACAO_ABRIR_EXTRATO = 1;
    public static int WPS_ACAO_ABRIR_TRANSACAO_PIX_PENDENTE = 2;
    /**
     * Upper bound for valorMinimoPagamentoComPromoWPS at start: a configured minimum of 100 passes
     * the check, while 101 is rejected.
     */
    public static int WPS_VALOR_MAXIMO_PAGAMENTO_COM_CUPOM = 100;

    /**
     * Private so instances only come from getInstance; it stores the context and builds the
     * listener shared by every block check.
     */
    private MBFrameworkEstacionamento(final Context contexto) {
        this.context = contexto;

        conexaoListener = new ConexaoGaragemListener() {
            @Override
            public void onSuccess( ConsultaResult e ) {

                // The previous flag must be read before bloqueiaGaragem(false) overwrites it; it
                // decides whether this success has to finish a navigation the start method held
                // back.
                boolean garagemBLoqueada = isGaragemBloqueada();
                // A successful check always clears the flag for the current tracking id, so the
                // next start call navigates immediately.
                bloqueiaGaragem( false );

                // se estava bloqueada anteriormente
                if ( garagemBLoqueada ) {

                    // The branch follows the type persisted by the latest start call, read at
                    // response time, not necessarily the call that created this check.
                    if ( PreferenciasEstacionamento.getEstacionamentoAtivado( contexto ) == WPS ) {

                        // acaoSolicitada lives on the singleton. It holds the action of the most
                        // recent WPS start, since every WPS entry point sets it.
                        if ( acaoSolicitada == WPS_ACAO_ABRIR_EXTRATO  ) {
                            irParaExtratoWPS();
                        } else if ( acaoSolicitada == WPS_ACAO_ABRIR_TRANSACAO_PIX_PENDENTE ) {
                            // Uses the transaction stored by the last Pix start; it opens as an
                            // activity even if that start supplied a FragmentManager.
                            irParaTransacaoPixPendente( transacaoPixWPSPendente );
                        } else {
                            // Also reached after a fragment-based WPS start; after an unblock the
                            // parking screen always opens as an activity.
                            irParaEstacionamentoWPS();
                        }


                    } else if ( PreferenciasEstacionamento.getEstacionamentoAtivado( contexto ) == LINKC ) {

                        // This flag is set by iniciarLinkcParaExibirExtratoComGaragem and reset to
                        // false by iniciarLinkcComGaragem.
                        if ( solicitouAbrirExtratoLinkc ) {
                            irParaExtratoLinkc();
                        } else {
                            irParaEstacionamentoLinkc();
                        }

                    } else if ( PreferenciasEstacionamento.getEstacionamentoAtivado( contexto ) == NEPOS ) {

                        // Like the Linkc flag, this is set by iniciarNeposParaAbrirExtrato and
                        // reset to false by iniciarNeposComGaragem.
                        if ( solicitouAbrirExtratoNepos ) {
                            irParaExtratoNepos();
                        } else {
                            irParaEstacionamentoNepos();
                        }

                    }

                }

            }


            // Runs when the block check fails; it may set the block flag but never navigates.
            @Override
            public void onFailure( ConsultaResult e ) {

                // se foi um dos bloqueios já efetuados
                if ( isGaragemBloqueada() ) {

                    // status code 403: sem permissao de uso do webservice e 0: timeout, sem conexao com o dispositivo
                    if ( e.getStatusCode() == 403 || e.getStatusCode() == 0 ) {

                        // Rewrites true, the value already stored, for the current tracking id.
                        bloqueiaGaragem( true );

                        // callback is null if no start method has stored one yet.
                        if ( callback != null ) {
                            callback.onError( "Não foi possível iniciar o MBFrameworkEstacionamento. Garagem Bloqueada" );
                        }
                    }

                } else {

                    // Only a 403 blocks a garage that was not blocked; a status of 0 here leaves
                    // it unblocked and silent, and any navigation the start method already did
                    // stands.
                    if ( e.getStatusCode() == 403 ) {
                        bloqueiaGaragem(true);
                    }

                }

            }

        };
    }

    /**
     * Writes the flag under the key from getTrackingId, which reads the stored garage, so the
     * garage this flag refers to must already be persisted.
     */
    private void bloqueiaGaragem( boolean status ) {
        SharedPreferences sharedPreferencesGaragemBloqueada = context.getSharedPreferences(context.getString(R.string.shared_pref_bloqueio_gragem), Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = sharedPreferencesGaragemBloqueada.edit();
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an immediate isGaragemBloqueada sees the new value.
        editor.putBoolean( getTrackingId(), status ).apply();
    }

    /**
     * Throws only for a null context; once the instance exists a different non-null context passed
     * here is ignored.
     */
    public static MBFrameworkEstacionamento getInstance( Context context ) {
        if ( context == null ) {
            throw new IllegalArgumentException( "Não foi possível iniciar o MBFrameworkEstacionamento. Context não pode ser nulo." );
        }

        // The first successful call fixes the context used by every later call.
        if ( instance == null ) {
            instance = new MBFrameworkEstacionamento( context );
        }
        return instance;
    }

    private void irParaEstacionamentoWPS() {
        Intent intent = new Intent( context, EstacionamentoWPSActivity.class );
        // SINGLE_TOP reuses an instance already on top of the task instead of stacking another
        // copy; setFlags replaces any flags already on the intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity( intent );
    }

    private void irParaEstacionamentoLinkc() {
        Intent intent = new Intent( context, EstacionamentoLinkcActivity.class );
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity( intent );
    }

    /**
     * Same launch pattern as the parking screens, so a repeated request while the statement screen
     * is on top does not stack another copy.
     */
    private void irParaExtratoLinkc() {
        Intent intent = new Intent( context, ExtratoLinkcActivity.class );
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity( intent );
    }

    private void irParaEstacionamentoNepos() {
        Intent intent = new Intent( context, EstacionamentoNeposActivity.class );
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity( intent );
    }

    private void irParaExtratoNepos() {
        Intent intent = new Intent( context, ExtratoNeposActivity.class );
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity( intent );
    }


    /**
     * Shared WPS start for the activity and fragment flows. Callers must have set callback first,
     * because every failed check reports through it. Checks run in order and stop at the first
     * failure, leaving preferences untouched. A null fragmentManager or a containerView of 0
     * selects the activity flow.
     */
    private void iniciarWpsCupomOpcional( final MBGaragemWPS garagemWPS,
                                          final String codigoclient,
                                          final MBCupomEstacionamentoWPS cupom,
                                          final boolean adicaoCupomAtivado,
                                          String placa,
                                          FragmentManager fragmentManager,
                                          int containerView,
                                          ArrayList<MBMeioPagamento>
                                                  meiosPagamentos ) {

        if ( garagemWPS == null ) {
            callback.onError("Não foi possível iniciar o MBFrameworkEstacionamento. Objeto MBGaragemWPS deve ser preenchido.");
            return;
        }

        // Ids of 0 and below are rejected.
        if ( garagemWPS.getGaragemId() <= 0 ) {
            callback.onError("Não foi possível iniciar o MBFrameworkEstacionamento. Id garagem está com valor menor que zero.");
            return;
        }

        if ( garagemWPS.getUrlGateway() == null || garagemWPS.getUrlGateway().isEmpty() ) {
            callback.onError("Não foi possível iniciar o MBFrameworkEstacionamento. Url do gateway está vazia.");
            return;
        }

        if ( garagemWPS.getSenhaGateway() == null || garagemWPS.getSenhaGateway().isEmpty() ) {
            callback.onError("Não foi possível iniciar o MBFrameworkEstacionamento. Senha do gateway está vazia.");
            return;
        }

        if ( garagemWPS.getTrackingId() == null || garagemWPS.getTrackingId().isEmpty() ) {
            callback.onError("Não foi possível iniciar o MBFrameworkEstacionamento. TrackingId está vazio.");
            return;
        }

        // Null and empty codes both fail here, unlike the Pix start, which only rejects null.
        if ( codigoclient == null || codigoclient.isEmpty() ) {
            callback.onError("Não foi possível iniciar o MBFrameworkEstacionamento. Código do usuário deve ser preenchido.");
            return;
        }

        // Checked here but not by the Pix or statement starts, which store whatever list they
        // receive.
        if (meiosPagamentos == null || meiosPagamentos.isEmpty() ) {
            callback.onError("Não foi possível iniciar o MBFrameworkEstacionamento. Informação dos meios de pagamento suportados ausente.");
            return;
        }

        // With the maximum at 100, only values above 100 fail: 150 is rejected, while 100, 0 and
        // negatives pass.
        if (valorMinimoPagamentoComPromoWPS > 0 && valorMinimoPagamentoComPromoWPS > WPS_VALOR_MAXIMO_PAGAMENTO_COM_CUPOM) {
            callback.onError("Não foi possível iniciar o MBFrameworkEstacionamento. Valor mínimo deve ser menor que 1 real.");
            return;
        }

        // The coupon, or null from the coupon-less overloads, replaces any coupon applied by an
        // earlier session.
        cupomEstacionamentoWPSAplicado = cupom;
        // 0 is the default action, so an unblock later opens the WPS parking screen.
        acaoSolicitada = 0;

        // The plate is stored as given, including null.
        PreferenciasEstacionamento.setPlaca( context, placa );
        // Must be stored before the block check, because getTrackingId reads this garage to build
        // the flag key.
        PreferenciasEstacionamento.setGaragemWps( context, garagemWPS );
        PreferenciasEstacionamento.setIdUsuario( context, codigoclient );
        // onSuccess reads this value to pick which integration to open after an unblock.
        PreferenciasEstacionamento.setEstacionamentoAtivado( context, WPS );
        PreferenciasEstacionamento.setMeiosPagamento(context, meiosPagamentos);
        // commit blocks until the value is on disk; isAdicaoCupomAtivado reads the same file and
        // key.
        SharedPreferences sharedPreferences = context.getSharedPreferences("MBFrameworkEstacionamento", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("adicao_cupom_ativado",adicaoCupomAtivado);
        editor.commit();

        // The check below reads the block flag as persisted so far. If it is set, navigation waits
        // until onSuccess clears it.
        conexaoBloqueioGaragem = new ConexaoBloqueioGaragem( context, conexaoListener, String.valueOf(garagemWPS.getGaragemId()), garagemWPS.getTrackingId() );
        conexaoBloqueioGaragem.start();

        if( !isGaragemBloqueada() ) {
            // Both values are needed for the fragment flow; the public fragment overloads already
            // rejected missing ones, so this false branch is taken by the activity overloads.
            if (fragmentManager != null && containerView != 0) {
                irParaFragmentWps( fragmentManager, containerView );
            } else {
                irParaEstacionamentoWPS();
            }
        }
    }

    /**
     * Shared start for reopening a pending Pix transaction. Unlike iniciarWpsCupomOpcional it
     * validates the callback itself, does not check the garage id or the payment methods, and only
     * rejects a null user code. dataEntrada must be non-null because getTime is called on it.
     */
    private void iniciarWPSTransacaoPixPendente(final MBGaragemWPS garagemWPS,
                                         final String codigoTransacao,
                                         String descricao,
                                         Date dataTransacao,
                                         Date dataEntrada,
                                         int idDesconto,
                                         String idCupom,
                                         String tituloCupom,
                                         int valorTransacao,
                                         int valorDesconto,
                                         String placa,
                                         final String codigoUsuario,
                                         final boolean adicaoCupomAtivado,
                                         ArrayList meiosPagamento,
                                         Callback callback,
                                         FragmentManager fragmentManager,
                                         int containerView) {

        // Throws instead of reporting, as there is no callback yet to report through.
        if ( callback == null ) {
            throw new IllegalArgumentException( "Não foi possível iniciar o MBFrameworkEstacionamento. Objeto Callback não pode ser null." );
        }

        //Atribuímos imediatamente a validação do callback, pois em caso de erros o callback deve ser notificado
        this.callback = callback;

        if ( garagemWPS == null ) {
            callback.onError("Não foi possível iniciar o MBFrameworkEstacionamento. Objeto MBGaragemWPS deve ser preenchido.");
            return;
        }

        if ( garagemWPS.getUrlGateway() == null || garagemWPS.getUrlGateway().isEmpty() ) {
            callback.onError("Não foi possível iniciar o MBFrameworkEstacionamento. Url do gateway está vazia.");
            return;
        }

        if ( garagemWPS.getSenhaGateway() == null || garagemWPS.getSenhaGateway().isEmpty() ) {
            callback.onError("Não foi possível iniciar o MBFrameworkEstacionamento. Senha do gateway está vazia.");
            return;
        }

        if ( garagemWPS.getTrackingId() == null || garagemWPS.getTrackingId().isEmpty() ) {
            callback.onError("Não foi possível iniciar o MBFrameworkEstacionamento. TrackingId está vazio.");
            return;
        }

        if ( codigoUsuario == null ) {
            callback.onError("Não foi possível iniciar o MBFrameworkEstacionamento. Código do usuário devem ser preenchido.");
            return;
        }

        // If the garage turns out to be blocked, this makes onSuccess open the pending Pix
        // transaction once it is unblocked.
        acaoSolicitada = WPS_ACAO_ABRIR_TRANSACAO_PIX_PENDENTE;

        // Clears the stored plate; the placa argument only goes into the ticket built below.
        setPlaca( null );
        // Persisted before the block check so getTrackingId keys the flag by this garage.
        PreferenciasEstacionamento.setEstacionamentoAtivado( context, WPS );
        PreferenciasEstacionamento.setGaragemWps( context, garagemWPS );
        PreferenciasEstacionamento.setIdUsuario( context, codigoUsuario );
        PreferenciasEstacionamento.setMeiosPagamento(context, meiosPagamento);
        SharedPreferences sharedPreferences = context.getSharedPreferences("MBFrameworkEstacionamento", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("adicao_cupom_ativado", adicaoCupomAtivado);
        editor.commit();

        // Amounts are ints; valorTotal adds the discount back, e.g. valorTransacao 1500 and
        // valorDesconto 500 give valor 1500, valorDesconto 500 and valorTotal 2000.
        TicketData ticket = new TicketData();
        ticket.placa = placa;
        ticket.valor = valorTransacao;
        ticket.valorTotal = valorTransacao + valorDesconto;
        ticket.valorDesconto = valorDesconto;
        ticket.setDataEntrada(dataEntrada.getTime());
        ticket.garagemId = garagemWPS.getGaragemId();

        // A coupon id takes priority: it builds a coupon, makes it the applied coupon and takes
        // the ticket's promotion from it. Without one, a nonzero idDesconto becomes a bare
        // promotion titled with tituloCupom; with neither, the ticket has no promotion and the
        // previously applied coupon is kept.
        if (idCupom != null) {
            MBCupomEstacionamentoWPS cupomEstacionamentoWPS = new MBCupomEstacionamentoWPS();
            cupomEstacionamentoWPS.setTitulo(tituloCupom);
            cupomEstacionamentoWPS.setIdCupom(idCupom);
            cupomEstacionamentoWPS.setIdDescontoWps(idDesconto);
            cupomEstacionamentoWPSAplicado = cupomEstacionamentoWPS;
            ticket.promocao = cupomEstacionamentoWPSAplicado.getPromocaoDoCupomSeHouver();
        } else if (idDesconto != 0) {
            PromocaoEstacionamentoWPS promocao = new PromocaoEstacionamentoWPS();
            promocao.setTitulo(tituloCupom);
            promocao.setIdPromocao(idDesconto);
            ticket.promocao = promocao;
        }

        // codigoPix carries descricao and saidaAte carries dataTransacao.
        TransacaoPixPendente transacao = new TransacaoPixPendente();
        transacao.ticket = ticket;
        transacao.codigoPix = descricao;
        transacao.idTransacao = codigoTransacao;
        transacao.saidaAte = dataTransacao;

        // Kept on the singleton so onSuccess can reopen this transaction after an unblock.
        transacaoPixWPSPendente = transacao;

        // Started after all state is stored, so a response that reaches onSuccess finds the action
        // and the transaction in place.
        conexaoBloqueioGaragem = new ConexaoBloqueioGaragem( context, conexaoListener, String.valueOf(garagemWPS.getGaragemId()), garagemWPS.getTrackingId() );
        conexaoBloqueioGaragem.start();

        if( !isGaragemBloqueada() ) {
            //Caso não esteja bloqueada deixamos o cliente se ela quiser utilizar fragments
            if (fragmentManager != null && containerView != 0) {
                irParaFragmentWPSTransacaoPixPendente(fragmentManager, containerView, transacao);
            } else {
                irParaTransacaoPixPendente(transacao);
            }
        }
    }

    //region Métodos para Fragments
    private void irParaFragmentWPSTransacaoPixPendente( FragmentManager fragmentManager, int containerView, TransacaoPixPendente transacao ) {
        // The transaction travels under "transacao_pix", the same key irParaTransacaoPixPendente
        // uses for its intent extra; the fragment is added by class with this bundle as its
        // arguments.
        Fragment fragment = new PixPaymentFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("transacao_pix", transacao );
        fragment.setArguments(bundle);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(containerView, PixPaymentFragment.class, bundle);
        // commitNow runs the transaction synchronously, so the fragment is attached when this
        // returns; no back stack entry is added.
        transaction.commitNow();
    }

    private void irParaFragmentWps(FragmentManager fragmentManager, int containerView) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // ParkingTicketFragment is added with no arguments into the caller's container.
        transaction.add(containerView, ParkingTicketFragment.class, null);
        transaction.commitNow();
    }
    //endregion

    private void iniciarCallback(Callback callback) {
        // Throws instead of reporting, since no callback exists yet to report through.
        if (callback == null) {
            throw new IllegalArgumentException("Não foi possível iniciar o MBFrameworkEstacionamento. Objeto Callback não pode ser null.");
        }
        this.callback = callback;
    }

    /**
     * Reports through callback, so the caller must have stored it first; a discount id of 0 or
     * less fails.
     */
    private boolean isCupomValido(MBCupomEstacionamentoWPS cupom) {
        if ( cupom == null ) {
            callback.onError("Não foi possível iniciar o MBFrameworkEstacionamento. MBCupomEstacionamentoWPS deve ser preenchido.");
            return false;
        } else if (cupom.getIdDescontoWps() <= 0) {
            callback.onError("Não foi possível iniciar o MBFrameworkEstacionamento. id do desconto está com valor menor que zero ou igual a zero.");
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * A container id of 0 counts as missing; failures are reported through callback, which must
     * already be set.
     */
    private boolean isFragmentValido(FragmentManager fragmentManager, int containerView) {
        if (fragmentManager == null) {
            callback.onError("Não foi possível iniciar o MBFrameworkEstacionamento. FragmentManager não pode ser null");
            return false;
        }
        else if (containerView == 0) {
            callback.onError("Não foi possível iniciar o MBFrameworkEstacionamento. ContainerView não pode ser zero");
            return false;
        }
        else {
            return true;
        }
    }

    private void irParaExtratoWPS() {
        Intent intent = new Intent( context, ExtratoWPSActivity.class );
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity( intent );
    }

    /**
     * Opens the same activity as the regular WPS flow, distinguished by the "transacao_pix" extra,
     * and sets no SINGLE_TOP flag, unlike the other launchers.
     */
    private void irParaTransacaoPixPendente( TransacaoPixPendente transacao ) {
        Intent intent = new Intent( context, EstacionamentoWPSActivity.class );
        intent.putExtra( "transacao_pix", transacao );
        context.startActivity( intent );
    }

    public boolean deveEsconderPoweredBy() {
        return esconderLogoPoweredBy;
    }

    //region Setters Internos

    public void setFirebaseListener( MBFrameworkEstacionamentoFirebaseListener firebaseListener ) {
        this.firebaseListener = firebaseListener;
    }

    public void setWpsListener( MBFrameworkEstacionamentoWPSListener wpsListener ) {
        this.wpsListener = wpsListener;
    }

    //endregion

    //region Getters

    public AnalyticsListener getAnalyticsListener() { return analyticsListener; }

    /**
     * Returns null when nothing is stored under "id_usuario" in this file.
     */
    public String getCodigoCliente() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("MBFrameworkEstacionamento", Context.MODE_PRIVATE);
        return sharedPreferences.getString( "id_usuario", null );
    }

    public MBCupomEstacionamentoWPS getCupomEstacionamentoWPSAplicado() { return cupomEstacionamentoWPSAplicado; }

    public int getEstacionamentoAtivado() {
        return PreferenciasEstacionamento.getEstacionamentoAtivado( context );
    }

    public MBFrameworkEstacionamentoFirebaseListener getFirebaseListener() { return firebaseListener; }

    /**
     * Returns 0 when no WPS garage is stored.
     */
    public int getGaragem() {
        if ( PreferenciasEstacionamento.getGaragemWps( context ) != null ) {
            return PreferenciasEstacionamento.getGaragemWps( context ).getGaragemId();
        }
        return 0;
    }

    public LinkcListener getLinkcListener() {
        return linkcListener;
    }


    public UserCredentials getMBGaragemLinkc() {
        return PreferenciasEstacionamento.getGaragemLinkc( context );
    }

    public PayloadItem getMBGaragemNepos() {
        return PreferenciasEstacionamento.getGaragemNepos( context );
    }

    public MBGaragemWPS getMBGaragemWPS() {
        return PreferenciasEstacionamento.getGaragemWps( context );
    }

    public NeposListener getNeposListener() {
        return neposListener;
    }

    /**
     * Returns null when nothing is stored under "placa" in this file.
     */
    public String getPlaca() {
        SharedPreferences sharedPreferences = context.getSharedPreferences( "MBFrameworkEstacionamento", Context.MODE_PRIVATE );
        return sharedPreferences.getString( "placa", null );
    }

    /**
     * Lookup order is WPS, then Linkc, then Nepos, taking the first garage found, so a stored WPS
     * garage supplies the key even while Linkc or Nepos is active. Returns null when none is
     * stored. The result keys the block flag for bloqueiaGaragem and isGaragemBloqueada.
     */
    public String getTrackingId() {
        if ( PreferenciasEstacionamento.getGaragemWps( context ) != null ) {
            return PreferenciasEstacionamento.getGaragemWps( context ).getTrackingId();
        } else if ( PreferenciasEstacionamento.getGaragemLinkc( context ) != null ) {
            return PreferenciasEstacionamento.getGaragemLinkc( context ).document;
        } else if ( PreferenciasEstacionamento.getGaragemNepos( context ) != null ) {
            return PreferenciasEstacionamento.getGaragemNepos( context ).description;
        }
        return null;
    }

    public int getValorMinimoPagamentoComPromoWPS() { return valorMinimoPagamentoComPromoWPS; }

    public MBFrameworkEstacionamentoWPSListener getWPSListener() { return wpsListener; }

    //endregion

    //region Setters Externos
    public void setAnalyticsListener(AnalyticsListener analyticsListener) { this.analyticsListener = analyticsListener; }

    public void setCupomEstacionamentoWPSAplicado(MBCupomEstacionamentoWPS cupomEstacionamentoWPSAplicado) { this.cupomEstacionamentoWPSAplicado = cupomEstacionamentoWPSAplicado; }

    public void setEsconderLogoPoweredBy( boolean status ) { esconderLogoPoweredBy = status; }

    public void setLinkcListener(LinkcListener linkcListener) { this.linkcListener = linkcListener; }

    public void setNeposListener(NeposListener neposListener) { this.neposListener = neposListener; }

    /**
     * Delegates to PreferenciasEstacionamento, so the plate persists between sessions.
     */
    public void setPlaca( String placa ) { PreferenciasEstacionamento.setPlaca( context, placa ); }

    /**
     * Takes effect at the next WPS start, where iniciarWpsCupomOpcional checks it.
     */
    public void setValorMinimoPagamentoComPromoWPS(int valor) { valorMinimoPagamentoComPromoWPS = valor; }
    //endregion WPS

    //region Getters do Modo de verificação
    public boolean isAdicaoCupomAtivado() {
        // Returns false until some WPS start has written the flag.
        SharedPreferences sharedPreferences = context.getSharedPreferences("MBFrameworkEstacionamento", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean( "adicao_cupom_ativado", false );
    }
    //endregion

    //region Desenvolvimento / Teste
    public boolean limparTokenLinkc() {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("MBFrameworkEstacionamento", Context.MODE_PRIVATE);
            // Resets the stored token to an empty string with expiry 0. apply only queues the disk
            // write, so true means the edit was queued.
            sharedPreferences.edit().putString("linkc_token", "").putLong("linkc_token_exp", 0L).apply();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    //endregion

    //region Novo Tratamento de Erro

        private boolean isGaragemBloqueada() {
        // A key never written reads as false, so a garage that has never been checked counts as
        // unblocked.
        SharedPreferences sharedPreferencesGaragemBloqueada = context.getSharedPreferences(context.getString(R.string.shared_pref_bloqueio_gragem), Context.MODE_PRIVATE );
        return sharedPreferencesGaragemBloqueada.getBoolean(getTrackingId(), false);
    }

    //endregion

    //region APIs WPS

    //region WPS Pré-Pagos - Fragments
    public void iniciarFragmentWps(final MBGaragemWPS garagemWPS,
                           final String codigoclient,
                           final boolean adicaoCupomAtivado,
                           final String placa,
                           final Callback callback,
                           final FragmentManager fragmentManager,
                           final int containerView,
                           ArrayList<MBMeioPagamento> meiosPagamento) {

        //Atribuímos imediatamente a validação do callback, pois em caso de erros o callback deve ser notificado
        iniciarCallback(callback);

        // Fragment arguments are checked first; if they fail, nothing else is validated or stored.
        if (isFragmentValido(fragmentManager, containerView)) {
            iniciarWpsCupomOpcional(garagemWPS, codigoclient, null, adicaoCupomAtivado, placa, fragmentManager, containerView, meiosPagamento);
        }
    }

    //Inicia o WPS com um cupom de desconto (MBCupomEstacionamentoWPS).
    //placa -> Dado do usuário
    public void iniciarFragmentWps(final MBGaragemWPS garagemWPS,
                           final String codigoclient,
                           final MBCupomEstacionamentoWPS cupom,
                           final boolean adicaoCupomAtivado,
                           final String placa,
                           final Callback callback,
                           final FragmentManager fragmentManager,
                           final int containerView,
                           ArrayList<MBMeioPagamento> meiosPagamento) {

        //Atribuímos imediatamente a validação do callback, pois em caso de erros o callback deve ser notificado
        iniciarCallback(callback);

        // && short-circuits, so only the first failing check is reported.
        if (isCupomValido(cupom) && isFragmentValido(fragmentManager, containerView)) {
            iniciarWpsCupomOpcional(garagemWPS, codigoclient, cupom, adicaoCupomAtivado, placa, fragmentManager, containerView, meiosPagamento);
        }
    }
     //endregion

    //region WPS Pré-Pagos - Novas Activities
    public void iniciarWPS(final MBGaragemWPS garagemWPS,
                           final String codigoclient,
                           final boolean adicaoCupomAtivado,
                           final String placa,
                           ArrayList<MBMeioPagamento> meiosPagamento,
                           final Callback callback ) {

        //Atribuímos imediatamente a validação do callback, pois em caso de erros o callback deve ser notificado
        iniciarCallback(callback);

        // null and 0 select the activity flow in the shared method.
        iniciarWpsCupomOpcional(garagemWPS, codigoclient, null, adicaoCupomAtivado, placa, null, 0, meiosPagamento);

    }

    //Inicia o WPS com um cupom de desconto (MBCupomEstacionamentoWPS).
    //placa -> Dado do usuário
    public void iniciarWPS(final MBGaragemWPS garagemWPS,
                           final String codigoclient,
                           final MBCupomEstacionamentoWPS cupom,
                           final boolean adicaoCupomAtivado,
                           final String placa,
                           ArrayList<MBMeioPagamento> meiosPagamento,
                           final Callback callback ) {

        //Atribuímos imediatamente a validação do callback, pois em caso de erros o callback deve ser notificado
        iniciarCallback(callback);

        // Stops with the error already reported when the coupon is missing or its discount id is
        // not positive.
        if (isCupomValido(cupom)) {
            iniciarWpsCupomOpcional(garagemWPS, codigoclient, cupom, adicaoCupomAtivado, placa, null, 0, meiosPagamento);
        }
    }

    //Linkc
    public void iniciarLinkcComGaragem(final UserCredentials garagem, final String codigoclient, final Callback callback) {
        // Starts Linkc at the parking screen; fields are validated in order and the first missing
        // one is reported through the callback.
        if ( callback == null ) {
            throw new IllegalArgumentException("Não foi possível iniciar o MBFrameworkEstacionamento. Objeto Callback não pode ser null.");
        }

        this.callback = callback;

        if ( garagem == null ) {
            callback.onError("Não foi possível iniciar o MBFrameworkEstacionamento. Objeto MBGaragemLinkc deve ser preenchido.");
            return;
        }

        if ( garagem.label == null || garagem.label.isEmpty() ) {
            callback.onError("Não foi possível iniciar o MBFrameworkEstacionamento. Url do gateway está vazia.");
            return;
        }

        if ( garagem.email == null || garagem.email.isEmpty() ) {
            callback.onError("Não foi possível iniciar o MBFrameworkEstacionamento. Usuário do gateway está vazio.");
            return;
        }

        if ( garagem.phone == null || garagem.phone.isEmpty() ) {
            callback.onError("Não foi possível iniciar o MBFrameworkEstacionamento. Senha do gateway está vazia.");
            return;
        }

        // document is also what getTrackingId returns for a Linkc garage when no WPS garage is
        // stored, so it keys the block flag.
        if ( garagem.document == null || garagem.document.isEmpty() ) {
            callback.onError("Não foi possível iniciar o MBFrameworkEstacionamento. TrackingId está vazio.");
            return;
        }

        if ( codigoclient == null || codigoclient.isEmpty() ) {
            callback.onError("Não foi possível iniciar o MBFrameworkEstacionamento. Código do usuário devem ser preenchido.");
            return;
        }

        PreferenciasEstacionamento.setGaragemLinkc( context, garagem );
        PreferenciasEstacionamento.setIdUsuario( context, codigoclient );
        PreferenciasEstacionamento.setEstacionamentoAtivado( context, LINKC );

        // Cleared so a later unblock opens the parking screen instead of a statement requested
        // earlier.
        solicitouAbrirExtratoLinkc = false;

        // buildKey identifies the garage for the check and document goes in as its tracking id.
        conexaoBloqueioGaragem = new ConexaoBloqueioGaragem( context, conexaoListener, garagem.buildKey(), garagem.document );
        conexaoBloqueioGaragem.start();

        if( !isGaragemBloqueada() ) {
            irParaEstacionamentoLinkc();
        }
    }

    /**
     * Same validation and persistence as iniciarLinkcComGaragem; only the flag value and the
     * destination screen differ.
     */
    public void iniciarLinkcParaExibirExtratoComGaragem(final UserCredentials garagem, final String codigoclient, final Callback callback) {
        if ( callback == null ) {
            throw new IllegalArgumentException("Não foi possível iniciar o MBFrameworkEstacionamento. Objeto Callback não pode ser null.");
        }

        this.callback = callback;

        if ( garagem == null ) {
            callback.onError("Não foi possível iniciar o MBFrameworkEstacionamento. Objeto MBGaragemLinkc deve ser preenchido.");
            return;
        }

        if ( garagem.label == null || garagem.label.isEmpty() ) {
            callback.onError("Não foi possível iniciar o MBFrameworkEstacionamento. Url do gateway está vazia.");
            return;
        }

        if ( garagem.email == null || garagem.email.isEmpty() ) {
            callback.onError("Não foi possível iniciar o MBFrameworkEstacionamento. Usuário do gateway está vazio.");
            return;
        }

        if ( garagem.phone == null || garagem.phone.isEmpty() ) {
            callback.onError("Não foi possível iniciar o MBFrameworkEstacionamento. Senha do gateway está vazia.");
            return;
        }

        if ( garagem.document == null || garagem.document.isEmpty() ) {
            callback.onError("Não foi possível iniciar o MBFrameworkEstacionamento. TrackingId está vazio.");
            return;
        }

        if ( codigoclient == null || codigoclient.isEmpty() ) {
            callback.onError("Não foi possível iniciar o MBFrameworkEstacionamento. Código do usuário devem ser preenchido.");
            return;
        }

        PreferenciasEstacionamento.setGaragemLinkc( context, garagem );
        PreferenciasEstacionamento.setIdUsuario( context, codigoclient );
        PreferenciasEstacionamento.setEstacionamentoAtivado( context, LINKC );

        solicitouAbrirExtratoLinkc = true;

        conexaoBloqueioGaragem = new ConexaoBloqueioGaragem( context, conexaoListener, garagem.buildKey(), garagem.document );
        conexaoBloqueioGaragem.start();

        if( !isGaragemBloqueada() ) {
            irParaExtratoLinkc();
        }
    }

    //Nepos
    public void iniciarNeposComGaragem(final PayloadItem garagem, final String codigoclient, final Callback callback) {
        // Starts Nepos at the parking screen; fields are validated in order and the first problem
        // is reported.
        if ( callback == null ) {
            throw new IllegalArgumentException("Não foi possível iniciar o MBFrameworkEstacionamento. Objeto Callback não pode ser null.");
        }

        this.callback = callback;

        if ( garagem == null ) {
            callback.onError("Não foi possível iniciar o MBFrameworkEstacionamento. Objeto MBGaragemNepos deve ser preenchido.");
            return;
        }

        if ( garagem.code == null || garagem.code.isEmpty() ) {
            callback.onError("Não foi possível iniciar o MBFrameworkEstacionamento. Url do gateway está vazia.");
            return;
        }

        if ( garagem.name == null || garagem.name.isEmpty() ) {
            callback.onError("Não foi possível iniciar o MBFrameworkEstacionamento. IdEstacionamento está vazio.");
            return;
        }

        // description is what getTrackingId returns for a Nepos garage when no WPS or Linkc garage
        // is stored, so it keys the block flag.
        if ( garagem.description == null || garagem.description.isEmpty() ) {
            callback.onError("Não foi possível iniciar o MBFrameworkEstacionamento. TrackingId está vazio.");
            return;
        }

        // quantity must lie within 0 to 1800 inclusive: 0 and 1800 pass, -1 and 1801 are rejected.
        if ( garagem.quantity < 0 ) {
            callback.onError("Não foi possível iniciar o MBFrameworkEstacionamento. Valor mínimo para listar comprovantes é de 0 dias ");
            return;
        }else if ( garagem.quantity > 1800 ) {
            callback.onError("Não foi possível iniciar o MBFrameworkEstacionamento. Valor máximo para listar comprovantes é de 1800 dias ");
            return;
        }

        if ( codigoclient == null || codigoclient.isEmpty() ) {
            callback.onError("Não foi possível iniciar o MBFrameworkEstacionamento. Código do usuário devem ser preenchido.");
            return;
        }

        PreferenciasEstacionamento.setGaragemNepos( context, garagem );
        PreferenciasEstacionamento.setIdUsuario( context, codigoclient );
        PreferenciasEstacionamento.setEstacionamentoAtivado( context, NEPOS );

        solicitouAbrirExtratoNepos = false;

        // name identifies the garage for the check and description goes in as its tracking id.
        conexaoBloqueioGaragem = new ConexaoBloqueioGaragem( context, conexaoListener, garagem.name, garagem.description );
        conexaoBloqueioGaragem.start();

        if( !isGaragemBloqueada() ) {
            irParaEstacionamentoNepos();
        }
    }

    /**
     * Same as iniciarNeposComGaragem except that quantity is not range-checked, the flag is set to
     * true and the statement screen opens.
     */
    public void iniciarNeposParaAbrirExtrato(final PayloadItem garagem, final String codigoclient, final Callback callback) {
        if ( callback == null ) {
            throw new IllegalArgumentException("Não foi possível iniciar o MBFrameworkEstacionamento. Objeto Callback não pode ser null.");
        }

        this.callback = callback;

        if ( garagem == null ) {
            callback.onError("Não foi possível iniciar o MBFrameworkEstacionamento. Objeto MBGaragemNepos deve ser preenchido.");
            return;
        }

        if ( garagem.code == null || garagem.code.isEmpty() ) {
            callback.onError("Não foi possível iniciar o MBFrameworkEstacionamento. Url do gateway está vazia.");
            return;
        }

        if ( garagem.name == null || garagem.name.isEmpty() ) {
            callback.onError("Não foi possível iniciar o MBFrameworkEstacionamento. IdEstacionamento está vazio.");
            return;
        }

        if ( garagem.description == null || garagem.description.isEmpty() ) {
            callback.onError("Não foi possível iniciar o MBFrameworkEstacionamento. TrackingId está vazio.");
            return;
        }

        if ( codigoclient == null || codigoclient.isEmpty() ) {
            callback.onError("Não foi possível iniciar o MBFrameworkEstacionamento. Código do usuário devem ser preenchido.");
            return;
        }

        PreferenciasEstacionamento.setGaragemNepos( context, garagem );
        PreferenciasEstacionamento.setIdUsuario( context, codigoclient );
        PreferenciasEstacionamento.setEstacionamentoAtivado( context, NEPOS );

        solicitouAbrirExtratoNepos = true;

        conexaoBloqueioGaragem = new ConexaoBloqueioGaragem( context, conexaoListener, garagem.name, garagem.description );
        conexaoBloqueioGaragem.start();

        if( !isGaragemBloqueada() ) {
            irParaExtratoNepos();
        }
    }

    /**
     * Opens the WPS statement; unlike the parking start it checks neither the garage id nor the
     * payment methods, and leaves the stored plate and coupon-add flag as they were.
     */
    public void iniciarWPSParaExibirExtrato(final MBGaragemWPS garagemWPS, final String codigoClient, final Callback callback) {
        if ( callback == null ) {
            throw new IllegalArgumentException("Não foi possível iniciar o MBFrameworkEstacionamento. Objeto Callback não pode ser null.");
        }

        this.callback = callback;

        if ( garagemWPS == null ) {
            callback.onError("Não foi possível iniciar o MBFrameworkEstacionamento. Objeto MBGaragemWPS deve ser preenchido.");
            return;
        }

        if ( garagemWPS.getUrlGateway() == null || garagemWPS.getUrlGateway().isEmpty() ) {
            callback.onError("Não foi possível iniciar o MBFrameworkEstacionamento. Url do gateway está vazia.");
            return;
        }

        if ( garagemWPS.getSenhaGateway() == null || garagemWPS.getSenhaGateway().isEmpty() ) {
            callback.onError("Não foi possível iniciar o MBFrameworkEstacionamento. Senha do gateway está vazia.");
            return;
        }

        if ( garagemWPS.getTrackingId() == null || garagemWPS.getTrackingId().isEmpty() ) {
            callback.onError("Não foi possível iniciar o MBFrameworkEstacionamento. TrackingId está vazio.");
            return;
        }

        if ( codigoClient == null || codigoClient.isEmpty() ) {
            callback.onError("Não foi possível iniciar o MBFrameworkEstacionamento. Código do usuário devem ser preenchido.");
            return;
        }

        PreferenciasEstacionamento.setGaragemWps(context, garagemWPS);
        PreferenciasEstacionamento.setIdUsuario(context, codigoClient);
        PreferenciasEstacionamento.setEstacionamentoAtivado(context, WPS);

        // Clears any coupon left from an earlier WPS session.
        cupomEstacionamentoWPSAplicado = null;
        // Recorded so that an unblock opens the statement rather than the parking screen.
        acaoSolicitada = WPS_ACAO_ABRIR_EXTRATO;

        conexaoBloqueioGaragem = new ConexaoBloqueioGaragem( context, conexaoListener, String.valueOf(garagemWPS.getGaragemId()), garagemWPS.getTrackingId() );
        conexaoBloqueioGaragem.start();

        if( !isGaragemBloqueada() ) {
            irParaExtratoWPS();
        }

    }

    /**
     * Activity entry point; the null manager and 0 container make the shared method open the
     * transaction through irParaTransacaoPixPendente.
     */
    public void iniciarWPSParaExibirTransacao(final MBGaragemWPS garagemWPS,
                                       String codigoTransacao,
                                       String descricao,
                                       Date dataTransacao,
                                       Date dataEntrada,
                                       int idDesconto,
                                       String idCupom,
                                       String tituloCupom,
                                       int valorTransacao,
                                       int valorDesconto,
                                       String placa,
                                       String codigoClient,
                                       boolean adicaoCupomAtivado,
                                       ArrayList meiosPagamento,
                                       Callback callback) {

        iniciarWPSTransacaoPixPendente(garagemWPS,
                codigoTransacao,
                descricao,
                dataTransacao,
                dataEntrada,
                idDesconto,
                idCupom,
                tituloCupom,
                valorTransacao,
                valorDesconto,
                placa,
                codigoClient,
                adicaoCupomAtivado,
                meiosPagamento,
                callback,
                null,
                0);

    }


    /**
     * Fragment entry point; unlike iniciarFragmentWps it runs no isFragmentValido check, so a null
     * manager or 0 container falls back to the activity instead of reporting an error.
     */
    public void iniciarFragmentWPSParaExibirTransacao(final MBGaragemWPS garagemWPS,
                                                      final String codigoTransacao,
                                                      String descricao,
                                                      Date dataTransacao,
                                                      Date dataEntrada,
                                                      int idDesconto,
                                                      String idCupom,
                                                      String tituloCupom,
                                                      int valorTransacao,
                                                      int valorDesconto,
                                                      String placa,
                                                      String codigoClient,
                                                      boolean adicaoCupomAtivado,
                                                      ArrayList meiosPagamento,
                                                      Callback callback,
                                                      FragmentManager fragmentManager,
                                                      int containerView) {

        iniciarWPSTransacaoPixPendente(garagemWPS, codigoTransacao, descricao, dataTransacao, dataEntrada, idDesconto, idCupom, tituloCupom, valorTransacao, valorDesconto, placa, codigoClient, adicaoCupomAtivado, meiosPagamento, callback, fragmentManager, containerView);
    }
    //endregion
    //endregion
}

/*
 * Shows the stored customer's loyalty data: plan, name, balance, balance about to expire and
 * expiry date. A balance refresh is requested on resume when forced by the ATUALIZAR_CLIENTE extra
 * or when the last update is older than today. On creation it also downloads the loyalty
 * configuration, whose notice is shown above the data and whose "leitor_mobile" value goes to the
 * host activity through MeusDadosListener. Both requests report back to this fragment, which
 * checks that the activity is alive and the fragment visible before touching views, and
 * onDestroyView detaches both.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import api.request.AppConfig;
import api.request.ConnectionListener;
import api.request.LoyaltyBalanceRequest;
import api.request.LoyaltyConfigRequest;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import model.Customer;
import model.Notice;

import util.CookieHelper;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import analytics.AnalyticsTracker;

public class MeusDadosFidelidadeFragment extends RalratroPlazaFragment implements ConnectionListener {
    /**
     * Intent extra key; when it is true, every onResume starts a balance refresh.
     */
    public static String ATUALIZAR_CLIENTE = "atualizar";

    private LinearLayout layoutDados;
    private LinearLayout layoutPlano;
    private Button botaoMostrarCartao;

    private Button botaoExtrato;
    public TextView plano;
    public TextView nome;
    public TextView saldo;
    public TextView saldoExpirar;
    public TextView dataExpiracao;
    public TextView dataAtualizacao;
    public TextView validade;
    private View validadeLayout;
    private LinearLayout layoutAviso;
    public TextView tituloAviso;
    public TextView textoAviso;
    private ImageView botaoAtualizar;
    private ProgressBar progressBar;

    public Customer cliente;

    /**
     * Read from the host activity's intent in onCreate and never reset afterwards.
     */
    private boolean atualizar;

    /**
     * Filled by the configuration response; if the response arrives while the fragment is not
     * visible, the notice waits here until the next onResume.
     */
    private Notice aviso;

    private LoyaltyBalanceRequest conexaoAtualizarCliente;
    private LoyaltyConfigRequest conexaoConfiguracoesFidelidade;
    private MeusDadosListener meusDadosListener;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            meusDadosListener = (MeusDadosListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " deve implementar MeusDadosListener");
        }
    }

    /**
     * Returns true when there is no update date, when the date does not parse as dd/MM/yyyy, or
     * when it is before today's midnight.
     */
    private boolean desatualizado() {
        if (cliente.getDataAtualizacao() == null) {
            return true;
        }

        Calendar calendar = Calendar.getInstance();
        int ano = calendar.get(Calendar.YEAR);
        int mes = calendar.get(Calendar.MONTH);
        int dia = calendar.get(Calendar.DAY_OF_MONTH);

        // Time fields are zeroed so only calendar days are compared: yesterday's date string
        // parses to yesterday's midnight, which today's midnight is after, giving true, while
        // today's string parses to exactly today's midnight, so after is false and the data counts
        // as current.
        calendar.set(ano, mes, dia, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        Date hoje = calendar.getTime();

        SimpleDateFormat formatodata = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        Date data = null;

        try {
            data = formatodata.parse(cliente.getDataAtualizacao());
        } catch (ParseException e) {
            e.printStackTrace();
            return true;
        }

        if (hoje.after(data)) {
            return true;
        }

        return false;
    }

    /**
     * The refresh button and its spinner trade places while a balance request runs.
     */
    private void mostrarAtualizandoDados() {
        botaoAtualizar.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void esconderAtualizandoDados() {
        botaoAtualizar.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.meus_dados_fidelidade_frag, container, false);

        botaoAtualizar = (ImageView) v.findViewById(R.id.fidelidade_botao_atualizar_dados);
        botaoAtualizar.setVisibility(View.VISIBLE);

        progressBar = (ProgressBar) v.findViewById(R.id.fidelidade_progress_atualizar_dados);
        progressBar.setVisibility(View.GONE);

        layoutDados = (LinearLayout) v.findViewById(R.id.fidelidade_layout_dados);
        layoutPlano = (LinearLayout) v.findViewById(R.id.fidelidade_layout_plano);
        plano = (TextView) v.findViewById(R.id.fidelidade_dados_plano);
        nome = (TextView) v.findViewById(R.id.fidelidade_dados_nome);
        saldo = (TextView) v.findViewById(R.id.fidelidade_dados_saldo);
        saldoExpirar = (TextView) v.findViewById(R.id.fidelidade_dados_saldo_expirar);
        dataExpiracao = (TextView) v.findViewById(R.id.fidelidade_dados_data_expiracao);
        dataAtualizacao = (TextView) v.findViewById(R.id.fidelidade_dados_ultima_atualizacao);
        validadeLayout = v.findViewById(R.id.validadeLayout);
        // The validity text view is looked up by resource name, and it and validadeLayout are
        // null-checked later, so layouts without them still work.
        validade = v.findViewById(getResources().getIdentifier("fidelidade_dados_validade", "id", getActivity().getPackageName()));

        layoutAviso = (LinearLayout) v.findViewById(R.id.fidelidade_layout_aviso);
        tituloAviso = (TextView) v.findViewById(R.id.fidelidade_titulo_aviso);
        textoAviso = (TextView) v.findViewById(R.id.fidelidade_texto_aviso);

        botaoMostrarCartao = (Button) v.findViewById(R.id.fidelidade_botao_meu_cartao);
        botaoExtrato = (Button) v.findViewById(R.id.fidelidade_botao_extrato);

        return v;
    }

    @Override
    public void onDestroyView() {
        // Both requests are detached here because their callbacks touch views that are being
        // destroyed.
        if (conexaoAtualizarCliente != null) {
            conexaoAtualizarCliente.cancel();
            conexaoAtualizarCliente = null;
        }

        if (conexaoConfiguracoesFidelidade != null) {
            conexaoConfiguracoesFidelidade.cancel();
            conexaoConfiguracoesFidelidade = null;
        }

        super.onDestroyView();
    }

    private void mostrarAviso() {
        tituloAviso.setText(aviso.titulo);
        textoAviso.setText(aviso.texto);
        layoutAviso.setVisibility(View.VISIBLE);
    }

    private void mostrarAvisoComAnimacao() {
        mostrarAviso();

        // The listener waits for a layout pass so the notice's height is known; both views then
        // slide from minus that height to zero over 600 ms, which makes the data block move down
        // along with the notice, and the listener removes itself so this runs only once.
        layoutAviso.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int altura = layoutAviso.getHeight();
                Animation animacao = new TranslateAnimation(0, 0, -altura, 0);
                animacao.setDuration(600);
                layoutAviso.startAnimation(animacao);
                layoutDados.startAnimation(animacao);

                layoutAviso.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void esconderAviso() {
        layoutAviso.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getActivity().getIntent().getExtras();
        // Defaults to false when the intent has no extras.
        atualizar = false;
        if (extras != null) {
            atualizar = extras.getBoolean(ATUALIZAR_CLIENTE, false);
        }

        // The configuration download starts before any view exists, which is why the callbacks
        // check isVisible.
        baixarConfiguracoes();
    }

    private void atualizarCliente() {
        // The spinner stays up until one of the connection callbacks hides it.
        mostrarAtualizandoDados();

        conexaoAtualizarCliente = new LoyaltyBalanceRequest(this,
                CookieHelper.getCookie(getActivity()));
        conexaoAtualizarCliente.start();
    }

    private void irParaMeuCartao() {
        Intent i = new Intent(getActivity(), RalratroPlazaApplication.router.
                resolve(MeuCartaoActivity.class).getClass());
        startActivity(i);
    }

    private void irParaExtrato() {
        Intent i = new Intent(getActivity(), RalratroPlazaApplication.router.
                resolve(ExtratoFidelidadeActivity.class).getClass());
        startActivity(i);
    }

    @Override
    public void onResume() {
        // Fields are filled from stored data first, so the screen shows something while a refresh
        // runs.
        preencherDados();

        if (atualizar || desatualizado())
            atualizarCliente();

        // A notice received earlier is shown without the animation, which is used only when it
        // arrives while the screen is visible.
        if (aviso != null) {
            mostrarAviso();
        } else {
            esconderAviso();
        }

        super.onResume();
        AnalyticsTracker.trackScreen(getActivity(),
                getActivity().getString(R.string.ga_meus_dados_fidelidade));
    }

    public void preencherDados() {
        // A fresh Customer is built on every call, so this shows whatever was last saved.
        cliente = new Customer(getActivity());

        nome.setText(getString(R.string.bem_vindo_usuario, cliente.getNome()));

        // Without a plan, the plan row and the card button are both hidden, so MeuCartaoActivity
        // is reachable only when a plan exists.
        if (cliente.getPlano() != null && !cliente.getPlano().isEmpty()) {
            if (layoutPlano != null) {
                layoutPlano.setVisibility(View.VISIBLE);
            }
            plano.setText(cliente.getPlano());
            botaoMostrarCartao.setVisibility(View.VISIBLE);
        } else {
            if (layoutPlano != null) {
                layoutPlano.setVisibility(View.GONE);
            }
            botaoMostrarCartao.setVisibility(View.GONE);
        }

        if (validadeLayout != null) {
            if (cliente.getValidade() != null && !cliente.getValidade().isEmpty()) {
                validadeLayout.setVisibility(View.VISIBLE);
                validade.setText(cliente.getValidade());
            } else {
                validadeLayout.setVisibility(View.GONE);
            }
        }

        // A missing expiry date shows "-".
        dataExpiracao.setText(cliente.getDataExpiracao() != null ? cliente.getDataExpiracao() : "-");

        // Groups thousands and keeps at most two decimals, using the default locale's symbols:
        // 1234.5 becomes "1,234.5" with US-style symbols, and 7 becomes "7".
        Format formatador = new DecimalFormat("#,##0.##");

        saldo.setText("-");
        saldoExpirar.setText("-");

        // Balances are shown only once an update date exists; without one both stay "-" and the
        // text says the balance is unavailable.
        if (cliente.getDataAtualizacao() != null) {
            if (cliente.getSaldo() != null) {
                saldo.setText(formatador.format(cliente.getSaldo()));
            }

            if (cliente.getSaldoExpirar() != null) {
                saldoExpirar.setText(formatador.format(cliente.getSaldoExpirar()));
            }

            dataAtualizacao.setText(getString(R.string.informacoes_referentes_a,
                    cliente.getDataAtualizacao()));
        } else {
            dataAtualizacao.setText(R.string.saldo_indisponivel);
        }

        // Listeners are set again on every fill, replacing the previous ones.
        botaoAtualizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                String nomeCategoria = truncarFirebase(getString(R.string.ga_fidelidade));
                bundle.putString("categoria", nomeCategoria);

                // The click is logged as recarregar_dados with the truncated fidelidade category
                // before the refresh starts.
                getmFirebaseAnalytics().logEvent("recarregar_dados", bundle);

                atualizarCliente();
            }
        });

        botaoMostrarCartao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                irParaMeuCartao();
            }
        });

        botaoExtrato.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                irParaExtrato();
            }
        });
    }

    private void baixarConfiguracoes() {

        conexaoConfiguracoesFidelidade = new LoyaltyConfigRequest(this,
                CookieHelper.getCookie(getActivity()));
        conexaoConfiguracoesFidelidade.start();
    }

    @Override
    public void conexaoRetornouComErro(AppConfig conexao) {
        // Responses that arrive after the activity is gone or finishing are ignored.
        if (getActivity() != null && !getActivity().isFinishing()) {
            // Each request undoes only its own visual state: a balance failure hides the spinner,
            // and a configuration failure hides the notice.
            if (conexao instanceof LoyaltyBalanceRequest) {
                if (isVisible()) {
                    esconderAtualizandoDados();
                }
            } else if (conexao instanceof LoyaltyConfigRequest) {
                if (isVisible()) {
                    esconderAviso();
                }
            }

            // A -401 code opens a session-expired notice whose OK button leads to irParaInicio,
            // and the cookie is cleared right away without waiting for the click.
            if (conexao.error.getCode() == -401) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity());
                builder.setTitle(R.string.aviso);
                builder.setMessage(R.string.erro_sessao_expirada);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        irParaInicio(getContext());
                    }
                });
                builder.setCancelable(false);
                builder.show();

                CookieHelper.clearCookie(requireContext());
            }
        }
    }

    @Override
    public void conexaoRetornouComSucesso(AppConfig conexao) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (conexao instanceof LoyaltyBalanceRequest) {
                // The new data is saved before preencherDados runs, because preencherDados builds
                // a fresh Customer from the activity instead of using this object.
                cliente = (Customer) conexao.getResult();
                cliente.save(getActivity());

                if (isVisible()) {
                    esconderAtualizandoDados();
                    preencherDados();
                }
            } else if (conexao instanceof LoyaltyConfigRequest) {
                // The configuration arrives as a map with the keys "aviso" and "leitor_mobile".
                HashMap<String, Object> configuracaoFidelidade = (HashMap<String, Object>) conexao.getResult();
                aviso = (Notice) configuracaoFidelidade.get("aviso");
                if (isVisible() && aviso != null) {
                    mostrarAvisoComAnimacao();
                }

                String leitorMobile = (String) configuracaoFidelidade.get("leitor_mobile");
                // The mobile reader value is passed on even when it is null or no notice was sent.
                if (meusDadosListener != null) {
                    meusDadosListener.receberLeitorMobile(leitorMobile);
                }
            }
        }
    }

    public interface MeusDadosListener {
        void receberLeitorMobile(String leitorMobile);
    }
}

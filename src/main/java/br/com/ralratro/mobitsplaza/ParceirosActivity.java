/*
 * Lists the partner integrations for which the stored customer record holds a term acceptance or
 * revocation, showing which state is current and offering revocation for authorized ones.
 * atualizarLista rebuilds the list from the Customer JSON. adicionarParceiro picks the current
 * state by comparing the two dates, and adicionarCelula inflates one row. A row's revoke button
 * gets a PartnerRevokeClickListener carrying the partner label and its revoke endpoint path.
 * Results arrive through the ConnectionListener callbacks, which dismiss carregando, log an
 * analytics event, save the returned customer and then redraw the list or show a dialog.
 * carregando and requisicao are public and are only read here, so carregando must be assigned
 * before any callback arrives.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import api.request.AppConfig;
import api.request.ConnectionListener;
import api.request.TermsRevokeRequest;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import br.com.ralratro.mobitsplaza.componente.ButtonCustomFont;
import br.com.ralratro.mobitsplaza.componente.TextViewCustomFont;

import model.Customer;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.util.Date;

import app.login.BaseActivity;
import app.login.PartnerRevokeClickListener;
import app.login.DialogConfirmListener;
import parking.ui.ActivityDialogClickListener;

import org.json.JSONException;
import org.json.JSONObject;

import analytics.AnalyticsTracker;

import util.DateFormatter;

public class ParceirosActivity extends BaseActivity implements ConnectionListener {
    /**
     * Fixed at 0 in the static block and not read anywhere in this class.
     */
    public static final int codigoInicial;

    public LinearLayout listaParceiros;
    public TermsRevokeRequest requisicao;
    public ProgressDialog carregando;

    static {
        codigoInicial = 0;
    }

    /**
     * Clears the container first, so redrawing after a revocation does not duplicate rows. A
     * partner appears only when its identity section exists and has at least one of
     * termo_aceito_em or termo_revogado_em.
     */
    public final void atualizarLista() {
        listaParceiros.removeAllViews();

        Customer cliente = new Customer(this);

        boolean algumAtivo = false;

        int nomeId;
        int dadosId;

        // Nepos
        boolean nepos = false;
        try {
            // JSON errors are swallowed, leaving the partner hidden rather than failing the
            // screen.
            if (!cliente.json.isNull("identidade_nepos")) {
                JSONObject clienteNepos = cliente.json.getJSONObject("identidade_nepos");
                nepos = !clienteNepos.isNull("termo_aceito_em") || !clienteNepos.isNull("termo_revogado_em");
            }
        } catch (JSONException ignored) {
        }
        if (nepos) {
            // Nepos uses fixed resources and the Customer date getters, unlike the other partners
            // below.
            adicionarParceiro(R.string.nepos_nome, R.string.nepos_parceiro,
                    R.string.nepos_dados, cliente.getNeposTermoAceitoEm(), cliente.getNeposTermoRevogadoEm(),
                    "/api/v1/nepos/revogar.json");
            algumAtivo = true;
        }

        // Onyo Web
        nomeId = getResources().getIdentifier("foodstop_nome", "string", getPackageName());
        int parceiroId = getResources().getIdentifier("foodstop_parceiro", "string", getPackageName());
        dadosId = getResources().getIdentifier("foodstop_dados", "string", getPackageName());
        boolean onyo = false;
        try {
            if (!cliente.json.isNull("identidade_onyo_web")) {
                JSONObject clienteOnyo = cliente.json.getJSONObject("identidade_onyo_web");
                onyo = !clienteOnyo.isNull("termo_aceito_em") || !clienteOnyo.isNull("termo_revogado_em");
            }
        } catch (JSONException ignored) {
        }
        // Only nomeId and parceiroId are checked against 0 here.
        if (onyo && nomeId != 0 && parceiroId != 0) {
            // Each date defaults to the epoch when missing or unparseable, so an absent side loses
            // the comparison in adicionarParceiro.
            Date aceito = new Date(0L);
            try {
                if (!cliente.json.isNull("identidade_onyo_web")) {
                    JSONObject clienteOnyo = cliente.json.getJSONObject("identidade_onyo_web");
                    if (!clienteOnyo.isNull("termo_aceito_em")) {
                        aceito = DateFormatter.parse(clienteOnyo.getString("termo_aceito_em"));
                    }
                }
            } catch (JSONException | ParseException ignored) {
            }
            Date revogado = new Date(0L);
            try {
                if (!cliente.json.isNull("identidade_onyo_web")) {
                    JSONObject clienteOnyo = cliente.json.getJSONObject("identidade_onyo_web");
                    if (!clienteOnyo.isNull("termo_revogado_em")) {
                        revogado = DateFormatter.parse(clienteOnyo.getString("termo_revogado_em"));
                    }
                }
            } catch (JSONException | ParseException ignored) {
            }
            // The path passed here becomes the endpoint used by this row's revoke button.
            adicionarParceiro(nomeId, parceiroId,
                    dadosId, aceito, revogado,
                    "/api/v2/integracao/redirecionamento/onyo_web/revogar.json");
            algumAtivo = true;
        }

        // Scardlet
        nomeId = getResources().getIdentifier("scardlet_nome", "string", getPackageName());
        parceiroId = getResources().getIdentifier("scardlet_parceiro", "string", getPackageName());
        dadosId = getResources().getIdentifier("scardlet_dados", "string", getPackageName());
        boolean scardlet = false;
        try {
            if (!cliente.json.isNull("identidade_scardlet")) {
                JSONObject clienteScardlet = cliente.json.getJSONObject("identidade_scardlet");
                scardlet = !clienteScardlet.isNull("termo_aceito_em") || !clienteScardlet.isNull("termo_revogado_em");
            }
        } catch (JSONException ignored) {
        }
        // Same pattern as Onyo Web: present section, resources found, dates defaulting to the
        // epoch.
        if (scardlet && nomeId != 0 && parceiroId != 0) {
            Date aceito = new Date(0L);
            try {
                if (!cliente.json.isNull("identidade_scardlet")) {
                    JSONObject clienteScardlet = cliente.json.getJSONObject("identidade_scardlet");
                    if (!clienteScardlet.isNull("termo_aceito_em")) {
                        aceito = DateFormatter.parse(clienteScardlet.getString("termo_aceito_em"));
                    }
                }
            } catch (JSONException | ParseException ignored) {
            }
            Date revogado = new Date(0L);
            try {
                if (!cliente.json.isNull("identidade_scardlet")) {
                    JSONObject clienteScardlet = cliente.json.getJSONObject("identidade_scardlet");
                    if (!clienteScardlet.isNull("termo_revogado_em")) {
                        revogado = DateFormatter.parse(clienteScardlet.getString("termo_revogado_em"));
                    }
                }
            } catch (JSONException | ParseException ignored) {
            }
            adicionarParceiro(nomeId, parceiroId,
                    dadosId, aceito, revogado,
                    "/api/v2/integracao/redirecionamento/scardlet/revogar.json");
            algumAtivo = true;
        }

        // TagMe
        nomeId = getResources().getIdentifier("tagme_nome", "string", getPackageName());
        parceiroId = getResources().getIdentifier("tagme_parceiro", "string", getPackageName());
        dadosId = getResources().getIdentifier("tagme_dados", "string", getPackageName());
        boolean tagme = false;
        try {
            if (!cliente.json.isNull("identidade_tagme")) {
                JSONObject clienteTagMe = cliente.json.getJSONObject("identidade_tagme");
                tagme = !clienteTagMe.isNull("termo_aceito_em") || !clienteTagMe.isNull("termo_revogado_em");
            }
        } catch (JSONException ignored) {
        }
        // Same pattern again for TagMe, with its own section key and revoke path.
        if (tagme && nomeId != 0 && parceiroId != 0) {
            Date aceito = new Date(0L);
            try {
                if (!cliente.json.isNull("identidade_tagme")) {
                    JSONObject clienteTagMe = cliente.json.getJSONObject("identidade_tagme");
                    if (!clienteTagMe.isNull("termo_aceito_em")) {
                        aceito = DateFormatter.parse(clienteTagMe.getString("termo_aceito_em"));
                    }
                }
            } catch (JSONException | ParseException ignored) {
            }
            Date revogado = new Date(0L);
            try {
                if (!cliente.json.isNull("identidade_tagme")) {
                    JSONObject clienteTagMe = cliente.json.getJSONObject("identidade_tagme");
                    if (!clienteTagMe.isNull("termo_revogado_em")) {
                        revogado = DateFormatter.parse(clienteTagMe.getString("termo_revogado_em"));
                    }
                }
            } catch (JSONException | ParseException ignored) {
            }
            adicionarParceiro(nomeId, parceiroId,
                    dadosId, aceito, revogado,
                    "/api/v2/integracao/redirecionamento/tagme/revogar.json");
            algumAtivo = true;
        }

        // When no partner qualified, the empty-state layout is shown with its own message and
        // image.
        if (!algumAtivo) {
            LinearLayout listaVazia = (LinearLayout) findViewById(R.id.lista_vazia_layout);
            listaVazia.setVisibility(View.VISIBLE);
            ((TextViewCustomFont) listaVazia
                    .findViewById(R.id.lista_vazia_texto))
                    .setText(R.string.lista_parceiro_lista_vazia);
            Drawable listaVaziaImg = getDrawable(R.drawable.sem_compartilhar);
            ((ImageView) listaVazia
                    .findViewById(R.id.lista_vazia_img)).setImageDrawable(
                    listaVaziaImg);
        }
    }

    /**
     * The state is authorized only if acceptance is strictly later than revocation, and the row
     * then shows the acceptance date. Example: aceito at 5000 ms and revogado at the epoch default
     * gives an authorized row. Equal times, or a missing acceptance (epoch), give a revoked row
     * showing the revocation date.
     */
    public final void adicionarParceiro(int nomeId, int parceiroId, int dadosId,
                                        Date aceito, Date revogado, String url) {
        if (aceito.after(revogado)) {
            adicionarCelula(
                    getString(nomeId),
                    getString(parceiroId),
                    DateFormatter.format(aceito),
                    getString(dadosId),
                    url,
                    true
            );
        } else {
            adicionarCelula(
                    getString(nomeId),
                    getString(parceiroId),
                    DateFormatter.format(revogado),
                    getString(dadosId),
                    url,
                    false
            );
        }
    }

    public final void adicionarCelula(String nome, String parceiro, String data,
                                      String dados, String url, boolean aceito) {
        // Inflated without attaching, using the container only for layout params, then added
        // explicitly on the next line.
        View celula = getLayoutInflater().inflate(R.layout.parceiros_celula,
                listaParceiros, false);
        listaParceiros.addView(celula);

        ((TextViewCustomFont) celula.findViewById(R.id.parceiro_titulo))
                .setText(parceiro);
        ((TextViewCustomFont) celula.findViewById(R.id.parceiro_subtitulo))
                .setText(nome);

        ImageView autorizacaoImage = celula.findViewById(R.id.parceiro_autorizacao_image);
        TextViewCustomFont autorizacaoText = celula.findViewById(R.id.parceiro_autorizacao);
        ButtonCustomFont revogarButton = celula.findViewById(R.id.parceiro_revogar);

        // Only authorized rows show and wire the revoke button. Revoked rows hide it with GONE so
        // it takes no space.
        if (aceito) {
            autorizacaoImage.setImageDrawable(
                    getDrawable(R.drawable.ico_parceiro_autorizado)
            );
            autorizacaoText.setText(
                    getString(R.string.parceiro_autorizado_em, data)
            );
            revogarButton.setVisibility(View.VISIBLE);
            revogarButton.setOnClickListener(
                    new PartnerRevokeClickListener(this, parceiro, nome, url)
            );
        } else {
            autorizacaoImage.setImageDrawable(
                    getDrawable(R.drawable.ico_parceiro_revogado)
            );
            autorizacaoText.setText(
                    getString(R.string.parceiro_revogado_em, data)
            );
            revogarButton.setVisibility(View.GONE);
        }

        ((TextViewCustomFont) celula
                .findViewById(R.id.parceiro_dados_descricao))
                .setText(dados);
    }

    /**
     * Records the outcome of a revocation request as an "excluir_item_concluido" event. The
     * partner name comes from the request, and the category and partner fields are truncated.
     */
    public final void registrarEvento(TermsRevokeRequest request, boolean sucesso) {
        String parceiro = request.token;

        Bundle params = new Bundle();
        params.putString("categoria",
                truncateText(getString(R.string.ga_parceiro)));
        params.putString("sucesso",
                getString(sucesso ? R.string.ga_sucesso_sim : R.string.ga_sucesso_nao));
        params.putString("item_tipo",
                truncateText(parceiro));
        analytics.logEvent("excluir_item_concluido", params);
    }

    @Override
    public final void conexaoRetornouComErro(AppConfig request) {
        // Dismissed before anything else so the dialog below is not shown behind the spinner.
        if (carregando.isShowing()) {
            carregando.dismiss();
        }

        registrarEvento((TermsRevokeRequest) request, false);

        // HTTP Status Code 401: Não Autorizado
        boolean voltarLogin = request.error.getCode() == -HttpURLConnection.HTTP_UNAUTHORIZED;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.actionbar_aviso);
        builder.setMessage(request.error.getMessageOrEmpty());
        builder.setPositiveButton(R.string.ok,
                new DialogConfirmListener(this,
                        voltarLogin, 1));
        builder.setCancelable(false);
        builder.create().show();
    }

    @Override
    public final void conexaoRetornouComSucesso(AppConfig request) {
        if (carregando.isShowing()) {
            carregando.dismiss();
        }

        registrarEvento((TermsRevokeRequest) request, true);

        // The server response is a full Customer, saved locally so later reads reflect the new
        // term dates.
        Customer cliente = (Customer) request.getResult();
        cliente.salvar(this);

        // Status 208 marks a partner that was already revoked. A notice is shown instead of
        // redrawing the list.
        if (request.statusCode == 208) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.actionbar_aviso);
            builder.setMessage(R.string.erro_ja_revogado);
            builder.setPositiveButton(R.string.ok, new ActivityDialogClickListener(4, this));
            builder.setCancelable(false);
            builder.create().show();
        } else {
            // Otherwise the list is rebuilt, and atualizarLista builds a new Customer from this
            // context.
            atualizarLista();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.parceiros);
        // The container must be bound before atualizarLista, which adds rows to it.
        listaParceiros = findViewById(R.id.parceiros_lista);
        atualizarLista();
    }

    @Override
    public final void onDestroy() {
        // A pending request is detached before teardown. The spinner is dismissed so no dialog
        // window outlives the activity.
        if (requisicao != null) {
            requisicao.cancel();
        }
        if (carregando != null) {
            carregando.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reports the screen view each time the activity comes back to the foreground.
        AnalyticsTracker.registrarTela(
                this,
                getString(R.string.ga_parceiros)
        );
    }
}

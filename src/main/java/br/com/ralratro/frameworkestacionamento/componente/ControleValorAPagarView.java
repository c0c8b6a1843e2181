/*
 * Inflates the amount-to-pay layout into this vertical LinearLayout and fills its texts from a
 * ticket whose amounts are integer cents, divided by 100 before currency formatting. Callers use
 * exibirValor for the regular amount or exibirValorMinimo when the garage minimum applies. Both
 * end in exibirDescricao, which sets the title and picks which coupon button shows.
 * setAdicaoCupomAtivada must be called before either of them to take effect, because the add
 * button's visibility is only recomputed there.
 */
package br.com.ralratro.frameworkestacionamento.componente;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.modelo.MBCupomEstacionamentoWPS;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import app.parking.TicketData;
import formatting.CurrencyFormatter;
import parking.ui.ClickListener;

/**
 * Amount-to-pay block of the WPS payment screens: the amount due, and in its details the tariff,
 * the discount of the promotion or coupon and the coupon's add/remove buttons.
 */
public class ControleValorAPagarView extends LinearLayout {
    public TextView textoValor;
    public TextView textoTarifa;
    public TextView textoDesconto;
    public TextView textoDescricao;
    public TextView verMais;
    public View detalhesView;
    public View layoutAdicionarCupom;
    public View layoutRemoverCupom;
    /**
     * Read only in exibirDescricao. It is false by default, so the add-coupon button stays hidden
     * until it is enabled and a value is shown again.
     */
    public boolean adicaoCupomAtivada;

    public ControleValorAPagarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // attachToRoot true places the layout's views under this view, so the findViewById calls
        // below find them.
        LayoutInflater.from(context).inflate(R.layout.mb_controle_valor_a_pagar, this, true);
        textoValor = findViewById(R.id.valor_a_pagar_valor);
        textoTarifa = findViewById(R.id.valor_a_pagar_tarifa);
        textoDesconto = findViewById(R.id.valor_a_pagar_desconto);
        textoDescricao = findViewById(R.id.valor_a_pagar_descricao);
        verMais = findViewById(R.id.valor_a_pagar_ver_mais);
        detalhesView = findViewById(R.id.valor_a_pagar_detalhes);
        layoutAdicionarCupom = findViewById(R.id.layout_adicionar_cupom);
        layoutRemoverCupom = findViewById(R.id.layout_remover_cupom);
        verMais.setOnClickListener(new ClickListener(2, this));
    }

    public void setAdicaoCupomAtivada(boolean ativada) {
        adicaoCupomAtivada = ativada;
    }

    public void setDetalhesVisiveis(boolean visiveis) {
        detalhesView.setVisibility(visiveis ? VISIBLE : GONE);
    }

    /**
     * Amount still due, the tariff and the discount; with a discount error the discount shows
     * zero and the coupon can be removed.
     */
    public void exibirValor(TicketData ticket, MBCupomEstacionamentoWPS cupom, boolean erroAoAplicarDesconto) {
        // The amount due is the total minus what was already paid. For example, a total of 1500
        // and a paid amount of 500 cents format 10.0.
        textoValor.setText(CurrencyFormatter.formatCurrency((ticket.valorTotal - ticket.valorPago) / 100.0));
        textoTarifa.setText(CurrencyFormatter.formatCurrency(ticket.valorTarifa / 100.0));
        // The discount is derived as tariff minus total: a tariff of 2000 and a total of 1500 give
        // 500 cents. A discount error forces it to 0.
        int desconto = erroAoAplicarDesconto ? 0 : ticket.valorTarifa - ticket.valorTotal;
        // Clamped at zero, so a total above the tariff never shows a negative discount.
        textoDesconto.setText(CurrencyFormatter.formatCurrency(Math.max(desconto, 0) / 100.0));
        exibirDescricao(ticket, cupom);
    }

    /**
     * The amount due is below the garage's minimum: the minimum is what is charged.
     */
    public void exibirValorMinimo(TicketData ticket, MBCupomEstacionamentoWPS cupom) {
        // The minimum comes from the framework singleton, in cents like the ticket amounts.
        int minimo = MBFrameworkEstacionamento.getInstance(getContext()).getValorMinimoPagamentoComPromoWPS();
        textoValor.setText(CurrencyFormatter.formatCurrency(minimo / 100.0));
        textoTarifa.setText(CurrencyFormatter.formatCurrency(ticket.valorTarifa / 100.0));
        // Here the discount is tariff minus minimum: a tariff of 2000 and a minimum of 300 format
        // 17.0. A minimum above the tariff clamps to 0.
        textoDesconto.setText(CurrencyFormatter.formatCurrency(Math.max(ticket.valorTarifa - minimo, 0) / 100.0));
        exibirDescricao(ticket, cupom);
    }

    private void exibirDescricao(TicketData ticket, MBCupomEstacionamentoWPS cupom) {
        // A coupon's title wins over the ticket promotion's. With neither, the title is null and
        // the description is hidden.
        String titulo = cupom != null ? cupom.getTitulo() : ticket.promocao != null ? ticket.promocao.getTitulo() : null;
        textoDescricao.setText(titulo);
        textoDescricao.setVisibility(titulo != null ? VISIBLE : GONE);
        layoutRemoverCupom.setVisibility(cupom != null ? VISIBLE : GONE);
        // The remove and add buttons never show together. With a coupon only remove shows; without
        // one, add shows only when adding coupons is enabled.
        layoutAdicionarCupom.setVisibility(cupom == null && adicaoCupomAtivada ? VISIBLE : GONE);
    }
}

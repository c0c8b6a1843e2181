/*
 * Static bridges from the app into the parking framework's WPS screens. Each method gets the
 * MBFrameworkEstacionamento instance for the activity, sets the Firebase, analytics and WPS
 * listeners on it, and wraps the mall and store fields in an MBGaragemWPS. It then hands off to a
 * single framework entry point: abrirWps opens the payment flow, iniciarWPSParaExibirTransacao
 * shows one transaction, and abrirExtratoWps shows the statement. The first two also build the
 * list of accepted payment methods from two boolean flags.
 */
package br.com.ralratro.mobitsplaza.integradorestacionamento;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import br.com.ralratro.frameworkestacionamento.Callback;
import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamentoFirebaseListener;
import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamentoWPSListener;
import br.com.ralratro.frameworkestacionamento.modelo.MBCupomEstacionamentoWPS;
import br.com.ralratro.frameworkestacionamento.modelo.MBGaragemWPS;
import br.com.ralratro.frameworkestacionamento.modelo.MBMeioPagamento;

import parking.ui.AnalyticsListener;

import java.util.ArrayList;
import java.util.Date;

public class Integrador {

    //region WPS

    public static void abrirWps(
            AppCompatActivity activity,
            String codigoMall,
            String siglaMall,
            Integer codigoLoja,
            String nomeLoja,
            String descricaoTempoToleranciaMall,
            Integer toleranciaMinutosCortesia,
            String token,
            boolean exibeInputCupom,
            String placaPreenchida,
            MBCupomEstacionamentoWPS cupom,
            boolean aceitaCredito,
            boolean aceitaPix,
            FragmentManager fragmentManager,
            Integer requestCode,
            Callback handlerSucesso,
            MBFrameworkEstacionamentoFirebaseListener firebaseListener,
            AnalyticsListener analyticsListener,
            MBFrameworkEstacionamentoWPSListener wpsListener
    ) {

        // The listeners are set before the fragment is started, so the screen opened below already
        // has them in place.
        MBFrameworkEstacionamento frameworkEstacionamento = MBFrameworkEstacionamento.getInstance(activity);
        frameworkEstacionamento.setFirebaseListener(firebaseListener);
        frameworkEstacionamento.setAnalyticsListener(analyticsListener);
        frameworkEstacionamento.setWpsListener(wpsListener);

        // The constructor takes the courtesy tolerance minutes first, then mall code, mall
        // abbreviation, store code, store name and tolerance description. This order differs from
        // this method's parameter list, so keep it when editing.
        MBGaragemWPS garagemWPS = new MBGaragemWPS(toleranciaMinutosCortesia, codigoMall, siglaMall, codigoLoja, nomeLoja, descricaoTempoToleranciaMall);

        // The list follows the order of the checks: with both flags true it holds card, then PIX.
        // With both flags false an empty list is still passed on, never null.
        ArrayList<MBMeioPagamento> listaMeiosPagamento = new ArrayList<>();
        if (aceitaCredito) {
            listaMeiosPagamento.add(new MBMeioPagamento("Cartão de crédito", MBMeioPagamento.TipoPagamento.MBTipoPagamentoCartao));
        }

        if (aceitaPix) {
            listaMeiosPagamento.add(new MBMeioPagamento("PIX", MBMeioPagamento.TipoPagamento.MBTipoPagamentoPix));
        }


        // A non-null coupon selects the framework overload that takes it; a null coupon uses the
        // overload without a coupon argument. All other arguments are passed the same way in both
        // calls.
        if (cupom != null) {
            frameworkEstacionamento.iniciarFragmentWps(
                    garagemWPS,
                    token,
                    cupom,
                    exibeInputCupom,
                    placaPreenchida,
                    handlerSucesso,
                    fragmentManager,
                    requestCode,
                    listaMeiosPagamento);
        } else {
            frameworkEstacionamento.iniciarFragmentWps(
                    garagemWPS,
                    token,
                    exibeInputCupom,
                    placaPreenchida,
                    handlerSucesso,
                    fragmentManager,
                    requestCode,
                    listaMeiosPagamento
            );
        }
    }

    /**
     * Opens the framework screen for one existing parking transaction. It forwards the vehicle,
     * timing, status, label and exibeValor values unchanged, together with the garage and the
     * payment list.
     */
    public static void iniciarWPSParaExibirTransacao(
            AppCompatActivity activity,
            String codigoMall,
            String siglaMall,
            Integer codigoLoja,
            String nomeLoja,
            String descricaoTempoToleranciaMall,
            Integer toleranciaMinutosCortesia,
            String token,
            String placa,
            String modelo,
            Date dataHoraEntrada,
            Date dataHoraSaida,
            Integer tempoDentroGaragem,
            String icone,
            String estagio,
            Integer situacao,
            Integer status,
            String labelTipoTicket,
            String labelPrimeiraValidacao,
            boolean exibeValor,
            boolean aceitaCredito,
            boolean aceitaPix,
            Callback handlerSucesso,
            MBFrameworkEstacionamentoFirebaseListener firebaseListener,
            AnalyticsListener analyticsListener,
            MBFrameworkEstacionamentoWPSListener wpsListener,
            FragmentManager fragmentManager,
            Integer requestCode
    ) {
        // Same setup as abrirWps: the listeners go onto the instance before the transaction screen
        // is started.
        MBFrameworkEstacionamento frameworkEstacionamento = MBFrameworkEstacionamento.getInstance(activity);
        frameworkEstacionamento.setFirebaseListener(firebaseListener);
        frameworkEstacionamento.setAnalyticsListener(analyticsListener);
        frameworkEstacionamento.setWpsListener(wpsListener);

        MBGaragemWPS garagemWPS = new MBGaragemWPS(toleranciaMinutosCortesia, codigoMall, siglaMall, codigoLoja, nomeLoja, descricaoTempoToleranciaMall);

        // Built the same way as in abrirWps: card first when aceitaCredito is true, then PIX when
        // aceitaPix is true, possibly empty.
        ArrayList<MBMeioPagamento> listaMeiosPagamento = new ArrayList<>();
        if (aceitaCredito) {
            listaMeiosPagamento.add(new MBMeioPagamento("Cartão de crédito", MBMeioPagamento.TipoPagamento.MBTipoPagamentoCartao));
        }

        if (aceitaPix) {
            listaMeiosPagamento.add(new MBMeioPagamento("PIX", MBMeioPagamento.TipoPagamento.MBTipoPagamentoPix));
        }

        // The argument order differs from abrirWps here: the payment list comes before
        // handlerSucesso, fragmentManager and requestCode.
        frameworkEstacionamento.iniciarFragmentWPSParaExibirTransacao(
                garagemWPS,
                placa,
                modelo,
                dataHoraEntrada,
                dataHoraSaida,
                tempoDentroGaragem,
                icone,
                estagio,
                situacao,
                status,
                labelTipoTicket,
                labelPrimeiraValidacao,
                exibeValor,
                listaMeiosPagamento,
                handlerSucesso,
                fragmentManager,
                requestCode
        );
    }


    /**
     * Opens the statement view with only the garage, token and success callback. Unlike the other
     * two methods, it builds no payment-method list and takes no fragment manager or request code.
     */
    public static void abrirExtratoWps(
            AppCompatActivity activity,
            String codigoMall,
            String siglaMall,
            Integer codigoLoja,
            String nomeLoja,
            String descricaoTempoToleranciaMall,
            Integer toleranciaMinutosCortesia,
            String token,
            Callback handlerSucesso,
            MBFrameworkEstacionamentoFirebaseListener firebaseListener,
            AnalyticsListener analyticsListener,
            MBFrameworkEstacionamentoWPSListener wpsListener) {

        // The listeners are set on the instance before iniciarWPSParaExibirExtrato is called, in
        // the same order as the other two methods.
        MBFrameworkEstacionamento frameworkEstacionamento = MBFrameworkEstacionamento.getInstance(activity);
        frameworkEstacionamento.setFirebaseListener(firebaseListener);
        frameworkEstacionamento.setAnalyticsListener(analyticsListener);
        frameworkEstacionamento.setWpsListener(wpsListener);

        MBGaragemWPS garagemWPS = new MBGaragemWPS(toleranciaMinutosCortesia, codigoMall, siglaMall, codigoLoja, nomeLoja, descricaoTempoToleranciaMall);
        frameworkEstacionamento.iniciarWPSParaExibirExtrato(garagemWPS, token, handlerSucesso);


    }

    //endregion
}

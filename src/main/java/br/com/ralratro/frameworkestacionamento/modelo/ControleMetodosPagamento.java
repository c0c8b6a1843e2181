package br.com.ralratro.frameworkestacionamento.modelo;

import android.content.Context;

import java.util.ArrayList;

/**
 * Payment methods the framework was started with.
 */
public final class ControleMetodosPagamento {
    public static ArrayList<MBMeioPagamento> getMeiosPagamento(Context context) {
        return PreferenciasEstacionamento.getMeiosPagamento(context);
    }
}

/*
 * Renders one instruction page. onCreate reads an Instrucao from the arguments under the INSTRUCAO
 * key. onCreateView inflates the cell layout, binds its four views and fills them through
 * preencherTela. The image, title, description and background colour all come from resource IDs
 * held in that Instrucao.
 */
package br.com.ralratro.mobitsplaza;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import g4.Instrucao;

public class InstrucoesFragment extends RalratroPlazaFragment {

    public static String INSTRUCAO = "instrucao";

    public Instrucao instrucao;
    public View view;

    private LinearLayout tela;
    public ImageView imagem;
    private TextView titulo;
    private TextView descricao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // preencherTela reads this object's fields without a null check, so callers are
            // expected to pass it under INSTRUCAO.
            instrucao = getArguments().getParcelable(INSTRUCAO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.instrucoes_celula, container, false);

        tela = view.findViewById(R.id.instrucao_wrapper);
        imagem = view.findViewById(R.id.instrucao_imagem);
        titulo = view.findViewById(R.id.instrucao_titulo);
        descricao = view.findViewById(R.id.instrucao_descricao);

        // Called only after all four views are bound, because preencherTela writes to each of
        // them.
        preencherTela();
        return view;
    }

    public void preencherTela() {
        imagem.setImageResource(instrucao.imagem);

        // Titulo
        if (instrucao.titulo != 0 && !getString(instrucao.titulo).isEmpty()) {
            titulo.setText(instrucao.titulo);
        } else {
            titulo.setVisibility(View.GONE);
        }

        // Descricao
        if (instrucao.descricao != 0 && !getString(instrucao.descricao).isEmpty()) {
            descricao.setText(instrucao.descricao);
        } else {
            descricao.setVisibility(View.GONE);
        }

        // The colour resource is resolved against the host context's theme, so themed colour
        // values follow the current theme.
        tela.setBackgroundColor(getResources().getColor(instrucao.cor, getContext().getTheme()));
    }
}

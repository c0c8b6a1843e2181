/*
 * Shared tutorial screen: a pager of InstrucoesFragment pages with a radio-button indicator, a
 * skip button and a next button that turns into the finish button on the last page (texts from
 * textoMaisTarde, textoContinuar and textoEntrar, which subclasses override). Skipping returns
 * RESULT_CANCELED, finishing returns RESULT_OK.
 */
package br.com.ralratro.mobitsplaza;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.login.BaseActivity;
import app.login.InstrucoesPageChangeListener;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import g4.Instrucao;

import java.util.ArrayList;

public class InstrucoesActivity extends BaseActivity {

    /**
     * Pages in display order; the adapter's count and the next button's last-page test both read
     * this list's size.
     */
    public ArrayList<Instrucao> instrucoes = new ArrayList<>();
    public ViewPager pager;
    public Button skipButton;
    public Button nextButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instrucoes);

        // Pages are added before the adapter is attached, so the pager sees both of them from its
        // first layout.
        instrucoes.add(new Instrucao(R.drawable.foto_destaque, R.string.instrucoes_conta_titulo,
                R.string.instrucoes_conta_descricao, R.color.cor_primaria, true, 0));
        instrucoes.add(new Instrucao(R.drawable.qrcode, R.string.instrucoes_conta_entrar_titulo,
                R.string.instrucoes_conta_entrar_descricao, R.color.cor_primaria_escura, true, 1));

        pager = findViewById(R.id.instrucoes_pager);
        skipButton = findViewById(R.id.instrucoes_pular);
        nextButton = findViewById(R.id.instrucoes_proximo);
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible page; pages off screen
        // stay at the started state.
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // Each position gets a new fragment carrying its Instrucao as an argument. The
                // state adapter can therefore rebuild it after the activity is recreated.
                InstrucoesFragment fragment = new InstrucoesFragment();
                Bundle args = new Bundle();
                args.putParcelable(InstrucoesFragment.INSTRUCAO, instrucoes.get(position));
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return instrucoes.size();
            }
        });
        // The explicit onPageSelected(0) sets the indicator for the first page, because ViewPager
        // does not report the initial page to a listener it gains later.
        InstrucoesPageChangeListener listener = new InstrucoesPageChangeListener(this, (RadioGroup) findViewById(R.id.instrucoes_indicador));
        pager.addOnPageChangeListener(listener);
        listener.onPageSelected(0);

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aoPularTutorial();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the last index, size - 1 (for example 1 with two pages), the button finishes
                // the tutorial. On any other page it moves one page forward.
                if (pager.getCurrentItem() == instrucoes.size() - 1) {
                    aoConcluirTutorial();
                } else {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
            }
        });
    }

    /**
     * Both exits are public methods that subclasses can override. This one returns RESULT_CANCELED
     * and aoConcluirTutorial returns RESULT_OK, neither with a data Intent.
     */
    public void aoPularTutorial() {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void aoConcluirTutorial() {
        setResult(RESULT_OK);
        finish();
    }

    public String textoMaisTarde() {
        return getString(R.string.introducao_mais_tarde);
    }

    public String textoEntrar() {
        return getString(R.string.introducao_entrar);
    }

    public String textoContinuar() {
        return getString(R.string.introducao_continuar);
    }
}

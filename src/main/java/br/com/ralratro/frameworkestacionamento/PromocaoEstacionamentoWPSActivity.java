/*
 * Shows the details of a parking promotion for a ticket and hands the discounted ticket back to
 * the caller. onCreate takes "promocaoEstacionamento" and "ticket" from the intent, attaches the
 * promotion to the ticket and passes both to PromocaoDetalhesFragment. The fragment then reports
 * through the PromocaoListener interface, and onDescontoAplicado finishes with RESULT_OK.
 */
package br.com.ralratro.frameworkestacionamento;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.parking.TicketData;
import br.com.ralratro.frameworkestacionamento.modelo.PromocaoEstacionamentoWPS;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import parking.ui.BaseActivity;

/**
 * Activity com o fragment de PromocaoDetalhesFragment.
 */
public class PromocaoEstacionamentoWPSActivity extends BaseActivity implements DescontoEstacionamentoFragment.PromocaoListener {

	public PromocaoEstacionamentoWPS promocao;
	public TicketData ticket;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_promocao_estacionamento);
		setupToolbar(R.string.mb_actionbar_desconto);

		Intent intent = getIntent();
		if (intent != null) {
			promocao = intent.getParcelableExtra("promocaoEstacionamento");
			ticket = intent.getParcelableExtra("ticket");

			//a promoção vai dentro do ticket
			if(ticket != null) {
				// Done before the fragment arguments are built, so the ticket parceled below
				// already carries the promotion.
				ticket.promocao = promocao;
			}

			//abre o fragment de detalhes nesta activity, sem adicionar à pilha de backStack
			// Only on first creation: after re-creation the FragmentManager restores the fragment.
			if (promocao != null && savedInstanceState == null) {
				Fragment fragment = new DescontoEstacionamentoFragment();
				Bundle args = new Bundle();
				args.putParcelable("promocaoEstacionamento", promocao);
				args.putParcelable("ticket", ticket);
				fragment.setArguments(args);
				FragmentManager supportFragmentManager = getSupportFragmentManager();
				FragmentTransaction transaction = supportFragmentManager.beginTransaction();
				transaction.add(R.id.promocoes_estacionamento_detalhes_frag, fragment, null);
				transaction.commit();
			}
		}
	}

	@Override
	public final void onDescontoAplicado(TicketData ticket) {
		// The ticket comes from the fragment, not from the field, so the caller receives whatever
		// the fragment returned.
		Intent result = new Intent();
		result.putExtra("ticket", ticket);
		setResult(RESULT_OK, result);
		finish();
	}

	@Override
	public final void onBackPressed() {
		// Set before super so the result is already in place when the default handling finishes
		// the activity.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
}

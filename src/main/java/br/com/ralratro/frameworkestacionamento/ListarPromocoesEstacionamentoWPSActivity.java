/*
 * Loads the garage's promotions with a PromocoesRequest started in onCreate, with this activity as
 * its listener. On success the titles fill a ListView; a tap opens
 * PromocaoEstacionamentoWPSActivity with the chosen promotion and the ticket under request code
 * 108. A RESULT_OK from that screen is passed on unchanged as this activity's own result, and the
 * activity closes. The request is cancelled in onDestroy.
 */
package br.com.ralratro.frameworkestacionamento;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import br.com.ralratro.frameworkestacionamento.modelo.PromocaoEstacionamentoWPS;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import java.util.ArrayList;

import app.parking.TicketData;
import app.parking.request.ConexaoGaragemListener;
import app.parking.request.ConsultaResult;
import app.parking.request.PromocoesRequest;
import parking.ui.BaseActivity;

/**
 * The garage's parking promotions for the ticket; choosing one opens its details, and a discount
 * applied there returns the ticket to the payment screen.
 */
public class ListarPromocoesEstacionamentoWPSActivity extends BaseActivity implements ConexaoGaragemListener {
    public TicketData ticket;
    /**
     * Starts empty and is replaced by the loaded list, so no click can happen before the list is
     * shown.
     */
    public ArrayList<PromocaoEstacionamentoWPS> promocoes = new ArrayList<>();
    public PromocoesRequest promocoesTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mb_lista_promocoes_estacionamento);
        setupToolbar(R.string.mb_actionbar_desconto);
        ticket = getIntent().getParcelableExtra("ticket");
        // The customer code from the framework singleton is the udid used to find the API key.
        promocoesTask = new PromocoesRequest(this, this, MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());
        promocoesTask.start();
    }

    @Override
    public void onSuccess(ConsultaResult response) {
        // The cast relies on the result holding the list that PromocoesRequest.parseResponse
        // built.
        promocoes = (ArrayList<PromocaoEstacionamentoWPS>) response.result;
        ArrayList<String> titulos = new ArrayList<>();
        // The titles are built in the same order as promocoes, so a tapped row's position is also
        // that promotion's index.
        for (PromocaoEstacionamentoWPS promocao : promocoes) {
            titulos.add(promocao.getTitulo());
        }
        ListView lista = findViewById(R.id.lista_promocoes);
        lista.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titulos));
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ListarPromocoesEstacionamentoWPSActivity.this, PromocaoEstacionamentoWPSActivity.class);
                // The extra keys match those the detail screens read from their arguments.
                intent.putExtra("promocaoEstacionamento", promocoes.get(position));
                intent.putExtra("ticket", ticket);
                startActivityForResult(intent, 108);
            }
        });
    }

    @Override
    public void onFailure(ConsultaResult response) {
        // The failed request's error message is shown in an alert, and the list stays empty.
        showAlert(this, response.erro.getMensagem());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, and a cancel from the detail screen, keep this list open.
        if (requestCode == 108 && resultCode == RESULT_OK) {
            // The detail screen's intent is passed on as it is, so the host receives whatever that
            // screen put in it.
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        if (promocoesTask != null) {
            // The request is cancelled so it does not call back into a destroyed activity.
            promocoesTask.cancel(true);
        }
        super.onDestroy();
    }
}

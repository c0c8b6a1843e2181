/*
 * Click handler on the account-completion screen that logs an exibir_termos event and then opens
 * the terms-of-use screen.
 */
package app.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import br.com.ralratro.mobitsplaza.CompletarCadastroContaActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.TermoDeUsoRalratroPlazaActivity;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

public final class TermsClickListener implements View.OnClickListener {
    
    public final CompletarCadastroContaActivity activity;

    public TermsClickListener(CompletarCadastroContaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        final Bundle bundle = new Bundle();
        bundle.putString("categoria", activity.truncateText(activity.getString(R.string.ga_conta_shopping)));
        activity.analytics.logEvent("exibir_termos", bundle);
        // The launched class is the runtime class of whatever router.resolve returns. Only
        // VERTERMO is passed and there is no URL extra, unlike irParaTermoDeUso in
        // PartnerInterventionActivity.
        Intent intent = new Intent(activity.getApplicationContext(), RalratroPlazaApplication.router.resolve(TermoDeUsoRalratroPlazaActivity.class).getClass());
        intent.putExtra("VERTERMO", true);
        activity.startActivity(intent);
    }
    
}

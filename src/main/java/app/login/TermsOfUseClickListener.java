/*
 * Click handler that puts a truncated category string into a bundle and passes it to
 * activity.analytics under the name exibir_termos. It then opens the terms-of-use activity that
 * the router resolves, with VERTERMO set to true.
 */
package app.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import br.com.ralratro.mobitsplaza.CadastroContaActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.TermoDeUsoRalratroPlazaActivity;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

public final class TermsOfUseClickListener implements View.OnClickListener {

    public final CadastroContaActivity activity;

    public TermsOfUseClickListener(CadastroContaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", activity.truncateText(activity.getString(R.string.ga_conta_shopping)));

        activity.analytics.logEvent("exibir_termos", bundle);

        Intent it = new Intent(activity.getApplicationContext(), RalratroPlazaApplication.router.resolve(TermoDeUsoRalratroPlazaActivity.class).getClass());
        it.putExtra("VERTERMO", true);
        activity.startActivity(it);
    }
}

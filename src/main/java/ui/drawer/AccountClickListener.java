package ui.drawer;

import android.content.Intent;
import android.view.View;

import br.com.ralratro.mobitsplaza.CadastrarContaActivity;
import br.com.ralratro.mobitsplaza.DestaquesActivity;
import br.com.ralratro.mobitsplaza.MinhaContaActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;

import util.CookieHelper;

/**
 * Trata o click no botão do menu lateral para executar alguma ação com relação a minha conta.
 */
public final class AccountClickListener implements View.OnClickListener {

    public final NavigationDrawerHelper helper;

    public AccountClickListener(NavigationDrawerHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onClick(View view) {
        ToolbarHelper h = helper;
        // A logged-in user opens the account screen with request code 2, and anyone else opens
        // sign-up with request code 1. Both target the class the router resolves.
        if (CookieHelper.isLoggedIn(h.activity)) {
            h.activity.startActivityForResult(new Intent(h.activity.getApplicationContext(), RalratroPlazaApplication.router.resolve(MinhaContaActivity.class).getClass()), 2);
        } else {
            h.activity.startActivityForResult(new Intent(h.activity.getApplicationContext(), RalratroPlazaApplication.router.resolve(CadastrarContaActivity.class).getClass()), 1);
        }

        // Verifica se vai ser necessário manter a tela pai aberta ou fechar
        if (!(h.activity instanceof DestaquesActivity)) {
            // Any screen other than DestaquesActivity finishes right away, so it is not kept under
            // the account screen.
            h.activity.finish();
        }
    }

}

package navigation;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import br.com.ralratro.mobitsplaza.CadastrarContaActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import easypromo.EasyPromoIntents;

/**
 * Where a promotion that requires registration ("exige_cadastro") leads: a signed-out customer
 * (no session cookie) goes to sign-in first; a signed-in one goes to the EasyPromo registration of
 * the promotion described by "dados", or nowhere (null, the plain detail screen) when this build
 * has no EasyPromo module.
 */
public final class IntentFactory {

    private IntentFactory() {
    }

    public static Intent buildIntent(Context context, JSONObject dados, String cookie, String cpf) {
        if (cookie == null || cookie.isEmpty()) {
            Intent intent = new Intent(context, RalratroPlazaApplication.router.resolve(CadastrarContaActivity.class).getClass());
            intent.putExtra("index_tela", 103);
            return intent;
        }
        if (dados == null) {
            return null;
        }
        return EasyPromoIntents.create(context, dados.optInt("id"), true, cookie, cpf);
    }
}

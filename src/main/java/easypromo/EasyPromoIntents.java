package easypromo;

import android.content.Context;
import android.content.Intent;

/**
 * Intent into the EasyPromo integration for an easy promotion. The integration is an optional
 * module (br.com.ralratro.mobitsplaza.integradoreasypromo) that this build does not bundle, the
 * same check PromocaoFragment makes; without it, or for a regular promotion, there is no such
 * intent and callers open PromocaoActivity.
 */
public final class EasyPromoIntents {

    private EasyPromoIntents() {
    }

    public static Intent create(Context context, int promoId, boolean easy, String cookie, String cpf) {
        if (!easy)
            return null;
        try {
            Class.forName("br.com.ralratro.mobitsplaza.integradoreasypromo.Integrador");
        } catch (ClassNotFoundException e) {
            return null;
        }
        return new Intent().setClassName(context, "br.com.ralratro.mobitsplaza.integradoreasypromo.Integrador")
                .putExtra("promoId", promoId).putExtra("cookie", cookie).putExtra("cpf", cpf);
    }
}

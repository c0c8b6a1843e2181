package app;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import br.com.ralratro.mobitsplaza.LojaActivity;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

/**
 * Sends an invitation to eat at the food store of LojaActivity, through the entry picked in the
 * escolher_convite list: 0 WhatsApp, 1 SMS, any other the system share sheet.
 */
public final class ConvidarListener implements DialogInterface.OnClickListener {
    public final LojaActivity activity;

    public ConvidarListener(LojaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String texto = activity.getString(R.string.convite_mensagem, activity.loja.name,
                activity.getString(R.string.nome_extenso_shopping));
        Intent intent;
        if (which == 0) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/?text=" + Uri.encode(texto)));
        } else if (which == 1) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", texto);
        } else {
            intent = Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, texto), activity.getString(R.string.convidar));
        }
        activity.startActivity(intent);
    }
}

/*
 * Routes a view click to one of four actions chosen by kind, and casts target to the type that
 * branch expects. Kind 0 scans a Nepos ticket, kind 1 scans a card after a camera permission
 * check, and kind 2 expands a value description. Any other kind goes to the Nepos pay handler. The
 * kind and target pair is fixed at construction, so a target of the wrong type fails with a
 * ClassCastException only when the click arrives.
 */
package parking.ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import br.com.ralratro.frameworkestacionamento.componente.ControleValorAPagarView;
import br.com.ralratro.mobitsplaza.EstacionamentoNEPOSFragment;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import util.TrackingEvent;
import permissionrequest.PermissionRequester;
import compat.PermissionChecker;
import analytics.AnalyticsTracker;

public final class ClickListener implements View.OnClickListener{
    public final int kind;
    public final Object target;

    public ClickListener(int kind, Object target)
    {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view)
    {
        // Every kind other than 0, 1 and 2 falls to the default branch, so an unknown kind is
        // treated as a pay click.
        switch (kind)
        {
            case 0:
                {
                    final TicketNeposFragment frag = (TicketNeposFragment)target;
                    InputMethodManager imm = (InputMethodManager) frag.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Closes the soft keyboard tied to the clicked view's window before the
                    // scanner is opened.
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);


                    TrackingEvent track = new TrackingEvent(frag.requireContext(), "escanear_item", R.string.mb_fb_cat_estacionamento);
                    track.setItemTipo(R.string.mb_fb_item_tipo_ticket);
                    AnalyticsTracker.trackAction(frag.requireContext(), frag.getString(R.string.mb_ga_estacionamento), frag.getString(R.string.mb_ga_escanear_codigo_barras), track);

                    // The value 2031 is passed through unchanged as the scan request code.
                    frag.escanearCodigoBarras(2031);
                    break;
                }
            case 1:
                {
                    final CardPaymentActivity cardPayment = (CardPaymentActivity)target;
                    // With the camera already granted, the scan starts at once. Otherwise only the
                    // permission request goes out, with request code 1, and no scan starts in this
                    // click.
                    if (PermissionChecker.check(cardPayment, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                        // Tudo certo, podemos abrir o leitor
                        cardPayment.startCardScan();
                    } else {
                        // Inicie a solicitação de permissão
                        PermissionRequester.request(cardPayment,
                                new String[]{Manifest.permission.CAMERA},
                                1);
                    }
                    break;
                }
            case 2:
                {
                    final ControleValorAPagarView valor = (ControleValorAPagarView)target;
                    // Lifting the line limit shows the full description; the control that did this
                    // is then hidden.
                    valor.textoDescricao.setMaxLines(Integer.MAX_VALUE);
                    valor.verMais.setVisibility(View.GONE);
                    break;
                }
            default:
                EstacionamentoNEPOSFragment.pagarClick((EstacionamentoNEPOSFragment)target, view);
        }
    }

}

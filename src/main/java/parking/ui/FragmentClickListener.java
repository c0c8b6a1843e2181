/*
 * Routes a view click to one of three fragment actions, chosen by the action code given at
 * construction. The fragment must be of the type that code expects, or the cast in onClick throws
 * ClassCastException.
 */
package parking.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import br.com.ralratro.frameworkestacionamento.SecurityCodeDialogFragment;
import br.com.ralratro.mobitsplaza.CupomFragment;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import analytics.AnalyticsTracker;

import util.TrackingEvent;

public final class FragmentClickListener implements View.OnClickListener {

    public final Fragment fragment;
    /**
     * 0 closes a security code dialog, 1 starts a ticket barcode scan, and any other value opens
     * parking from a coupon fragment.
     */
    public final int action;

    public FragmentClickListener(Fragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: {
                // Hides the keyboard first, using the clicked view's window token, and then
                // dismisses the dialog.
                SecurityCodeDialogFragment dialog = (SecurityCodeDialogFragment) this.fragment;
                ((InputMethodManager) dialog.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(v.getWindowToken(), 0);
                dialog.getDialog().dismiss();
                break;
            }
            case 1: {
                // Hides the keyboard, records a scan analytics event for the ticket item type, and
                // then opens the scanner with format code 1423.
                ParkingTicketFragment ticketFragment = (ParkingTicketFragment) this.fragment;
                ((InputMethodManager) ticketFragment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(v.getWindowToken(), 0);
                Context context = ticketFragment.requireContext();
                TrackingEvent tracking = new TrackingEvent(context, "escanear_item",
                        R.string.mb_fb_cat_estacionamento);
                tracking.setItemType(R.string.mb_fb_item_tipo_ticket);
                AnalyticsTracker.trackAction(ticketFragment.requireContext(),
                        ticketFragment.getString(R.string.mb_ga_estacionamento),
                        ticketFragment.getString(R.string.mb_ga_escanear_codigo_barras), tracking);
                ticketFragment.escanearCodigoBarras(1423);
                break;
            }
            // Any code other than 0 or 1 lands here, including negative values.
            default:
                ((CupomFragment) this.fragment).abrirEstacionamento(v);
                break;
        }
    }
}

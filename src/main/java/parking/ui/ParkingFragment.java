/*
 * Base fragment for the parking screens. It inflates the shared parking layout, has the subclass
 * set up its views and then load the ticket, and supplies the options menu for receipts and for
 * deleting a saved card. It also launches the barcode scanner and passes a scanned value to
 * onBarcodeScanned. Subclasses supply the screen logic through the abstract methods, and getPlate
 * drives both the delete menu item and the confirmation text.
 */
package parking.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.ralratro.frameworkestacionamento.BarcodeActivity;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import app.qrcode.BarcodeResult;

import dialogs.AlertDialogBuilder;

import util.CardStorage;

public abstract class ParkingFragment extends Fragment {

    public abstract void setupViews();
    public abstract void loadTicket();
    public abstract void onBarcodeScanned(String value);
    /**
     * May return null, and the menu code treats null differently from an empty string.
     */
    @Nullable public abstract String getPlate();
    public abstract void irParaExtrato();
    public abstract void refreshContent();

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mb_estacionamento_frag, container, false);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are set up before the ticket is loaded, so loadTicket runs against an inflated,
        // initialised view tree.
        setupViews();
        loadTicket();
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not
        // invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public final void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.mb_menu_bt_opcoes, menu);
    }

    @Override
    public final void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        final MenuItem itemApagar = menu.findItem(R.id.menu_bt_apagar_cartao);
        // A null plate leaves the item as the menu resource declares it; an empty plate hides it,
        // and any other value shows it.
        if (getPlate() != null) {
            itemApagar.setVisible(!getPlate().isEmpty());
        }
    }

    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Both menu actions first hide the soft keyboard, using the window token of the fragment's
        // root view.
        if (item.getItemId() == R.id.menu_bt_comprovantes) {
            ((InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(requireView()
                    .getWindowToken(), 0);
            irParaExtrato();
            return true;
        } else if (item.getItemId() == R.id.menu_bt_apagar_cartao) {
            ((InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(requireView()
                    .getWindowToken(), 0);
            AlertDialogBuilder builder = new AlertDialogBuilder(getContext());
            builder.setTitle(R.string.mb_apagar_cartao);
            builder.setCancelable(false);
            // The question is the localized prompt, a space, the card label formatted from the
            // plate, and a question mark.
            final String message = getString(R.string.mb_apagar_cartao_mensagem) + " "
                    + CardStorage.formatCardLabel(getPlate()) + "?";
            builder.setMessage(message);
            builder.setPositiveButton(R.string.mb_sim, new DeleteCardConfirmListener(this));
            builder.setNegativeButton(getString(R.string.mb_nao));
            builder.show();
            return true;
        }
        // Any other item goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a notice that cannot be cancelled, with a single OK button that has no listener.
     */
    public final void showAlert(String message) {
        AlertDialogBuilder builder = new AlertDialogBuilder(getContext());
        builder.setTitle(R.string.mb_atencao);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.mb_ok, null);
        builder.show();
    }

    /**
     * Opens BarcodeActivity with autofocus on, flash off, the given format code, and localized
     * prompt and screen names; its result returns to onActivityResult under request code 1001.
     */
    public final void escanearCodigoBarras(int barcodeFormat) {
        Intent intent = new Intent(requireContext(), BarcodeActivity.class);
        intent.putExtra("AutoFocus", true);
        intent.putExtra("UseFlash", false);
        intent.putExtra("BarcodeFormat", barcodeFormat);
        intent.putExtra("BarcodeMessage", getString(R.string.mb_aponte_camera_barcode));
        intent.putExtra("GAScreenView", getString(R.string.mb_ga_scanner_de_ticket));
        intent.putExtra("FBScreenView", getString(R.string.mb_fb_sw_scanner_ticket));
        startActivityForResult(intent, 1001);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1001 is handled, and only when the result code is RESULT_CANCELED and an
        // intent came back; the value passed on is the text of the "Barcode" parcelable.
        if (requestCode == 1001 && resultCode == Activity.RESULT_CANCELED && data != null) {
            BarcodeResult barcode = data.getParcelableExtra("Barcode");
            onBarcodeScanned(barcode.text);
        }
    }
}

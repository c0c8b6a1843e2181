/*
 * Shared base for the parking-ticket fragments. escanearCodigoBarras logs a scan event and
 * launches BarcodeActivity from the host activity. onActivityResult stores the returned text in
 * codBarraString and hands it to the subclass through pagarTicketLeitor.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import app.qrcode.BarcodeResult;

public abstract class EstacionamentoFragment extends RalratroPlazaFragment {

    public String codBarraString;
    public abstract void pagarTicketLeitor();

    /**
     * The requestCode argument only travels as the BarcodeFormat extra; the activity request code
     * is always 1001, the value onActivityResult matches.
     */
    public void escanearCodigoBarras(int requestCode) {

        Bundle params = new Bundle();
        params.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
        params.putString("item_tipo", truncarFirebase(getString(R.string.ga_ticket)));
        getmFirebaseAnalytics().logEvent("escanear_item", params);

        Intent intent = new Intent(getActivity(), BarcodeActivity.class);
        intent.putExtra("AutoFocus", true);
        intent.putExtra("UseFlash", false);
        intent.putExtra("BarcodeFormat", requestCode);
        intent.putExtra("BarcodeMessage", getString(R.string.ep_aponte_camera_barcode));


        requireActivity().startActivityForResult(intent, 1001);
    }

    public void limparCampos() {
        codBarraString = "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only when the request code is 1001, the result code is RESULT_CANCELED and an
        // Intent came back; the Barcode extra's text then replaces codBarraString before the
        // subclass hook runs.
        if (requestCode == 1001 && resultCode == Activity.RESULT_CANCELED)
            if (data != null) {
                BarcodeResult result = data.getParcelableExtra("Barcode");
                codBarraString = result.text;
                pagarTicketLeitor();
            }
    }
}

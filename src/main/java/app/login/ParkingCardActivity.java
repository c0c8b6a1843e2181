/*
 * Prepaid parking card lookup. The user types or scans a card number, and queryCard sends a
 * ParkingCardRequest with that number and the uuid of the customer saved in shared preferences.
 * The ConnectionListener callbacks then either open the recharge screen with the returned
 * ParkingCardInfo or show an error. The progressDialog field is shared: queryCard creates it and
 * both callbacks dismiss it, so queryCard must run before either callback. With no login token,
 * onCreate first opens registration under request code 4000, and this screen closes if that is
 * cancelled.
 */
package app.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.BarcodeActivity;
import br.com.ralratro.mobitsplaza.CadastrarContaActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.RecarregarCartaoEstacionamentoActivity;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import org.json.JSONException;
import org.json.JSONObject;

import api.request.AppConfig;
import api.request.ConnectionListener;
import api.request.ParkingCardRequest;

import model.ParkingCardInfo;

import util.CookieHelper;
import util.ToastHelper;

import app.qrcode.BarcodeResult;

import analytics.AnalyticsTracker;

public final class ParkingCardActivity extends BaseActivity implements ConnectionListener {
    
    /**
     * Holds the number being queried, set from typed input in consultarCartaoPrePago and from the
     * scanner in onActivityResult.
     */
    public String cardNumber;
    public EditText cardNumberField;
    public ProgressDialog progressDialog;
    
    public final void queryCard() {
        // Starts empty so the request still goes out when no uuid is stored.
        String uuid = "";
        progressDialog = ProgressDialog.show(this, null, getString(R.string.consultando), true);
        final String number = cardNumber;
        SharedPreferences sharedPreferences = getSharedPreferences("cliente", MODE_PRIVATE);
        JSONObject cliente;
        try {
            // Missing or malformed saved customer JSON falls back to an empty object, which then
            // has no uuid, so the JSONException below is expected and ignored.
            cliente = new JSONObject(sharedPreferences.getString("cliente_objeto", ""));
        } catch (JSONException e) {
            cliente = new JSONObject();
        }
        try {
            uuid = cliente.getString("uuid");
        } catch (JSONException e) {
            // without a stored uuid the request goes with an empty one
        }
        // The request reports back to this activity through conexaoRetornouComErro or
        // conexaoRetornouComSucesso.
        new ParkingCardRequest(this, number, uuid).start();
    }
    
    @Override
    public final void conexaoRetornouComErro(AppConfig task) {
        if(progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        final String cardQueryError;
        // For -422 the error's own message is shown to the user; any other code shows a generic
        // connection error string. The analytics event logs the error message in every case.
        if(task.error.getCode() == -422) {
            cardQueryError = task.error.getMessage();
        } else {
            cardQueryError = this.getString(R.string.erro_conexao_consultar_cartao);
        }
        
        Bundle params = new Bundle();
        params.putString("categoria", truncateText(getString(R.string.ga_cartao_estacionamento)));
        params.putString("sucesso", truncateText(getString(R.string.ga_sucesso_nao)));
        params.putString("mensagem", truncateText(task.error.getMessage()));
        analytics.logEvent("consultar_item_concluido", params);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.titulo_alerta_erro);
        alertDialog.setMessage(cardQueryError);
        alertDialog.setPositiveButton(R.string.ok, null);
        alertDialog.show();
    }
    
    @Override
    public final void conexaoRetornouComSucesso(AppConfig task) {
        if(progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Bundle params = new Bundle();
        params.putString("categoria", truncateText(getString(R.string.ga_cartao_estacionamento)));
        params.putString("sucesso", truncateText(getString(R.string.ga_sucesso_sim)));
        analytics.logEvent("consultar_item_concluido", params);
        // The result is cast to ParkingCardInfo and passed under cartao_pre_pago, the same key
        // RechargeReceiptActivity reads.
        final ParkingCardInfo prepaidCard = (ParkingCardInfo) task.getResult();
        final Intent intent = new Intent(this, RalratroPlazaApplication.router.resolve(RecarregarCartaoEstacionamentoActivity.class).getClass());
        intent.putExtra("cartao_pre_pago", prepaidCard);
        startActivity(intent);
        // The field is cleared after the launch, so coming back to this screen starts with it
        // blank.
        cardNumberField.setText("");
    }
    
    public void consultarCartaoPrePago(View view) {
        Bundle params = new Bundle();
        params.putString("categoria", truncateText(getString(R.string.ga_cartao_estacionamento)));
        analytics.logEvent("consultar_item_iniciado", params);
        // An empty field shows a toast and sends nothing. Length is the only check, so a number
        // made only of spaces is still sent.
        boolean valid = true;
        cardNumber = cardNumberField.getText().toString();
        if(cardNumber.length() == 0) {
            valid = false;
            ToastHelper.show(this, R.string.preencha_numero_cartao);
        }
        if(valid) {
            queryCard();
        }
    }
    
    public void escanearCartaoPrePago(View view) {
        Bundle params = new Bundle();
        params.putString("categoria", truncateText(getString(R.string.ga_cartao_estacionamento)));
        analytics.logEvent("escanear_item", params);
        Intent intent = new Intent(this, BarcodeActivity.class);
        intent.putExtra("AutoFocus", true);
        intent.putExtra("UseFlash", false);
        intent.putExtra("BarcodeFormat", 1775);
        intent.putExtra("BarcodeMessage", getString(R.string.ep_aponte_camera_barcode_cartao_pre_pago));
        // Request code 1005 marks the scan result in onActivityResult; the other settings go to
        // BarcodeActivity as extras.
        startActivityForResult(intent, 1005);
    }
    
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        switch(requestCode) {
            case 1005:
                // A scan is used only when resultCode is 0 and data came back. The value fills
                // both cardNumber and the field, then the query runs at once, skipping the empty
                // check in consultarCartaoPrePago.
                if(resultCode == 0 && result != null) {
                    BarcodeResult readedBarcode = (BarcodeResult) result.getParcelableExtra("Barcode");
                    cardNumber = readedBarcode.text;
                    cardNumberField.setText(readedBarcode.text);
                    queryCard();
                }
                break;
            case 4000:
                // Cancelling registration closes this screen as well; any other result keeps it
                // open.
                if(resultCode == RESULT_CANCELED) {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consulta_cartao_pre_pago_wps);
        cardNumberField = (EditText) findViewById(R.id.cartao_pre_pago_wps_edit_text);
        // Only an empty token opens registration; index_tela is set to 110 for this screen.
        if(CookieHelper.getToken(this).equalsIgnoreCase("")) {
            Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.router.resolve(CadastrarContaActivity.class).getClass());
            intent.putExtra("index_tela", 110); 
            startActivityForResult(intent, 4000);
        }
    }
    
    @Override
    public final void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this, getString(R.string.ga_consulta_cartao_estacionamento));
    }

}

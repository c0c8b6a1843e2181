/*
 * Lets the customer send a receipt for loyalty points either as a photo (the device camera hands
 * back a picture, sent by ConexaoRegistroNota) or by scanning its NFC-e QR code with the nota
 * reader (MBLBarcodeActivity), whose address is sent by ReceiptUrlRequest. The mall's reader key
 * ("chave_leitor_mobile") goes to the reader. A sent receipt closes the screen with RESULT_OK.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import api.request.ApiRequest;
import api.request.AppConfig;
import api.request.ConexaoRegistroNota;
import api.request.ConnectionListener;
import api.request.ReceiptUrlRequest;

import app.login.BaseActivity;

import br.com.ralratro.mbleitornf.MBLBarcodeActivity;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import com.google.android.material.snackbar.Snackbar;

import reader.NotaListener;
import reader.ReaderManager;

import util.CookieHelper;

public class TipoEnvioNotasActivity extends BaseActivity implements ConnectionListener, NotaListener {

    /**
     * onActivityResult acts only on results carrying this request code, and any other code is
     * ignored.
     */
    public static final int REQUEST_FOTO = 1;

    public ApiRequest conexao;
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tipo_envio_notas);

        findViewById(R.id.tipo_envio_foto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No output location is given, so the camera app returns a small Bitmap in the
                // "data" extra, which onActivityResult reads.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_FOTO);
            }
        });
        findViewById(R.id.tipo_envio_nfce).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reader manager comes from getInstance and its listener is checked again in
                // onDestroy. The listener and key are set before the reader screen starts, so a
                // scanned URL comes back through onNotaLida.
                ReaderManager reader = ReaderManager.getInstance(TipoEnvioNotasActivity.this);
                reader.listener = TipoEnvioNotasActivity.this;
                reader.chave = getIntent().getStringExtra("chave_leitor_mobile");
                startActivity(new Intent(TipoEnvioNotasActivity.this, MBLBarcodeActivity.class));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, a null intent or missing extras are dropped silently, and no
        // request is made.
        if (requestCode == REQUEST_FOTO && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            Bitmap foto = (Bitmap) data.getExtras().get("data");
            if (foto != null) {
                enviar(new ConexaoRegistroNota(this, foto, CookieHelper.getCookie(this)));
            }
        }
    }

    @Override
    public void onNotaLida(String notaUrl) {
        // A null URL is ignored, and so is any URL that arrives while this screen is finishing. In
        // those cases no progress dialog is shown.
        if (notaUrl != null && !isFinishing()) {
            enviar(new ReceiptUrlRequest(this, notaUrl, CookieHelper.getCookie(this)));
        }
    }

    /**
     * Both ways of sending go through here. The request is kept in conexao so onDestroy can cancel
     * it while it is still running.
     */
    public final void enviar(ApiRequest request) {
        progressDialog = ProgressDialog.show(this, null, getString(R.string.por_favor_aguarde), true);
        progressDialog.setCancelable(false);
        conexao = request;
        conexao.execute();
    }

    @Override
    public void conexaoRetornouComSucesso(AppConfig request) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The field is cleared once the request has answered, so onDestroy does not cancel a
        // request that has already finished.
        conexao = null;
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void conexaoRetornouComErro(AppConfig request) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        conexao = null;
        // -401 clears the cookie and shows a dialog that cannot be dismissed; its OK button
        // finishes the screen without setting a result. -400 shows the server's own message, and
        // any other code shows the generic loyalty error.
        if (request.error.getCode() == -401) {
            CookieHelper.clearCookie(this);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.aviso);
            builder.setMessage(R.string.erro_sessao_expirada);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setCancelable(false);
            builder.show();
        } else if (request.error.getCode() == -400) {
            Snackbar.make(findViewById(R.id.tipo_envio_notas_layout), request.error.getMessage(), Snackbar.LENGTH_LONG).show();
        } else {
            Snackbar.make(findViewById(R.id.tipo_envio_notas_layout), R.string.erro_conexao_fidelidade, Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        if (conexao != null) {
            conexao.cancel();
            conexao = null;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The shared listener is cleared only if it still points at this screen, so a listener set
        // elsewhere in the meantime is left in place.
        if (ReaderManager.getInstance(this).listener == this) {
            ReaderManager.getInstance(this).listener = null;
        }
        super.onDestroy();
    }
}

/*
 * Runs a camera barcode-reading screen and routes the result of the nota lookup that follows.
 * onCreate wires the views, registers a launcher for MBLExibirNotaActivity, asks for camera
 * permission and obtains the camera provider future. onResume checks that a camera exists, builds
 * the scanner if needed and calls its b method, while onPause and onDestroy call a and drop it, so
 * the next resume builds a new one. When a BarcodeNotaConnection completes with type "nfce2", the
 * page at notaUrl is opened; any other type, or a failure, hands notaUrl to the ReaderManager
 * listener and closes the screen.
 */
package br.com.ralratro.mbleitornf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.camera.view.PreviewView;

import parking.ui.BarcodeNavigationAction;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.camera.core.CameraInfoUnavailableException;
import androidx.camera.core.CameraSelector;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import analyzer.BarcodeAnalyzer;
import scanner.BarcodeCameraBinder;
import scanner.BarcodeCameraController;
import scanning.BarcodeScannerProvider;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.Objects;
import java.util.concurrent.ExecutionException;

import network.BarcodeNotaConnection;
import network.BaseConnection;
import network.ConnectionListener;

import reader.BaseActivity;
import reader.NotaListener;
import reader.ReaderManager;

public final class MBLBarcodeActivity extends BaseActivity implements ConnectionListener {
    public static final int DEFAULT_CODE = 0;

    /**
     * Null until startScanner runs from onResume, and set back to null by onPause and onDestroy
     * after a() is called on it.
     */
    public BarcodeCameraController scanner;
    public PreviewView previewView;
    public ImageView delimitadorView;
    public ProgressBar progressBar;
    public BarcodeNotaConnection pendingTask;
    public String notaUrl;
    public float boundTop;
    public float boundBottom;
    public float boundLeft;
    public float boundRight;
    public ImageView pontoRectBarcode1;
    public ImageView pontoRectBarcode2;
    public ImageView pontoRectBarcode3;
    public ImageView pontoRectBarcode4;
    public ActivityResultLauncher<Intent> activityLauncher;
    /**
     * Set in onCreate and passed to startScanner, so a change only affects scanners built
     * afterwards.
     */
    public int resolution;
    public ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    public boolean cameraAvailable;

    @Override
    public final void onConnectionSuccess(BaseConnection connection) {
        // The spinner is hidden first, whatever type the connection is.
        progressBar.setVisibility(View.GONE);
        if (connection instanceof BarcodeNotaConnection) {
            BarcodeNotaConnection self = (BarcodeNotaConnection) connection;
            // Only type "nfce2" shows the page to the user, and this screen stays open until that
            // activity returns.
            if (self.tipo.equals("nfce2")) {
                Intent intent = new Intent(this, MBLExibirNotaActivity.class);
                intent.putExtra("url", notaUrl);
                activityLauncher.launch(intent);
            } else {
                // Every other type is delivered straight to the registered listener and this
                // screen closes; with no listener the URL goes nowhere.
                NotaListener callback = (NotaListener) ReaderManager.getInstance(this).listener;
                if (callback != null) {
                    callback.onNotaLida(notaUrl);
                }
                finish();
            }
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.mbl_barcode_leitor);
        PreviewView previewView = findViewById(R.id.preview);
        delimitadorView = findViewById(R.id.delimitador);
        this.previewView = previewView;
        ImageButton imageButton = findViewById(R.id.botao_fechar);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });
        ((Button) findViewById(R.id.botao_mudar_envio)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });
        progressBar = findViewById(R.id.progress_barcode);
        pontoRectBarcode1 = findViewById(R.id.pontoRectBracode1);
        pontoRectBarcode2 = findViewById(R.id.pontoRectBracode2);
        pontoRectBarcode3 = findViewById(R.id.pontoRectBracode3);
        pontoRectBarcode4 = findViewById(R.id.pontoRectBracode4);
        activityLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public final void onActivityResult(ActivityResult result) {
                // RESULT_OK is what MBLExibirNotaActivity sets before finishing
                // on confirm success and on its change-method button, so this screen closes with
                // it. Any other result, such as a back press, leaves the reader open.
                if (result.getResultCode() == RESULT_OK) {
                    finish();
                }
            }
        });
        resolution = 256;
        // Code 2 is the request code that onRequestPermissionsResult checks. When the permission
        // is already granted, no request is made.
        if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"}, 2);
        }
        // The future is resolved later, in onResume, so onCreate does not wait for the provider.
        cameraProviderFuture = ProcessCameraProvider.getInstance(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (scanner != null) {
            scanner.release();
            this.scanner = null;
        }
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The scanner is released and nulled on every pause, so onResume builds a fresh one
        // instead of reusing a released instance.
        if (scanner != null) {
            scanner.release();
            this.scanner = null;
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        // Any other request code goes to the superclass unchanged.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, results);
            return;
        }
        // An empty result array, as with an interrupted request, shows no alert. Only an explicit
        // denial does, and dismissing that alert closes the screen.
        if (results.length != 0 && results[0] != PackageManager.PERMISSION_GRANTED) {
            BaseActivity.showAlert(this, R.string.mbl_sem_permissao_camera, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public final void onResume() {
        super.onResume();
        // Both flags start false on every resume, so camera availability is checked again each
        // time.
        boolean hasCamera = false;
        cameraAvailable = false;
        try {
            // get blocks until the provider future completes. An ExecutionException or an
            // interrupt is only logged and leaves hasCamera false.
            ProcessCameraProvider cAmeraprovider = cameraProviderFuture.get();
            if (cAmeraprovider != null) {
                CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
                try {
                    // false when no camera matches the selector
                    hasCamera = cAmeraprovider.hasCamera(cameraSelector);
                } catch (CameraInfoUnavailableException ignored) {
                }
            }
        } catch (ExecutionException | InterruptedException e) {
            Log.w("BARCODE", "hasCameraAvailable: ", e);
        }

        // A missing provider, a failed lookup or no matching camera all reach the else branch,
        // whose alert closes the screen.
        if (hasCamera) {
            // After onPause the field is null, so each resume builds a new scanner before b() is
            // called.
            if (scanner == null) {
                startScanner(resolution);
            }
            scanner.start();
        } else {
            BaseActivity.showAlert(this, R.string.mbl_erro_camera_nao_disponivel, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
    }

    @Override
    public final void onConnectionFailure(BaseConnection connection) {
        progressBar.setVisibility(View.GONE);
        // c() is called before the type check, only while onResume has built the scanner and
        // onPause has not released it yet.
        if (this.scanner != null) {
            this.scanner.start();
        }
        if (connection instanceof BarcodeNotaConnection) {
            // A failed lookup reports notaUrl to the listener exactly as a non-"nfce2" success
            // does, so the listener cannot tell the two apart from this call.
            NotaListener callback = (NotaListener) ReaderManager.getInstance(this).listener;
            if (callback != null) {
                callback.onNotaLida(notaUrl);
            }
            finish();
        }
    }

    public final void startScanner(int resolution) {
        BarcodeScanner barcodeScanner = BarcodeScannerProvider.getClient(new BarcodeScannerOptions.Builder().setBarcodeFormats(resolution).build());
        Context applicationContext = getApplicationContext();
        BarcodeNavigationAction barcodeNavigationAction = new BarcodeNavigationAction(this, 1);
        Objects.requireNonNull(applicationContext, "Context must be non-null.");
        // Falls back to the passed context when getApplicationContext returns null.
        Context appContext = applicationContext.getApplicationContext();
        Context context = appContext != null ? appContext : applicationContext;
        BarcodeAnalyzer detector = new BarcodeAnalyzer(barcodeScanner, barcodeNavigationAction);
        // The scanner is tied to previewView, which onCreate must already have assigned, and it
        // replaces any earlier instance held in the field.
        this.scanner = new BarcodeCameraController(new BarcodeCameraBinder(context, detector, 1), this.previewView);
    }
}

/*
 * Camera screen that scans barcodes inside a centered square window. onCreate binds the views,
 * sizes the window and its four dark surrounding strips for the current orientation, reads the
 * barcode format and an optional help message from the intent, requests camera permission if
 * needed and starts fetching the CameraX provider. onResume resolves that provider and checks for
 * a back camera. It then builds the scanner controller once, from an ML Kit scanner configured
 * with the format and a handler bound to this activity, and starts it. onPause stops the
 * controller and onDestroy releases it. A denied permission or an absent camera shows a dialog
 * instead.
 */
package br.com.ralratro.mobitsplaza;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraInfoUnavailableException;
import androidx.camera.core.CameraSelector;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import analyzer.BarcodeAnalyzer;

import app.login.BarcodeScannerHandler;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;

import java.util.Objects;
import java.util.concurrent.ExecutionException;

import parking.ui.PixDialogActionListener;

import permissionrequest.PermissionRequester;

import scanner.BarcodeCameraBinder;
import scanner.BarcodeCameraController;

import scanning.BarcodeScannerProvider;

public final class BarcodeActivity extends AppCompatActivity {

    /**
     * Fallback barcode format used when the intent carries no "BarcodeFormat" extra.
     */
    public static final int DEFAULT_VALUE = 0;
    public float offsetLeft, offsetRight, offsetBottom, offsetTop;
    public PreviewView previewView;
    /**
     * Built lazily on the first resume that finds a camera, then reused on later resumes.
     */
    public BarcodeCameraController barcodeCameraController;
    public ImageView delimiter;
    public ImageView cornerMarker1;
    public ImageView cornerMarker2;
    public ImageView cornerMarker3;
    public ImageView cornerMarker4;
    public int barcodeFormat;
    /**
     * Obtained in onCreate and resolved with a blocking get in every onResume.
     */
    public ListenableFuture<ProcessCameraProvider> cameraProviderFuture;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.barcode_leitor);

        previewView = findViewById(R.id.preview);
        delimiter = findViewById(R.id.delimitador);
        cornerMarker1 = findViewById(R.id.pontoRectBracode1);
        cornerMarker2 = findViewById(R.id.pontoRectBracode2);
        cornerMarker3 = findViewById(R.id.pontoRectBracode3);
        cornerMarker4 = findViewById(R.id.pontoRectBracode4);

        // Must run after the delimiter lookup above, because the method resizes that view.
        adjustLayoutForOrientation(getResources().getConfiguration().orientation);

        barcodeFormat = getIntent().getIntExtra("BarcodeFormat", DEFAULT_VALUE);

        // The help panel becomes visible only when the caller supplied a message.
        String mensagem = getIntent().getStringExtra("BarcodeMessage");
        if (mensagem != null) {
            findViewById(R.id.ajudaView).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.mensagemTextView)).setText(mensagem);
        }

        // Request code 2 is matched in onRequestPermissionsResult. Setup continues without
        // waiting, so onResume can run while the permission prompt is showing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
            PermissionRequester.requestPermissions(
                    this,
                    new String[]{Manifest.permission.CAMERA},
                    2);
        }

        cameraProviderFuture = ProcessCameraProvider.getInstance(this);
    }

    @Override
    public final void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        adjustLayoutForOrientation(config.orientation);
    }

    public void adjustLayoutForOrientation(int orientation) {

        // Uses the screen width in portrait and the screen height in landscape as the side the
        // square must fit in.
        int heightDensity = getResources().getDisplayMetrics().widthPixels;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            heightDensity = getResources().getDisplayMetrics().heightPixels;
        }
        // Dividing first rounds down. For example, 1080 gives 1080/5 = 216 and 216*4 = 864, so the
        // square is 864 px; 1081 also gives 864.
        int rectAltura = (heightDensity / 5) * 4;

        // atualiza altura e largura do delimitador
        RelativeLayout.LayoutParams delimitadorParams =
                (RelativeLayout.LayoutParams) delimiter.getLayoutParams();
        delimitadorParams.width = rectAltura;
        delimitadorParams.height = rectAltura;
        delimiter.setLayoutParams(delimitadorParams);
        delimiter.bringToFront();//traz para frente da câmera

        // atualiza altura da imagem de fundo de cima
        ImageView fundoTop = findViewById(R.id.layoutFundoTop);
        // atualiza largura e altura da imagem de fundo de cima
        ImageView fundoRight = findViewById(R.id.layoutFundoRight);
        // atualiza altura da imagem de fundo de abaixo
        ImageView fundoBottom = findViewById(R.id.layoutFundoBottom);
        // atualiza largura e altura da imagem de fundo de esquerda
        ImageView fundoLeft = findViewById(R.id.layoutFundoLeft);


        // Top and bottom strips each take half the height left over. For example, on a 1080x1920
        // portrait screen with an 864 square, (1920-864)/2 = 528 px each.
        RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) fundoTop.getLayoutParams();
        topParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topParams.height = (getResources().getDisplayMetrics().heightPixels - rectAltura) / 2;
        fundoTop.setLayoutParams(topParams);

        // Side strips are as tall as the square and vertically centered. Each is half the leftover
        // width, for example (1080-864)/2 = 108 px, so the four strips frame the square and leave
        // it uncovered.
        RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) fundoRight.getLayoutParams();
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rightParams.width = (getResources().getDisplayMetrics().widthPixels - rectAltura) / 2;
        rightParams.height = rectAltura;
        fundoRight.setLayoutParams(rightParams);

        RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) fundoBottom.getLayoutParams();
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomParams.height = (getResources().getDisplayMetrics().heightPixels - rectAltura) / 2;
        fundoBottom.setLayoutParams(bottomParams);

        RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) fundoLeft.getLayoutParams();
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
        leftParams.width = (getResources().getDisplayMetrics().widthPixels - rectAltura) / 2;
        leftParams.height = rectAltura;
        fundoLeft.setLayoutParams(leftParams);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // Only an explicit denial shows the dialog. An empty result array, as when the
                // prompt is interrupted, does nothing.
                if (grantResults.length != 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.sem_permissao_camera);

                    builder.setPositiveButton(R.string.ok, new PixDialogActionListener(1, this));

                    builder.show();
                }
                break;
            }
            // other 'case' lines to check for other
            // permissions this app might request
            default: {
                // Other request codes go to the default handling.
                super.onRequestPermissionsResult(
                        requestCode, permissions, grantResults);
            }
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onResume() {
        super.onResume();

        boolean hasCamera = false;
        try {
            // get() blocks the main thread until the provider requested in onCreate is ready.
            ProcessCameraProvider cameraProvider = (ProcessCameraProvider) cameraProviderFuture.get();

            if (cameraProvider != null) {
                CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;

                // Check if the camera selector can be satisfied
                try {
                    // Getting any match for the default back camera filter counts as having a
                    // camera. An IllegalArgumentException leaves hasCamera false.
                    hasCamera = cameraProvider.hasCamera(cameraSelector);
                } catch (IllegalArgumentException e) {

                }
            }
        } catch (ExecutionException | InterruptedException | CameraInfoUnavailableException e) {
            // Any failure resolving the provider is logged and leaves hasCamera false, which leads
            // to the error dialog below.
            Log.w("BARCODE", "hasCameraAvailable: ", e);
        }

        if (hasCamera) {

            if (barcodeCameraController == null) {
                BarcodeScanner scanner = BarcodeScannerProvider.getClient(
                        new BarcodeScannerOptions.Builder().setBarcodeFormats(barcodeFormat).build());

                Context context = getApplicationContext();
                // Pairs the ML Kit scanner with a BarcodeScannerHandler tied to this activity. The
                // two are passed to the binder as its callback.
                BarcodeAnalyzer callback = new BarcodeAnalyzer(scanner,
                        new BarcodeScannerHandler(this));

                Objects.requireNonNull(context, "Context must be non-null.");
                // Uses the application context when one is available and keeps the given context
                // otherwise.
                Context applicationContext = context.getApplicationContext();
                context = applicationContext != null ? applicationContext : context;

                BarcodeCameraBinder binder = new BarcodeCameraBinder(context, callback, 1);

                barcodeCameraController = new BarcodeCameraController(binder, previewView);
            }

            // Started on every resume and paired with stop in onPause, so the camera runs only
            // while the screen is in the foreground.
            barcodeCameraController.start();
        } else {
            // No usable back camera, or the provider failed: the user is told, and the OK button
            // is handled by PixDialogActionListener.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.erro_camera_nao_disponivel);

            builder.setPositiveButton(R.string.ok, new PixDialogActionListener(1, this));

            builder.show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (barcodeCameraController != null) {
            barcodeCameraController.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Release happens only if a controller was ever built, which needs at least one resume
        // that found a camera.
        if (barcodeCameraController != null) {
            barcodeCameraController.release();
        }
    }
}

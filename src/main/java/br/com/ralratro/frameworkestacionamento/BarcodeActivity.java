/*
 * Runs a full-screen barcode scanner. CameraX supplies frames from the back camera, and an ML Kit
 * scanner wrapped in BarcodeAnalyzer decodes them together with a navigation action, while a
 * square frame and four dark bands mark the scan area. onCreate builds the overlay, reads the
 * requested format and optional help text, asks for camera permission and starts the asynchronous
 * camera-provider lookup. onResume waits for that lookup, checks for a back camera, builds the
 * camera controller once and starts it. onPause stops the controller and onDestroy releases it, so
 * the same controller is reused across pause and resume cycles.
 */
package br.com.ralratro.frameworkestacionamento;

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

import analytics.AnalyticsTracker;

import analyzer.BarcodeAnalyzer;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraInfoUnavailableException;
import androidx.camera.core.CameraSelector;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;

import java.util.Objects;
import java.util.concurrent.ExecutionException;

import scanner.BarcodeCameraBinder;
import scanner.BarcodeCameraController;
import scanning.BarcodeScannerProvider;

import permissionrequest.PermissionRequester;

import parking.ui.ActivityDialogClickListener;
import parking.ui.BarcodeNavigationAction;

public final class BarcodeActivity extends AppCompatActivity {

    /**
     * Fallback passed to setBarcodeFormats when the intent carries no "BarcodeFormat" extra.
     */
    public static final int DEFAULT_VALUE = 0;
    public float offsetX;
    public float offsetY;
    public float offsetWidth;

    public float offsetHeight;

    public PreviewView previewView;
    public ImageView frameView;
    public ImageView cornerView1;
    public ImageView cornerView2;
    public ImageView cornerView3;
    public ImageView cornerView4;

    /**
     * Started in onCreate and read with a blocking get() in onResume, so it must be set before the
     * first onResume.
     */
    public ListenableFuture<ProcessCameraProvider> cameraProviderFuture;

    /**
     * Created lazily on the first onResume that finds a back camera and kept until onDestroy; null
     * means there is nothing to stop or release.
     */
    public BarcodeCameraController scanner;

    /**
     * ML Kit format value read from the launching intent and handed to the scanner options in
     * onResume.
     */
    public int barcodeFormat;

    /**
     * Android delivers this only when the activity handles configuration changes itself; it
     * re-runs the overlay sizing so the square follows the new orientation.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        adjustLayoutForOrientation(newConfig.orientation);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.mb_barcode_leitor);

        previewView = findViewById(R.id.preview);

        frameView = findViewById(R.id.delimitador);

        cornerView1 = findViewById(R.id.pontoRectBracode1);

        cornerView2 = findViewById(R.id.pontoRectBracode2);

        cornerView3 = findViewById(R.id.pontoRectBracode3);

        cornerView4 = findViewById(R.id.pontoRectBracode4);

        // Must come after frameView is looked up, because the sizing method reads and rewrites its
        // layout params.
        adjustLayoutForOrientation(getResources().getConfiguration().orientation);

        barcodeFormat = getIntent().getIntExtra("BarcodeFormat", DEFAULT_VALUE);

        // The help panel stays hidden unless the caller supplies a message.
        String textoAjuda = getIntent().getStringExtra("BarcodeMessage");
        if (textoAjuda != null) {
            findViewById(R.id.ajudaView).setVisibility(View.VISIBLE);
            final TextView mensagemTextView = findViewById(R.id.mensagemTextView);
            mensagemTextView.setText(textoAjuda);
        }

        // Only asks for the permission; the camera is still set up in onResume, and a refusal is
        // handled in onRequestPermissionsResult, whose check on request code 2 must match this
        // call.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            PermissionRequester.request(this, new String[]{android.Manifest.permission.CAMERA}, 2);
        }

        // Asynchronous; the provider is collected in onResume.
        cameraProviderFuture = ProcessCameraProvider.getInstance(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Null when no camera was found or onResume never ran.
        if (scanner != null) {
            scanner.release();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Stops without releasing, so the next onResume can start the same controller again.
        if (scanner != null) {
            scanner.stop();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 2, the camera request from onCreate, is handled here; every other code goes to
        // the superclass.
        if (requestCode == 2) {
            // An empty result array, as when the request is interrupted, shows nothing; only an
            // explicit denial of the first permission shows the dialog.
            if (grantResults.length != 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setMessage(R.string.mb_sem_permissao_camera);
                alertDialogBuilder.setPositiveButton(R.string.mb_ok, new ActivityDialogClickListener(0, this));
                alertDialogBuilder.show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public final void onResume() {
        super.onResume();

        AnalyticsTracker.trackScreen(this, getString(R.string.mb_ga_scanner_de_ticket),
                getString(R.string.mb_fb_sw_scanner_ticket), null, null);

        // Any failure below leaves this false, which leads to the camera-unavailable dialog.
        boolean hasCamera = false;
        try {
            // get() blocks the main thread until the lookup started in onCreate completes.
            ProcessCameraProvider cameraProvider = cameraProviderFuture.get();

            if (cameraProvider != null) {
                try {
                    CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
                    hasCamera = cameraProvider.hasCamera(cameraSelector);
                } catch (IllegalArgumentException e) {
                    hasCamera = false;
                }
            }
        } catch (ExecutionException | InterruptedException | CameraInfoUnavailableException e) {
            Log.w("BARCODE", "hasCameraAvailable: ", e);
        }

        if (hasCamera) {
            // Built only once; later resumes just restart the existing controller.
            if (scanner == null) {
                // The scanner is limited to the formats requested through the intent.
                BarcodeScanner barcodeScanner = BarcodeScannerProvider.getClient(new BarcodeScannerOptions.Builder().setBarcodeFormats(barcodeFormat).build());
                Context applicationContext = getApplicationContext();
                BarcodeNavigationAction navigationAction = new BarcodeNavigationAction(this, 0);
                // Throws NullPointerException with this message when there is no application
                // context.
                Objects.requireNonNull(applicationContext, "Context must be non-null.");
                // prefer the application-level context when one is available
                Context appContext = applicationContext.getApplicationContext();
                Context context = appContext != null ? appContext : applicationContext;
                BarcodeAnalyzer barcodeAnalyzer = new BarcodeAnalyzer(barcodeScanner, navigationAction);
                // The binder receives the application-level context rather than this activity, and
                // the controller renders into previewView.
                scanner = new BarcodeCameraController(new BarcodeCameraBinder(context, barcodeAnalyzer, 1), previewView);
            }
            scanner.start();
        } else {
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(R.string.mb_erro_camera_nao_disponivel);
            alertDialogBuilder.setPositiveButton(R.string.mb_ok, new ActivityDialogClickListener(0, this));
            alertDialogBuilder.show();
        }
    }

    /**
     * Sizes the overlay as a square 4/5 of the width in portrait, or of the height in landscape,
     * with four dark bands around it. The top and bottom bands each take half the leftover height.
     * The left and right bands each take half the leftover width and match the square's height,
     * centred vertically. Example: a 1080x1920 portrait screen gives size 1080, a square of 864,
     * top and bottom bands 528 tall, and side bands 108 wide and 864 tall.
     */
    public final void adjustLayoutForOrientation(int orientation) {
        int size = getResources().getDisplayMetrics().widthPixels;
        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            size = getResources().getDisplayMetrics().heightPixels;
        }

        // Divides before multiplying, so the result is rounded down to a multiple of 4: 1083 gives
        // 216 * 4 = 864.
        int tamanhoVisible = (size / 5) * 4;

        RelativeLayout.LayoutParams overlayLayoutParams = (RelativeLayout.LayoutParams) frameView.getLayoutParams();
        overlayLayoutParams.width = tamanhoVisible;
        overlayLayoutParams.height = tamanhoVisible;
        frameView.setLayoutParams(overlayLayoutParams);
        // Moves the frame to the top of its siblings so the bands and other views do not cover it.
        frameView.bringToFront();

        final ImageView fundoTopView = findViewById(R.id.layoutFundoTop);
        final ImageView fundoRightView = findViewById(R.id.layoutFundoRight);
        final ImageView fundoBottomView = findViewById(R.id.layoutFundoBottom);
        final ImageView fundoLeftView = findViewById(R.id.layoutFundoLeft);

        RelativeLayout.LayoutParams topLayoutParams = (RelativeLayout.LayoutParams) fundoTopView.getLayoutParams();
        topLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topLayoutParams.height = (getResources().getDisplayMetrics().heightPixels - tamanhoVisible) / 2;
        fundoTopView.setLayoutParams(topLayoutParams);

        RelativeLayout.LayoutParams rightLayoutParams = (RelativeLayout.LayoutParams) fundoRightView.getLayoutParams();
        rightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rightLayoutParams.width = (getResources().getDisplayMetrics().widthPixels - tamanhoVisible) / 2;
        rightLayoutParams.height = tamanhoVisible;
        fundoRightView.setLayoutParams(rightLayoutParams);

        RelativeLayout.LayoutParams bottomLayoutParams = (RelativeLayout.LayoutParams) fundoBottomView.getLayoutParams();
        bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLayoutParams.height = (getResources().getDisplayMetrics().heightPixels - tamanhoVisible) / 2;
        fundoBottomView.setLayoutParams(bottomLayoutParams);

        RelativeLayout.LayoutParams leftLayoutParams = (RelativeLayout.LayoutParams) fundoLeftView.getLayoutParams();
        leftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        leftLayoutParams.width = (getResources().getDisplayMetrics().widthPixels - tamanhoVisible) / 2;
        leftLayoutParams.height = tamanhoVisible;
        fundoLeftView.setLayoutParams(leftLayoutParams);
    }
}

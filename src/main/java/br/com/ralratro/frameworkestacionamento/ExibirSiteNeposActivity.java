/*
 * Variant of the in-app browser for an embedded flow. It hides the navigation buttons and replaces
 * the parent's WebViewClient. It finishes with RESULT_OK when the page navigates to a return
 * address. Every page start restarts a shared SessionTimer and a PollingTimer. The poller runs a
 * script every 50 ms that hides the page's MUI snackbars, then restarts itself, until onPause or
 * onDestroy cancels it. While exitConfirmPending is set, both back paths ask for confirmation
 * instead of leaving.
 */
package br.com.ralratro.frameworkestacionamento;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import parking.ui.SessionTimer;

import analytics.AnalyticsTracker;

public class ExibirSiteNeposActivity extends ExibirSiteActivity {
    public SessionTimer sessionTimer;
    public PollingTimer pollingTimer;
    public final static int DEFAULT_INDEX = 0;

    /**
     * When true, onBackPressed and handleBackNavigation show showCancelDialog instead of closing.
     * The dialog's cancel listener clears it.
     */
    public boolean exitConfirmPending;
    /**
     * Kept so onDestroy can dismiss a dialog that is still on screen.
     */
    public AlertDialog exitDialog;

    // Ao terminar, oculta os snackbars da página e agenda a próxima execução
    private class PollingTimer extends CountDownTimer {
        public PollingTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void onFinish() {
            // The script finds every element with the MuiSnackbar-root class and sets its inline
            // style to display:none. The null callback discards the result.
            webView.evaluateJavascript("javascript:for (let element of document.getElementsByClassName('MuiSnackbar-root')){ element.setAttribute('style', 'display:none'); }", null);
            // Restarting from onFinish turns the one-shot countdown into a loop with one run per
            // 50 ms period.
            startJsPolling();
        }

        /**
         * Ticks do no work; only onFinish matters.
         */
        public void onTick(long millisUntilFinished) {
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // super.onCreate has already set up the view, the toolbar and the load. The client
        // installed below replaces the parent's.
        super.onCreate(savedInstanceState);
        RelativeLayout botoes = findViewById(R.id.webview_botoes);
        // The back, forward and reload bar is hidden, so this flow offers no manual browsing.
        botoes.setVisibility(View.GONE);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL containing the return address ends the flow with RESULT_OK and an empty
                // intent. Returning true keeps the WebView from loading that address.
                if (url.contains("https://www.retorno-cadastro.example/")) {
                    Intent resultIntent = new Intent();
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                    return true;
                }

                view.loadUrl(url);

                /*
                From the docs: "Give the host application a chance to take control
                when a URL is about to be loaded in the current WebView. If WebViewClient is not provided, by
                default WebView will ask Activity Manager to choose the proper handler for the url. If
                WebViewClient is provided, return true means the host application handles the url, while
                return false means the current WebView handles the url."
                 */
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setProgress(100);
                progressBar.setVisibility(View.GONE);
                updateNavigationButtons();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);

                // One SessionTimer is reused. It is created lazily, and otherwise cancelled before
                // start, so each page load resets the countdown instead of running a second one.
                if (sessionTimer == null) {
                    sessionTimer = new SessionTimer(ExibirSiteNeposActivity.this);
                } else {
                    sessionTimer.cancel();
                }
                sessionTimer.start();

                // Restarts the snackbar poller so snackbars on the new page are hidden too.
                startJsPolling();
            }
        });
    }

    @Override
    public final void onDestroy() {
        // The dialog is dismissed and both timers stopped before teardown, so no timer callback
        // reaches a destroyed activity.
        if(exitDialog != null && exitDialog.isShowing()) exitDialog.dismiss();
        if (pollingTimer != null) pollingTimer.cancel();
        if (sessionTimer != null) sessionTimer.cancel();
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        // Both timers stop while the screen is in the background, and onResume cancels and starts
        // them again.
        if (pollingTimer != null) pollingTimer.cancel();
        if (sessionTimer != null) sessionTimer.cancel();
        super.onPause();
    }

    @Override
    public final void onBackPressed() {
        // With confirmation pending, the press only opens the dialog and the activity stays open.
        if (exitConfirmPending) {
            showCancelDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        if (exitConfirmPending) {
            showCancelDialog();
        } else {
            finish();
            return true;
        }
        return false;
    }

    public final void showCancelDialog() {
        // params.cancelable is set to false. The positive button finishes the activity, and the
        // negative one is handled by CancelDialogListener.
        dialogs.AlertDialogBuilder builder = new dialogs.AlertDialogBuilder(this);
        builder.setTitle(R.string.mb_titulo_atencao);
        builder.setMessage(R.string.mb_mensagem_cancelar_cadastro_cartao);
        builder.params.cancelable = false;
        builder.setPositiveButton(R.string.mb_sim,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        builder.setNegativeButton(R.string.mb_nao, new CancelDialogListener());
        // On cancel, the pending flag is cleared and the session countdown restarts. This uses the
        // sessionTimer created earlier by onResume or a page start.
        builder.params.onCancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                exitConfirmPending = false;
                sessionTimer.start();
            }
        };
        // Stored so onDestroy can close it.
        exitDialog = builder.create();
        exitDialog.show();
    }

    @Override
    public final void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreenView(ExibirSiteNeposActivity.this, getString(R.string.mb_ga_gravar_cartao), getString(R.string.mb_fb_sw_gravar_cartao),
                null, null);
        // Restarts both timers that onPause cancelled, using the same cancel-then-start reuse as
        // onPageStarted.
        startJsPolling();

        if (sessionTimer == null) {
            sessionTimer = new SessionTimer(this);
        } else {
            sessionTimer.cancel();
        }
        sessionTimer.start();
    }

    /**
     * A single shared PollingTimer is kept. Cancelling before start means calls from page starts,
     * resume and its own onFinish never leave two loops running.
     */
    public final void startJsPolling() {
        if (pollingTimer == null) {
            // A total of 50 ms with a 50 ms interval, so each run finishes after one period.
            pollingTimer = new PollingTimer(50, 50);
        } else {
            pollingTimer.cancel();
        }
        pollingTimer.start();
    }
}

package br.com.ralratro.frameworkestacionamento;

import android.content.DialogInterface;

/**
 * "No" of a confirmation: cancels the dialog, so its cancel listener runs.
 */
public final class CancelDialogListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}

/*
 * Dialog button listener whose onClick takes no action of its own.
 */
package br.com.ralratro.frameworkestacionamento;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}

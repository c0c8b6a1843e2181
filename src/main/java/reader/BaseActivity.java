/*
 * Base of the nota reader's screens: a plain AppCompatActivity (they set up their own toolbar) with
 * the reader's alert helper.
 */
package reader;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    /** A message with a single OK button that runs the listener; it cannot be dismissed otherwise. */
    public static void showAlert(Activity activity, int message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }
}

/*
 * Fluent builder in two stages. The setters only record values into the public params, and the
 * resource-id overloads resolve text through the context at call time. create then copies params
 * into a fresh AlertDialog.Builder, and show is create plus display. Because params is read only
 * in create, fields written directly after the setters still take effect.
 */
package dialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/** Collects title, message, buttons and flags in {@link #params}, then builds an AppCompat AlertDialog. */
public class AlertDialogBuilder {

    /** What the dialog will show; callers may set these fields directly. */
    public static class Params {
        public CharSequence title;
        public CharSequence message;
        /**
         * The dialog can be dismissed with back or an outside touch unless setCancelable(false) is
         * called.
         */
        public boolean cancelable = true;
        /**
         * No setter fills this field; it is set only by writing params directly.
         */
        public DialogInterface.OnCancelListener onCancelListener;
        public CharSequence positiveText;
        public DialogInterface.OnClickListener positiveListener;
        public CharSequence negativeText;
        public DialogInterface.OnClickListener negativeListener;
    }

    public final Params params = new Params();
    private final Context context;

    public AlertDialogBuilder(Context context) {
        this.context = context;
    }

    public AlertDialogBuilder setTitle(CharSequence title) { params.title = title; return this; }
    /**
     * The resource is resolved immediately with getText, so any styling spans in the string are
     * kept.
     */
    public AlertDialogBuilder setTitle(int titleRes) { return setTitle(context.getText(titleRes)); }
    public AlertDialogBuilder setTitleResource(int titleRes) { return setTitle(titleRes); }
    public AlertDialogBuilder setMessage(CharSequence message) { params.message = message; return this; }
    public AlertDialogBuilder setMessage(int messageRes) { return setMessage(context.getText(messageRes)); }
    public AlertDialogBuilder setCancelable(boolean cancelable) { params.cancelable = cancelable; return this; }

    public AlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        params.positiveText = text;
        params.positiveListener = listener;
        return this;
    }

    public AlertDialogBuilder setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
        return setPositiveButton(context.getText(textRes), listener);
    }

    public AlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        params.negativeText = text;
        params.negativeListener = listener;
        return this;
    }

    public AlertDialogBuilder setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
        return setNegativeButton(context.getText(textRes), listener);
    }

    /** A negative button that only closes the dialog. */
    public AlertDialogBuilder setNegativeButton(CharSequence text) { return setNegativeButton(text, null); }

    /**
     * A button is added only when its text is set, so a listener given without text is dropped. A
     * button with a null listener still dismisses the dialog when tapped.
     */
    public AlertDialog create() {
        AlertDialog.Builder b = new AlertDialog.Builder(context)
                .setTitle(params.title)
                .setMessage(params.message)
                .setCancelable(params.cancelable)
                .setOnCancelListener(params.onCancelListener);
        if (params.positiveText != null) b.setPositiveButton(params.positiveText, params.positiveListener);
        if (params.negativeText != null) b.setNegativeButton(params.negativeText, params.negativeListener);
        return b.create();
    }

    /**
     * Showing a dialog must happen on the thread that owns the UI, normally the main thread.
     */
    public AlertDialog show() {
        AlertDialog dialog = create();
        dialog.show();
        return dialog;
    }
}

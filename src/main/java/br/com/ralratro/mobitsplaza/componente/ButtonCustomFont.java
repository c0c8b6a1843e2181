/*
 * AppCompatButton subclass with the code and layout-inflation constructors; it adds no behavior of
 * its own.
 */
package br.com.ralratro.mobitsplaza.componente;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/** The app's button as declared in the layouts. */
public class ButtonCustomFont extends AppCompatButton {
    public ButtonCustomFont(Context context) {
        super(context);
    }

    public ButtonCustomFont(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package br.com.ralratro.mobitsplaza.componente;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** The app's text view (also used as a flat button) as declared in the layouts. */
public class TextViewCustomFont extends AppCompatTextView {
    public TextViewCustomFont(Context context) {
        super(context);
    }

    public TextViewCustomFont(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

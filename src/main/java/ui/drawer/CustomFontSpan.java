/*
 * Both the draw state and the measure state get the same typeface, so text width is measured with
 * the font the text is drawn in.
 */
package ui.drawer;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws the spanned text with the font at the given assets path.
 */
public final class CustomFontSpan extends MetricAffectingSpan {

    public final Typeface typeface;

    public CustomFontSpan(Activity activity, String fontPath) {
        // The typeface is loaded once per span; a missing asset path makes createFromAsset throw
        // here.
        this.typeface = Typeface.createFromAsset(activity.getAssets(), fontPath);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}

/*
 * Applies a Typeface object to spanned text, where the base TypefaceSpan takes only a family name.
 * The family is still passed to the superclass, but both paint hooks below replace it with the
 * stored typeface.
 */
package app.lorvetra.tpacustomers.spans;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A TypefaceSpan that draws and measures its text with the given typeface.
 */
public class CustomTypefaceSpan extends TypefaceSpan {
    public final Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

    /**
     * Measuring has to use the same typeface as drawing, or layout would size the span for a
     * different font than the one it draws.
     */
    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}

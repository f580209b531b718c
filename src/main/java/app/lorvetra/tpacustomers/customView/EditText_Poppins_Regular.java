/*
 * A text field that uses the same asset font as the other custom views and aligns its text again
 * on every change. The font is not loaded in the layout editor.
 */
package app.lorvetra.tpacustomers.customView;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatEditText;

public class EditText_Poppins_Regular extends AppCompatEditText {
    public EditText_Poppins_Regular(Context context, AttributeSet attrs){
        super(context,attrs);
        if (!isInEditMode()) {
            Typeface font = Typeface.createFromAsset(getContext().getAssets(),"font/IRANYekanFarsiDigit.ttf");
            setTypeface(font);
        }
    }

    /**
     * Forwards the watcher unchanged, so watchers behave as in AppCompatEditText.
     */
    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        super.addTextChangedListener(watcher);
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Empty field aligns to the start (hint side), typed text to the end
        if (getText() != null) {
            // The field's current text is checked rather than the callback's text argument, and
            // gravity is set again on every edit.
            setGravity(getText().toString().isEmpty() ? Gravity.START : Gravity.END);
        }
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }
}

/*
 * A text view that loads the same asset font file as the custom button and text field, except in
 * the layout editor, where isInEditMode() is true.
 */
package app.lorvetra.tpacustomers.customView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MyTextView_Poppins_Medium extends AppCompatTextView {
    public MyTextView_Poppins_Medium(Context context, AttributeSet attrs){
        super(context,attrs);
        if (!isInEditMode()) {
            Typeface font = Typeface.createFromAsset(getContext().getAssets(),"font/IRANYekanFarsiDigit.ttf");
            setTypeface(font);
        }
    }
}

/*
 * A button that loads its typeface from a font file in the app's assets. The loading is skipped in
 * the layout editor, where isInEditMode() is true.
 */
package app.lorvetra.tpacustomers.customView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class Button_Poppins_Regular extends AppCompatButton {
    public Button_Poppins_Regular(Context context, AttributeSet attrs){
        super(context,attrs);
        if (!isInEditMode()) {
            Typeface font = Typeface.createFromAsset(getContext().getAssets(),"font/IRANYekanFarsiDigit.ttf");
            setTypeface(font);
        }
    }
}

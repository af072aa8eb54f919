/*
 * Text view that, when inflated with XML attributes, loads a font from the app's assets and sets
 * it as its typeface.
 */
package com.evtavia.classicalrealtabla;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MetaFont extends AppCompatTextView {

    private static final int[] ATTRS = new int[] {
            android.R.attr.textSize,
            android.R.attr.text,
            android.R.attr.textColor
    };

    /**
     * The font is applied after the superclass constructor, so it replaces any typeface set
     * through XML styles.
     */
    public MetaFont(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyFont(attrs);
    }

    private void applyFont(AttributeSet attrs){
        // With no attributes, the default typeface stays.
        if (attrs != null){
            final TypedArray ta = getContext().obtainStyledAttributes(attrs,ATTRS);

            // Each instance loads the asset file again when it is constructed.
            final Typeface typeface = Typeface.createFromAsset(
                    getContext().getAssets(),
                    "AvenirLTStd-Medium.otf");
            setTypeface(typeface);

            // Recycling returns the styled-attribute array to the shared pool.
            ta.recycle();
        }
    }
}

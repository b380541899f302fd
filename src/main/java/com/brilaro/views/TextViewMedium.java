/*
 * TextView that forces the system sans-serif-medium family with a NORMAL style, so the weight
 * comes from the family and not from a bold style. Every constructor calls init after super, so
 * this face overrides any typeface from XML.
 */
package com.brilaro.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView drawn in the medium face of the system sans-serif font.
 */
public class TextViewMedium extends TextView {

    public TextViewMedium(Context context) {
        super(context);
        init();
    }

    public TextViewMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextViewMedium(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }
}

/*
 * Edit text that, outside the layout editor preview, passes itself, its context and its XML
 * attributes to RobotoFontHelper.applyFont after the AppCompat superclass is constructed.
 */
package com.cyritro.countdown.robototextview.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.cyritro.countdown.robototextview.util.RobotoFontHelper;

public class RobotoEditText extends AppCompatEditText {

    public RobotoEditText(Context context) {
        // Delegates with null attributes, so applyFont runs once, through the two-argument
        // constructor.
        this(context, null);
    }

    public RobotoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            RobotoFontHelper.applyFont(this, context, attrs);
        }
    }

    public RobotoEditText(Context context, AttributeSet attrs, int defStyle) {
        // defStyle reaches only the superclass; applyFont sees just the context and attrs.
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            RobotoFontHelper.applyFont(this, context, attrs);
        }
    }

}

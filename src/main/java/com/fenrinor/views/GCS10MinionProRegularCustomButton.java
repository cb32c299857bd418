/*
 * Button that draws its text in the Optima.ttf font from the app's assets, loaded when the view is
 * constructed.
 */
package com.fenrinor.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class GCS10MinionProRegularCustomButton extends Button {
    public GCS10MinionProRegularCustomButton(Context context) {
        super(context);
        applyTypeface();
    }

    public GCS10MinionProRegularCustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public GCS10MinionProRegularCustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface();
    }

    /**
     * Called from all three constructors, so buttons made in code and buttons inflated from
     * layouts, with or without a style, get the same font. Each new button loads the asset again.
     */
    private void applyTypeface() {
        Typeface customFont = Typeface.createFromAsset(getContext().getAssets(), "Optima.ttf");
        setTypeface(customFont);
    }
}

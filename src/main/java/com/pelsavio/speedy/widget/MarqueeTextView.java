/*
 * A TextView that always claims to have focus.
 */
package com.pelsavio.speedy.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class MarqueeTextView extends AppCompatTextView {

    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returning true lets TextView's focus-dependent behaviour, such as marquee scrolling, run
     * without real focus.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}

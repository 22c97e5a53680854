// Stand-in for com.kennyc.view.MultiStateView: a FrameLayout that shows only the child for the
// current state. A child is picked by its android:tag ("content", "error", "empty", "loading");
// a child without one of these tags counts as content. The state starts as the one named by the
// view's own android:tag, or content.
package com.kennyc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Arrays;

public class MultiStateView extends FrameLayout {
    public static final int VIEW_STATE_CONTENT = 0;
    public static final int VIEW_STATE_ERROR = 1;

    private static final String[] TAGS = {"content", "error", "empty", "loading"};

    private int viewState = VIEW_STATE_CONTENT;

    public MultiStateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewState = Math.max(VIEW_STATE_CONTENT, Arrays.asList(TAGS).indexOf(getTag()));
    }

    public void setViewState(int state) {
        viewState = state;
        for (int k = 0; k < getChildCount(); k++) {
            updateVisibility(getChildAt(k));
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        updateVisibility(child);
    }

    private void updateVisibility(View child) {
        int state = VIEW_STATE_CONTENT;
        for (int k = 0; k < TAGS.length; k++) {
            if (TAGS[k].equals(child.getTag())) {
                state = k;
            }
        }
        child.setVisibility(state == viewState ? View.VISIBLE : View.GONE);
    }
}

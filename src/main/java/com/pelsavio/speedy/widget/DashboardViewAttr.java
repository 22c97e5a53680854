/*
 * Reads the DashboardView styleable attributes once, in the constructor, applying a default where
 * one is given. It then recycles the TypedArray and serves the values through getters;
 * DashboardView copies them into its own fields when it is built.
 */
package com.pelsavio.speedy.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.pelsavio.speedy.R;
import com.pelsavio.speedy.util.DimensionUtil;

public class DashboardViewAttr {
    private int textSize;
    private String title = "";
    private int progressWidth;
    private String unit;
    /**
     * A color of 0 is the default for the start and end colors, and DashboardView treats it as
     * unset.
     */
    private int startColor, endColor, ringColor;
    private int textColor;
    private int labelColor;

    private int skyColor;
    private int outsideColor;
    private float labelSize;
    private float maxNum;
    private int inset;

    private CharSequence[] labels;
    private float startNum;

    public DashboardViewAttr(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DashboardView, defStyleAttr, 0);
        // The default of 27sp is converted to pixels.
        textSize = array.getDimensionPixelSize(R.styleable.DashboardView_dashTextSize, DimensionUtil.spToPx(27, context));
        // getString yields null when the attribute is absent, replacing the empty-string
        // initializer.
        title = array.getString(R.styleable.DashboardView_dashTitle);
        // The 24f default is taken as pixels, not converted from dp.
        progressWidth = (int) array.getDimension(R.styleable.DashboardView_dashProgressWidth, 24f);
        unit = array.getString(R.styleable.DashboardView_dashUnit);
        textColor = array.getColor(R.styleable.DashboardView_dashTextColor, context.getResources().getColor(R.color.black));
        ringColor = array.getColor(R.styleable.DashboardView_dashRingColor, 0);
        startColor = array.getColor(R.styleable.DashboardView_dashStartColor, 0);
        endColor = array.getColor(R.styleable.DashboardView_dashEndColor, 0);
        // Both are read as integers and widen to float; the defaults give a 0–120 range.
        startNum = array.getInt(R.styleable.DashboardView_dashStartNum, 0);
        maxNum = array.getInt(R.styleable.DashboardView_dashMaxNum, 120);
        // Read as a plain integer count of dp and converted. A result of 0 tells DashboardView to
        // derive the inset from progressWidth.
        inset = DimensionUtil.dpToPx(array.getInt(R.styleable.DashboardView_dashInset, 0), context);
        skyColor = array.getColor(R.styleable.DashboardView_dashSkyColor, context.getResources().getColor(R.color.skyblue));
        // Null when absent; DashboardView then uses an empty array and 41 ticks.
        labels = array.getTextArray(R.styleable.DashboardView_dashLabels);
        labelColor = array.getColor(R.styleable.DashboardView_dashLabelColor, context.getResources().getColor(android.R.color.black));
        // 10 pixels when absent.
        labelSize = array.getDimension(R.styleable.DashboardView_dashLabelSize, 10.0F);
        outsideColor = array.getColor(R.styleable.DashboardView_dashOutsideColor, context.getResources().getColor(R.color.outsideBlue));
        // Recycle comes last, since the array must not be read afterwards.
        array.recycle();
    }

    public int getOutsideColor() {
        return outsideColor;
    }

    public int getInset() {
        return inset;
    }

    public float getStartNum() {
        return startNum;
    }

    public float getMaxNum() {
        return maxNum;
    }

    public int getEndColor() {
        return endColor;
    }

    public int getStartColor() {
        return startColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public String getTitle() {
        return title;
    }

    public int getProgressWidth() {
        return progressWidth;
    }

    public String getUnit() {
        return unit;
    }

    public int getTextColor() {
        return textColor;
    }

    public CharSequence[] getLabels() {
        return labels;
    }

    public float getLabelSize() {
        return labelSize;
    }

    public int getLabelColor() {
        return labelColor;
    }
}

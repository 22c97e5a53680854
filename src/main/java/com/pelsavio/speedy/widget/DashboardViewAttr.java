package com.pelsavio.speedy.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.pelsavio.speedy.R;
import com.pelsavio.speedy.util.DimensionUtil;

/**
 * Reads DashboardView's XML attributes once, at construction; the getters return the stored
 * values.
 */
public class DashboardViewAttr {
    private int textSize;
    private String title = "";
    private int progressWidth;
    private String unit;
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
        // Numeric indices are positions in R.styleable.DashboardView and must match that array's
        // order.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DashboardView, defStyleAttr, 0);
        textSize = array.getDimensionPixelSize(0, DimensionUtil.spToPx(27, context));
        // getString returns null when the attribute is absent, replacing the "" initializer.
        title = array.getString(1);
        // Defaults when absent: 24px progress width, range 0 to 120, inset 0 (derived later by
        // DashboardView), and colours 0 (no gradient).
        progressWidth = (int) array.getDimension(3, 24f);
        unit = array.getString(4);
        textColor = array.getColor(6, context.getResources().getColor(R.color.black));
        ringColor = array.getColor(5, 0);
        startColor = array.getColor(7, 0);
        endColor = array.getColor(8, 0);
        startNum = array.getInt(9, 0);
        maxNum = array.getInt(10, 120);
        // Read as whole dp and converted to pixels.
        inset = DimensionUtil.dpToPx(array.getInt(2, 0), context);
        skyColor = array.getColor(11, context.getResources().getColor(R.color.skyblue));
        labels = array.getTextArray(12);
        labelColor = array.getColor(14, context.getResources().getColor(android.R.color.black));
        labelSize = array.getDimension(13, 10.0F);
        outsideColor = array.getColor(15, context.getResources().getColor(R.color.outsideBlue));
        // Must come last; the array can't be read after recycle.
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

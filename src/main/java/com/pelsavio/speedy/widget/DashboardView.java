/*
 * Draws a gauge dial centred in the view and swings its pointer to the percentage given to
 * setPercent. Styling comes from DashboardViewAttr at construction. setPercent runs a
 * ValueAnimator whose frames store percent and invalidate. onDraw turns percent into a 0–1
 * fraction and paints wedges, ticks and labels, a gradient ring, the track, the pointer, face
 * icons and value text, in that order. The draw steps overwrite shared sizes such as strokeUnit
 * and textSpacing, so their order matters. onSizeChanged sets the view size and track bounds
 * before drawing, and releasing a tap on the tips icon calls the OnItemSelectListener.
 */
package com.pelsavio.speedy.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.pelsavio.speedy.R;
import com.pelsavio.speedy.util.DimensionUtil;
import com.pelsavio.speedy.util.FloatFormatter;

public class DashboardView extends View {
    private Context context;
    private DashboardViewAttr attr;
    /**
     * May stay null; onTouchEvent checks it before calling.
     */
    private OnItemSelectListener itemSelectListener;
    /**
     * Sweep-gradient colors for progressPaint; a value of 0 counts as unset and leaves the shader
     * unchanged (see updateProgressShader).
     */
    private int startColor, endColor;
    private int pointerColor;
    private Paint yellowArcPaint;
    private Paint greenArcPaint;
    private Paint highGreenArcPaint;

    /**
     * Builds attr before init, because readAttributes pulls every setting from it.
     */
    public DashboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        attr = new DashboardViewAttr(context, attrs, defStyleAttr);
        init(context);
    }

    public DashboardView(Context context) {
        this(context, null);
        init(context);
    }

    public DashboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(context);
    }

    private Paint outlinePaint;
    private Paint centerDotPaint;
    private Paint centerPaint;
    private Paint pointerPaint;
    private Paint majorTickPaint;
    private Paint trackPaint;
    private Paint progressPaint;
    private Paint textPaint;
    private Paint bitmapPaint;
    private Paint blackPaint;
    /**
     * Ticks per label gap. readAttributes replaces this initial 3 with 4, so every fourth tick
     * carries a label.
     */
    private int labelStep = 3;
    private Paint redArcPaint;
    /**
     * Ring thickness in pixels; it feeds the track stroke, the default inset, the pointer length
     * and the tick ring radius.
     */
    private int progressWidth;
    /**
     * Recomputed on every frame by drawPointer and drawBackgroundArcs.
     */
    private int dialRadius;
    /**
     * Shared unit overwritten as drawing proceeds: viewWidth/15 in readAttributes, viewWidth/35 in
     * drawRainbowArc, viewWidth/50 in drawPointer. Each user reads the value its own step has just
     * set.
     */
    private int strokeUnit;
    /**
     * Set in drawRainbowArc and read later in the same frame by drawFaceIcons and drawValueText,
     * so the ring must be drawn before them.
     */
    private int textSpacing;
    private Paint scaleTextPaint;
    private Paint minorTickPaint;
    private Paint backgroundPaint;
    private int tickCount;
    /**
     * Never null after readAttributes, because a missing label array becomes an empty one.
     */
    private CharSequence[] labels = null;
    /**
     * Null until drawValueText first gets past its unit check; the hit test in onTouchEvent
     * depends on that.
     */
    private Bitmap tipsBitmap;
    /**
     * Reassigned by drawBackgroundArcs and by drawRainbowArc, each with its own radius.
     */
    private RectF arcRect;

    /**
     * Runs from init, before layout, and copies attr values into fields. The tick count follows
     * the labels so that label k sits on tick k*labelStep.
     */
    private void readAttributes() {
        strokeUnit = viewWidth / 15;
        labels = attr.getLabels();
        labelStep = 4;

        // Example: 7 labels give (7-1)*4+1 = 25 ticks, with labels on ticks 0, 4, …, 24. With no
        // labels the scale has 41 plain ticks.
        if (labels != null && labels.length != 0) {
            tickCount = (labels.length - 1) * labelStep + 1;
        } else {

            labels = new String[0];
            tickCount = 41;
        }


        textSize = attr.getTextSize();
        textColor = attr.getTextColor();
        text = attr.getTitle();
        progressWidth = attr.getProgressWidth();
        // The slash is prepended only here; setUnit stores its argument as given.
        unit = "/" + attr.getUnit();
        startColor = attr.getStartColor();
        endColor = attr.getEndColor();
        startNum = attr.getStartNum();
        maxNum = attr.getMaxNum();
        pointerColor = attr.getOutsideColor();
        // An inset of 0 means unset. With the default 24 px progress width, the inset becomes 34.
        if (attr.getInset() == 0) {
            inset = progressWidth + 10;
        } else {
            inset = attr.getInset();
        }
    }

    /**
     * Must follow readAttributes, since it reads progressWidth, strokeUnit and textColor.
     */
    private void initPaints() {

        outlinePaint = new Paint();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2);
        outlinePaint.setColor(getResources().getColor(R.color.shadow));
        outlinePaint.setDither(true);
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setDither(true);
        centerPaint = new Paint();
        centerPaint.setAntiAlias(true);
        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setColor(getResources().getColor(R.color.white));
        centerPaint.setDither(true);
        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        // The track starts 12 px thinner than the progress width; setProgressStroke later sets
        // both paints to the full width.
        trackPaint.setStrokeWidth(progressWidth - 12);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(getResources().getColor(R.color.shadow));
        trackPaint.setDither(true);
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(getResources().getColor(R.color.white));
        centerDotPaint = new Paint();
        centerDotPaint.setAntiAlias(true);
        centerDotPaint.setStyle(Paint.Style.FILL);
        centerDotPaint.setDither(true);

        // The colored arc paints get strokeUnit here, but drawRainbowArc resets their widths on
        // every frame.
        redArcPaint = new Paint();
        redArcPaint.setAntiAlias(true);
        redArcPaint.setColor(getResources().getColor(R.color.RED));
        redArcPaint.setStrokeWidth(strokeUnit);
        redArcPaint.setStyle(Paint.Style.STROKE);
        redArcPaint.setDither(true);
        orangeArcPaint = new Paint();
        orangeArcPaint.setAntiAlias(true);
        orangeArcPaint.setColor(getResources().getColor(R.color.ORANGE));
        orangeArcPaint.setStrokeWidth(strokeUnit);
        orangeArcPaint.setStyle(Paint.Style.STROKE);
        orangeArcPaint.setDither(true);
        yellowArcPaint = new Paint();
        yellowArcPaint.setAntiAlias(true);
        yellowArcPaint.setColor(getResources().getColor(R.color.Yellow));
        yellowArcPaint.setStrokeWidth(strokeUnit);
        yellowArcPaint.setStyle(Paint.Style.STROKE);
        yellowArcPaint.setDither(true);
        greenArcPaint = new Paint();
        greenArcPaint.setAntiAlias(true);
        greenArcPaint.setColor(getResources().getColor(R.color.GREEN));
        greenArcPaint.setStrokeWidth(strokeUnit);
        greenArcPaint.setStyle(Paint.Style.STROKE);
        greenArcPaint.setDither(true);
        highGreenArcPaint = new Paint();
        highGreenArcPaint.setAntiAlias(true);
        highGreenArcPaint.setColor(getResources().getColor(R.color.High_GREEN));
        highGreenArcPaint.setStrokeWidth(strokeUnit);
        highGreenArcPaint.setStyle(Paint.Style.STROKE);
        highGreenArcPaint.setDither(true);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setStrokeWidth(1);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setDither(true);


        // minorTickPaint is the thicker of the two tick paints. It draws every scale mark, while
        // majorTickPaint draws only the two thin end lines that run to the centre.
        minorTickPaint = new Paint();
        minorTickPaint.setAntiAlias(true);
        minorTickPaint.setColor(getResources().getColor(R.color.scale));
        minorTickPaint.setStrokeWidth(6);
        minorTickPaint.setStyle(Paint.Style.FILL);
        minorTickPaint.setDither(true);
        majorTickPaint = new Paint();
        majorTickPaint.setAntiAlias(true);
        majorTickPaint.setColor(getResources().getColor(R.color.scale));
        majorTickPaint.setStrokeWidth(3);
        majorTickPaint.setStyle(Paint.Style.FILL);
        majorTickPaint.setDither(true);
        pointerPaint = new Paint();
        pointerPaint.setAntiAlias(true);
        pointerPaint.setColor(getResources().getColor(R.color.signal_pointer));
        pointerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        pointerPaint.setDither(true);
        blackPaint = new Paint();
        blackPaint.setAntiAlias(true);
        blackPaint.setColor(getResources().getColor(R.color.black));
        blackPaint.setStyle(Paint.Style.FILL);
        blackPaint.setDither(true);

        scaleTextPaint = new Paint();
        scaleTextPaint.setAntiAlias(true);
        scaleTextPaint.setStyle(Paint.Style.FILL);
        scaleTextPaint.setTextAlign(Paint.Align.LEFT);
        scaleTextPaint.setColor(attr.getLabelColor());
        scaleTextPaint.setTextSize(attr.getLabelSize());
        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.itemSelectListener = listener;
    }

    /**
     * Rebuilds trackRect first. Only when both colors are non-zero does it give progressPaint a
     * start-to-end sweep gradient centred on the origin and rotated 90°, which moves the gradient
     * seam from 3 o'clock to the bottom of the dial.
     */
    private void updateProgressShader() {
        updateArcRect();
        if (startColor != 0 && endColor != 0) {
            SweepGradient sweepGradient = new SweepGradient(0, 0, new int[]{
                    startColor, endColor}, null);
            Matrix gradientMatrix = new Matrix();
            gradientMatrix.preRotate(90, 0, 0);
            sweepGradient.setLocalMatrix(gradientMatrix);
            progressPaint.setShader(sweepGradient);
        }
    }

    public interface OnItemSelectListener {
        void onItemSelected();
    }


    /**
     * Value range for drawValueText: fraction 0 maps to startNum and fraction 1 maps to maxNum.
     */
    private float startNum;
    private float maxNum;
    /**
     * Set in onSizeChanged and zero until then.
     */
    private int viewWidth;
    private int viewHeight;

    private String valueText = "";
    private String unit = "";
    private String text = "";
    private int textSize;
    private int textColor;
    /**
     * Gap between the view edge and the dial; readAttributes overwrites this initial value.
     */
    private int inset = 30;

    /**
     * Canvas angles run clockwise from 3 o'clock. The dial starts just below 9 o'clock at 157°
     * and, with the 225° sweep, passes over the top to end at 382°, just below 3 o'clock.
     */
    private int startAngle = 157;

    private int sweepAngle = 225;

    LinearInterpolator interpolator = new LinearInterpolator();
    private long animDuration;
    /**
     * Target of the most recent animation, kept unclamped; the next animation starts from here.
     */
    float lastPercent = 0;
    /**
     * Value currently on screen, read by onDraw. Animator frames can leave 0–100 when the target
     * does.
     */
    float percent;
    private ValueAnimator animator;

    /**
     * Every View init.
     */
    private void init(Context context) {
        // Order matters here, because initPaints reads fields that readAttributes fills.
        this.context = context;
        readAttributes();
        initPaints();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getWidth();
        viewHeight = getHeight();
        updateProgressShader();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dimension is measured on its own, so the view can be non-square. The dial radius
        // follows the height, while several sizes follow the width.
        int widthSize = measureSize(widthMeasureSpec);
        int heightSize = measureSize(heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
    }

    // Falls back to 200dp unless the size is exact.
    private int measureSize(int measureSpec) {
        int result = DimensionUtil.dpToPx(200, context);
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // AT_MOST therefore also yields 200dp, even when its limit is smaller.
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // percent 50 gives fraction 0.5, which points the needle straight up.
        float fraction = percent / 100;
        // All drawing below uses the view centre as (0,0).
        canvas.translate(viewWidth / 2, viewHeight / 2);
        drawBackgroundArcs(canvas);
        drawScaleAndArc(canvas);
        drawLayers(canvas, fraction);
        drawValueText(canvas, fraction);
    }

    /**
     * Track first, then needle, then faces, so the face icons paint over the needle where they
     * overlap.
     */
    private void drawLayers(Canvas canvas, float fraction) {
        drawTrackArc(canvas, fraction);
        drawPointer(canvas, fraction);
        drawFaceIcons(canvas, fraction);
    }

    private void drawScaleAndArc(Canvas canvas) {
        drawScale(canvas);
        drawRainbowArc(canvas);
    }

    /**
     * Draws either the title or the current value below the dial, with its baseline textSpacing*6
     * under the centre. It then draws the tips icon and records where it sits.
     */
    private void drawValueText(Canvas canvas, float fraction) {

        // unit is non-empty from readAttributes because of the slash, so only setUnit with an
        // empty or null value hides the text and icon here.
        if (TextUtils.isEmpty(unit)) {
            return;
        }
        // At exactly 0 the title and unit show at 20dp. Value frames reuse whatever size the paint
        // last had, which is 20dp once a zero frame has drawn.
        if (fraction == 0) {
            textPaint.setTextSize(DimensionUtil.dpToPx(20, context));
            float textStart = -(textPaint.measureText(text) + textPaint.measureText(unit)) / 2;
            canvas.drawText(text + unit, textStart, textSpacing * 6, textPaint);
        } else {
            // Example: startNum 0, maxNum 120 and fraction 0.25 pass 30 to the formatter before
            // the unit is appended.
            valueText = FloatFormatter.formatOneDecimal(startNum + (maxNum - startNum) * fraction) + unit;
            float textStart = -textPaint.measureText(valueText) / 2;
            canvas.drawText(valueText, textStart, textSpacing * 6, textPaint);
        }
        // The icon position uses the title-plus-unit width even while a value is shown, so the
        // icon does not move with the value text.
        float totalWidth = textPaint.measureText(text) + textPaint.measureText(unit);
        // Decodes the icon and scales it to 0.8 on every draw.
        tipsBitmap = scaleDown(BitmapFactory.decodeResource(getResources(), R.mipmap.tips));
        canvas.drawBitmap(tipsBitmap, totalWidth / 2 + 40, textSpacing * 5.08f, bitmapPaint);
        // Stored for onTouchEvent. tipsX is shifted by viewWidth/2 into view coordinates and uses
        // a 30 px offset where drawing uses 40. tipsY stays centre-relative, and the hit test adds
        // viewHeight/2.
        tipsX = (int) (totalWidth / 2) + 30 + viewWidth / 2;
        tipsY = (int) (textSpacing * 5.08f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isHandled = true;
        int eventX, eventY;
        switch (event.getAction()) {
            // Down and move return true so the view keeps receiving the gesture and sees the
            // release.
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                // Raw view coordinates, compared below against the stored icon position.
                eventX = (int) event.getX();
                eventY = (int) event.getY();

                // tipsBitmap stays null until drawValueText draws the icon; until then nothing is hit.
                if (tipsBitmap != null && eventX > tipsX && eventX < tipsX + tipsBitmap.getWidth() && eventY > tipsY + viewHeight / 2 && eventY < tipsY + viewHeight / 2 + tipsBitmap.getHeight()) {
                    if (itemSelectListener != null) {
                        itemSelectListener.onItemSelected();
                    }
                    break;
                }
                // A release outside the tips icon is handled like any other event.
            default:
                isHandled = super.onTouchEvent(event);

        }

        return isHandled;
    }

    private RectF pointerRect;

    /**
     * The needle is built along +y, which is 90° on the canvas. Rotating by
     * sweepAngle*(fraction-0.5)-180 lands it at 90-292.5 = 157.5° for fraction 0 and at 90-67.5 =
     * 22.5° for fraction 1, the two ends of the dial.
     */
    private void drawPointer(Canvas canvas, float fraction) {
        dialRadius = viewHeight / 2 - inset;
        // Resets strokeUnit to viewWidth/50; the pointer base, the half widths and the centre dot
        // all scale from it. Halves use integer division: viewWidth 700 gives 14 and 7.
        strokeUnit = viewWidth / 50;
        pointerRect = new RectF(-strokeUnit / 2, -strokeUnit / 2, strokeUnit / 2, strokeUnit / 2);
        // save and restore keep the rotation off the steps drawn afterwards.
        canvas.save();
        canvas.rotate((sweepAngle * (fraction - 0.5f)) - 180, 0, 0);
        Path leftpath = new Path();
        leftpath.moveTo(0, strokeUnit / 2);
        leftpath.arcTo(pointerRect, 270, -60);
        // Needle length reaches the inner edge of the ring: viewHeight/2 - inset - progressWidth.
        leftpath.lineTo(0, viewHeight / 2 - inset - progressWidth);
        leftpath.lineTo(0, viewHeight / 2 - inset - progressWidth);
        leftpath.lineTo(0, strokeUnit / 2);
        leftpath.close();

        Path rightpath = new Path();
        rightpath.moveTo(0, strokeUnit / 2);
        rightpath.arcTo(pointerRect, 270, 60);
        // The right half ends a quarter unit wide at the tip, while the left half closes at x 0.
        rightpath.lineTo(strokeUnit / 4, viewHeight / 2 - inset - progressWidth);
        rightpath.lineTo(0, viewHeight / 2 - inset - progressWidth);
        rightpath.lineTo(0, strokeUnit / 2);
        rightpath.close();

        Path outpath = new Path();
        outpath.addCircle(0, 0, strokeUnit / 4, Path.Direction.CW);

        centerDotPaint.setColor(pointerColor);
        centerDotPaint.setColor(getResources().getColor(R.color.black));
        // The needle halves go down before the dot, so the dot covers their base. The dot's radius
        // of strokeUnit is twice that of pointerRect.
        canvas.drawPath(rightpath, pointerPaint);
        canvas.drawPath(leftpath, pointerPaint);
        canvas.drawCircle(0, 0, strokeUnit, centerDotPaint);
        canvas.restore();
    }

    /**
     * Places the sad icon left of centre and the smile icon right of it. Both are centred
     * vertically on the dial's horizontal axis using the sad icon's height.
     */
    private void drawFaceIcons(Canvas canvas, float fraction) {
        // Both bitmaps are decoded and scaled by 1.5 on every frame.
        sadBitmap = scaleUp(BitmapFactory.decodeResource(getResources(), R.mipmap.sad));
        smileBitmap = scaleUp(BitmapFactory.decodeResource(getResources(), R.mipmap.smile));
        // Example: viewHeight 600, inset 34, progressWidth 24 and textSpacing 41 give
        // -82+300-34-24-5 = 155, so iconOffset is 77.
        int textAreaTop = -2 * (textSpacing) + viewHeight / 2 - inset - progressWidth - 5;
        int iconOffset = textAreaTop / 2;
        canvas.drawBitmap(sadBitmap, -iconOffset - sadBitmap.getHeight() * 2, -sadBitmap.getHeight() / 2, bitmapPaint);
        canvas.drawBitmap(smileBitmap, iconOffset + sadBitmap.getHeight() * 1, -sadBitmap.getHeight() / 2, bitmapPaint);
    }

    /**
     * Returns a filtered copy scaled by 1.5 on both axes.
     */
    private static Bitmap scaleUp(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale(1.5f, 1.5f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Returns a filtered copy scaled by 0.8 on both axes.
     */
    private static Bitmap scaleDown(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale(0.8f, 0.8f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Sizes everything from viewWidth/35. textSpacing is about twice that unit, and the arc radius
     * is 2.5 textSpacing. Example: viewWidth 700 gives strokeUnit 20, textSpacing 41 and radius
     * 102.
     */
    private void drawRainbowArc(Canvas canvas) {
        strokeUnit = viewWidth / 35;
        textSpacing = strokeUnit * 2 + strokeUnit / 20;
        redArcPaint.setStrokeWidth(strokeUnit);
        orangeArcPaint.setStrokeWidth(strokeUnit);
        yellowArcPaint.setStrokeWidth(strokeUnit);
        greenArcPaint.setStrokeWidth(strokeUnit);
        highGreenArcPaint.setStrokeWidth(strokeUnit);
        arcRect = new RectF((-5 * textSpacing / 2), -5 * textSpacing / 2, 5 * textSpacing / 2, 5 * textSpacing / 2);
        int highGREENColor = getResources().getColor(R.color.High_GREEN);
        int YELLOW = getResources().getColor(R.color.Yellow);
        int[] colorss = new int[3];
        colorss[0] = getResources().getColor(R.color.RED);
        colorss[1] = YELLOW;
        colorss[2] = highGREENColor;

        // Positions are fractions of a full turn and are rotated to begin at startAngle. Red sits
        // at 157°, yellow about 65° later at 0.18, and high green 180° later at 337°.
        SweepGradient sweepGradient = new SweepGradient(0, 0, colorss, new float[]{0, 0.18f, 0.5f});

        Matrix matrix = new Matrix();
        matrix.setRotate(startAngle, 0, 0);
        sweepGradient.setLocalMatrix(matrix);
        redArcPaint.setShader(sweepGradient);

        canvas.drawArc(arcRect, startAngle, sweepAngle, false, redArcPaint);
        // The white disc reaches the inner edge of the arc stroke. It hides what earlier steps
        // drew inside that edge, including the wedges and the centre ends of the two end lines.
        canvas.drawCircle(0, 0, 5 * textSpacing / 2 - strokeUnit / 2, centerPaint);
    }

    /**
     * Rotates by -113° so that a tick drawn straight up (270°) falls on startAngle 157°. It then
     * steps tickAngle per tick across the sweep.
     */
    private void drawScale(Canvas canvas) {
        canvas.save();
        canvas.rotate(-(180 - startAngle + 90), 0, 0);
        // Negative, so marks point up from the centre. Each mark starts 15 px inside this radius
        // and runs toward the centre.
        int tickRingY = -viewHeight / 2 + inset + progressWidth;
        // With 41 ticks each step is 225/40 = 5.625°.
        float tickAngle = (float) sweepAngle / (float) (tickCount - 1);

        for (int i = 0; i < tickCount; i++) {
            canvas.save();
            canvas.rotate(i * tickAngle, 0, 0);
            // Labelled ticks get a 45 px mark and the rest get 25 px.
            if (i == 0 || i % labelStep == 0) {
                canvas.drawLine(0, tickRingY + 15, 0, tickRingY + 60, minorTickPaint);
                // The first and last ticks also get a line to the centre; drawRainbowArc's disc
                // later hides its inner part.
                if (i == 0 || i == tickCount - 1) {
                    canvas.drawLine(0, tickRingY - progressWidth + 16, 0, 0, majorTickPaint);
                }
                // Inside this branch i % labelStep is 0, so this only tests that labels is
                // non-empty. i / labelStep then picks the label, so tick 8 shows labels[2].
                if (labels.length > i % labelStep) {
                    String label = labels[i / labelStep].toString();
                    Paint.FontMetricsInt fontMetrics = scaleTextPaint.getFontMetricsInt();
                    int scaleHeight = fontMetrics.bottom - fontMetrics.top;
                    // The baseline sits one font height, less 4dp, inside the top edge along the
                    // rotated tick, and the label is centred on that tick.
                    int textHeight = -viewHeight / 2 + scaleHeight - DimensionUtil.dpToPx(4, context);
                    canvas.drawText(label, -measureTextWidth(scaleTextPaint, label) / 2, textHeight, scaleTextPaint);
                }
            } else {
                canvas.drawLine(0, tickRingY + 15, 0, tickRingY + 40, minorTickPaint);

            }
            canvas.restore();
        }
        canvas.restore();
    }

    /**
     * Returns 0 for null or empty text instead of measuring it.
     */
    private float measureTextWidth(Paint paint, String text) {
        if (TextUtils.isEmpty(text))
            return 0;
        return paint.measureText(text);
    }

    private void drawTrackArc(Canvas canvas, float fraction) {
        // fraction is not used; only the fixed track is drawn.
        canvas.drawArc(trackRect, startAngle, sweepAngle, false, trackPaint);

    }

    /**
     * Null until onSizeChanged or a color setter calls updateArcRect.
     */
    private RectF trackRect;

    /**
     * Bounds are in centre-relative coordinates, pulled in by padding, inset and another 30 px on
     * each side. Example: a 600x600 view with inset 34 and no padding spans -236 to 236 on both
     * axes.
     */
    private void updateArcRect() {
        trackRect = new RectF(-viewWidth / 2 + inset + getPaddingLeft() + 30, getPaddingTop() - viewHeight / 2 + inset + 30, viewWidth / 2 - getPaddingRight() - inset - 30, viewHeight / 2 - getPaddingBottom() - inset - 30);

    }

    /**
     * Four filled pie wedges of radius dialRadius, with angles from integer math: 157 to 179, 179
     * to 224, 224 to 233 and 233 to 381.
     */
    private void drawBackgroundArcs(Canvas c) {
        dialRadius = viewHeight / 2 - inset - progressWidth;

        arcRect = new RectF(-dialRadius, -dialRadius, dialRadius, dialRadius);
        int signalBgColorOne = getResources().getColor(R.color.signal_background_first);
        int signalBgColorSec = getResources().getColor(R.color.signal_background_second);
        int signalBgColorThd = getResources().getColor(R.color.signal_background_third);
        int signalBgColorFth = getResources().getColor(R.color.signal_background_forth);
        backgroundPaint.setColor(signalBgColorOne);
        c.drawArc(arcRect, startAngle, sweepAngle * 1 / 10, true, backgroundPaint);
        backgroundPaint.setColor(signalBgColorSec);
        c.drawArc(arcRect, startAngle + sweepAngle * 1 / 10, sweepAngle * 2 / 10, true, backgroundPaint);
        backgroundPaint.setColor(signalBgColorThd);
        c.drawArc(arcRect, startAngle + sweepAngle * 3 / 10, sweepAngle * 1 / 25, true, backgroundPaint);
        backgroundPaint.setColor(signalBgColorFth);
        c.drawArc(arcRect, startAngle + sweepAngle * 17 / 50, sweepAngle * 33 / 50, true, backgroundPaint);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Jumps to the last animation target, kept within 0–100, without animating.
        percent = Math.min(Math.max(lastPercent, 0), 100);
    }

    /**
     * Animates over 150 ms from the last target to the new one. Values outside 0–100 are clamped
     * only when the animation ends.
     */
    public void setPercent(int percent) {
        animDuration = 150;
        animateTo(percent, animDuration);
    }

    private void animateTo(final float endPercent, long duration) {
        // cancel() also fires the old animator's onAnimationEnd, which sets lastPercent to that
        // animation's target. The new run therefore starts from that target rather than from the
        // value on screen.
        if (animator != null) {
            animator.cancel();
        }

        animator = ValueAnimator.ofFloat(lastPercent, endPercent).setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame stores the value and requests a redraw.
                percent = (Float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // lastPercent keeps the unclamped target. After setPercent(130) the dial settles
                // at 100, but the next animation starts from 130.
                lastPercent = endPercent;
                if (percent < 0.0) {
                    percent = 0;
                    invalidate();
                }
                if (percent > 100.0) {
                    percent = 100;
                    invalidate();
                }
            }
        });
        animator.start();
    }

    /**
     * Title shown while the fraction is 0; its width also positions the tips icon.
     */
    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        invalidate();
    }

    /**
     * Takes effect on the next redraw, since this setter does not invalidate.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        textPaint.setColor(textColor);
    }


    /**
     * Takes dp and converts to px. Both stroke paints get the full width, and the pointer and tick
     * positions follow on redraw, while inset keeps its earlier value.
     */
    public void setProgressStroke(int progressStroke) {
        this.progressWidth = DimensionUtil.dpToPx(progressStroke, context);
        progressPaint.setStrokeWidth(progressWidth);
        trackPaint.setStrokeWidth(progressWidth);
        invalidate();
    }


    /**
     * Stored without the slash that readAttributes adds. An empty or null value hides the value
     * text and tips icon, and nothing redraws until the next invalidate.
     */
    public void setUnit(String unit) {
        this.unit = unit;
    }


    /**
     * Rebuilds the shader at once, and trackRect with it.
     */
    public void setStartColor(int startColor) {
        this.startColor = startColor;

        updateProgressShader();
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
        updateProgressShader();
    }

    /**
     * Read only on the next draw; this setter does not invalidate.
     */
    public void setStartNum(float startNum) {
        this.startNum = startNum;
    }

    /**
     * Read only on the next draw; this setter does not invalidate.
     */
    public void setMaxNum(float maxNum) {
        this.maxNum = maxNum;
    }

    private Bitmap sadBitmap;
    private Bitmap smileBitmap;
    /**
     * Tips icon hit position: x is in view coordinates, while y is relative to the centre.
     */
    private int tipsX;
    private int tipsY;
    private Paint orangeArcPaint;
}

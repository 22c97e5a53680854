/*
 * Turns an animation fraction into a point on a curve fixed at construction, so the animator's own
 * start and end values only need to be non-null.
 */
package com.pelsavio.speedy.widget

import android.animation.TypeEvaluator
import android.graphics.PointF

// Quadratic Bezier curve from start to end, pulled towards the control point
class BezierEvaluator(private val start: PointF, private val control: PointF, private val end: PointF):TypeEvaluator<PointF> {

    override fun evaluate(fraction: Float, startValue: PointF?, endValue: PointF?): PointF {
        // A null value makes the not-null assertion throw; otherwise interpolate ignores both and
        // uses the constructor points.
        return interpolate(fraction,startValue!!,endValue!!)
    }

    fun interpolate(fraction: Float, startValue: PointF, endValue: PointF): PointF {
        val point = PointF();
        // At fraction 0 this gives start, at 1 gives end, and at 0.5 each endpoint weighs 0.25 and
        // the control 0.5.
        point.x = start.x * (1 - fraction) * (1 - fraction) + 2 * control.x * fraction * (1 - fraction) + end.x * fraction * fraction
        point.y = start.y * (1 - fraction) * (1 - fraction) + 2 * control.y * fraction * (1 - fraction) + end.y * fraction * fraction
        return point
    }

}

/*
 * Animates twelve fixed icons inside a frame layout, each fading out as it travels along a curve
 * from the bottom-left to the bottom-right corner, or right to left when reversed. The init block
 * creates one invisible ImageView child per resource, and onMeasure caches the view size that
 * createImageAnimator reads when it builds each curve. prepareAnimates gives every image its own
 * animator with a staggered start delay and groups them into finalAnimates, which restarts itself
 * on end unless it was cancelled. playAnimates builds that set only once, so calling it before
 * measurement leaves every curve at zero size.
 */
package com.pelsavio.speedy.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.util.Log
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView

import com.pelsavio.speedy.R

class AnimationView : FrameLayout{

    /**
     * Each entry becomes one child, and its index decides how late that icon starts.
     */
    val ANIMATON_RES = arrayOf(R.mipmap.square,R.mipmap.circle,R.mipmap.cd,R.mipmap.star,R.mipmap.polygon1,
            R.mipmap.files,R.mipmap.picture,R.mipmap.star1,R.mipmap.square1,R.mipmap.files1,R.mipmap.music,R.mipmap.circle1)

    val mImageViews = ArrayList<ImageView>(12);
    /**
     * Read on every frame by the update listener, so changing it while running flips the direction
     * at once.
     */
    var mReverse : Boolean = false;
    /**
     * Spreads the start delays rather than timing each flight: with 2500 each image starts 208 ms
     * after the previous one because of integer division, and the last starts at 2288 ms.
     */
    public var mDuration = 2500
    private var measuredWidth : Int = 0;
    private var measuredHeight : Int = 0;

    constructor(context: Context) : super(context) {
        applyAttrs(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) :super(context,attrs){
        applyAttrs(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) :super(context,attrs,defStyleAttr){
        applyAttrs(attrs, defStyleAttr)
    }

    /**
     * Runs before any secondary constructor body, so the children exist before applyAttrs; alpha 0
     * keeps them hidden until animated.
     */
    init {
        for(r in ANIMATON_RES){
            val imageView = ImageView(getContext())
            imageView.setImageResource(r)
            imageView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT)
            mImageViews.add(imageView)
            imageView.alpha = 0f
            addView(imageView)
        }
    }

    // Moves the image along a curve from the bottom-left to the bottom-right, fading it out
    private fun createImageAnimator(imageView : ImageView) : AnimatorSet{
        val set : AnimatorSet = AnimatorSet()
        // For a 400 by 200 view the points are (0,200), (200,-200) and (400,200), and the midpoint
        // of the curve lands at (200,0), the top edge.
        val start  : PointF = PointF(0f,measuredHeight.toFloat() )
        val control : PointF = PointF(measuredWidth / 2f,0f - measuredHeight)
        val end : PointF = PointF(measuredWidth.toFloat(),measuredHeight.toFloat())
        Log.e("tag","point:" + measuredWidth + ":" + measuredHeight)
        val animator = ValueAnimator.ofObject(BezierEvaluator(start,control,end),start,end)
        animator.addUpdateListener { animation ->
            val newPoint = animation.animatedValue as PointF
            if(mReverse){
                // Mirrors horizontally, so the icon flies from right to left.
                imageView.x = measuredWidth - newPoint.x
                imageView.y = newPoint.y
            }else{
                imageView.x = newPoint.x
                imageView.y = newPoint.y
            }

            imageView.alpha = 1 - animation.animatedFraction
        }
        set.interpolator = DecelerateInterpolator()
        set.play(animator)
        // Every image flies for 3000 ms, independent of mDuration.
        set.duration = 3000
        return set
    }

    var finalAnimates : AnimatorSet? = null;

    fun playAnimates(isReverse : Boolean){
        mReverse = isReverse
        if(finalAnimates == null){
            prepareAnimates()
        }else if (finalAnimates!!.isStarted){
            finalAnimates!!.cancel()
        }
        finalAnimates!!.start()
    }

    /**
     * Stops the endless loop, since the cancel flag suppresses the restart in onAnimationEnd.
     */
    fun cancelAnimates(){
        if(finalAnimates != null){
            finalAnimates!!.cancel()
        }
    }

    private fun applyAttrs(attrs: AttributeSet?, defStyle: Int) {

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        measuredWidth = getMeasuredWidth()
        measuredHeight = getMeasuredHeight()
    }

    public fun prepareAnimates(){
        finalAnimates = AnimatorSet()
        val animates = arrayOfNulls<AnimatorSet>(12)
        var delay : Long = 0
        var index = 0
        for (imageView in mImageViews){
            // Places each icon at the left edge, halfway down, before its delayed start.
            imageView.x = 0f
            imageView.y = measuredHeight / 2f
            val imAni = createImageAnimator(imageView)
            imAni.startDelay = delay
            delay += (mDuration / 12)
            animates[index++] = imAni;
        }
        // The array has twelve slots, one per resource, so filterNotNull drops nothing while the
        // counts match.
        finalAnimates!!.playTogether(*animates.filterNotNull().toTypedArray())
        // Restarts the whole set when it ends, unless it was cancelled
        finalAnimates!!.addListener(object : Animator.AnimatorListener{
            private var cancelled = false

            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                if(!cancelled){
                    finalAnimates?.start()
                }
            }

            override fun onAnimationCancel(animation: Animator?) {
                cancelled = true
            }

            override fun onAnimationStart(animation: Animator?) {
                cancelled = false
            }
        })
    }
}

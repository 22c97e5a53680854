/*
 * Shows a full-screen feedback prompt whose buttons all finish the activity. Later is hidden
 * unless the caller asks for it, concerns records has_rated and opens Instabug's new-feedback
 * screen, and like hands off to AppRater. After the buttons are wired, the button panel fades in
 * with a delay. A Lottie animation then plays, and each time it ends it is replayed from 70% for
 * as long as the active flag, cleared in onDestroy, stays true.
 */
package com.pelsavio.speedy.ui.act

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.instabug.library.Instabug
import com.instabug.library.invocation.InstabugInvocationMode
import com.pelsavio.speedy.R
import com.pelsavio.speedy.SpeedyApplication
import com.pelsavio.speedy.util.AppRater

import java.util.Timer
import java.util.TimerTask

class FeedbackActivity : Activity() {

    /**
     * Read by the Lottie end listener through isActive, so a destroyed activity schedules no
     * further replays.
     */
    private var active = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView below, or the platform throws.
        // The fullscreen flag is passed as its own mask, so no other window flag changes.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.act_feedback)

        // A missing extra counts as false, so later is hidden unless the caller passes isAutoPop
        // as true. setupButtons still wires its listener either way.
        if (!intent.getBooleanExtra("isAutoPop", false)){
            (this.findViewById<TextView>(R.id.btn_later)).visibility=View.GONE
        }

        setupButtons()
        startAnimations()
    }

    private fun setupButtons() {
        findViewById<TextView>(R.id.btn_later).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.btn_concerns).setOnClickListener {
              // Throws if SpeedyApplication.appContext is null. commit writes synchronously on the
              // UI thread, and its result is ignored.
              val sp = SpeedyApplication.appContext!!.getSharedPreferences("setting", Context.MODE_PRIVATE)
            sp.edit().putBoolean("has_rated", true).commit()
            Instabug.setAttachmentTypesEnabled(false,false,true,true,false)
            Instabug.invoke(InstabugInvocationMode.NEW_FEEDBACK)
            finish()
        }

        findViewById<TextView>(R.id.btn_like).setOnClickListener {
            AppRater.rateApp(this)
            finish()
        }
    }

    private fun startAnimations() {
        val fadein = AlphaAnimation(0f, 1f)
        fadein.duration = 200
        findViewById<LottieAnimationView>(R.id.la_feedback).setAnimation("animation/feedback/data.json")
        findViewById<LottieAnimationView>(R.id.la_feedback).setImageAssetsFolder("animation/feedback/images")
        fadein.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                // Both callbacks force the panel visible, so it is shown from the start of the
                // fade and stays shown after it.
                findViewById<LinearLayout>(R.id.ll_feedback).visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animation) {
                findViewById<LinearLayout>(R.id.ll_feedback).visibility = View.VISIBLE
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
        fadein.interpolator = LinearInterpolator()
        // Attaching through the animation property instead of startAnimation lets the later
        // startTime apply, so the fade runs from about 600 ms to 800 ms after setup.
        findViewById<LinearLayout>(R.id.ll_feedback).animation = fadein
        fadein.startTime = AnimationUtils.currentAnimationTimeMillis() + 600
        // when the animation ends, replay it from 70% while the activity is alive
        findViewById<LottieAnimationView>(R.id.la_feedback).addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                if (isActive()) {
                    val timer = Timer()
                    timer.schedule(object : TimerTask() {
                        override fun run() {
                            // one run each: the timer's thread ends with it
                            timer.cancel()
                            runOnUiThread(Runnable {
                                // Progress 0.7 jumps to 70% of the timeline, so each replay covers
                                // only the last 30%. The view is touched here because this block
                                // runs on the UI thread.
                                findViewById<LottieAnimationView>(R.id.la_feedback).setProgress(0.7f)
                                findViewById<LottieAnimationView>(R.id.la_feedback).resumeAnimation()
                            })
                        }
                    }, 0)
                }
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
        // The first play starts 200 ms after setup from progress 0, and the end listener then
        // loops its tail.
        findViewById<LottieAnimationView>(R.id.la_feedback).postDelayed({
            findViewById<LottieAnimationView>(R.id.la_feedback).resumeAnimation()
        }, 200)
    }

    fun isActive(): Boolean {
        return active
    }


    override fun onDestroy() {
        super.onDestroy()
        active = false
    }
}

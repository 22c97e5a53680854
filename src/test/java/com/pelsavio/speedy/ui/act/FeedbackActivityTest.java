/*
 * Drives FeedbackActivity in three fresh instances. One is opened with isAutoPop to follow its
 * Lottie animation and the Later button, and two are opened plainly to check the concerns and like
 * answers. The choreographer is paused, so animation frames advance only as await moves the looper
 * clock, and a screenshot is saved partway through the animation. The answers are checked through
 * Instabug's invocationCount and lastInvocationMode fields, the setting preferences, and the next
 * started activity.
 */
package com.pelsavio.speedy.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.instabug.library.Instabug;
import com.instabug.library.invocation.InstabugInvocationMode;
import com.pelsavio.speedy.LaunchScreen;
import com.pelsavio.speedy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The feedback screen: its animation, Later only when popped up by itself, and the three answers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class FeedbackActivityTest {
    /**
     * The Robolectric application for this test, used to build intents and read preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The isAutoPop extra is added only when true, so the plain case carries no extra at all, not
     * a false one.
     */
    private FeedbackActivity open(boolean autoPop) {
        Intent intent = new Intent(app, FeedbackActivity.class);
        if (autoPop) {
            intent.putExtra("isAutoPop", true);
        }
        return Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
    }

    /** Runs the main looper frame by frame until the condition holds; Lottie times its frames by the real clock. */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Each pass moves the looper by one 16 ms frame and sleeps as long in real time, keeping
        // Lottie's wall-clock frames and the looper clock together. After ten seconds it stops and
        // returns whatever the condition gives then.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(16);
        }
        return condition.getAsBoolean();
    }

    @Test
    public void animationLaterOnlyWhenAutoPoppedAndTheThreeAnswers() throws Exception {
        // Frames come only as the looper's clock moves, so the test sees the animation step by step
        ShadowChoreographer.setPaused(true);
        FeedbackActivity popped = open(true);
        LottieAnimationView lottie = popped.findViewById(R.id.la_feedback);
        // A one-element array lets the anonymous listener count animation ends.
        int[] ends = {0};
        lottie.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ends[0]++;
            }
        });
        assertTrue(await(() -> lottie.getComposition() != null && lottie.isAnimating()));
        assertTrue(await(() -> lottie.getProgress() > 0.5f));
        // No frame reaches a surface here, so the window's drawing time stays 0 and the buttons would
        // draw before their fade-in: give the drawing the clock's time, as a real frame does
        ReflectionHelpers.setField(ReflectionHelpers.getField(lottie, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        LaunchScreen.save(popped, "feedback");
        // After its end the animation plays again from 70% (cut to a whole frame), not from the start
        assertTrue(await(() -> ends[0] == 1 && lottie.isAnimating()));
        // Progress above 0.6 right after the first end shows the replay did not restart near 0.
        assertTrue(String.valueOf(lottie.getProgress()), lottie.getProgress() > 0.6f);
        View later = popped.findViewById(R.id.btn_later);
        assertEquals(View.VISIBLE, later.getVisibility());
        later.performClick();
        assertTrue(popped.isFinishing());

        FeedbackActivity concerns = open(false);
        assertEquals(View.GONE, concerns.findViewById(R.id.btn_later).getVisibility());
        // The count is read before the click, so the assert checks exactly one new invocation.
        int invocations = Instabug.invocationCount;
        concerns.findViewById(R.id.btn_concerns).performClick();
        // The concerns answer must store has_rated as true in the private setting preferences;
        // false is the default when the key is missing.
        assertTrue(app.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("has_rated", false));
        assertEquals(invocations + 1, Instabug.invocationCount);
        assertEquals(InstabugInvocationMode.NEW_FEEDBACK, Instabug.lastInvocationMode);
        assertTrue(concerns.isFinishing());

        FeedbackActivity like = open(false);
        like.findViewById(R.id.btn_like).performClick();
        Intent store = shadowOf(like).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The like answer opens this package's store page through a market URI.
        assertEquals("market://details?id=com.pelsavio.speedy", store.getDataString());
        assertTrue(like.isFinishing());
    }
}

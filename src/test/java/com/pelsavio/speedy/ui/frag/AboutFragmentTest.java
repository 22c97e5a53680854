/*
 * Drives the About screen under Robolectric and checks the intent each row or link sends when
 * clicked. The rate row opens FeedbackActivity, and the share row wraps a plain-text send in a
 * chooser. The feedback row adds one Instabug invocation, three links open as views, and the
 * notices link opens WebViewActivity on a bundled asset page. The back arrow finishes the screen.
 * Every check runs against one activity, so each click's intent is taken off the queue with
 * getNextStartedActivity before the next click; a later assertion could otherwise read an earlier
 * intent.
 */
package com.pelsavio.speedy.ui.frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.instabug.library.Instabug;
import com.instabug.library.invocation.InstabugInvocationMode;
import com.pelsavio.speedy.LaunchScreen;
import com.pelsavio.speedy.R;
import com.pelsavio.speedy.ui.act.AboutActivity;
import com.pelsavio.speedy.ui.act.FeedbackActivity;
import com.pelsavio.speedy.ui.act.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** The About screen as the toolbar menu opens it, on a device set to Traditional Chinese (Taiwan), a script-tagged locale. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "b+zh+Hant+TW-w411dp-h891dp-xxhdpi")
public class AboutFragmentTest {

    @Test
    public void rowsAndLinksSendTheirIntents() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, new Intent(app, AboutActivity.class)).setup().get();
        // Idling the main looper runs work that setup posted, so the version text and the click
        // listeners are in place before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity about = shadowOf(activity);
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.tv_product_version)).getText().toString());
        LaunchScreen.save(activity, "about");

        activity.findViewById(R.id.lin_rate).performClick();
        assertEquals(FeedbackActivity.class.getName(), about.getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.lin_share).performClick();
        Intent chooser = about.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("https://play.google.com/store/apps/details?id=com.pelsavio.speedy", share.getStringExtra(Intent.EXTRA_TEXT));

        // The invocation count is static and can already be raised by other tests in the same JVM.
        // The test therefore compares against the value read just before the click, not against
        // zero.
        int invocations = Instabug.invocationCount;
        activity.findViewById(R.id.lin_feedback).performClick();
        assertEquals(invocations + 1, Instabug.invocationCount);
        assertEquals(InstabugInvocationMode.NEW_FEEDBACK, Instabug.lastInvocationMode);

        // "zh_TW_#Hant" loses its script: the EULA page is the one for zh-TW
        String[][] links = {
                {"" + R.id.tv_open_eula, "https://www.pelsavio.example/speedy/eula/zh-tw.html"},
                {"" + R.id.tv_open_privacy, app.getString(R.string.policy_url)},
                {"" + R.id.tv_open_data_notice, app.getString(R.string.data_collection_disclosure)}};
        // Each resource id is kept as a string in the same array as its expected URL and parsed
        // back here. The looper is idled after every click so that posted work can start the view
        // intent before the queue is read.
        for (String[] link : links) {
            activity.findViewById(Integer.parseInt(link[0])).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent view = about.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(link[1], view.getDataString());
        }

        activity.findViewById(R.id.tv_open_ssl).performClick();
        Intent notices = about.getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), notices.getComponent().getClassName());
        // Building WebViewActivity from the captured intent shows that the intent alone carries
        // what the page needs to load the asset.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, notices).setup().get();
        assertEquals("file:///android_asset/3plinfo.html", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        // The back arrow finishes the activity rather than starting another, so no further intent
        // is queued.
        activity.findViewById(R.id.tr_back).performClick();
        assertTrue(activity.isFinishing());
    }
}

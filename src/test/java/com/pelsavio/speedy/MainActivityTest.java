/*
 * Launches MainActivity through the app's launcher intent and checks that the tab bar, the
 * five-page pager and the toolbar title stay in step. It also checks what the toolbar menu button
 * does on two tabs: it starts AboutActivity on the signal tab and shows a LoadingDialog on the DNS
 * tab.
 */
package com.pelsavio.speedy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;
import android.widget.TextView;


import com.pelsavio.speedy.ui.act.AboutActivity;
import com.pelsavio.speedy.ui.act.MainActivity;
import com.pelsavio.speedy.widget.LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsFiveTabsThatFollowThePagerAndToolbar() {
        SpeedyApplication app = (SpeedyApplication) RuntimeEnvironment.getApplication();
        // A device's Wi-Fi service always has DHCP details, even when empty
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
        // Asserting the launcher component first makes a manifest change fail here instead of in
        // the view lookups below.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        RadioGroup tabs = activity.findViewById(R.id.tabs);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        TextView title = activity.findViewById(R.id.toolBarTitle);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(app.getString(R.string.Tabbar_Test_Title), title.getText().toString());
        // The support action bar's own title stays null; the title the user sees is the custom
        // toolBarTitle TextView.
        assertEquals(null, activity.getSupportActionBar().getTitle());

        // Choosing a tab turns the pager, and the page change sets that tab's title
        tabs.findViewById(R.id.signal).performClick();
        // The looper is idled so that any work posted by the click reaches the pager and the title
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        // The signal button maps to page 1, right after the test tab at page 0.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(app.getString(R.string.Tabbar_Spots_Title), title.getText().toString());

        activity.findViewById(R.id.toolBarMenu).performClick();
        // The started intent is read from the shadow activity, so AboutActivity is never actually
        // launched.
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Turning the pager checks the tab; on the DNS tab the help icon opens the help dialog
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        // Page 3 corresponds to the dns radio button.
        assertEquals(R.id.dns, tabs.getCheckedRadioButtonId());
        assertEquals(app.getString(R.string.Tabbar_DNS_Title), title.getText().toString());
        activity.findViewById(R.id.toolBarMenu).performClick();
        // getLatestDialog returns the most recently created dialog, so this is the one the menu
        // click just made.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoadingDialog && dialog.isShowing());
    }
}

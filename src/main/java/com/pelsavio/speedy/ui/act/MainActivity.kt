/*
 * Hosts five pages (speed, signal, wifi, dns, security) in a ViewPager fed by
 * FragmentsPagerAdapter, with a tab group and a toolbar that changes per page. Tab checks set the
 * pager's page. Page changes record currentTab, re-check the matching tab with the tab listener
 * detached so the two don't trigger each other, and restyle the toolbar's title, icon, click
 * action and progress bar. setupViews saves the progress bar's background and spinner drawables
 * once, so showProgress and hideProgress can swap between them afterwards. On API O_MR1 and above,
 * onCreate requests location and wifi-state permissions.
 */
package com.pelsavio.speedy.ui.act

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager

import com.pelsavio.speedy.R
import com.pelsavio.speedy.ui.adapter.FragmentsPagerAdapter
import com.pelsavio.speedy.ui.frag.DnsFragment
import com.pelsavio.speedy.ui.frag.SecurityFragment
import com.pelsavio.speedy.ui.frag.SignalFragment
import com.pelsavio.speedy.ui.frag.SpeedFragment
import com.pelsavio.speedy.ui.frag.WifiFragment
import com.pelsavio.speedy.util.DimensionUtil
import com.pelsavio.speedy.util.NetworkUtils
import com.pelsavio.speedy.widget.LoadingDialog

import kotlinx.android.synthetic.main.act_main.*

class MainActivity : BaseActivity()
{
    // Last selected page index, 0 to 4, written only from onPageSelected. It starts at 0 to match
    // the speed tab.
    private var currentTab: Int = 0
    lateinit var mPagerAdapter: FragmentPagerAdapter
    // Array order fixes the page indices: 0 speed through 4 security. Both tab listeners,
    // updateTabSelection's getChildAt and updateToolbar's cases must follow this same order.
    private val fragments = arrayOf<Fragment>(SpeedFragment(), SignalFragment(), WifiFragment(), DnsFragment(), SecurityFragment())
    private val TAG = "MainActivity"

    // Both drawables are assigned in setupViews. Calling showProgress or hideProgress before that
    // throws UninitializedPropertyAccessException.
    lateinit var backGroundDraw: Drawable

    lateinit var rotateDraw: Drawable

    private var permissionRequestCode = 0

    fun setCurrentTab(pageNum: Int)
    {
        this.currentTab = pageNum
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_main)

        setupViews()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 && android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission_group.LOCATION) != PackageManager.PERMISSION_GRANTED)
                // Asks for all three permissions in one request. Wifi state is a normal
                // permission, so only the location ones can prompt the user.
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE), permissionRequestCode)

        }
    }

    private fun setupViews()
    {
        setSupportActionBar(findViewById(R.id.toolBar))
        // The built-in title is hidden because toolBarTitle carries the per-page text instead.
        supportActionBar?.setDisplayShowTitleEnabled(false)

        progressBar.max = 100

        // Maps the checked tab id to a page index, falling back to 0. For example, checking dns
        // moves the pager to page 3.
        tabs.setOnCheckedChangeListener { _, checkedId ->
            val newTab = when (checkedId)
            {
                R.id.speed -> 0
                R.id.signal -> 1
                R.id.wifi -> 2
                R.id.dns -> 3
                R.id.security -> 4
                else -> 0
            }
            viewPager.currentItem = newTab
        }

        // Runs before the adapter exists. The pager also begins on page 0, so tab and page agree.
        tabs.check(R.id.speed)

        //setup view pager
        mPagerAdapter = FragmentsPagerAdapter(supportFragmentManager, fragments)

        viewPager.adapter = mPagerAdapter
        // With five pages, a limit of 4 keeps every other page's fragment alive. From page 0 it
        // covers pages 1 to 4, so switching tabs never recreates a page.
        viewPager.offscreenPageLimit = 4
        // keeps the tab bar in sync with the selected page
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener
        {
            override fun onPageScrollStateChanged(state: Int){}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int){}
            override fun onPageSelected(position: Int)
            {
                this@MainActivity.setCurrentTab(position)
                updateTabSelection(position)
            }
        })
        toolBarMenu.setOnClickListener {
            this.startActivity(Intent(this, AboutActivity::class.java))
        }

        // No page-change event has reached the listener for the first page, so page 0's toolbar
        // state is set here to match updateToolbar's case 0.
        toolBarTitle.setText(R.string.Tabbar_Test_Title)
        toolBarMenu.setImageResource(R.drawable.ic_menu)

        progressBar.visibility = View.GONE
        // Captured while the bar still holds its layout drawables, before showProgress or
        // hideProgress swap them.
        backGroundDraw = progressBar.background
        rotateDraw = progressBar.indeterminateDrawable

        setupTabIcons()
    }

    private fun setupTabIcons()
    {
        val size = DimensionUtil.dpToPx(28, this)

        val speedIcon = resources.getDrawable(R.drawable.select_speed)
        // setCompoundDrawables uses the drawable's own bounds, so each icon needs a size-by-size
        // square set first, or it draws with empty bounds.
        speedIcon.setBounds(0, 0, size, size)
        speed.setCompoundDrawables(null, speedIcon, null, null)

        val signalIcon = resources.getDrawable(R.drawable.select_signal)
        signalIcon.setBounds(0, 0, size, size)
        signal.setCompoundDrawables(null, signalIcon, null, null)

        val wifiIcon = resources.getDrawable(R.drawable.select_wifi)
        wifiIcon.setBounds(0, 0, size, size)
        wifi.setCompoundDrawables(null, wifiIcon, null, null)

        val dnsIcon = resources.getDrawable(R.drawable.select_dns)
        dnsIcon.setBounds(0, 0, size, size)
        dns.setCompoundDrawables(null, dnsIcon, null, null)

        val securityIcon = resources.getDrawable(R.drawable.select_security)
        securityIcon.setBounds(0, 0, size, size)
        security.setCompoundDrawables(null, securityIcon, null, null)
    }

    private fun updateTabSelection(newTab: Int)
    {
        // The listener is detached while checking. Otherwise the check would set
        // viewPager.currentItem again from inside onPageSelected. The tab is found by child
        // position, so the tab group's children must be ordered exactly like the pages.
        tabs.setOnCheckedChangeListener(null)
        tabs.check(tabs.getChildAt(newTab).id)
        updateToolbar(newTab)

        tabs.setOnCheckedChangeListener { _, checkedId ->
            val newTab = when (checkedId)
            {
                R.id.speed -> 0
                R.id.signal -> 1
                R.id.wifi -> 2
                R.id.dns -> 3
                R.id.security -> 4
                else -> 0
            }
            viewPager.currentItem = newTab
        }
    }

    fun showProgress()
    {
        progressBar.indeterminateDrawable = rotateDraw
        progressBar.isIndeterminate = true
        progressBar.setBackgroundDrawable(null)
    }

    fun hideProgress()
    {
        progressBar.isIndeterminate = false
        progressBar.indeterminateDrawable = null
        progressBar.setBackgroundDrawable(backGroundDraw)
    }

    fun setProgressClickListener(listener: View.OnClickListener)
    {
        progressBar.setOnClickListener(listener)
    }

    private fun updateToolbar(newTab: Int)
    {
        try
        {
            //input keyboard hide
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Hides any open keyboard on each page change. A failure is only logged, so the
            // toolbar is still updated.
            imm.hideSoftInputFromWindow(toolBar.windowToken, 0)
        } catch (e: Exception)
        {
            Log.w(TAG, "onPause: ", e)
        }

        // Pages 0, 1 and 4 share one toolbar: menu icon opening AboutActivity, with the progress
        // bar hidden. Page 2 hides the menu button, and page 3 swaps in a help icon.
        when (newTab)
        {
            0 ->
            {
                toolBarTitle.setText(R.string.Tabbar_Test_Title)
                toolBarMenu.setImageResource(R.drawable.ic_menu)

                toolBarMenu.setOnClickListener {
                    this.startActivity(Intent(this, AboutActivity::class.java))
                }
                toolBarMenu.visibility = View.VISIBLE
                progressBar.visibility = View.GONE
            }
            1 ->
            {
                toolBarTitle.setText(R.string.Tabbar_Spots_Title)
                toolBarMenu.setImageResource(R.drawable.ic_menu)

                toolBarMenu.setOnClickListener {
                    this.startActivity(Intent(this, AboutActivity::class.java))
                }
                toolBarMenu.visibility = View.VISIBLE
                progressBar.visibility = View.GONE
            }
            2 ->
            {
                toolBarTitle.setText(R.string.Tabbar_VPN_Title)
                toolBarMenu.setImageResource(R.drawable.ic_refresh_black_24dp)
                toolBarMenu.setOnClickListener(null)
                toolBarMenu.visibility = View.GONE
                // The bar is shown only when NetworkUtils.getNetworkType() returns 0. Otherwise it
                // keeps its previous state, which is GONE because every other case and setupViews
                // hide it.
                if (NetworkUtils.getNetworkType() == 0)
                    progressBar.visibility = View.VISIBLE
            }
            3 ->
            {
                toolBarTitle.setText(R.string.Tabbar_DNS_Title)
                toolBarMenu.setOnClickListener {
                    // Each click builds and shows a new LoadingDialog, whose callback object
                    // overrides nothing.
                    val dialog = LoadingDialog(this)
                    dialog.show()
                    dialog.setCallback(object : LoadingDialog.Callback
                    {

                    })
                }
                toolBarMenu.visibility = View.VISIBLE
                toolBarMenu.setImageResource(R.drawable.ic_help)

                progressBar.visibility = View.GONE
            }
            4 ->
            {
                toolBarTitle.setText(R.string.Tabbar_Security_Title)
                toolBarMenu.setImageResource(R.drawable.ic_menu)

                toolBarMenu.setOnClickListener {
                    this.startActivity(Intent(this, AboutActivity::class.java))
                }
                toolBarMenu.visibility = View.VISIBLE
                progressBar.visibility = View.GONE
            }
        }
    }
}

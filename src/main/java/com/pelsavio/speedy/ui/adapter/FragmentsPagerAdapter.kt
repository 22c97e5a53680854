/*
 * Hands a fixed fragment array to a ViewPager by index, so the page count and order equal the
 * array's. getItem returns the stored instance rather than creating one.
 */
package com.pelsavio.speedy.ui.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class FragmentsPagerAdapter(fm: FragmentManager, private val fragments: Array<Fragment>) : FragmentPagerAdapter(fm)
{
    // page count
    override fun getCount(): Int
    {
        return fragments.size
    }

    // fragment shown at the given page
    override fun getItem(position: Int): Fragment
    {
        return fragments[position]
    }
}

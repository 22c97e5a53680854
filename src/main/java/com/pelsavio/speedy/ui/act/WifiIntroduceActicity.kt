/*
 * Shows a static introduction screen from its layout, whose back image closes the activity through
 * finish when tapped.
 */
package com.pelsavio.speedy.ui.act

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.ImageView

import com.pelsavio.speedy.R

class WifiIntroduceActicity : AppCompatActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wifi_introduce_acticity)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }
}

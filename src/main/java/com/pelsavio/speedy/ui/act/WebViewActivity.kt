/*
 * Inflates activity_web_view and loads into its webView the URL from the intent's url extra, once,
 * in onCreate.
 */
package com.pelsavio.speedy.ui.act

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.pelsavio.speedy.R

import kotlinx.android.synthetic.main.activity_web_view.*

class WebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        webView.loadUrl(intent.getStringExtra("url"))
    }
}

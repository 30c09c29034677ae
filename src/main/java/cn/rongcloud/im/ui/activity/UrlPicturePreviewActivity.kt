/*
 * Displays one image loaded from the "url" intent extra under a fixed title; a missing or empty
 * extra leaves the image view untouched.
 */
package cn.rongcloud.im.ui.activity

import android.os.Bundle

import cn.rongcloud.im.R
import cn.rongcloud.im.utils.ImageLoaderUtils

import kotlinx.android.synthetic.main.activity_url_picture_preview.*

class UrlPicturePreviewActivity : TitleBaseActivity() {

    var url: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_url_picture_preview)
        initView()
    }

    private fun initView() {
        titleBar.setTitle("阅览")
        url = intent.getStringExtra("url") ?: ""
        // url is never null here, so this check only skips the empty string.
        if (!url.isNullOrEmpty()) {
            ImageLoaderUtils.displayUserPortraitImage(url, iv)
        }


    }
}

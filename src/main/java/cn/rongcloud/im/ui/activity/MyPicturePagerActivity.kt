/*
 * Shows a list of picture URLs in a ViewPager, starting at the page the caller asks for, with the
 * title following the selected page.
 */
package cn.rongcloud.im.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.viewpager.widget.ViewPager

import cn.rongcloud.im.R
import cn.rongcloud.im.ui.adapter.GuidePageAdapter
import cn.rongcloud.im.utils.ImageLoaderUtils

/** Pages through pictures ("list": their URLs), from "position" on, titled "n/N". */
class MyPicturePagerActivity : TitleBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_moment_picture_pager)
        @Suppress("UNCHECKED_CAST")
        val pictures = intent.getSerializableExtra("list") as? List<String> ?: emptyList()
        val pages: MutableList<View> = pictures.map { url ->
            ImageView(this).also { ImageLoaderUtils.displayUserPortraitImage(url, it) }
        }.toMutableList()
        val vp = findViewById<ViewPager>(R.id.vp)
        vp.adapter = GuidePageAdapter(pages)
        vp.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                titleBar.setTitle("${position + 1}/${pictures.size}")
            }
        })
        // e.g. position 2 with 5 pictures opens the third page and titles it "3/5".
        val position = intent.getIntExtra("position", 0)
        vp.currentItem = position
        // Set by hand because the listener does not fire when the pager stays on page 0, which is
        // where it starts.
        titleBar.setTitle(if (pictures.isEmpty()) "0/0" else "${position + 1}/${pictures.size}")
    }
}

/*
 * Builds one ImageView per picture URL, hands them to a ViewPager through GuidePageAdapter, and
 * keeps the title bar in step with the selected page.
 */
package cn.rongcloud.im.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.viewpager.widget.ViewPager

import cn.rongcloud.im.R
import cn.rongcloud.im.model.MomentResultBean
import cn.rongcloud.im.ui.adapter.GuidePageAdapter
import cn.rongcloud.im.utils.ImageLoaderUtils

/** Pages through the pictures of a moment ("bean": its comma-separated imageUrl), titled "n/N". */
class MomentPicturePagerActivity : TitleBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_moment_picture_pager)
        // Needs the "bean" extra; the non-nullable cast fails without it.
        val bean = intent.getSerializableExtra("bean") as MomentResultBean.UserWechatMomentsPageInfo.ListBean
        // Split on commas and drop empty pieces, so "a,,b," gives two pictures and a null or empty
        // imageUrl gives none.
        val pictures = bean.imageUrl.orEmpty().split(",").filter { it.isNotEmpty() }
        val pages: MutableList<View> = pictures.map { url ->
            ImageView(this).also { ImageLoaderUtils.displayUserPortraitImage(url, it) }
        }.toMutableList()
        val vp = findViewById<ViewPager>(R.id.vp)
        vp.adapter = GuidePageAdapter(pages)
        // With no pictures no page is ever selected, so "0/0" is set here and stays.
        titleBar.setTitle(if (pictures.isEmpty()) "0/0" else "1/${pictures.size}")
        vp.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // position is zero-based: with 4 pictures the third page titles "3/4".
                titleBar.setTitle("${position + 1}/${pictures.size}")
            }
        })
    }
}

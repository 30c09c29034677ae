/*
 * Shows a three-page onboarding pager of full-screen images with a dot indicator, a button that
 * advances one page, and a start button on the last page that opens login. onPageSelected is the
 * single place that updates the indicator, swaps the two buttons and records currentItem, which
 * the advance button reads. The indicator colours are hard-coded for positions 0 to 2, so
 * imageIdArray and the cv_ cards must stay the same size.
 */
package cn.rongcloud.im.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import cn.rongcloud.im.R
import cn.rongcloud.im.ui.BaseActivity
import cn.rongcloud.im.ui.adapter.GuidePageAdapter
import kotlinx.android.synthetic.main.activity_guide.*

class GuideActivity : BaseActivity(), ViewPager.OnPageChangeListener {
    // Set only in onPageSelected, so it holds the page the user last settled on.
    private var currentItem = 0
    private var viewList = mutableListOf<View>()
    private val imageIdArray = arrayListOf(
        R.mipmap.bg_guide_1,
        R.mipmap.bg_guide_2,
        R.mipmap.bg_guide_3
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)
        processLogic()
    }

    fun processLogic() {
        initViewPager()
        tv_jump.setOnClickListener {
            // From page 0 this moves to page 1; the button is hidden on the last page, so it is
            // not used to go past the end.
            if (currentItem < viewList.size) vp.setCurrentItem(currentItem + 1, true)
        }
        tv_start.setOnClickListener {
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
            // Finishing removes the guide from the back stack, so Back from login does not return
            // here.
            finish()
        }
    }

    private fun initViewPager() {
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        (0 until imageIdArray.size).forEach { it ->
            val iv = ImageView(this)
            iv.scaleType = ImageView.ScaleType.CENTER_CROP
            iv.layoutParams = params
            iv.setBackgroundResource(imageIdArray[it])
            viewList.add(iv)
        }
        vp.adapter = GuidePageAdapter(viewList)
        vp.setOnPageChangeListener(this)
    }

    override fun onPageSelected(position: Int) {
        // Positions other than 0 to 2 leave every indicator unchanged.
        when (position) {
            0 -> {
                cv_1.setCardBackgroundColor(resources.getColor(R.color.rc_blue))
                cv_2.setCardBackgroundColor(resources.getColor(R.color.color_gray_97))
                cv_3.setCardBackgroundColor(resources.getColor(R.color.color_gray_97))
            }
            1 -> {
                cv_1.setCardBackgroundColor(resources.getColor(R.color.color_gray_97))
                cv_2.setCardBackgroundColor(resources.getColor(R.color.rc_blue))
                cv_3.setCardBackgroundColor(resources.getColor(R.color.color_gray_97))
            }
            2 -> {
                cv_1.setCardBackgroundColor(resources.getColor(R.color.color_gray_97))
                cv_2.setCardBackgroundColor(resources.getColor(R.color.color_gray_97))
                cv_3.setCardBackgroundColor(resources.getColor(R.color.rc_blue))
            }
        }

        // On the last page, index 2 here, the start button replaces the advance button; any other
        // page shows the advance button.
        if (position == imageIdArray.size - 1) {
            tv_start.visibility = View.VISIBLE
            tv_jump.visibility = View.GONE
        } else {
            tv_start.visibility = View.GONE
            tv_jump.visibility = View.VISIBLE
        }
        currentItem = position
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }
}

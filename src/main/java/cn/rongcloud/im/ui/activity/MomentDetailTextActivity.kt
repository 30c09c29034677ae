/*
 * Shows one moment entry read from the serializable "bean" extra. Its creation time fills both the
 * title and the time field, next to the author's nickname, the text content and the avatar. The
 * extra must be present and be a ListBean, or the cast in initView throws before anything is
 * shown.
 */
package cn.rongcloud.im.ui.activity

import android.os.Bundle

import cn.rongcloud.im.R
import cn.rongcloud.im.model.MomentResultBean
import cn.rongcloud.im.utils.ImageLoaderUtils

import kotlinx.android.synthetic.main.activity_moment_detail_text.*

class MomentDetailTextActivity : TitleBaseActivity() {
    private lateinit var bean : MomentResultBean.UserWechatMomentsPageInfo.ListBean
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_moment_detail_text)

        initView()
    }

    fun initView() {
        bean = intent.getSerializableExtra("bean") as MomentResultBean.UserWechatMomentsPageInfo.ListBean
        getTitleBar().setTitle(bean.createTime)
        tv_name.text = bean.userNickname
        tv_content.text = bean.content
        tv_time.text = bean.createTime
        ImageLoaderUtils.displayUserPortraitImage(bean.userAvatar, iv_avatar)
    }
}

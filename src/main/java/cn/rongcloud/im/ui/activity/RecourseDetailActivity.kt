/*
 * Shows the detail screen for a single moment entry. initView reads the serialized entry from the
 * "bean" extra and puts its createTime into the title.
 */
package cn.rongcloud.im.ui.activity

import android.os.Bundle

import cn.rongcloud.im.R
import cn.rongcloud.im.model.MomentResultBean

class RecourseDetailActivity : TitleBaseActivity() {
    protected var isFirstTime: Boolean = false

    private lateinit var bean: MomentResultBean.UserWechatMomentsPageInfo.ListBean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_moment_detail)
        initView()
    }

    fun initView() {
        // The cast throws if the extra is missing or has another type.
        bean = intent.getSerializableExtra("bean") as MomentResultBean.UserWechatMomentsPageInfo.ListBean
        titleBar.setTitle("${bean.createTime}图文")
    }
}

/*
 * Reads the moment entry passed as the serializable "bean" extra and titles the screen with its
 * creation time plus a fixed suffix; nothing else from the entry is shown.
 */
package cn.rongcloud.im.ui.activity

import android.os.Bundle

import cn.rongcloud.im.R
import cn.rongcloud.im.model.MomentResultBean

class MomentDetailActivity : TitleBaseActivity() {
    protected var isFirstTime = false
    private lateinit var bean : MomentResultBean.UserWechatMomentsPageInfo.ListBean
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_moment_detail)

        initView()
    }

    fun initView() {
        // The cast throws if the extra is missing or not a ListBean.
        bean =
            intent.getSerializableExtra("bean") as MomentResultBean.UserWechatMomentsPageInfo.ListBean
        getTitleBar().setTitle(bean.createTime + "图文")
    }
}

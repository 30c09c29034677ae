/*
 * Observes the view model's user-info result, then asks it to load the user named by target_id. A
 * success with data fills the nickname and avatar; any other result shows its message, or the
 * generic request-failed text when it has none.
 */
package cn.rongcloud.im.ui.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.rongcloud.im.R
import cn.rongcloud.im.model.Status
import cn.rongcloud.im.utils.ImageLoaderUtils
import cn.rongcloud.im.viewmodel.UserInfoViewModel

/** A user's nickname and avatar ("target_id": the user). */
class UserDetailActivity : TitleBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_detail)
        titleBar.setTitle("用户详情")
        // ViewModelProviders scopes the view model to this activity, so it lives across
        // configuration changes.
        val userInfoViewModel = ViewModelProviders.of(this).get(UserInfoViewModel::class.java)
        userInfoViewModel.userInfoNew.observe(this, Observer {
            if (it.status == Status.SUCCESS && it.data != null) {
                findViewById<TextView>(R.id.tv_nickname).text = it.data.nickname
                ImageLoaderUtils.displayUserPortraitImage(it.data.portraitUri, findViewById<ImageView>(R.id.iv_avatar))
            } else {
                showToast(it.message ?: getString(R.string.common_request_failed))
            }
        })
        // A missing extra sends an empty id.
        userInfoViewModel.setUserInfoNew(intent.getStringExtra("target_id") ?: "")
    }
}

/*
 * Shows another user's company authentication details. The user id comes from the "target_id"
 * extra and is used to request the record through UserInfoViewModel. The observer is registered
 * before the request is triggered, and updateUI fills the name, code, scope and licence labels
 * once data arrives.
 */
package cn.rongcloud.im.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.rongcloud.im.R
import cn.rongcloud.im.model.AuthContentBean
import cn.rongcloud.im.viewmodel.UserInfoViewModel

class ShowAuthenticationInfoActivity : TitleBaseActivity() {

    private lateinit var userInfoViewModel: UserInfoViewModel

    private var uid: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_authentication_info)
        initView()
        initViewModel()
    }
    private fun initView() {
        uid = intent.getStringExtra("target_id") ?: ""
        titleBar.setTitle(R.string.seal_authentication_info_text_title)

    }


    private fun initViewModel() {
        // With an empty id no request is made, and the views keep their layout defaults.
        if (uid.isNotEmpty()){
            userInfoViewModel = ViewModelProviders.of(this).get(UserInfoViewModel::class.java)
            userInfoViewModel.queryAuthContent.observe(this, Observer { resource ->
                if (resource.data != null) {
                    updateUI(resource.data)
                }
            })
            /**
             * 拉取对方的认证信息
             */
            userInfoViewModel.setQueryAuthContentResult(uid)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateUI(data: AuthContentBean) {
        findViewById<TextView>(R.id.tv_introduction).text = "      ${data.businessScope}"
        findViewById<TextView>(R.id.tv_name).text = data.companyName?: ""
        findViewById<TextView>(R.id.tv_number).text = data.unifySocialCode?: ""
        // Each licence label is revealed only when its flag equals the string "1"; any other
        // value, including null, leaves the label's visibility unchanged.
        if (data.isTobaccoLicense == "1"){
            findViewById<TextView>(R.id.tv_qualification1).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_qualification1).text = "√烟草证"
        }
        if (data.isFoodLicense == "1"){
            findViewById<TextView>(R.id.tv_qualification2).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_qualification2).text = "√食品许可证"
        }
    }

}

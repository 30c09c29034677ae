/*
 * Shows a business's registration details for the user whose id arrives in the "userId" intent
 * extra. onCreate reads that id, sets up the layout's own title bar, then getInfo sends a GET to
 * user/getBusinessInfo under the configured API base and copies eight fields of the returned bean
 * into text views. A progress dialog covers the request and is dismissed on both the success and
 * the error path.
 */
package com.telmezo.ltoffice.ui.me.auth

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.telmezo.ltoffice.R
import com.telmezo.ltoffice.bean.MerchantInfoBean
import com.telmezo.ltoffice.helper.DialogHelper
import com.telmezo.ltoffice.ui.base.BaseActivity
import com.telmezo.ltoffice.util.ToastUtil
import com.xuan.xuanhttplibrary.okhttp.HttpUtils
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult
import okhttp3.Call

/**
 * 商户信息页面
 */
class MerchantInfoActivity: BaseActivity() {

    /**
     * Starts empty and is filled in onCreate before getInfo sends it as the userId parameter.
     */
    var userId = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_merchant_info)
        // The !! throws if the extra is missing, so callers must always supply "userId".
        userId = intent.getStringExtra("userId")!!
        initActionBar()
        getInfo()
    }

    private fun initActionBar() {
        // The system action bar is hidden because the layout draws its own title row, whose left
        // icon closes the screen.
        supportActionBar?.hide()
        findViewById<View>(R.id.iv_title_left).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title_center).text = "商户信息"
    }
    private fun getInfo() {
        DialogHelper.showDefaulteMessageProgressDialog(this)
        HttpUtils.get()
            .url(coreManager.config.apiUrl + "user/getBusinessInfo")
            .params("userId", userId)
            .build()
            .execute(object : BaseCallback<MerchantInfoBean>(MerchantInfoBean::class.java) {
                override fun onResponse(result: ObjectResult<MerchantInfoBean>) {
                    DialogHelper.dismissProgressDialog()
                    // With no data the dialog is already gone, the views keep their layout text,
                    // and no message is shown.
                    if (result.data != null) {
                        findViewById<TextView>(R.id.tv_name).text = result.data.name
                        findViewById<TextView>(R.id.tv_capital).text = result.data.capital
                        findViewById<TextView>(R.id.tv_person).text = result.data.person
                        findViewById<TextView>(R.id.tv_type).text = result.data.type
                        findViewById<TextView>(R.id.tv_address).text = result.data.address
                        findViewById<TextView>(R.id.tv_business).text = result.data.business
                        findViewById<TextView>(R.id.tv_period).text = result.data.period
                        findViewById<TextView>(R.id.tv_set_date).text = result.data.setDate

                    }

                }

                override fun onError(call: Call, e: Exception) {
                    DialogHelper.dismissProgressDialog()
                    ToastUtil.showErrorNet(mContext)
                }
            })
    }


}

/*
 * Runs a paid authentication step: on creation it requests the AUTH_COST_CONFIG value, shows it as
 * the price and creates a pay order from it, storing the returned order number. Tapping a channel
 * row toggles the WeChat and Alipay checkboxes, and tapping pay asks the view model for a payment
 * payload, which PaymentUtil hands to the chosen SDK. Every result arrives as LiveData observed in
 * initViewModel, so those observers must exist before any request is made. After a payment launch,
 * isPaying makes onResume query auth status, whose observer picks the next authentication screen.
 */
package cn.rongcloud.im.ui.activity

import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.rongcloud.im.R
import cn.rongcloud.im.model.Status
import cn.rongcloud.im.net.HttpClientManager
import cn.rongcloud.im.net.service.UserService
import cn.rongcloud.im.utils.PaymentUtil
import cn.rongcloud.im.utils.ToastUtils
import cn.rongcloud.im.viewmodel.UserInfoViewModel
import com.telmezo.ltoffice.ui.me.auth.AuthenticationFaceActivity

import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import kotlinx.android.synthetic.main.activity_pay.*

class PayActivity : TitleBaseActivity() {
    // Empty until insertPayOrder succeeds; pay() sends whatever value it holds at that moment.
    private var orderNum = ""
    private lateinit var userService: UserService
    private lateinit var userInfoViewModel: UserInfoViewModel
    private lateinit var api: IWXAPI
    // This and the next two fields come from the launching intent, default to empty when an extra
    // is missing, and are read only by go().
    private var idCard=""
    private var name=""
    private var validDate=""
    // Set once a payment SDK is launched; cleared only by a status response whose payAuthStatus is
    // "1".
    private var isPaying =false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay)
        initView()
        initViewModel()
        // Starts the chain price, then insert order, then orderNum, so it must run after
        // initViewModel.
        userInfoViewModel.setConfigValueResult("AUTH_COST_CONFIG")
    }

    private fun initView(){
        titleBar.setTitle(R.string.seal_authentication_pay_text_title)
        idCard= intent.getStringExtra("idCard")?:""
        name= intent.getStringExtra("name")?:""
        validDate= intent.getStringExtra("validDate")?:""
        val manager = HttpClientManager.getInstance(this)
        userService =
            manager.getClient().createService(UserService::class.java)
        tv_pay.setOnClickListener {
            pay()
        }
        rl_wechat.setOnClickListener {
            choosePayChannel(1)
        }
        rl_alipay.setOnClickListener {
            choosePayChannel(2)
        }
        // The same app id is used to create and register the API, and this instance is passed to
        // PaymentUtil.payWxPayment.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        api.registerApp("YOUR_WECHAT_APP_ID")
            }
    // Channel 1 is WeChat and 2 is Alipay; any other value leaves both boxes unchanged.
    private fun choosePayChannel(channel: Int) {
        if (channel==1){
            cb_wechat.isChecked=true
            cb_alipay.isChecked=false
        }else if (channel==2){
            cb_alipay.isChecked=true
            cb_wechat.isChecked=false
        }
    }
    // With neither box checked nothing is requested; the third argument "1" or "2" follows the
    // channel numbering in choosePayChannel.
    private fun pay() {
        if (cb_wechat.isChecked) {
            userInfoViewModel.setPayWxpay("1", orderNum,"1")
        } else if (cb_alipay.isChecked) {
            userInfoViewModel.setPayAlipay("1", orderNum,"2")
        }
    }

    private fun initViewModel(){
        userInfoViewModel= ViewModelProviders.of(this)[UserInfoViewModel::class.java]
        //支付费用列表
        userInfoViewModel.configValue.observe(this, Observer {
            if (it?.status == Status.SUCCESS) {
               tv_price.text="金额："+it.data?.configValue
                // The order is created with the displayed config value, passed on even if it is
                // null.
                userInfoViewModel.setInsertPayOrder("1",it.data?.configValue)
            } else if (it?.status == Status.ERROR) {
                ToastUtils.showToast(it.message)
            }
        })
        userInfoViewModel.insertPayOrder.observe(this, Observer {
            if (it?.status == Status.SUCCESS) {
                orderNum=it.data?:""
            } else if (it?.status == Status.ERROR) {
                ToastUtils.showToast(it.message)
            }
        })
        //阿里支付
        userInfoViewModel.payAlipay.observe(this, Observer {
            if (it?.status == Status.SUCCESS) {
               PaymentUtil.payAlipay(this,it.data)
                // Set after the launch so that returning from the payment app triggers the status
                // query in onResume.
                isPaying=true
            } else if (it?.status == Status.ERROR) {
                ToastUtils.showToast(it.message)
            }
        })
        //微信支付
        userInfoViewModel.payWxpay.observe(this, Observer {
            if (it?.status == Status.SUCCESS) {
                PaymentUtil.payWxPayment(api,it.data)
                isPaying=true
            } else if (it?.status == Status.ERROR) {
               ToastUtils.showToast(it.message)
            }
        })
        //查询用户认证状态
        userInfoViewModel.queryAuthStatus.observe(this, Observer {
            // Responses without data, such as loading states, are ignored.
            if (it?.data==null){
                return@Observer
            }
            // Other status values leave isPaying set, so the next resume queries again.
            if (it.data.payAuthStatus=="1"){
                isPaying=false
                // Checks run in order: authStep "0" first, then isFace "0", then both "1"; for
                // example authStep "1" with isFace "0" opens face authentication, and unmatched
                // combinations stay here.
                if (it.data.authStep=="0"){
                    val intent= Intent(this,AuthenticationActivity::class.java)
                    startActivity(intent)
                    finish()
                } else if (it.data.isFace=="0"){
                    val intent= Intent(this,AuthenticationFaceActivity::class.java)
                    startActivity(intent)
                    finish()
                } else if (it.data.authStep=="1"&&it.data.isFace=="1"){
                    val intent= Intent(this,AuthenticationResultActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }
        })
    }
    // Forwards the three identity extras read in initView to face authentication, then closes this
    // screen.
    private fun go(){
        val intent= Intent(this,AuthenticationFaceActivity::class.java)
        intent.putExtra("idCard",idCard)
        intent.putExtra("name",name)
        intent.putExtra("validDate",validDate)
        startActivity(intent)
        finish()
    }

    override fun onResume() {
        super.onResume()
        // isPaying is set only after a payment SDK has been launched, so the auth status is queried
        // only when the screen resumes after a payment attempt.
        if (isPaying){
            userInfoViewModel.setQueryAuthStatus()
        }
    }
}

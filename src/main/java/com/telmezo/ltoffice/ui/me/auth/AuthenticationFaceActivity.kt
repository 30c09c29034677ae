/*
 * Runs a face-verification flow for the signed-in user. Tapping verify checks camera and storage
 * permissions, then requests a signature from the server, then a face id and order number, and
 * opens the cloud face SDK only when both replies carry data. The two network callbacks chain in a
 * fixed order and share state through mTxSignBean and mTXFaceBean, which openCloudFaceService
 * reads. The SDK is first initialised (a login step) and started only after login succeeds; its
 * result is logged and toasted, a success hands the captured image string to baiduVerify, and the
 * SDK is released when verification finishes. The next button opens the result screen on its own,
 * apart from this flow.
 */
package com.telmezo.ltoffice.ui.me.auth

import android.Manifest
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.TextView
import android.widget.Toast
import cn.rongcloud.im.ui.activity.AuthenticationResultActivity
import com.telmezo.ltoffice.R
import com.telmezo.ltoffice.bean.TXFaceBean
import com.telmezo.ltoffice.bean.TXSignBean
import com.telmezo.ltoffice.ui.base.BaseActivity
import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus
import com.xuan.xuanhttplibrary.okhttp.HttpUtils
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult
import okhttp3.Call

class AuthenticationFaceActivity : BaseActivity() {

    /**
     * Kept so a newer dialog can replace it and onDestroy can dismiss it; it stays null until
     * showProgressDialog first runs.
     */
    private var progressDialog: ProgressDialog? = null

    /**
     * Read from the launching intent's extras in initView; each becomes an empty string when the
     * extra is missing.
     */
    private var idCard = ""
    private var name = ""
    private var validDate = ""

    /**
     * Set by getFaceId's response; openCloudFaceService reads result.faceId and result.orderNo
     * from it.
     */
    private var mTXFaceBean: TXFaceBean? = null
    /**
     * Set by getSign's response before getFaceId is requested; supplies nonce, userId and sign to
     * the SDK input.
     */
    private var mTxSignBean: TXSignBean? = null

    // faceid people compare type
    private var compareType: String? = null
    private var isF = false


    /**
     * Passed as the last argument of the SDK's InputData in openCloudFaceService.
     */
    private val licence = "YOUR_FACE_SDK_LICENCE"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authentication_face)
        initView()
    }

    private fun initView() {
        idCard = intent.getStringExtra("idCard") ?: ""
        name = intent.getStringExtra("name") ?: ""
        validDate = intent.getStringExtra("validDate") ?: ""

        findViewById<TextView>(R.id.tv_verify).setOnClickListener {
            verify()
        }

        findViewById<TextView>(R.id.tv_next).setOnClickListener {
            go()
        }
    }

    /**
     * Requests at most one permission group per call: camera is checked first, and storage is
     * asked for only once camera is granted. After a request the method returns without fetching,
     * so getSign runs only on a call where both checks pass. Below Android 6.0 (API 23) no runtime
     * check is made and it goes straight to getSign.
     */
    private fun verify() {
        //动态申请相机和存储权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(
                    arrayOf<String>(Manifest.permission.CAMERA),
                    1000
                )
                return
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                // Write and read storage are requested together, under the same request code 1000
                // used for the camera.
                requestPermissions(
                    arrayOf<String>(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ),
                    1000
                )
                return
            }
        }
        getSign()
    }

    /**
     * First network step: sends the user's id, stores the returned signature bean and only then
     * calls getFaceId, so the signature is in place before the face id reply can open the SDK. A
     * network error only shows a toast and ends the chain.
     */
    private fun getSign() {
        HttpUtils.get()
            .url(coreManager.config.apiUrl + "user/face/getSign")
            .params("userId", coreManager.self.userId)
            .build()
            .execute(object : BaseCallback<TXSignBean>(TXSignBean::class.java) {
                override fun onResponse(result: ObjectResult<TXSignBean>) {
                    mTxSignBean = result.data
                    getFaceId()
                }

                override fun onError(call: Call, e: java.lang.Exception) {
                    Toast.makeText(applicationContext, R.string.net_exception, Toast.LENGTH_SHORT).show()
                }
            })
    }

    private fun getFaceId() {
        HttpUtils.get()
            .url(coreManager.config.apiUrl + "user/face/getFaceId")
            .build()
            .execute(object : BaseCallback<TXFaceBean>(TXFaceBean::class.java) {
                override fun onResponse(result: ObjectResult<TXFaceBean>) {
                    // data is null when the response carries none; the check below then stops
                    // the SDK from opening.
                    mTXFaceBean = result.data
                    // Both beans must be present; if either request returned no data, the flow
                    // stops here without a message and the SDK is not opened.
                    if (mTXFaceBean != null && mTxSignBean != null) {
                        openCloudFaceService()
                    }
                }

                override fun onError(call: Call, e: java.lang.Exception) {
                    Toast.makeText(applicationContext, R.string.net_exception, Toast.LENGTH_SHORT).show()
                }
            })
    }

    /**
     * Opens AuthenticationResultActivity directly; it reads neither bean nor any verification
     * result.
     */
    private fun go() {
        startActivity(Intent(this, AuthenticationResultActivity::class.java))
    }

    fun baiduVerify(bmpStr: String) {
        showProgressDialog()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        // Dismissed before super.onDestroy so the dialog's window is not left attached to a
        // finished activity; a null dialog is skipped by ?.
        progressDialog?.dismiss()
        super.onDestroy()
    }

    /**
     * Replaces any earlier dialog with a new one; the screen's end dismisses it. The worker thread
     * adds 1 every 100 ms up to the max of 100, so the bar fills in about 10 seconds
     * (100 × 100 ms). Progress is set from that background thread.
     */
    private fun showProgressDialog() {
        progressDialog?.dismiss()
        progressDialog = ProgressDialog(this)
        progressDialog?.setProgress(0)
        progressDialog?.setTitle("认证中，请稍后")
        progressDialog?.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        progressDialog?.setMax(100)
        progressDialog?.show()
        Thread(object : Runnable {
            override fun run() {
                var i = 0
                while (i < 100) {
                    try {
                        // If the sleep is interrupted, i is not increased and the loop sleeps
                        // again, so the thread ends only after 100 completed steps.
                        Thread.sleep(100)
                        i++
                        progressDialog?.progress = i
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                }
            }
        }).start()
    }

    /**
     * Builds the SDK input from both beans; faceId and orderNo come through ?. calls, so a bean
     * without a result puts nulls into InputData. The bundle carries that input, the language,
     * compareType and a log switch. initSdk then performs the login step, and the verification
     * screen is started only from onLoginSuccess.
     */
    private fun openCloudFaceService() {
        val bundle = Bundle()
        // input data
        val faceId = mTXFaceBean?.result?.faceId
        val orderNo = mTXFaceBean?.result?.orderNo
        val inputData = WbCloudFaceVerifySdk.InputData(
            faceId,
            orderNo,
            "YOUR_FACE_APP_ID",
            "1.0.0",
            mTxSignBean?.nonce,
            mTxSignBean?.userId,
            mTxSignBean?.sign,
            FaceVerifyStatus.Mode.GRADE,
            licence
        )
        bundle.putSerializable("inputData", inputData)
        bundle.putString(
            "WBFaceVerifyLanguage",
            "WBFaceVerifyLanguage_zh_cn"
        ) //WBFaceVerifyLanguage_zh_cn、WBFaceVerifyLanguage_en
        bundle.putString(
            "WBFaceVerifyLanguage",
            "WBFaceVerifyLanguage_zh_cn"
        ) //WBFaceVerifyLanguage_zh_cn、WBFaceVerifyLanguage_en
        bundle.putString(
            "compareType",
            compareType
        )
        bundle.putBoolean("isEnableLog", true) // 是否打印log日志
        WbCloudFaceVerifySdk.getInstance()
            .initSdk(this, bundle, object : WbCloudFaceVerifyLoginListener {
                override fun onLoginSuccess() {
                    WbCloudFaceVerifySdk.getInstance()
                        .startWbFaceVerifySdk(this@AuthenticationFaceActivity,
                            object : WbCloudFaceVerifyResultListener {
                                // Called once verification ends, whether it succeeded, failed or
                                // returned nothing; every branch falls through to release at the
                                // end.
                                override fun onFinish(result: WbFaceVerifyResult?) {
                                    if (result != null) {
                                        if (result.isSuccess) { //获取是否成功
                                            Log.d(
                                                "TAG",
                                                "刷脸成功! " +
                                                        "liveRate=" + result.liveRate
                                                        + "; similarity=" + result.similarity
                                            )
                                            Toast.makeText(
                                                applicationContext,
                                                "刷脸成功", Toast.LENGTH_SHORT
                                            ).show()
                                            // On success, the user image string from the result is
                                            // handed to baiduVerify, which opens the progress
                                            // dialog.
                                            baiduVerify(result.userImageString)
                                        } else { //刷脸失败
                                            val error = result.error
                                            if (error != null) {
                                                //刷脸失败，获取刷脸失败错误码
                                                Log.d(
                                                    "TAG", "刷脸失败！" + "domain=" + error.domain
                                                            + " ;code= " + error.code + " ;desc=" + error.desc
                                                            + ";reason=" + error.reason
                                                )
                                                // For a comparison-server failure, the live rate and
                                                // similarity are logged as well, before the shared
                                                // failure toast.
                                                if (error.domain == "WBFaceErrorDomainCompareServer") { //后台对比错误
                                                    Log.d(
                                                        "TAG", "对比失败，liveRate=" +
                                                                result.liveRate + "; similarity=" + result.similarity
                                                    )
                                                }
                                                Toast.makeText(
                                                    applicationContext, "刷脸失败!"
                                                            + error.desc, Toast.LENGTH_LONG
                                                ).show()
                                            } else {
                                                Log.e("TAG", "sdk返回error为空！")
                                            }
                                        }
                                    } else {
                                        Log.e("TAG", "sdk返回结果为空！")
                                    }
                                    // Release runs after every outcome inside onFinish, so the SDK
                                    // instance is freed once the result has been handled.
                                    WbCloudFaceVerifySdk.getInstance().release()
                                }
                            })
                }

                // A login failure ends the flow. Parameter errors (domain WBFaceErrorDomainParams)
                // get one toast text and all other domains get another, each followed by the SDK's
                // error description.
                override fun onLoginFailed(error: WbFaceError) {
                    //sdk返回错误码
                    Log.d(
                        "TAG", "登录失败！" + "domain=" + error.domain
                                + " ;code= " + error.code + " ;desc=" + error.desc
                                + ";reason=" + error.reason
                    )
                    if (error.domain == "WBFaceErrorDomainParams") {
                        Toast.makeText(
                            applicationContext, "传入参数有误！" + error.desc,
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        Toast.makeText(
                            applicationContext, "登录刷脸sdk失败！" + error.desc,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            })
    }

    private fun showDialog() {}

}

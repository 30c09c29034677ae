/*
 * Runs a real-name check in steps: the user photographs or picks both sides of an ID card, each
 * photo is uploaded, and once both image URLs exist the server reads the name and number off the
 * card. Pressing verify checks those values and the needed permissions, then fetches a sign and
 * then a face id from the server, starts the WbCloudFaceVerifySdk liveness flow, and sends the
 * captured face with the name and number to faceAuth. On a true result the user is marked
 * certified and the activity closes. The `type` field is set by the card taps before the picker
 * opens and is read when an upload finishes.
 */
package com.telmezo.ltoffice.ui.me.auth

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import android.content.Intent
import com.telmezo.ltoffice.R
import com.telmezo.ltoffice.bean.IDCardBean
import com.telmezo.ltoffice.bean.TXFaceBean
import com.telmezo.ltoffice.bean.TXSignBean
import com.telmezo.ltoffice.helper.DialogHelper
import com.telmezo.ltoffice.helper.ImageLoadHelper
import com.telmezo.ltoffice.helper.UploadEngine
import com.telmezo.ltoffice.ui.base.BaseActivity
import com.telmezo.ltoffice.ui.dialog.SelectPictureBottomDialog
import com.telmezo.ltoffice.util.CameraUtil
import com.telmezo.ltoffice.util.ToastUtil
import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus
import com.xuan.xuanhttplibrary.okhttp.HttpUtils
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult
import kotlinx.android.synthetic.main.activity_auth_idactivity.*
import okhttp3.Call
import java.io.File

class AuthIDActivity : BaseActivity() {
    private var compareType: String? = null
    private var mCurrentFile: File? = null
    /**
     * Non-null means the pending result on request code 777 came from the camera and the file sits
     * at this URI; null means it came from the gallery.
     */
    private var mNewPhotoUri: Uri? = null
    private var mTXFaceBean: TXFaceBean? = null
    private var mTxSignBean: TXSignBean? = null
    /**
     * This is read in the upload callback, not when the upload starts, so the value at completion
     * decides which slot the URL goes to.
     */
    private var type = 0 //0 正面，1反面
    private var isUploadFront = false
    private var isUploadBack = false
    private var imgUrl = ""
    private var imgBackUrl = ""
    /**
     * name and cardNum are filled only by a successful OCR response, and verify refuses to go on
     * while either is empty.
     */
    private var name = ""
    private var cardNum = ""
    private val licence = "YOUR_FACE_SDK_LICENCE"
    private var toBusiness = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth_idactivity)
        // When true, a successful check also opens BusinessLicenseActivity before this screen
        // finishes.
        toBusiness = intent.getBooleanExtra("toBusiness", false)
        iv_card_front.setOnClickListener {
            type = 0
            showSelectAvatarDialog()
        }
        iv_card_back.setOnClickListener {
            type = 1
            showSelectAvatarDialog()
        }
        tv_face_verify.setOnClickListener {
            verify()
        }
        initActionBar()
    }

    private fun initActionBar() {
        supportActionBar?.hide()
        iv_title_left.setOnClickListener { finish() }
        tv_title_center.text = "实名认证"
    }

    /**
     * The listener's own `type` parameter shadows the field: here 0 means camera and anything else
     * means gallery, and the card side already stored in the field is left unchanged.
     */
    private fun showSelectAvatarDialog() {
        val selectPictureBottomDialog = SelectPictureBottomDialog()
        selectPictureBottomDialog.setSelectPictureBottomDialog(object : SelectPictureBottomDialog.OnSelectPictureListener {
            override fun onSelectPicture(type: Int) {
                if (type == 0) {
                    takePhoto()
                } else {
                    selectPhoto()
                }
            }

        })

        selectPictureBottomDialog.show(supportFragmentManager, "showSelectAvatarDialog")

    }

    private fun takePhoto() {
        // The URI is kept because onActivityResult rebuilds the file from it rather than from the
        // returned intent.
        val fileUri = CameraUtil.getOutputMediaFileUri(this, 1)
        mNewPhotoUri = fileUri
        CameraUtil.captureImage(this, fileUri, 777)
    }

    private fun selectPhoto() {
        // Clearing the URI stops a camera URI from an earlier capture from being taken as the
        // source of this gallery pick.
        mNewPhotoUri = null
        CameraUtil.pickImageSimple(this, 777)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Camera and gallery both use request code 777, so mNewPhotoUri is what tells the two
        // apart.
        if (requestCode == 777 && resultCode == RESULT_OK) {
            if (mNewPhotoUri != null) { // 从相机获取
                // The URI's path is used directly as the file location on disk.
                val path = mNewPhotoUri!!.path
                mCurrentFile = File(path)
            } else { // 从图库获取
                val picPath = CameraUtil.parsePickImageResult(data)
                mCurrentFile = File(picPath)
            }
            if (mCurrentFile != null) {
                getInfoByPhoto(mCurrentFile!!)
            } else {
                ToastUtil.showToast(this, "获取照片失败")
            }
        }
    }

    /**
     * Uploads the file with the user's access token, then stores the returned URL under the side
     * chosen by `type` and shows the local file as a preview in that side's image view.
     */
    private fun getInfoByPhoto(file: File) {
        UploadEngine.uploadImFile(this, coreManager.selfStatus.accessToken, file, object : UploadEngine.ImUploadFileListener {
            public override fun success(imgUrlR: String) {
                if (type == 0) {
                    isUploadFront = true
                    imgUrl = imgUrlR
                    ImageLoadHelper.showFile(this@AuthIDActivity, file, iv_card_front)
                } else {
                    isUploadBack = true
                    imgBackUrl = imgUrlR
                    ImageLoadHelper.showFile(this@AuthIDActivity, file, iv_card_back)
                }
                // OCR runs only once both URLs are set. For example, front first leaves imgBackUrl
                // empty so nothing runs, then the back upload sets both and OCR starts. A later
                // re-upload of either side runs OCR again because both stay non-empty.
                if (imgUrl.isNotEmpty() && imgBackUrl.isEmpty().not()) {
                    ocrIdCard(imgUrlR)
                }
            }
        })
    }

    /**
     * Posts the stored front and back URLs to user/face/checkCard under a progress dialog, and
     * dismisses the dialog on both response and error.
     */
    private fun ocrIdCard(imgUrlR: String) {
        DialogHelper.showMessageProgressDialog(this, "信息识别中～")
        HttpUtils.post().url(coreManager.config.apiUrl + "user/face/checkCard")
                .params("imageStr", imgUrl)
                .params("imageBackStr", imgBackUrl)
                .build()
                .execute(object : BaseCallback<IDCardBean>(IDCardBean::class.java) {

                    override fun onResponse(result: ObjectResult<IDCardBean>) {
                        DialogHelper.dismissProgressDialog()
                        // A resultCode of 0 is treated as a failure and its message is shown. Any
                        // other code copies data.name and data.idNum into the fields and the edit
                        // boxes.
                        if (result.resultCode == 0) {
                            ToastUtil.showToast(this@AuthIDActivity, result.resultMsg)
                        } else {
                            name = result.data.name
                            cardNum = result.data.idNum
                            et_id_card.setText(cardNum)
                            et_name.setText(name)
                        }
                    }

                    override fun onError(call: Call, e: java.lang.Exception) {
                        DialogHelper.dismissProgressDialog()
                    }
                })
    }

    /**
     * Checks in order: name, card number, then the back upload. The first one that fails shows its
     * own message and stops.
     */
    private fun verify() {
        if (name.isEmpty()) {
            ToastUtil.showToast(this, "请上传身份证人像面并检查姓名")
            return
        }
        if (cardNum.isEmpty()) {
            ToastUtil.showToast(this, "请上传身份证人像面并检查身份证号")
            return
        }
        if (!isUploadBack) {
            ToastUtil.showToast(this, "请上传身份证国徽面")
            return
        }
        // On API 23 and above, the camera permission is asked for first and storage only after
        // that. Any call that has to request a permission returns without reaching getSign, so the
        // chain starts only on a call where both are already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //检查相机权限
            if (this.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(arrayOf(Manifest.permission.CAMERA), 1000)
            } else if (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), 1000)
            } else {
                getSign()
            }
        } else {
            // Below API 23 permissions are granted at install time, so the chain starts right
            // away.
            getSign()
        }
    }

    /**
     * First link of the chain: stores the sign for this user, then calls getFaceId. The order is
     * always sign, then face id, then the SDK.
     */
    private fun getSign() {
        HttpUtils.get().url(coreManager.config.apiUrl + "user/face/getSign")
                .params("userId", coreManager.self.userId)
                .build()
                .execute(object : BaseCallback<TXSignBean>(TXSignBean::class.java) {

                    // A failure here stops the chain with a network message to the user.
                    override fun onError(call: Call, e: java.lang.Exception) {
                        ToastUtil.showErrorNet(mContext)
                    }

                    override fun onResponse(result: ObjectResult<TXSignBean>) {
                        mTxSignBean = result.data
                        getFaceId()
                    }
                })
    }

    private fun getFaceId() {
        HttpUtils.get().url(coreManager.config.apiUrl + "user/face/getFaceId")
                .build()
                .execute(object : BaseCallback<TXFaceBean>(TXFaceBean::class.java) {

                    // A network failure ends the chain here and does not retry.
                    override fun onError(call: Call, e: java.lang.Exception) {
                        ToastUtil.showErrorNet(mContext)
                    }

                    override fun onResponse(result: ObjectResult<TXFaceBean>) {
                        mTXFaceBean = result.data
                        // Both beans must be present. If the response carries no data, the SDK is
                        // never opened and nothing is shown to the user.
                        if (mTXFaceBean != null && mTxSignBean != null) openCloudFaceService()
                    }
                })
    }

    /**
     * Builds the SDK input from the face bean's faceId and orderNo, the sign bean's nonce, userId
     * and sign, GRADE mode and the licence. initSdk logs in first, and only onLoginSuccess starts
     * the face scan.
     */
    private fun openCloudFaceService() {
        val bundle = Bundle()
        val faceId = mTXFaceBean?.result?.faceId
        val orderNo = mTXFaceBean?.result?.orderNo
        val appId = "YOUR_FACE_SDK_APP_ID"
        val apiVersion = "1.0.0"
        val nonce = mTxSignBean?.nonce
        val userId = mTxSignBean?.userId
        val sign = mTxSignBean?.sign
        val mode = FaceVerifyStatus.Mode.GRADE

        //传入参数到SDK中
        val inputData = WbCloudFaceVerifySdk.InputData(faceId, orderNo, appId, apiVersion, nonce, userId, sign, mode, licence)
        // The SDK reads these values by their bundle keys, so the key strings must stay as
        // written.
        bundle.putSerializable("inputData", inputData)
        bundle.putString("WBFaceVerifyLanguage", "WBFaceVerifyLanguage_zh_cn")
        bundle.putString("WBFaceVerifyLanguage", "WBFaceVerifyLanguage_zh_cn")
        bundle.putString("compareType", compareType)
        bundle.putBoolean("isEnableLog", true)
        WbCloudFaceVerifySdk.getInstance().initSdk(this, bundle, object : WbCloudFaceVerifyLoginListener {
            override fun onLoginSuccess() {
                //登录成功
                WbCloudFaceVerifySdk.getInstance().startWbFaceVerifySdk(this@AuthIDActivity, object : WbCloudFaceVerifyResultListener {
                    override fun onFinish(result: WbFaceVerifyResult?) {
                        if (result != null) {
                            if (result.isSuccess) {
                                Toast.makeText(applicationContext, "刷脸成功", Toast.LENGTH_SHORT).show()
                                // The SDK's captured user image is sent to the server together
                                // with the identity data for the final match.
                                baiduVerify(result.userImageString)
                            } else { // 授权失败或用户取消了人脸识别
                                val error = result.error
                                if (error != null) { // 根据错误信息进行提示或者排查
                                    //用于查实际的错误原因
                                    Log.d("TAG", "刷脸失败！domain=" + error.domain + " ;code= " + error.code + " ;desc=" + error.desc + ";reason=" + error.reason)
                                    // Only this compare-server domain is expected to carry
                                    // liveRate and similarity, so they are logged just in that
                                    // case.
                                    if ("WBFaceErrorDomainCompareServer" == error.domain) { //对比失败时会返回相似度数据
                                        Log.d("TAG", "对比失败，liveRate=" + result.liveRate + "; similarity=" + result.similarity)
                                    }
                                    Toast.makeText(applicationContext, "刷脸失败!" + error.desc, Toast.LENGTH_LONG).show()
                                } else { //sdk返回的错误为空
                                    Log.e("TAG", "sdk返回error为空！")
                                }
                            }
                        } else { //回调参数异常
                            Log.e("TAG", "sdk返回结果为空！")
                        }
                        //刷脸完成后需要调用release()
                        WbCloudFaceVerifySdk.getInstance().release()
                    }
                })
            }

            override fun onLoginFailed(error: WbFaceError) {
                Log.d(
                        "TAG",
                        "登录失败！domain=" + error.domain + " ;code= " + error.code + " ;desc=" + error.desc + ";reason="
                                + error.reason)

                // A parameters-domain error points to bad input data, so it gets a different
                // message from other login failures.
                if ("WBFaceErrorDomainParams" == error.domain) {
                    Toast.makeText(applicationContext, "传入参数有误！" + error.desc, Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(applicationContext, "登录刷脸sdk失败！" + error.desc, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Posts the face image with the name and ID number read from the edit boxes, not from the
     * fields, so the user's edits to the OCR text are what get checked. The response is parsed as
     * a primitive Boolean.
     */
    internal fun baiduVerify(bmpStr: String) {
        HttpUtils.post().url(coreManager.config.apiUrl + "user/face/faceAuth")
                .params("imageStr", bmpStr)
                .params("name", et_name.text.toString())
                .params("idNum", et_id_card.text.toString())
                .build()
                .execute(object : BaseCallback<Boolean>(Boolean::class.javaPrimitiveType!!) {

                    override fun onError(call: Call, e: java.lang.Exception) {
                        ToastUtil.showErrorNet(mContext)
                    }

                    override fun onResponse(result: ObjectResult<Boolean>) {
                        // Comparing with true also treats a null data value as a failure.
                        if (result.data == true) {
                            val self = coreManager.self
                            self.realNameCertified = 1
                            // The changed user object is assigned back to coreManager.self, so the
                            // certified flag goes through that setter.
                            coreManager.self = self
                            ToastUtil.showToast(this@AuthIDActivity, "认证成功")
                            // The next screen is started before finish(), so on success the user
                            // lands on the business licence step rather than the previous screen.
                            if (toBusiness) {
                                startActivity(Intent(this@AuthIDActivity, BusinessLicenseActivity::class.java))
                            }
                            finish()
                        } else {
                            ToastUtil.showToast(this@AuthIDActivity, result.resultMsg)
                        }
                    }

                })
    }
}

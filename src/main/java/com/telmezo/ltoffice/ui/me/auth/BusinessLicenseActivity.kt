/*
 * Lets the user attach a business licence photo, either taken with the camera or picked from the
 * gallery, uploads it and submits the uploaded URL to the server to mark the account as a
 * merchant. Both picture sources share request code 777, and mNewPhotoUri tells onActivityResult
 * which one answered. A successful upload stores the URL in imgStr, which verifyBusinessLicense
 * requires before posting.
 */
package com.telmezo.ltoffice.ui.me.auth

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.telmezo.ltoffice.R
import com.telmezo.ltoffice.helper.DialogHelper
import com.telmezo.ltoffice.helper.ImageLoadHelper
import com.telmezo.ltoffice.helper.UploadEngine
import com.telmezo.ltoffice.ui.base.BaseActivity
import com.telmezo.ltoffice.ui.dialog.SelectPictureBottomDialog
import com.telmezo.ltoffice.util.CameraUtil
import com.telmezo.ltoffice.util.ToastUtil
import com.xuan.xuanhttplibrary.okhttp.HttpUtils
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult
import java.io.File
import okhttp3.Call

class BusinessLicenseActivity : BaseActivity() {

    /**
     * URL of the last successful upload; it is empty until an upload succeeds, and a later upload
     * replaces it.
     */
    private var imgStr = ""

    private var mCurrentFile: File? = null
    /**
     * Non-null only while a camera capture is the pending request; selectPhoto clears it so a
     * gallery result is read from the returned intent instead.
     */
    private var mNewPhotoUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_business_license)

        findViewById<ConstraintLayout>(R.id.cl_upload_material1).setOnClickListener {
            showSelectAvatarDialog()
        }

        findViewById<TextView>(R.id.tv_next).setOnClickListener {
            verifyBusinessLicense()
        }

        initActionBar()
    }

    private fun initActionBar() {
        //隐藏ActionBar
        supportActionBar?.hide()
        //返回键
        findViewById<View>(R.id.iv_title_left).setOnClickListener { finish() }
        //标题
        findViewById<TextView>(R.id.tv_title_center).text = "商户认证"
    }


    private fun showSelectAvatarDialog() {
        SelectPictureBottomDialog().setSelectPictureBottomDialog(object : SelectPictureBottomDialog.OnSelectPictureListener {
            override fun onSelectPicture(selectIndex: Int) {
                // Index 0 is the camera choice; every other index opens the gallery.
                if (selectIndex == 0) {
                    takePhoto()
                } else {
                    selectPhoto()
                }
            }
        }).show(supportFragmentManager, "showSelectAvatarDialog")
    }


    private fun takePhoto() {
        // Stored in mNewPhotoUri so onActivityResult can locate the captured file from this URI.
        mNewPhotoUri = CameraUtil.getOutputMediaFileUri(this, 1)
        CameraUtil.captureImage(this, mNewPhotoUri, 777)
    }

    private fun selectPhoto() {
        // 从相册选择时不再使用之前拍照的Uri
        mNewPhotoUri = null
        CameraUtil.pickImageSimple(this, 777)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or failed picks are ignored. For a capture the file comes from the saved URI's
        // path; otherwise the path is parsed from the result intent.
        if (requestCode == 777 && resultCode == Activity.RESULT_OK) {
            if (mNewPhotoUri != null) {
                mCurrentFile = File(mNewPhotoUri!!.path)
            } else {
                mCurrentFile = File(CameraUtil.parsePickImageResult(data))
            }

            if (mCurrentFile != null) {
                getInfoByPhoto(mCurrentFile!!)
            } else {
                ToastUtil.showToast(this, "获取照片失败")
            }
        }
    }

    private fun getInfoByPhoto(file: File) {
        // The upload uses the current access token. Only success is handled here: the URL is
        // stored and the thumbnail is shown.
        UploadEngine.uploadImFile(this, coreManager.selfStatus.accessToken, file, object : UploadEngine.ImUploadFileListener {
            override fun success(url: String) {
                ToastUtil.showToast(this@BusinessLicenseActivity, "图片上传成功")
                imgStr = url
                ImageLoadHelper.showImage(this@BusinessLicenseActivity, url, findViewById<ImageView>(R.id.iv_upload_material1))
            }
        })
    }

    private fun verifyBusinessLicense() {
        // Submission is blocked until an upload has set imgStr.
        if (imgStr.isEmpty()) {
            ToastUtil.showToast(this, "请上传营业执照")
            return
        }

        // A progress dialog covers the request and is dismissed in both callbacks. Only a data
        // value of true counts as success; false or null shows the server's result message.
        DialogHelper.showDefaulteMessageProgressDialog(this)
        HttpUtils.post()
                .url(coreManager.config.apiUrl + "user/businessLicense")
                .params("imageStr", imgStr)
                .build()
                .execute(object : BaseCallback<Boolean>(Boolean::class.java) {
                    override fun onResponse(result: ObjectResult<Boolean>) {
                        DialogHelper.dismissProgressDialog()
                        if (result.data == true) {
                            val user = coreManager.self
                            // The signed-in user is flagged as a merchant (isMerchant = 1) and
                            // assigned back to coreManager.self before the screen closes.
                            user.isMerchant = 1
                            coreManager.self = user
                            ToastUtil.showToast(this@BusinessLicenseActivity, "认证成功")
                            finish()
                        } else {
                            ToastUtil.showToast(this@BusinessLicenseActivity, result.resultMsg)
                        }
                    }

                    override fun onError(call: Call, e: java.lang.Exception) {
                        DialogHelper.dismissProgressDialog()
                        ToastUtil.showErrorNet(mContext)
                    }
                })
    }

}

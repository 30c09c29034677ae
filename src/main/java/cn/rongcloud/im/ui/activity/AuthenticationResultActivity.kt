/*
 * Shows the merchant's authentication status and lets the user upload two material pictures.
 * onCreate builds the views, registers the observers, then asks the view model to query the
 * status, and the status observer draws one of three states. Tapping an add icon opens a picture
 * picker. The picked picture's file path is resolved through MediaStore and submitted with a slot
 * code, and the activity keeps that code in `type` so the submit observer knows which ImageView
 * shows the result. A successful submit queries the status again so the screen redraws.
 */
package cn.rongcloud.im.ui.activity

import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cn.rongcloud.im.R
import cn.rongcloud.im.model.Status
import cn.rongcloud.im.net.HttpClientManager
import cn.rongcloud.im.net.service.UserService
import cn.rongcloud.im.ui.dialog.SelectPictureBottomDialog
import cn.rongcloud.im.utils.ImageLoaderUtils
import cn.rongcloud.im.viewmodel.UserInfoViewModel
import java.io.File

class AuthenticationResultActivity : TitleBaseActivity() {
    /**
     * Slot of the pending upload, 3 or 4. It is written when a picture is picked and read when the
     * submit result arrives, so it holds the slot of the most recently picked picture.
     */
    private var type: Int = 0

    /**
     * File built from the last picked picture's path; each upload replaces it.
     */
    private var tempFile: File? = null
    private lateinit var userService: UserService
    private lateinit var userInfoViewModel: UserInfoViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authentication_result)
        initView()
        initViewModel()
        // userInfoViewModel is lateinit, so initViewModel must run before this call or it throws
        // UninitializedPropertyAccessException.
        userInfoViewModel.setQueryAuthStatus()
    }

    private fun initView() {
        titleBar.setTitle(R.string.seal_authentication_result_text_title)
        // The slot codes 3 and 4 pass through showSelectPictureDialog into `type`, and are then
        // sent as the strings "3" and "4" with the file.
        findViewById<ImageView>(R.id.iv_upload_material1_add).setOnClickListener {
            showSelectPictureDialog(3)
        }

        findViewById<ImageView>(R.id.iv_upload_material2_add).setOnClickListener {
            showSelectPictureDialog(4)
        }
    }

    private fun initViewModel() {
        userService = HttpClientManager.getInstance(this).client.createService(
            UserService::class.java
        )
        userInfoViewModel =
                ViewModelProviders.of(this).get(UserInfoViewModel::class.java)
        // Only SUCCESS and ERROR act, so the loading dialog stays open through any other status.
        // On success resource.data is loaded into the ImageView matching `type`, and any other
        // `type` skips the image.
        userInfoViewModel.getAuthSubmitFile().observe(this, Observer { resource ->
            if (resource.status == Status.SUCCESS) {
                when (type) {
                    3 -> ImageLoaderUtils.displayUserPortraitImage(resource.data, findViewById(R.id.iv_upload_material1))
                    4 -> ImageLoaderUtils.displayUserPortraitImage(resource.data, findViewById(R.id.iv_upload_material2))
                    else -> {}
                }
                dismissLoadingDialog()
                showToast(R.string.common_request_success)
                // Querying again pushes a new result to the status observer, which redraws the
                // status views.
                userInfoViewModel.setQueryAuthStatus()
            } else if (resource.status == Status.ERROR) {
                dismissLoadingDialog()
                showToast(R.string.common_request_failed)
            }
        })

        // The branches are tried in order, and a result matching none leaves the views untouched.
        // For example, isFace "1", payAuthStatus "0" and businessLicenseStatus "0" fail the first
        // test and the second, then reach the review branch.
        userInfoViewModel.getQueryAuthStatus().observe(this, Observer { resource ->
            if (resource != null) {
//                认证通过:为人脸&支付&授信&工商信息认证都为1的时候
//                认证失败:工商信息认证为2的时候
//                认证中:工商信息或烟草许可认证为0的时候
                if (resource.data?.isFace == "1" && resource.data?.payAuthStatus == "1" && resource.data?.authStep == "1" && resource.data?.businessLicenseStatus == "1") {
                    findViewById<TextView>(R.id.tv_tips).text = resource.data?.successTips
                    findViewById<ImageView>(R.id.iv_status).setImageResource(R.mipmap.ic_auth_success)
                    findViewById<ImageView>(R.id.iv_merchant_logo).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.cl_upload_material1).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.cl_upload_material2).visibility = View.GONE
                } else if (resource.data?.businessLicenseStatus == "2") {
                    findViewById<TextView>(R.id.tv_tips).text = resource.data?.successTips
                    findViewById<ImageView>(R.id.iv_status).setImageResource(R.mipmap.ic_auth_fail)
                    // The failed state shows only the first upload slot; the second slot keeps
                    // whatever visibility it already had.
                    findViewById<ImageView>(R.id.iv_merchant_logo).visibility = View.VISIBLE
                    if (resource.data?.businessLicenseStatus == "2") {
                        findViewById<ConstraintLayout>(R.id.cl_upload_material1).visibility =
                            View.VISIBLE
                    }
                } else if (resource.data?.businessLicenseStatus == "0" || resource.data?.tobaccoLicenseStatus == "0") {
                    findViewById<TextView>(R.id.tv_tips).text = resource.data?.successTips
                    findViewById<ImageView>(R.id.iv_status).setImageResource(R.mipmap.ic_auth_review)
                    findViewById<ImageView>(R.id.iv_merchant_logo).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.cl_upload_material1).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.cl_upload_material2).visibility = View.GONE
                }
            }
        })
    }

    private fun showSelectPictureDialog(pictureType: Int) {
        val builder = SelectPictureBottomDialog.Builder()
        builder.setOnSelectPictureListener(object :
                SelectPictureBottomDialog.OnSelectPictureListener {
                override fun onSelectPicture(uri: Uri?) {
                    // `type` is set before the upload starts, so it is already in place when the
                    // submit observer reads it.
                    type = pictureType
                    uploadImg(uri!!)
                }
            })
        val dialog = builder.build()
        dialog.setType(6002)
        dialog.show(this.supportFragmentManager, "select_picture_dialog")
    }

    private fun uploadImg(uri: Uri) {
        userInfoViewModel.let {
            // The loading dialog opens before the path is resolved. If no path comes back,
            // pictureFailed closes it and the elvis `return` leaves uploadImg without submitting.
            showLoadingDialog("上传中...")
            tempFile = File(getRealPathFromUri(uri) ?: return pictureFailed())
            when (type) {
                3 -> {
                    it.setAuthSubmitFile("3", tempFile!!)
                }
                4 -> {
                    it.setAuthSubmitFile("4", tempFile!!)
                }
                else -> {}
            }
        }
    }

    /**
     * Returns the DATA column of the first row, or null when the query yields no cursor, no row or
     * no such column (a document provider's picture). The cursor is closed in every case.
     */
    fun getRealPathFromUri(contentUri: Uri): String? {
        val proj = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = contentResolver.query(contentUri, proj, null, null, null)
            ?: return null
        try {
            val column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
            // column_index is negative when the provider has no DATA column, and moveToFirst is
            // false for an empty result; both cases yield null.
            if (column_index < 0 || !cursor.moveToFirst()) return null
            cursor.getString(column_index)
            return cursor.getString(column_index)
        } finally {
            // Runs on the early returns as well, so the cursor is closed whatever path the method
            // takes.
            cursor.close()
        }
    }

    /**
     * Ends the loading started in uploadImg and reports the failure. It returns Unit, which lets
     * it serve as the value of the elvis `return` in uploadImg.
     */
    private fun pictureFailed() {
        dismissLoadingDialog()
        showToast("获取图片失败")
    }
}

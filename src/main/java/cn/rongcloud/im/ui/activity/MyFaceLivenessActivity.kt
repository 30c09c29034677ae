/*
 * Hands the best captured face image back to the launching screen, or offers a retry when
 * detection times out. After the parent handles each completion, a success with mIsCompletion set
 * leads to getBestImage. It sorts the source images by a number taken from their keys and returns
 * the top one's base64 text. A timeout instead shows the background view and a TimeoutDialog,
 * whose two callbacks either resume detection or finish the screen.
 */
package cn.rongcloud.im.ui.activity

import android.app.ProgressDialog
import android.content.Intent
import android.view.View
import cn.rongcloud.im.net.service.UserService
import cn.rongcloud.im.ui.widget.TimeoutDialog
import cn.rongcloud.im.viewmodel.UserInfoViewModel
import com.baidu.idl.face.platform.FaceStatusNewEnum
import com.baidu.idl.face.platform.model.ImageInfo
import com.baidu.idl.face.platform.ui.FaceLivenessActivity
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator
import java.util.HashMap

/**
 *
 * 百度活体检测完成回调
 */
class MyFaceLivenessActivity: FaceLivenessActivity(),TimeoutDialog.OnTimeoutDialogClickListener{
    /**
     * A new dialog is created on every timeout; both callbacks dismiss it only if one exists.
     */
    private var mTimeoutDialog: TimeoutDialog? = null

    private var userService: UserService?=null
    private var userInfoViewModel: UserInfoViewModel? = null

    override fun onLivenessCompletion(
        status: FaceStatusNewEnum,
        message: String?,
        base64ImageCropMap: HashMap<String, ImageInfo>?,
        base64ImageSrcMap: HashMap<String, ImageInfo>?,
        currentLivenessCount: Int
    ) {
        super.onLivenessCompletion(
            status, message, base64ImageCropMap,
            base64ImageSrcMap, currentLivenessCount
        )
        // Any other status is left entirely to the parent's handling.
        if (status == FaceStatusNewEnum.OK && mIsCompletion) {
            getBestImage(base64ImageCropMap, base64ImageSrcMap)
        } else if (status == FaceStatusNewEnum.DetectRemindCodeTimeout) {
            if (mViewBg != null) {
                mViewBg.visibility = View.VISIBLE
            }
            showMessageDialog()
        }
    }

    private fun getBestImage(
        imageCropMap: HashMap<String, ImageInfo>?,
        imageSrcMap: HashMap<String, ImageInfo>?
    ) {
        if (imageCropMap != null && imageCropMap.size > 0) {
            // 排序-降序
            val listCrop: List<Map.Entry<String, ImageInfo>> = ArrayList(
                imageCropMap.entries
            )
            // Orders entries highest first by the float parsed from the third "_"-separated part
            // of the key. For example, "x_y_0.9" sorts before "x_y_0.7". A key with fewer than
            // three parts, or a non-numeric third part, throws.
            Collections.sort(listCrop,
                Comparator<Map.Entry<String, ImageInfo>> { o1, o2 ->
                    val str1 =
                        o1.key.split("_").toTypedArray()
                    val value1 = str1[2]
                    val str2 =
                        o2.key.split("_").toTypedArray()
                    val value2 = str2[2]
                    value2.toFloat().compareTo(value1.toFloat())
                })
        }
        //----- get base64 image
        var base64: String? = null
        // When the source map is null or empty, base64 stays null and the caller receives a null
        // "bmpStr" extra.
        if (imageSrcMap != null && imageSrcMap.size > 0) {
            val listSrc: List<Map.Entry<String, ImageInfo>> = ArrayList(
                imageSrcMap.entries
            )
            Collections.sort(listSrc,
                Comparator<Map.Entry<String, ImageInfo>> { o1, o2 ->
                    val str1 =
                        o1.key.split("_").toTypedArray()
                    val value1 = str1[2]
                    val str2 =
                        o2.key.split("_").toTypedArray()
                    val value2 = str2[2]
                    value2.toFloat().compareTo(value1.toFloat())
                })
            // After the descending sort, index 0 holds the highest-scored source image.
            base64 = listSrc[0].value.base64
        }
        val intent = Intent()
        intent.putExtra("bmpStr", base64) // 最优图返回给上个页面
        // Result code 101 is how the launching activity recognises this outcome; finish follows
        // immediately.
        setResult(101, intent)
        finish()
    }


    /**
     * Moves a horizontal bar from 0 to 100 in steps of 40 ms, about four seconds in all, on a
     * separate thread, then cancels the dialog.
     */
    private fun showProgressDialog() { //进度条弹窗
        val progressDialog =
            ProgressDialog(this)
        var maxProgress = 100
        progressDialog.progress = 0
        progressDialog.setTitle("认证中，请稍后")
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        progressDialog.max = maxProgress
        progressDialog.show()
        val thread = Thread(object : Runnable {
            override fun run() {
                var i = 0
                while (i < maxProgress) {
                    try {
                        Thread.sleep(40)
                        i++
                        progressDialog.progress = i
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                }
                progressDialog.cancel()
            }
        })
        thread.start()
    }


    /**
     * Because the dialog ignores outside touches and back presses, the user must choose
     * onRecollect or onReturn. onPause here is paired with the onResume call in onRecollect.
     */
    private fun showMessageDialog() { //提示弹窗
        mTimeoutDialog = TimeoutDialog(this)
        mTimeoutDialog!!.setDialogListener(this)
        mTimeoutDialog!!.setCanceledOnTouchOutside(false)
        mTimeoutDialog!!.setCancelable(false)
        mTimeoutDialog!!.show()
        onPause()
    }

    override fun finish() {
        super.finish()
    }

    /**
     * Retry path: reverses the timeout steps by dismissing the dialog, hiding the background and
     * calling onResume.
     */
    override fun onRecollect() {
        if (mTimeoutDialog != null) {
            mTimeoutDialog!!.dismiss()
        }
        if (mViewBg != null) {
            mViewBg.visibility = View.GONE
        }
        onResume()
    }

    /**
     * Quit path: sets no result of its own before finishing, so no image is returned from here.
     */
    override fun onReturn() {
        if (mTimeoutDialog != null) {
            mTimeoutDialog!!.dismiss()
        }
        finish()
    }
}

/*
 * Drives an identity-verification form where each of five image slots picks a picture, compresses
 * it with Luban and uploads it through UserInfoViewModel, whose LiveData results are observed
 * here. The slot number is kept in type from the pick until the upload result, and it decides both
 * the request arguments and which ImageView shows the returned image. Slots 1 and 2 go through
 * ID-card recognition first, which fills the name, ID number and validDate before the same
 * compressed tempFile is uploaded. Submitting needs slots 1 to 3 uploaded and both text fields
 * filled. A successful submit queries the auth status, which chooses the next screen.
 */
package cn.rongcloud.im.ui.activity

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cn.rongcloud.im.R
import cn.rongcloud.im.model.Status
import cn.rongcloud.im.net.HttpClientManager
import cn.rongcloud.im.net.service.UserService
import cn.rongcloud.im.ui.dialog.SelectPictureBottomDialog
import cn.rongcloud.im.utils.ImageLoaderUtils
import cn.rongcloud.im.utils.ToastUtils
import cn.rongcloud.im.viewmodel.UserInfoViewModel
import com.telmezo.ltoffice.ui.me.auth.AuthenticationFaceActivity
import java.io.File
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class AuthenticationActivity : TitleBaseActivity() {

    private lateinit var userService: UserService
    private lateinit var userInfoViewModel: UserInfoViewModel

    /**
     * Set only when the upload result for slots 1, 2 and 3 succeeds, and go() refuses to submit
     * until all three are true. Slots 4 and 5 have no flag, so they are not required for
     * submission.
     */
    private var isUpdateIDCard1 = false
    private var isUpdateIDCard2 = false
    private var isUpdateMaterial1 = false

    /**
     * Slot from 1 to 5 of the most recent pick, 0 before any pick. The compression callback and
     * both upload observers read it again later, so it must not change while a request is in
     * flight.
     */
    private var type: Int = 0
    /**
     * Latest compressed file, which the recognition observer uploads again after recognition
     * succeeds.
     */
    private var tempFile: File? = null
    /**
     * Validity period taken from ID-card recognition; it stays empty if recognition never returned
     * one, and go() then sends it empty.
     */
    private var validDate: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authentication)
        initView()
        initViewModel()
    }

    private fun initView() {
        getTitleBar().setTitle(R.string.seal_authentication_text_title)
        //获取网络访问接口对象
        userService =
                HttpClientManager.getInstance(this).client.createService(UserService::class.java)

        // Each image view maps to a slot number that flows through showSelectPictureDialog into
        // type, where it selects both the request and the view that shows the result.
        findViewById<ImageView>(R.id.iv_id_card1).setOnClickListener {
            showSelectPictureDialog(1)
        }
        findViewById<ImageView>(R.id.iv_id_card2).setOnClickListener {
            showSelectPictureDialog(2)
        }
        findViewById<ImageView>(R.id.iv_upload_material1_add).setOnClickListener {
            showSelectPictureDialog(3)
        }
        findViewById<ImageView>(R.id.iv_upload_material2_add).setOnClickListener {
            showSelectPictureDialog(4)
        }
        findViewById<ImageView>(R.id.iv_upload_material3_add).setOnClickListener {
            showSelectPictureDialog(5)
        }
        findViewById<TextView>(R.id.tv_next).setOnClickListener { go() }
        findViewById<TextView>(R.id.tv_review).setOnClickListener { goReview() }

    }

    private fun initViewModel() {
        userInfoViewModel = ViewModelProviders.of(this).get(UserInfoViewModel::class.java)

        // 身份证识别
        userInfoViewModel.idCardRecognize.observe(this, Observer {
            // Only SUCCESS and ERROR are handled; any other status leaves the loading dialog as it
            // is.
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                it?.data?.let { card ->
                    if (!card.name.isNullOrEmpty()) {
                        findViewById<EditText>(R.id.et_name).setText(card.name)
                    }
                    if (!card.idCard.isNullOrEmpty()) {
                        findViewById<EditText>(R.id.et_id_card).setText(card.idCard)
                    }
                    if (!card.validDate.isNullOrEmpty()) {
                        validDate = card.validDate ?: ""
                    }
                }
                // Recognition is chained into the upload with type.toString(), so slot 1 uploads
                // as "1" and slot 2 as "2", while the recognition request itself used "2" and "3".
                // The loading dialog is shown again and stays up until the authSubmitFile observer
                // closes it.
                userInfoViewModel.setAuthSubmitFile(
                        type.toString(),
                        tempFile
                )
                showToast(R.string.common_request_success)
                showLoadingDialog("上传中...")
            } else if (it.status == Status.ERROR) {
                showToast(R.string.common_request_failed)
                dismissLoadingDialog()
            }
        })

        // 上传文件
        userInfoViewModel.authSubmitFile.observe(this, Observer {
            if (it.status == Status.SUCCESS) {
                // Results are routed by the type current when they arrive. The loading dialog
                // covers the screen from the pick to this result, so no other slot is picked.
                when (type) {
                    1 -> {
                        ImageLoaderUtils.displayUserPortraitImage(
                                it.data,
                                findViewById(R.id.iv_id_card1)
                        )
                        isUpdateIDCard1 = true
                    }
                    2 -> {
                        ImageLoaderUtils.displayUserPortraitImage(
                                it.data,
                                findViewById(R.id.iv_id_card2)
                        )
                        isUpdateIDCard2 = true
                    }
                    3 -> {
                        ImageLoaderUtils.displayUserPortraitImage(
                                it.data,
                                findViewById(R.id.iv_upload_material1)
                        )
                        isUpdateMaterial1 = true
                    }
                    // Slots 4 and 5 only show their image and record no flag, which is why go()
                    // never checks them.
                    4 -> {
                        ImageLoaderUtils.displayUserPortraitImage(
                                it.data,
                                findViewById(R.id.iv_upload_material2)
                        )
                    }
                    5 -> {
                        ImageLoaderUtils.displayUserPortraitImage(
                                it.data,
                                findViewById(R.id.iv_upload_material3)
                        )
                    }
                }

                // Dismissed after the switch whatever type holds, even a value outside 1 to 5.
                dismissLoadingDialog()
                showToast(R.string.common_request_success)

            } else if (it.status == Status.ERROR) {
                dismissLoadingDialog()
                showToast(R.string.common_request_failed)
            }
        })

        // 提交企业信息
        userInfoViewModel.authSubmitStep.observe(this, Observer {
            if (it.status == Status.SUCCESS) {
                // A successful submit does not navigate directly; it requests the auth status, and
                // the queryAuthStatus observer chooses the screen.
                userInfoViewModel.setQueryAuthStatus()
            } else if (it.status == Status.ERROR) {
                showToast(R.string.common_request_failed)
            }
        })

        // 获取状态
        userInfoViewModel.queryAuthStatus.observe(this, Observer {
            // Navigation happens only when authStep is "1", regardless of the result's status. An
            // unpaid state is checked first, so payAuthStatus "0" opens PayActivity whatever
            // isFace is. isFace "0" with payment not "0" opens face verification, and only isFace
            // "1" together with payAuthStatus "1" opens the result screen. Any other combination
            // stays here silently.
            if (it.data != null) {
                if (it.data?.authStep == "1") {
                    if (it.data?.payAuthStatus == "0") {
                        val intent = Intent(this, PayActivity::class.java)
                        startActivity(intent)
                        finish()
                    } else if (it.data?.isFace == "0") {
                        val intent = Intent(this, AuthenticationFaceActivity::class.java)
                        startActivity(intent)
                        finish()
                    } else if (it.data?.isFace == "1" && it.data?.payAuthStatus == "1") {
                        val intent = Intent(this, AuthenticationResultActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                }
            }
        })

        // 获取认证说明
        userInfoViewModel.agreementExplain.observe(this, Observer {
            if (it.status == Status.SUCCESS) {
                it.data?.let { res ->
                    val intent = Intent(this, WebViewActivity::class.java)
                    intent.putExtra("title", res.title)
                    intent.putExtra("html", res.content)
                    startActivity(intent)
                }
            } else if (it.status == Status.ERROR) {
                showToast(R.string.common_request_failed)
            }
        })

    }

    private fun showSelectPictureDialog(type: Int) {
        // 显示选择图片框
        val selectPictureDialog = SelectPictureBottomDialog.Builder()
        // type is assigned only when a picture is actually chosen, so closing the dialog without
        // picking keeps the previous slot.
        selectPictureDialog.setOnSelectPictureListener {
            this.type = type
            uploadImg(it)
        }
        val dialog = selectPictureDialog.build()
        dialog.type = 6002
        dialog.show(supportFragmentManager, "select_picture_dialog")
    }

    private fun uploadImg(uri: Uri) {
        // The loading dialog stays up through compression and upload, and every failure path
        // dismisses it.
        showLoadingDialog("上传中...")

        // For a file URI the path names the file directly; otherwise the path is looked up in
        // MediaStore. If that lookup gives null, pictureFailed() runs and uploadImg returns
        // without compressing.
        var file = File(uri.path)
        if (!file.exists()) {
            file = File(getRealPathFromUri(uri) ?: return pictureFailed())
        }
        // Luban takes a list, and with this single entry onSuccess is called once for that file.
        val files: MutableList<File> = ArrayList()
        files.add(file)

        compressor(files)
    }

    /**
     * 提交公司信息
     */
    private fun go() {
        // The checks run in this order and stop at the first failure with a toast, so the user
        // learns of one missing item at a time.
        if (!isUpdateIDCard1) {
            ToastUtils.showToast("请上传身份证正面照")
            return
        }

        if (!isUpdateIDCard2) {
            ToastUtils.showToast("请上传身份证背面照")
            return
        }

        if (!isUpdateMaterial1) {
            ToastUtils.showToast("请上传营业执照")
            return
        }

        val name = findViewById<EditText>(R.id.et_name).text.toString()
        if (name.isEmpty()) {
            ToastUtils.showToast("请确认姓名已填入")
            return
        }

        val idCard = findViewById<EditText>(R.id.et_id_card).text.toString()
        if (idCard.isEmpty()) {
            ToastUtils.showToast("请确认身份证已填入")
            return
        }

        // validDate may still be empty here if recognition never supplied it.
        userInfoViewModel.setAuthSubmitStep(idCard, name, validDate)
    }

    private fun goReview() {
        val intent = Intent(
            this,
            WebViewActivity::class.java
        )
        intent.putExtra("title", getString(R.string.seal_talk_registration_title))
        intent.putExtra(
            "url",
            "https://base.example/index/Index/xieyi1?id=3"
        )
        startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * The DATA column of the picture's row, or null when the provider gives no cursor, no row or
     * no such column.
     */
    private fun getRealPathFromUri(contentUri: Uri): String? {
        val proj = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = contentResolver.query(contentUri, proj, null, null, null) ?: return null
        return try {
            val column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
            // A negative index means the provider has no DATA column, and a false moveToFirst
            // means there is no row. Both cases return null, and the finally block still closes
            // the cursor.
            if (column_index < 0 || !cursor.moveToFirst()) return null
            cursor.getString(column_index)
            cursor.getString(column_index)
        } finally {
            cursor.close()
        }
    }

    /**
     * Returns Unit so that uploadImg can call it inside an elvis return.
     */
    private fun pictureFailed() {
        dismissLoadingDialog()
        ToastUtils.showToast("获取图片失败")
    }

    private fun compressor(files: List<File>) {
        // ignoreBy(600) sets a size threshold of about 600 KB below which Luban leaves a file
        // uncompressed; the output goes into the directory built by path.
        Luban.with(this)
                .load(files)
                .ignoreBy(600)
                .setTargetDir(path)
                .setCompressListener(object : OnCompressListener {
                    override fun onStart() {
                        // 压缩开始前调用，可以在方法内启动 loading UI
                        showLoadingDialog("压缩图片")
                    }

                    override fun onSuccess(index: Int, file: File) {
                        // 压缩成功后调用，返回压缩后的图片文件
                        showLoadingDialog("上传中...")
                        tempFile = file

                        // Slots 1 and 2 are the two ID-card sides and are sent to recognition as
                        // "2" and "3". Slots 3 to 5 skip recognition and upload straight away,
                        // with their slot number as the kind.
                        when (type) {
                            1 -> {
                                userInfoViewModel.setIdCardRecognize(
                                        "2",
                                        tempFile
                                )
                            }
                            2 -> {
                                userInfoViewModel.setIdCardRecognize(
                                        "3",
                                        tempFile
                                )
                            }
                            3 -> {
                                userInfoViewModel.setAuthSubmitFile(
                                        "3",
                                        tempFile
                                )
                            }
                            4 -> {
                                userInfoViewModel.setAuthSubmitFile(
                                        "4",
                                        tempFile
                                )
                            }
                            5 -> {
                                userInfoViewModel.setAuthSubmitFile(
                                        "5",
                                        tempFile
                                )
                            }
                        }
                    }

                    override fun onError(index: Int, e: Throwable) {
                        // 当压缩过程出现问题时调用
                        dismissLoadingDialog()
                        // e.message may be null, which string concatenation prints as "null".
                        ToastUtils.showToast("图片压缩失败" + e.message)
                    }
                }).launch()
    }

    // 以下方法用于压缩图片bitmap
    fun bitmapFactory(imageUri: Uri?) {
        // 获取图片的绝对路径
        val proj = arrayOf(MediaStore.Images.Media.DATA)
        // Reads the file path from MediaStore's DATA column in the first row of the query.
        val actualImageCursor = contentResolver.query(imageUri!!, proj, null, null, null)
        actualImageCursor!!.moveToFirst()
        val picPath = actualImageCursor.getString(actualImageCursor.getColumnIndex(proj[0]))
        actualImageCursor.close()

        //开始读入图片，此时把options.inJustDecodeBounds 设回true了
        val newOpts = BitmapFactory.Options()
        // The first pass decodes only the bounds into outWidth and outHeight without allocating
        // pixels. The flag is then cleared so that the second decode builds a bitmap at the chosen
        // sample size.
        newOpts.inJustDecodeBounds = true
        BitmapFactory.decodeFile(picPath, newOpts)
        newOpts.inJustDecodeBounds = false
        val hh = 50f
        val ww = 500f
        // The target box is 500 wide by 50 high.
        newOpts.inSampleSize = caculateSampleSize(newOpts, ww.toInt(), hh.toInt())
        // 按采样率重新读入图片
        BitmapFactory.decodeFile(picPath, newOpts)
    }

    /**
     * Halves both sides first, then doubles sampleSize until the halved width fits reqWidth and
     * the halved height fits reqHeight, using truncating integer division. An image already within
     * both limits gets 1. Example for 4000x3000 with 500x50: the halves are 2000 and 1500. At 16,
     * 1500/16 = 93 is still above 50. At 32, 62 ≤ 500 and 46 ≤ 50, so 32 is returned.
     */
    private fun caculateSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        var sampleSize = 1
        val width = options.outWidth
        val height = options.outHeight
        if (width > reqWidth || height > reqHeight) {
            val widthRadio = width / 2
            val heightRadio = height / 2
            sampleSize = 1
            while (widthRadio / sampleSize > reqWidth || heightRadio / sampleSize > reqHeight) {
                sampleSize *= 2
            }
        }
        return sampleSize
    }

    private val path: String
        private get() {
            // Built on every access from the external storage root plus /Temp/image/. mkdirs
            // creates any missing folders, and its result is ignored, so an existing folder is
            // fine.
            val path = Environment.getExternalStorageDirectory().toString() + "/" + "Temp" + "/image/"
            val file = File(path)
            file.mkdirs()
            return path
        }
}

/*
 * Shows parcel tracking results and lets the user supply the tracking number by typing it, through
 * the launching intent, or by uploading a label photo for the server to read. Every route ends in
 * queryExpress(String), which posts the number and replaces the list rows with the returned
 * entries. A number from the intent that starts with "SF" first asks for four contact digits and
 * then queries "number:digits". Camera and gallery both come back under request code 777, and
 * mNewPhotoUri being set or null tells onActivityResult which one ran. Tapping a row opens the
 * dialer with any mobile-style numbers found in its text.
 */
package com.telmezo.ltoffice.ui.express

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.telmezo.ltoffice.R
import com.telmezo.ltoffice.adapter.ExpressAdapter
import com.telmezo.ltoffice.bean.ExpressInfoBean
import com.telmezo.ltoffice.bean.User
import com.telmezo.ltoffice.helper.DialogHelper
import com.telmezo.ltoffice.ui.base.BaseActivity
import com.telmezo.ltoffice.util.CameraUtil
import com.telmezo.ltoffice.util.ToastUtil
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.AsyncHttpResponseHandler
import com.loopj.android.http.RequestParams
import com.xuan.xuanhttplibrary.okhttp.HttpUtils
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult
import okhttp3.Call
import org.apache.http.Header
import java.io.File
import java.io.FileNotFoundException
import java.util.ArrayList
import java.util.Locale
import java.util.regex.Pattern

class ExpressActivity : BaseActivity() {
    private lateinit var mExpressAdapter: ExpressAdapter
    private val REQUEST_CODE_CAPTURE_CROP_PHOTO = 1
    private val REQUEST_CODE_PICK_CROP_PHOTO = 2
    private val REQUEST_CODE_CROP_PHOTO = 3
    private val REQUEST_CODE_SET_ACCOUNT = 5
    private var mTempData: User? = null
    /**
     * Set by takePhoto and cleared by selectPhoto, so a non-null value in onActivityResult means
     * the result came from the camera.
     */
    private var mNewPhotoUri: Uri? = null
    private var mCurrentFile: File? = null
    /**
     * Photo handed over by the launching intent, or null when none was passed.
     */
    private var file: File? = null
    /**
     * Number from the launching intent; checkNumber upper-cases it before testing for the "SF"
     * prefix.
     */
    private var expressNumber = ""
    private var listData: MutableList<ExpressInfoBean.DataArrayBean>? = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_express)
        initView()
        // Must run after initView, which reads the intent extras and creates mExpressAdapter; both
        // queries started here depend on them.
        initViewModel()
        initActionBar()
    }

    private fun initActionBar() {
        val actionBar = supportActionBar
        actionBar?.hide()
        findViewById<View>(R.id.iv_title_left).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title_center).text = "快递查询"
    }

    private fun initView() {
        expressNumber = intent.getStringExtra("express_number") ?: ""
        // A missing extra makes the non-null cast throw, and the catch turns that into null, as it
        // does for an extra of another type.
        file = try {
            intent.getSerializableExtra("file") as File
        } catch (e: Exception) {
            null
        }
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.rv).layoutManager = linearLayoutManager
        mExpressAdapter = ExpressAdapter(listData)
        mExpressAdapter.setOnItemClickListener { adapter, view, position ->
            val item = mExpressAdapter.data[position]
            val content: String = item.content
            // Rows whose text holds no matching number yield an empty string, so the tap does
            // nothing.
            val phone = getPhone(content)
            if (phone.isNotEmpty()) {
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        }
        findViewById<RecyclerView>(R.id.rv).adapter = mExpressAdapter
        findViewById<TextView>(R.id.tv_check).setOnClickListener { v: View? -> queryExpress() }
        findViewById<LinearLayout>(R.id.ll_scan).setOnClickListener { v: View? -> showSelectAvatarDialog() }
    }

    private fun checkNumber() {
        if (expressNumber.isNotEmpty()) {
            expressNumber = expressNumber.uppercase(Locale.getDefault())
            // SF numbers can't be queried alone, so the dialog collects the extra digits before
            // any request; other numbers are shown and queried at once.
            if (expressNumber.startsWith("SF")) {
                showInputDialog()
            } else {
                findViewById<EditText>(R.id.et_express_num).setText(expressNumber)
                queryExpress(expressNumber)
            }
        }
    }

    private fun initViewModel() {
        checkNumber()
        // the label photo's number is read, filled in and queried
        file?.let { getInfoByPhoto(it) }
    }


    private fun updateUI(bean: ExpressInfoBean) {
        // Replaces the whole list rather than appending, so each query shows only its own result.
        mExpressAdapter.setNewInstance(bean.dataArray)
    }

    private fun queryExpress() {
        val etExpressNum = findViewById<EditText>(R.id.et_express_num)
        val num = etExpressNum.text.toString()
        if (num.isEmpty()) {
            ToastUtil.showToast(this, "请输入快递编号")
            return
        }
        queryExpress(num)
    }

    private fun showInputDialog() {
        val input = EditText(this)
        input.id = R.id.et_digits
        input.hint = "请输入收件/寄人联系方式后四位"
        AlertDialog.Builder(this).setView(input).setPositiveButton(R.string.common_confirm) { _, _ ->
            // SF numbers are queried as "number:last four digits of a contact phone"
            if (input.text.length == 4) {
                val number = "$expressNumber:${input.text}"
                findViewById<EditText>(R.id.et_express_num).setText(number)
                queryExpress(number)
            }
        }.show()
    }

    /**
     * Collects every run of "1" or "861" followed by ten digits and joins them with commas, e.g.
     * "to 13812345678 or 13987654321" gives "13812345678,13987654321". Empty input or no match
     * gives "".
     */
    fun getPhone(content: String): String {
        if (content.isEmpty()) {
            return ""
        }
        val pattern = Pattern.compile("(1|861)\\d{10}$*") // 匹配的模式
        val m = pattern.matcher(content)
        val sb = StringBuffer()
        while (m.find()) {
            sb.append(m.group()).append(",")
        }
        //匹配结束后删除多余的最后一个,字符
        val len = sb.length
        // Guarded because with no match the buffer is empty and there is no trailing comma to
        // remove.
        if (len > 0) {
            sb.deleteCharAt(len - 1)
        }
        return sb.toString()
    }

    private fun queryExpress(numString: String) {
        // Closes any progress dialog still showing, such as the one from a photo upload; this
        // query opens none of its own.
        DialogHelper.dismissProgressDialog()
        HttpUtils.post().url(coreManager.config.apiUrl + "express/queryExpress").params("num", numString)
                .params("com", "").build().execute(object : BaseCallback<ExpressInfoBean?>(ExpressInfoBean::class.java) {

                    override fun onResponse(result: ObjectResult<ExpressInfoBean?>) {
                        DialogHelper.dismissProgressDialog()
                        // This endpoint treats resultCode 0 as a failure and shows its message.
                        // Any other code fills the list, or shows the message when it has no data.
                        if (result.resultCode == 0) {
                            ToastUtil.showToast(this@ExpressActivity, result.resultMsg)
                        } else {
                            result.data?.let { updateUI(it) } ?: ToastUtil.showToast(this@ExpressActivity, result.resultMsg)
                        }
                    }

                    override fun onError(call: Call, e: Exception) {
                        DialogHelper.dismissProgressDialog()
                        // Transport failures get the generic network-error toast rather than a
                        // server message.
                        ToastUtil.showErrorNet(mContext)
                    }
                })
    }

    private fun showSelectAvatarDialog() {
        val items = arrayOf<CharSequence>(getString(R.string.photograph), getString(R.string.album))
        AlertDialog.Builder(this)
                .setTitle(getString(R.string.select_avatars))
                .setSingleChoiceItems(items, 0) { dialog, which ->
                    if (which == 0) {
                        takePhoto()
                    } else {
                        selectPhoto()
                    }
                    dialog.dismiss()
                }
                .show()
    }

    private fun takePhoto() {
        mNewPhotoUri = CameraUtil.getOutputMediaFileUri(this, 1)
        // The camera writes to mNewPhotoUri, which onActivityResult later turns back into a File.
        CameraUtil.captureImage(this, mNewPhotoUri, 777)
    }

    private fun selectPhoto() {
        // a picked image must not be mistaken for an earlier camera shot
        mNewPhotoUri = null
        CameraUtil.pickImageSimple(this, 777)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed picks are ignored without a message.
        if (requestCode == 777 && resultCode == RESULT_OK) {
            if (mNewPhotoUri != null) {
                // The camera result is read from the saved Uri's path, not from the returned
                // Intent.
                mCurrentFile = File(mNewPhotoUri!!.path!!)
            } else {
                // A gallery result carries the image in the Intent, which CameraUtil converts to a
                // file path.
                val filePath = CameraUtil.parsePickImageResult(data)
                mCurrentFile = File(filePath)
            }
            if (mCurrentFile != null) {
                // getInfoByPhoto returns silently when the file doesn't exist.
                getInfoByPhoto(mCurrentFile!!)
            } else {
                ToastUtil.showToast(this, R.string.c_crop_failed)
            }
        }
    }

    // Uploads the photo to have the tracking number recognised, then queries it
    private fun getInfoByPhoto(file: File) {
        // A missing file is dropped before the progress dialog appears, so no dialog is left open.
        if (!file.exists()) {
            return
        }
        DialogHelper.showDefaulteMessageProgressDialog(this)
        val params = RequestParams()
        params.put("access_token", coreManager.selfStatus.accessToken)
        try {
            // If the file can't be opened, the error is only logged and the request still goes out
            // without the file.
            params.put("file", file)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        val client = AsyncHttpClient()
        client.post(coreManager.config.apiUrl + "express/queryQrCodeReg", params, object : AsyncHttpResponseHandler() {
            override fun onSuccess(statusCode: Int, headers: Array<Header>, responseBody: ByteArray) {
                DialogHelper.dismissProgressDialog()
                var isSuccess = false
                if (statusCode == 200) {
                    var result: ObjectResult<*>? = null
                    try {
                        // The body is parsed into an untyped ObjectResult, so data keeps whatever
                        // raw type Gson picked.
                        result = Gson().fromJson(String(responseBody, Charsets.UTF_8), ObjectResult::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Here only resultCode 1 counts as success, unlike queryExpress, where only 0
                    // is treated as failure.
                    isSuccess = result != null && result.resultCode == 1
                    if (isSuccess) {

                        // Null data becomes "". A recognised "SF…" number goes straight to the
                        // query without the four-digit dialog that checkNumber uses.
                        val orderNum = (result?.data as String?) ?: ""

                        findViewById<EditText>(R.id.et_express_num).setText(orderNum)
                        queryExpress(orderNum)
                    }
                }
                // A non-200 status, an unparseable body or any other result code all end in the
                // same upload-failed toast.
                if (!isSuccess) {
                    ToastUtil.showToast(this@ExpressActivity, "图片上传失败")
                }
            }

            override fun onFailure(statusCode: Int, headers: Array<Header>?, responseBody: ByteArray?, error: Throwable?) {
                DialogHelper.dismissProgressDialog()
                // Network or HTTP failures show the same message as a rejected recognition, so the
                // user can't tell them apart.
                ToastUtil.showToast(this@ExpressActivity, "图片上传失败")
            }
        })
    }
}

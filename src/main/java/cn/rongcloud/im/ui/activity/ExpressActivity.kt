/*
 * Runs a parcel-tracking screen: it takes a tracking number and/or an image file from the
 * launching intent, sends queries through UserInfoViewModel, and shows the returned trace entries
 * in a list. Two LiveData streams drive it: a recognised image yields a number, which goes through
 * checkNumber, and any number then becomes a tracking query whose result replaces the adapter
 * data. Numbers starting with SF first need the last four phone digits from a dialog. initView
 * must run before initViewModel, because checkNumber reads the views and needs the view model to
 * exist.
 */
package cn.rongcloud.im.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import cn.rongcloud.im.R
import cn.rongcloud.im.model.ExpressInfoBean
import cn.rongcloud.im.model.Status
import cn.rongcloud.im.ui.adapter.ExpressAdapter
import cn.rongcloud.im.ui.dialog.SimpleInputDialog
import cn.rongcloud.im.utils.ToastUtils
import cn.rongcloud.im.viewmodel.UserInfoViewModel
import kotlinx.android.synthetic.main.activity_express.*
import java.io.File
import java.util.regex.Pattern

class ExpressActivity : TitleBaseActivity() {
    private var file : File? = null
    private lateinit var mExpressAdapter: ExpressAdapter
    private lateinit var userInfoViewModel: UserInfoViewModel
    private var expressNumber = ""
    private var listData = mutableListOf<ExpressInfoBean.DataArrayBean>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_express)
        initView()
        initViewModel()
    }

    private fun initView() {
        // A missing extra gives an empty number, which checkNumber then ignores.
        expressNumber = intent.getStringExtra("express_number") ?: ""
        try {
            // A missing or wrong extra makes the cast throw, so the catch leaves file null and no
            // image query is sent.
            file = intent.getSerializableExtra("file") as File
        }catch (e:Exception){
            file = null
        }
        titleBar.setTitle(R.string.seal_express_inquire_text_title)
        // The layout is shared with ltoffice's express screen: its title row and scan row are not this screen's
        (findViewById<View>(R.id.iv_title_left).parent as View).visibility = View.GONE
        ll_scan.visibility = View.GONE
        titleBar.btnRight.also { it ->
            it.setImageResource(R.mipmap.ic_pop_scan)
            it.setOnClickListener {
                val intent = Intent(this, ScanActivity::class.java)
                startActivity(intent)
            }
        }

        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL
        rv.layoutManager = manager
        mExpressAdapter = ExpressAdapter(listData)
        // Tapping an entry dials whatever mobile numbers getPhone finds in its text; entries with
        // none do nothing.
        mExpressAdapter.setOnItemClickListener { adapter, view, position ->
            val bean = mExpressAdapter.data[position]
            val phone = getPhone(bean.content)
            if (!phone.isNullOrEmpty()) {
                var intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        }
        rv.adapter = mExpressAdapter

        tv_check.setOnClickListener {
            queryExpress()
        }
    }

    private fun initViewModel() {
        userInfoViewModel = ViewModelProviders.of(this)[UserInfoViewModel::class.java]
        // Error results dismiss the loading dialog and toast the message; data results replace the
        // list and dismiss the dialog even when the query did not show it.
        userInfoViewModel.queryExpress.observe(this, Observer {
            if (it.data != null) {
                updateUI(it.data)
                dismissLoadingDialog()
            } else if (it.status == Status.ERROR) {
                dismissLoadingDialog()
                ToastUtils.showToast(it.message)
            }
        })
        // A recognised number from the image overwrites expressNumber and goes through
        // checkNumber, so SF handling also applies to scanned numbers.
        userInfoViewModel.queryQrCodeReg.observe(this, Observer {
            if (it.data != null) {
                dismissLoadingDialog()
                expressNumber = it.data
                checkNumber()
            } else if (it.status == Status.ERROR) {
                dismissLoadingDialog()
                ToastUtils.showToast(it.message)
            }
        })
        // Runs only after both observers are registered, so a result for the intent's number is
        // not missed.
        checkNumber()
        if (file != null){
            userInfoViewModel.setQueryQrCodeReg(file)
        }
    }

    private fun checkNumber() {
        if (!expressNumber.isNullOrEmpty()) {
            // Upper-casing lets a lowercase "sf" prefix also reach the dialog branch.
            expressNumber = expressNumber.toUpperCase()
            // SF numbers are queried together with the last four digits of a contact phone
            if (expressNumber.startsWith("SF")) {
                showInputDialog()
            }else{
                et_express_num.setText(expressNumber)
                userInfoViewModel.setQueryExpress(expressNumber)
            }
        }
    }

    private fun updateUI(bean: ExpressInfoBean) {
        mExpressAdapter.setNewInstance(bean.dataArray)
    }

    private fun queryExpress() {
        val number = et_express_num.text.toString()
        // Only the empty case is rejected here; the query is sent without any format check.
        if (number.isNullOrEmpty()) {
            ToastUtils.showToast("请输入快递编号")
            return
        }
        hideInputKeyboard()
        showLoadingDialog("请稍后")
        userInfoViewModel.setQueryExpress(number)
    }

    // Collects the mobile numbers found in content, separated by commas
    fun getPhone(content: String): String? {
        // An empty content returns an empty string, so callers treat it the same as no match.
        if (content.isNullOrEmpty()) return ""
        val pattern = Pattern.compile("(1|861)\\d{10}$*")
        val matcher = pattern.matcher(content)
        val buffer = StringBuffer()
        while (matcher.find()) {
            // Each match gets a trailing comma, e.g. "12345678901 or 12345678902" builds
            // "12345678901,12345678902," before the last comma is removed.
            buffer.append(matcher.group()).append(",")
        }
        val end = buffer.length
        if (end > 0)
            buffer.deleteCharAt(end - 1)
        return buffer.toString()
    }

    private fun showInputDialog() {
        val dialog = SimpleInputDialog()
        dialog.setInputHint("请输入收件/寄人联系方式后四位")
        dialog.setInputDialogListener(object : SimpleInputDialog.InputDialogListener {
            override fun onConfirmClicked(editText: EditText): Boolean {
                val input = editText.text.toString()
                // With expressNumber "SF123" and input "5678", the query becomes "SF123:5678".
                val number = "$expressNumber:$input"
                // Input of any length other than four sends no query and leaves the field
                // unchanged.
                if (input.length == 4) {
                    et_express_num.setText(number)
                    userInfoViewModel.setQueryExpress(number)
                }
                return true
            }
        })
        dialog.show(supportFragmentManager, null)
    }
}

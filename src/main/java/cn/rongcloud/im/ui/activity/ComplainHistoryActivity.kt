/*
 * Screen that looks up complaint records by phone number. Tapping tv_check runs queryExpress,
 * which rejects empty input, hides the keyboard, shows a loading dialog and asks UserInfoViewModel
 * for the records. The queryReportRecordResult observer closes the dialog, then shows either the
 * list with its count or the empty view. getPhone is a standalone helper that pulls phone-like
 * numbers out of free text.
 */
package cn.rongcloud.im.ui.activity

import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import cn.rongcloud.im.R
import cn.rongcloud.im.model.ComplainHistoryBean
import cn.rongcloud.im.ui.adapter.ComplainHistoryAdapter
import cn.rongcloud.im.utils.ToastUtils
import cn.rongcloud.im.viewmodel.UserInfoViewModel

import kotlinx.android.synthetic.main.activity_complain_history.*

import java.util.ArrayList
import java.util.regex.Pattern

class ComplainHistoryActivity : TitleBaseActivity() {
    /**
     * Starts empty so the adapter can be built before any result arrives. Results replace it
     * through setNewInstance.
     */
    private var listData : List<ComplainHistoryBean> = ArrayList<ComplainHistoryBean>()
    private lateinit var mComplainHistoryAdapter : ComplainHistoryAdapter
    private lateinit var userInfoViewModel: UserInfoViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complain_history)
        initView()
        initViewModel()
    }

    private fun initView() {
        titleBar.setTitle(R.string.seal_complaint_history_text_title)
        val llm = LinearLayoutManager(this)
        llm.orientation = LinearLayoutManager.VERTICAL
        rv.layoutManager = llm
        mComplainHistoryAdapter = ComplainHistoryAdapter(listData,this)

        mComplainHistoryAdapter.setOnItemClickListener { adapter, view, position ->


        }
        mComplainHistoryAdapter.addChildClickViewIds(R.id.iv_evidence)
        mComplainHistoryAdapter.setOnItemChildClickListener{ adapter, view, position ->

        }

        rv.adapter = mComplainHistoryAdapter


        tv_check.setOnClickListener{
            queryExpress()
        }
    }

    private fun initViewModel() {
        userInfoViewModel = ViewModelProviders.of(this).get(UserInfoViewModel::class.java)
        userInfoViewModel.queryReportRecordResult.observe(this,Observer {
            // Runs for every emission whatever its status. Any result without data, such as a
            // failure, falls into the empty-state branch.
            dismissLoadingDialog()
            val data = it.data
            if (data != null) {
                if (data.size>0){
                    ll_empty?.visibility = View.GONE
                    rv?.visibility = View.VISIBLE
                    tv_count?.visibility = View.VISIBLE
                    // The label shows the number of records returned, e.g. 3 records give
                    // "投诉记录3条".
                    tv_count?.text = "投诉记录${data.size}条"
                    mComplainHistoryAdapter.setNewInstance(data)
                }else{
                    ll_empty?.visibility = View.VISIBLE
                    rv?.visibility = View.GONE
                    tv_count?.visibility = View.GONE
                }
            } else {
                // tv_count is not hidden in this branch, so a count from an earlier search stays
                // visible.
                ll_empty?.visibility = View.VISIBLE
                rv?.visibility = View.GONE
            }

        })
    }

    private fun queryExpress() {
        // Only emptiness is checked here; any other text goes to the view model unchanged.
        var num = et_input.text.toString()
        if (num.isEmpty()) {
            ToastUtils.showToast("请输入手机号")
            return
        }

        hideInputKeyboard()

        showLoadingDialog("请稍后")
        userInfoViewModel.setQueryReportRecordResult(num)
    }
    /**
     * Collects every regex match and joins them with commas. For example, "call 13800138000 or
     * 8613912345678" yields "13800138000,8613912345678". Empty input or no match returns "", never
     * null.
     */
    fun getPhone(content: String):String?{
        if(content.isEmpty()) return ""
        val p = Pattern.compile("(1|861)\\d{10}$*")
        val m = p.matcher(content)
        val tempStringBuffer = StringBuffer()
        while (m.find()) {
            tempStringBuffer.append(m.group()).append(",")
        }
        // drop the trailing separator
        val tempIndex = tempStringBuffer.length
        if (tempIndex > 0) {
            tempStringBuffer.deleteCharAt(tempIndex - 1)
        }
        return tempStringBuffer.toString()
    }

}

/*
 * Activity screen that searches advertisement resources by keyword, sorts them by one of three
 * tabs and shows the results in a list. Startup, each text edit, each sort tab and each return to
 * the screen call the view model's search with page "1" and size "100". The observed result either
 * replaces the adapter's list or shows the empty view. Tapping a row stores its id and requests
 * the current user's info, and only when that request succeeds does the detail screen open with
 * the stored id. The keyword, orderBy and sort fields are shared by every search call, so a new
 * keyword keeps the chosen sort and a new sort keeps the typed keyword.
 */
package cn.rongcloud.im.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper

import cn.rongcloud.im.R
import cn.rongcloud.im.im.IMManager
import cn.rongcloud.im.model.AdBean
import cn.rongcloud.im.model.MyUserInfoBean
import cn.rongcloud.im.model.Status
import cn.rongcloud.im.ui.adapter.RecourseSearchAdapter
import cn.rongcloud.im.ui.dialog.CommonDialog
import cn.rongcloud.im.ui.dialog.RecourseBottomDialog
import cn.rongcloud.im.utils.ToastUtils
import cn.rongcloud.im.viewmodel.UserInfoViewModel

import kotlinx.android.synthetic.main.activity_recourse_search.*

//搜索资源
class RecourseSearchActivity : TitleBaseActivity() {
    private lateinit var userInfoViewModel: UserInfoViewModel
    private var listData: MutableList<AdBean.UserAdvertisementPageInfoBean.ListBean> = ArrayList()
    private lateinit var recourseAdapter: RecourseSearchAdapter
    // Skips the reload on the first onResume, because initViewModel has already requested the
    // search during onCreate.
    private var isFirst = true
    // Id of the last tapped row, held until the user-info request succeeds and then sent to
    // ViewAdActivity under the key "id".
    private var selectedId: String = ""
    // Both sort fields stay empty until a tab is chosen in setFilter, so earlier searches send
    // empty order values.
    private var orderBy: String = ""
    private var sort: String = ""
    private var keyword: String = ""

    // initView must run first because the observers set up in initViewModel write into
    // recourseAdapter, while the listeners in initView only touch userInfoViewModel when they
    // fire.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recourse_search)
        initView()
        initViewModel()
    }


    private fun initView() {
        getTitleBar().title = "搜索资源"
        val layoutManager = LinearLayoutManager(this);
        layoutManager.orientation = OrientationHelper.VERTICAL
        rv.layoutManager = layoutManager
        recourseAdapter = RecourseSearchAdapter(listData)
        // Indexes listData, so the observer must keep listData pointing at the same list the
        // adapter shows.
        recourseAdapter.setOnItemClickListener { _, _, position ->
            val item: AdBean.UserAdvertisementPageInfoBean.ListBean = listData[position]
            selectedId = item.id
            // Navigation does not happen here; it waits for a SUCCESS from the userInfoNew
            // observer, which then calls updateUserInfoNew.
            userInfoViewModel.setUserInfoNew(IMManager.getInstance().getCurrentId())
        }
        recourseAdapter.addChildClickViewIds(com.telmezo.ltoffice.R.id.iv)
        recourseAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                com.telmezo.ltoffice.R.id.iv -> {
                    showBottom()
                }
            }
        }
        recourseAdapter.addChildClickViewIds(R.id.iv_qr_code)
        recourseAdapter.addChildClickViewIds(R.id.tv_add)
        rv.adapter = recourseAdapter

        et.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Every edit runs a new search with the full current text, and clearing the field
            // searches with an empty keyword.
            override fun afterTextChanged(s: Editable?) {
                keyword = s.toString()
                userInfoViewModel.setSearchAdvertisementsResult(keyword, "1", "100", orderBy, sort)
            }
        })

        tv_view_num.setOnClickListener { setFilter(3) }
        tv_contact_num.setOnClickListener { setFilter(2) }
        tv_near_time.setOnClickListener { setFilter(1) }
    }

    private fun initViewModel() {
        userInfoViewModel = ViewModelProviders.of(this).get(UserInfoViewModel::class.java)
        // A null payload and an empty list both show ll_empty and hide rv; in those cases the
        // adapter keeps its previous rows, which are only hidden.
        userInfoViewModel.getQueryAdvertisementsResult()
            .observe(this) { resource ->
                dismissLoadingDialog()
                if (resource.data != null) {
                    if (resource.data.userAdvertisementPageInfo.list.size > 0) {
                        ll_empty.visibility = View.GONE
                        rv.visibility = View.VISIBLE
                        // Reassigned so that row clicks read the same list the adapter was just
                        // given.
                        listData = resource.data?.userAdvertisementPageInfo?.list!!
                        recourseAdapter.setNewInstance(listData)
                    } else {
                        ll_empty.visibility = View.VISIBLE
                        rv.visibility = View.GONE
                    }
                } else {
                    ll_empty.visibility = View.VISIBLE
                    rv.visibility = View.GONE
                }
            }
        // Only SUCCESS and ERROR are handled, so other statuses leave the screen unchanged.
        userInfoViewModel.userInfoNew.observe(this, Observer {
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                updateUserInfoNew(it.data)
            } else if (it.status == Status.ERROR) {
                dismissLoadingDialog()
                ToastUtils.showToast(it.message)
            }
        })
        userInfoViewModel.setSearchAdvertisementsResult("", "1", "100", orderBy, sort)

    }

    private fun showBottom() {
        val dialog = RecourseBottomDialog()
        dialog.setConfirmListener(View.OnClickListener { dialog.dismiss() })
        dialog.setMiddleListener(View.OnClickListener { dialog.dismiss() })
        dialog.setCancelListener(View.OnClickListener { dialog.dismiss() })
        dialog.show(supportFragmentManager)
    }

    // Later resumes reload with an empty keyword. This matches the field, which goView cleared
    // before leaving the screen.
    override fun onResume() {
        super.onResume()
        if (isFirst) {
            isFirst = false
        } else {
            userInfoViewModel.setSearchAdvertisementsResult("", "1", "100", orderBy, sort)
        }
    }


    private fun updateUserInfoNew(userInfo: MyUserInfoBean?) {
        goView()
    }

    private fun goView() {
        // Setting empty text fires afterTextChanged, so keyword becomes "" and a search runs
        // before the detail screen starts.
        et.setText("")
        val intent = Intent(this, ViewAdActivity::class.java)
        intent.putExtra("id", selectedId)
        startActivity(intent)
    }

    private fun showDialog() {
        val builder: CommonDialog.Builder = CommonDialog.Builder()
        builder.setContentMessage("该资源需要认证后才能查看,是否前去认证?")
        builder.setDialogButtonClickListener(object : CommonDialog.OnDialogButtonClickListener {
            override fun onPositiveClick(view: View?, bundle: Bundle?) {
                startActivity(Intent(this@RecourseSearchActivity, AuthenticationActivity::class.java))
            }

            override fun onNegativeClick(view: View?, bundle: Bundle?) {

            }

        })
        val dialog: androidx.fragment.app.DialogFragment = builder.build()
        dialog.show(supportFragmentManager, "logout_dialog")
    }

    // Clears all three tab selections and then selects one. For example, tapping tv_contact_num
    // calls setFilter(2), which sets orderBy "2" and sort "desc" and searches the current keyword.
    // Any type other than 1, 2 or 3 leaves every tab unselected and runs no search.
    private fun setFilter(type: Int) {
        tv_view_num.isSelected = false
        tv_contact_num.isSelected = false
        tv_near_time.isSelected = false
        // 1是近期，2是意向人数，3是浏览量  desc是优先高值
        when (type) {
            1 -> {
                tv_near_time.isSelected = true
                orderBy = "1"
                sort = "desc"
                userInfoViewModel.setSearchAdvertisementsResult(keyword, "1", "100", orderBy, sort)
            }
            2 -> {
                tv_contact_num.isSelected = true
                orderBy = "2"
                sort = "desc"
                userInfoViewModel.setSearchAdvertisementsResult(keyword, "1", "100", orderBy, sort)
            }
            3 -> {
                tv_view_num.isSelected = true
                orderBy = "3"
                sort = "desc"
                userInfoViewModel.setSearchAdvertisementsResult(keyword, "1", "100", orderBy, sort)
            }
        }
    }
}

/*
 * Shows one user's moments, taking the user id from the launching intent. initView wires the list,
 * its item and delete clicks and the app bar listener; initViewModel then subscribes to the view
 * model's query and delete results and fires the first query. Each query result replaces the
 * adapter's list and fills the header's nickname, background and avatar. A successful delete fires
 * the query again, so the list reloads from the view model rather than being edited locally.
 */
package cn.rongcloud.im.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import cn.rongcloud.im.R
import cn.rongcloud.im.model.MomentResultBean
import cn.rongcloud.im.model.Resource
import cn.rongcloud.im.model.Status
import cn.rongcloud.im.ui.adapter.SomebodyMomentAdapter
import cn.rongcloud.im.utils.ImageLoaderUtils
import cn.rongcloud.im.utils.ToastUtils
import cn.rongcloud.im.viewmodel.UserInfoViewModel

import com.google.android.material.appbar.AppBarLayout

import kotlinx.android.synthetic.main.activity_moment.*


/**
 * 朋友圈
 */
class SomebodyMomentActivity : TitleBaseActivity(), AppBarLayout.OnOffsetChangedListener {

    private lateinit var mSomebodyMomentAdapter: SomebodyMomentAdapter
    private lateinit var userId: String
    private lateinit var userInfoViewModel: UserInfoViewModel
    // Starts as the empty list handed to the adapter and is reassigned to each loaded page, so
    // handlers that index it by position read the list the adapter shows.
    private var listData: MutableList<MomentResultBean.UserWechatMomentsPageInfo.ListBean> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_moment)
        // initView runs first because the query observer writes into the adapter and views it sets
        // up.
        initView()
        initViewModel()
    }

    fun initView() {
        // A missing "userId" extra becomes an empty string, which is still passed to every query.
        this.userId = intent.getStringExtra("userId") ?: ""
        titleBar.setTitle("朋友圈")
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        rv.layoutManager = linearLayoutManager
        mSomebodyMomentAdapter = SomebodyMomentAdapter(listData)
        mSomebodyMomentAdapter.setOnItemClickListener { adapter, view, position ->
            val bean = listData[position]
            // A null or empty imageUrl opens the text detail screen, otherwise the picture pager;
            // both receive the item as the "bean" extra.
            val intent = if (bean.imageUrl.isNullOrEmpty()) {
                Intent(this@SomebodyMomentActivity, MomentDetailTextActivity::class.java)
            } else {
                Intent(this@SomebodyMomentActivity, MomentPicturePagerActivity::class.java)
            }
            intent.putExtra("bean", bean)
            startActivity(intent)
        }
        // Only the delete view is registered, so the child click listener fires just for it.
        mSomebodyMomentAdapter.addChildClickViewIds(R.id.tv_delete)
        mSomebodyMomentAdapter.setOnItemChildClickListener { adapter, view, position ->
            deleteMoment(listData[position].id)
        }
        rv.adapter = mSomebodyMomentAdapter
        appBar.addOnOffsetChangedListener(this)
    }


    private fun shareMoment() {
        startActivity(Intent(this, ShareMomentActivity::class.java))
    }


    private fun deleteMoment(id: String) {
        // The list is not changed here; it refreshes when the removal observer sees success.
        userInfoViewModel.setRemoveMyWechatMomentsResult(id)
    }

    private fun initViewModel() {
        userInfoViewModel = ViewModelProviders.of(this).get(UserInfoViewModel::class.java)
        userInfoViewModel.queryOtherWechatMomentsResult.observe(this, object : Observer<Resource<MomentResultBean>> {
            override fun onChanged(t: Resource<MomentResultBean>?) {
                dismissLoadingDialog()
                val bean = t?.data
                if (bean != null) {
                    // An empty list shows the empty view but still fills the header; null data
                    // shows only the empty view.
                    if (bean.userWechatMomentsPageInfo.list.size > 0) {
                        ll_empty.visibility = View.GONE
                        rv.visibility = View.VISIBLE
                        listData = bean.userWechatMomentsPageInfo.list
                        // setNewInstance swaps the adapter to the same list object just stored in
                        // listData.
                        mSomebodyMomentAdapter.setNewInstance(listData)
                    } else {
                        ll_empty.visibility = View.VISIBLE
                        rv.visibility = View.GONE
                    }
                    tv_nickname.text = bean.nickname
                    ImageLoaderUtils.displayUserPortraitImage(bean.background, iv_bg_top)
                    ImageLoaderUtils.displayUserPortraitImage(bean.portraitUri, iv_avatar)
                } else {
                    ll_empty.visibility = View.VISIBLE
                    rv.visibility = View.GONE
                }
            }
        })
        userInfoViewModel.removeMyWechatMomentsResult.observe(this,object : Observer<Resource<String>> {
            override fun onChanged(t: Resource<String>?) {
                dismissLoadingDialog()
                // A null resource or any other status only dismisses the dialog.
                if (t?.status == Status.SUCCESS) {
                    ToastUtils.showToast("删除成功")
                    // Repeats the initial load's arguments so the deleted moment drops out of the
                    // list.
                    userInfoViewModel.setQueryOtherWechatMomentsResult("1", "100", userId)
                } else if (t?.status == Status.ERROR) {
                    showToast(R.string.common_request_failed)
                }
            }
        })
        userInfoViewModel.setQueryOtherWechatMomentsResult("1", "100", userId)
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
    }

}

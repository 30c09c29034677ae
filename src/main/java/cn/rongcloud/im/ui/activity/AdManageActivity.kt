/*
 * Shows the user's advertisements in a vertical list and plays a banner video above it, with all
 * data coming through UserInfoViewModel. Each set call on the view model starts a request, and its
 * result comes back through one of the LiveData observers registered in initViewModel. Refresh and
 * delete results both trigger a reload of the list with page "1" and size "100", as does every
 * resume after the first. The video player follows the activity lifecycle: it pauses, resumes and
 * is released with the activity, and it gets the first chance to handle the back key.
 */
package cn.rongcloud.im.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.rongcloud.im.R
import cn.rongcloud.im.model.AdBean
import cn.rongcloud.im.ui.adapter.AdAdapter
import cn.rongcloud.im.ui.dialog.CommonDialog
import cn.rongcloud.im.utils.ToastUtils
import cn.rongcloud.im.viewmodel.UserInfoViewModel
import kotlinx.android.synthetic.main.activity_ad_manage.*
import xyz.doikki.videocontroller.StandardVideoController

//广告管理
class AdManageActivity : TitleBaseActivity() {

    /**
     * Backs the adapter; the list observer replaces it with the list from each non-empty result,
     * so click positions index the same data the adapter shows.
     */
    private var listData: MutableList<AdBean.UserAdvertisementPageInfoBean.ListBean> = ArrayList()
    private lateinit var adAdapter: AdAdapter
    private lateinit var userInfoViewModel: UserInfoViewModel
    /**
     * Stays true until the first onResume, so that resume does not repeat the query already made
     * in initViewModel.
     */
    private var isFirst = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ad_manage)
        initView()
        initViewModel()
    }

    private fun initView() {
        titleBar.title = "广告管理"
        titleBar.btnRight.setImageResource(R.mipmap.chat_tool_add)
        titleBar.btnRight.setOnClickListener { startActivity(Intent(this@AdManageActivity, AddAdActivity::class.java)) }
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.VERTICAL
        rv.layoutManager = layoutManager

        adAdapter = AdAdapter(listData)
        adAdapter.addChildClickViewIds(R.id.tv_edit, R.id.tv_repeat)
        // Child clicks fire only for view ids registered with addChildClickViewIds; only tv_repeat
        // and tv_edit have a branch here.
        adAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.tv_repeat -> {
                    val bean = listData[position]
                    refreshAd(bean.id)
                }
                R.id.tv_edit -> {
                    val bean = listData[position]
                    editAd(bean.id)
                }
            }
        }
        adAdapter.setOnItemClickListener { adapter, view, position ->
            val bean = listData[position]
            val intent = Intent(this@AdManageActivity, ViewAdActivity::class.java)
            intent.putExtra("id", bean.id)
            startActivity(intent)
        }
        // Returning true consumes the long press, so the item click does not also open
        // ViewAdActivity.
        adAdapter.setOnItemLongClickListener { adapter, view, position ->
            val bean = listData[position]
            showRemoveDialog(bean.id)
            true
        }

        adAdapter.addChildClickViewIds(R.id.iv_qr_code)
        adAdapter.addChildClickViewIds(R.id.tv_add)

        rv.adapter = adAdapter
    }


    private fun initViewModel() {
        userInfoViewModel = ViewModelProviders.of(this).get(UserInfoViewModel::class.java)
        // A null data or an empty list shows the empty view and hides the list, leaving the
        // adapter's previous items in place but not visible.
        userInfoViewModel.queryAdvertisementsResult.observe(this, Observer {
            dismissLoadingDialog()
            if (it.data != null) {
                if (it.data.userAdvertisementPageInfo.list.size > 0) {
                    ll_empty.visibility = View.GONE
                    rv.visibility = View.VISIBLE
                    listData = it.data.userAdvertisementPageInfo.list
                    adAdapter.setNewInstance(listData)
                } else {
                    ll_empty.visibility = View.VISIBLE
                    rv.visibility = View.GONE
                }
            } else {
                ll_empty.visibility = View.VISIBLE
                rv.visibility = View.GONE
            }
        })
        // A successful refresh reloads the list so the refreshed entry's new state is shown.
        userInfoViewModel.refreshMyAdvertisement.observe(this, Observer {
            dismissLoadingDialog()
            if (it.data != null) {
                ToastUtils.showToast("刷新成功")
                userInfoViewModel.setQueryAdvertisementsResult("1", "100")
            }
        })
        userInfoViewModel.removeMyAdvertisement.observe(this, Observer {
            dismissLoadingDialog()
            if (it.data != null) {
                ToastUtils.showToast("删除成功")
                userInfoViewModel.setQueryAdvertisementsResult("1", "100")
            }
        })
        // Only the first banner is used, and its imgUrl is played as the video source; a null or
        // empty result leaves the player without a URL.
        userInfoViewModel.bannerResult.observe(this, Observer {
            if (!it.data.isNullOrEmpty()) {
                player.setUrl(it.data[0].imgUrl)
                val controller = StandardVideoController(this)
                controller.addDefaultControlComponent("标题", false)
                player.setVideoController(controller)
            }
        })
        // The banner and list requests both start here, and their results come back through the
        // observers registered above.
        userInfoViewModel.setBannerResult("2")
        userInfoViewModel.setQueryAdvertisementsResult("1", "100")
    }


    //编辑广告
    private fun editAd(id: String) {
        val intent = Intent(this, EditAdActivity::class.java)
        // Tells EditAdActivity to open in editable mode for the given id.
        intent.putExtra("isEditable", 1)
        intent.putExtra("id", id)
        startActivity(intent)
    }

    //刷新广告
    private fun refreshAd(id: String) {
        // The outcome arrives in the refreshMyAdvertisement observer, which reloads the list on
        // success.
        userInfoViewModel.setRefreshMyAdvertisement(id)
    }

    private fun showRemoveDialog(id: String) {
        val builder = CommonDialog.Builder()
        builder.setContentMessage("确认要删除该条广告吗？")
        builder.setDialogButtonClickListener(object : CommonDialog.OnDialogButtonClickListener {
            override fun onPositiveClick(v: View, savedInstanceState: Bundle?) {
                // Only the positive button deletes; the result is handled by the
                // removeMyAdvertisement observer.
                removeAd(id)
            }

            override fun onNegativeClick(v: View, savedInstanceState: Bundle?) {
                //取消，不需要处理
            }

        })
        val dialog = builder.build()
        dialog.show(supportFragmentManager, "logout_dialog")
    }

    private fun removeAd(id: String) {
        userInfoViewModel.setRemoveMyAdvertisement(id)
    }

    override fun onPause() {
        super.onPause()
        // Stops playback while the activity is not in the foreground.
        player.pause()
    }

    override fun onResume() {
        super.onResume()
        player.resume()
        // Later resumes, for example on returning from AddAdActivity or EditAdActivity, reload the
        // list so new or changed entries appear.
        if (isFirst) {
            isFirst = false
        } else
            userInfoViewModel.setQueryAdvertisementsResult("1", "100")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the player once the activity is gone.
        player.release()
    }

    override fun onBackPressed() {
        // If the player reports that it handled back, the activity stays open; otherwise the
        // normal back behavior runs.
        if (!player.onBackPressed()) {
            super.onBackPressed();
        }

    }
}

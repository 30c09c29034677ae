/*
 * Shows a scrolling feed of moment entries under a collapsible header with nickname, background
 * and avatar, all driven by LiveData results from UserInfoViewModel. onCreate runs initView to
 * wire the adapter and clicks, then initViewModel to register the observers and start the first
 * query with "1" and "100". A delete tap calls the removal, and on success the same query runs
 * again. A long press on the background opens a picture picker; the chosen image is uploaded, its
 * URL is sent to setBackground, and once that succeeds the image is shown. Every resume after the
 * first repeats the query.
 */
package cn.rongcloud.im.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import cn.rongcloud.im.R
import cn.rongcloud.im.model.MomentResultBean
import cn.rongcloud.im.model.Status
import cn.rongcloud.im.ui.adapter.MomentAdapter
import cn.rongcloud.im.ui.dialog.SelectPictureBottomDialog
import cn.rongcloud.im.utils.ImageLoaderUtils
import cn.rongcloud.im.utils.ToastUtils
import cn.rongcloud.im.viewmodel.UserInfoViewModel

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.google.android.material.appbar.AppBarLayout

import kotlinx.android.synthetic.main.activity_moment.*

class MomentActivity : TitleBaseActivity(), AppBarLayout.OnOffsetChangedListener {
    // Lets the first onResume skip refreshing, because initViewModel has already issued the
    // initial query from onCreate.
    private var isFirst = true
    // Holds the uploaded background URL from the upload result until the background result arrives
    // to display it; stays empty if the upload returned null data.
    private var imageUrl = ""
    private lateinit var userInfoViewModel: UserInfoViewModel
    private lateinit var mMomentAdapter : MomentAdapter
    // Shared with the adapter and replaced by each query result; click handlers index it by
    // adapter position, so it must be the list the adapter shows.
    private var listData : MutableList<MomentResultBean.UserWechatMomentsPageInfo.ListBean> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_moment)

        // initView runs first because the observers registered in initViewModel call
        // mMomentAdapter, which initView assigns.
        initView()
        initViewModel()
    }

    fun initView() {
        getTitleBar().setTitle("朋友圈")
        getTitleBar().btnRight.setImageDrawable(resources.getDrawable(R.mipmap.grid_camera))
        getTitleBar().setOnBtnRightClickListener {
            shareMoment()
        }

        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL
        rv.layoutManager = manager
        mMomentAdapter = MomentAdapter(listData, this)
        // Whole-row clicks do nothing; only the child views registered below react.
        mMomentAdapter.setOnItemClickListener { adapter, view, position -> }
        mMomentAdapter.addChildClickViewIds(R.id.tv_delete)
        mMomentAdapter.addChildClickViewIds(com.telmezo.ltoffice.R.id.iv_avatar)
        mMomentAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // An avatar tap opens the author's detail screen with the entry's userId under
                // "target_id"; a delete tap sends the entry's id for removal straight away, with
                // no confirmation step.
                if (view.id == com.telmezo.ltoffice.R.id.iv_avatar){
                    val intent = Intent(this@MomentActivity, UserDetailActivity::class.java)
                    intent.putExtra("target_id", listData[position].userId)
                    this@MomentActivity.startActivity(intent)
                }else if (view.id == R.id.tv_delete) {
                    deleteMoment(listData[position].id)
                }
            }
        })
        rv.adapter = mMomentAdapter

        // Returning true consumes the long press so no ordinary click follows it.
        iv_bg_top.setOnLongClickListener {
            showSelectPictureDialog()
            true
        }

        // Lets onOffsetChanged toggle the avatar as the app bar collapses and expands.
        appBar.addOnOffsetChangedListener(this)
    }

    private fun shareMoment() {
        startActivity(Intent(this, ShareMomentActivity::class.java))
    }

    private fun deleteMoment(id: String) {
        // The outcome arrives through the removeMyWechatMomentsResult observer registered in
        // initViewModel.
        userInfoViewModel.setRemoveMyWechatMomentsResult(id)
    }

    private fun initViewModel() {
        userInfoViewModel = ViewModelProviders.of(this).get(UserInfoViewModel::class.java)

        userInfoViewModel.queryWechatMomentsArrayResult.observe(this, Observer {
            dismissLoadingDialog()
            // Both null data and an empty list show the empty placeholder, but the header is only
            // updated when data is present.
            if (it.data != null){
                if (it.data.userWechatMomentsPageInfo.list.size > 0) {
                    ll_empty.visibility = View.GONE
                    rv.visibility = View.VISIBLE
                    // Keeps listData pointing at the list handed to the adapter, so click
                    // positions resolve to the rows on screen.
                    listData = it.data.userWechatMomentsPageInfo.list
                    mMomentAdapter.setNewInstance(listData)
                }else{
                    ll_empty.visibility = View.VISIBLE
                    rv.visibility = View.GONE
                }

                tv_nickname.text = it.data.nickname
                ImageLoaderUtils.displayUserPortraitImage(it.data.background, iv_bg_top)
                ImageLoaderUtils.displayUserPortraitImage(it.data.portraitUri, iv_avatar)
            }else{
                ll_empty.visibility = View.VISIBLE
                rv.visibility = View.GONE
            }
        })

        // After a successful removal, the list is fetched again with the same arguments as the first
        // load.
        userInfoViewModel.removeMyWechatMomentsResult.observe(this, Observer {
            dismissLoadingDialog()
            if (it.status == Status.SUCCESS) {
                ToastUtils.showToast("删除成功")
                userInfoViewModel.setQueryWechatMomentsArrayResult("1", "100")
            } else if (it.status == Status.ERROR) {
                showToast(R.string.common_request_failed)
            }
        })

        userInfoViewModel.uploadFileResult.observe(this, Observer {
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                // Null upload data becomes an empty string, which is still sent to setBackground.
                imageUrl = it.data ?: ""
                userInfoViewModel.setBackground(imageUrl)
            } else if (it.status == Status.ERROR) {
                dismissLoadingDialog()
                showToast(R.string.common_request_failed)
            }
        })

        userInfoViewModel.background.observe(this, Observer {
            if (it.status == Status.SUCCESS) {
                dismissLoadingDialog()
                // Displays the URL saved by the upload observer, because this result's own data is
                // not used.
                ImageLoaderUtils.displayUserPortraitImage(imageUrl, iv_bg_top)
            } else if (it.status == Status.ERROR) {
                dismissLoadingDialog()
                showToast(R.string.common_request_failed)
            }
        })

        // The initial query; removal and later resumes repeat these exact arguments.
        userInfoViewModel.setQueryWechatMomentsArrayResult("1", "100")
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        // An AppBarLayout reports offset 0 only when fully expanded, so the avatar shows then and
        // hides as soon as the bar scrolls at all.
        if (verticalOffset == 0) {
            iv_avatar.visibility = View.VISIBLE
        }else {
            iv_avatar.visibility = View.GONE
        }
    }

    private fun setBackground(){

    }

    private fun showSelectPictureDialog() {
        val builder = SelectPictureBottomDialog.Builder()
        builder.setOnSelectPictureListener(object :
                SelectPictureBottomDialog.OnSelectPictureListener {
                // The chosen image's Uri goes straight to uploadImg; nothing is shown before the
                // upload result.
                override fun onSelectPicture(uri: Uri) {
                    uploadImg(uri)
                }
            })
        val dialog = builder.build()
        dialog.type = 6002
        dialog.show(supportFragmentManager, "select_picture_dialog")
    }

    /**
     * 上传图片
     */
    private fun uploadImg(uri: Uri) {
        // The upload observer dismisses this dialog on both success and error.
        showLoadingDialog("请稍后～")
        userInfoViewModel.uploadFile(uri)
    }

    override fun onResume() {
        super.onResume()
        // Later resumes, such as returning from ShareMomentActivity or UserDetailActivity, query
        // again so the list reflects any changes.
        if (isFirst) {
            isFirst = false
        } else {
            userInfoViewModel.setQueryWechatMomentsArrayResult("1", "100")
        }
    }
}

/*
 * Shows a resource center screen with an image banner on top and a list of advertisement entries
 * below. onCreate builds the views first, then registers observers on UserInfoViewModel's LiveData
 * and starts the user-info, banner and list requests. Each result comes back through its observer,
 * which fills the banner, swaps the list or empty state, or sets isMerchant. Taps on the publish
 * button, on list rows and on the contact dialog all check isMerchant. When it is false they show
 * a dialog that leads to AuthenticationActivity instead.
 */
package cn.rongcloud.im.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.rongcloud.im.R
import cn.rongcloud.im.im.IMManager
import cn.rongcloud.im.model.AdBean
import cn.rongcloud.im.model.AdUserBean
import cn.rongcloud.im.model.BannerBean
import cn.rongcloud.im.model.Status
import cn.rongcloud.im.ui.adapter.RecourseAdapter
import cn.rongcloud.im.ui.dialog.CommonDialog
import cn.rongcloud.im.ui.dialog.RecourseBottomDialog
import cn.rongcloud.im.viewmodel.UserInfoViewModel

import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.bumptech.glide.Glide
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnBannerListener

import java.util.ArrayList

class RecourseCenterActivity : TitleBaseActivity() {
    private lateinit var recourseAdapter: RecourseAdapter
    private lateinit var userInfoViewModel: UserInfoViewModel
    /**
     * Backs the adapter. The list observer replaces this reference with each new result and hands
     * the same object to the adapter, so the row click handler, which indexes it at click time,
     * sees the shown items.
     */
    private var listData: MutableList<AdBean.UserAdvertisementPageInfoBean.ListBean> = ArrayList()
    /**
     * Stays true only until the first onResume, so that resume does not repeat the list request
     * already sent from initViewModel.
     */
    private var isFirst = true
    private var selectedId = ""
    /**
     * Starts false and is set only by the userInfoNew observer. Any tap handled before that result
     * arrives takes the authentication dialog path.
     */
    private var isMerchant = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recourse_center)
        // initView must run first because it creates recourseAdapter, a lateinit property the list
        // observer in initViewModel calls.
        initView()
        initViewModel()
    }

    private fun initView() {
        titleBar.setTitle("资源中心")
        titleBar.tvRight.text = "广告发布"
        titleBar.tvRight.setOnClickListener(View.OnClickListener { v: View? ->
                goAd()
        }
        )
        findViewById<TextView>(R.id.tv_search).setOnClickListener(
                View.OnClickListener {
                    this@RecourseCenterActivity.startActivity(
                            Intent(
                                    this@RecourseCenterActivity,
                                    RecourseSearchActivity::class.java
                            )
                    )
                })
        val manager = LinearLayoutManager(this)
        manager.setOrientation(RecyclerView.VERTICAL)
        findViewById<RecyclerView>(R.id.rv).layoutManager = manager
        recourseAdapter = RecourseAdapter(listData)
        // Row taps read listData by position, which lines up with the adapter because both hold
        // the same list object.
        recourseAdapter.setOnItemClickListener(OnItemClickListener { adapter, view, position ->
                val bean = listData[position]
                val id = bean.id
                goView(id)
        })
        recourseAdapter.addChildClickViewIds(com.telmezo.ltoffice.R.id.iv)
        // The image child tap reads the row from the adapter's own data and only asks for contact
        // info. The reply reaches showBottom through the queryMobileInfoResult observer.
        recourseAdapter.setOnItemChildClickListener(OnItemChildClickListener { adapter, view, position ->
                if (view.id == com.telmezo.ltoffice.R.id.iv) {
                    var bean = adapter.data[position] as AdBean.UserAdvertisementPageInfoBean.ListBean
                    val id = bean.id
                    queryMobileInfo(id)
                }
        })
        recourseAdapter.addChildClickViewIds(R.id.iv_qr_code)
        recourseAdapter.addChildClickViewIds(R.id.tv_add)
        findViewById<RecyclerView>(R.id.rv).adapter = recourseAdapter
    }

    private fun initViewModel() {
        userInfoViewModel = ViewModelProviders.of(this).get(UserInfoViewModel::class.java)
        // Shows the list only when data is non-null and its list has at least one item. Otherwise
        // it shows ll_empty. For example, a reply with an empty list hides rv but leaves the
        // previous items in the adapter.
        userInfoViewModel.queryTopAdvertisementsResult.observe(this, Observer {
            dismissLoadingDialog()
            if (it.data != null) {
                if (it.data.userAdvertisementPageInfo.list.size > 0) {
                    findViewById<LinearLayout>(R.id.ll_empty).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.rv).visibility = View.VISIBLE
                    listData = it.data.userAdvertisementPageInfo.list
                    recourseAdapter.setNewInstance(listData)
                } else {
                    findViewById<LinearLayout>(R.id.ll_empty).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.rv).visibility = View.GONE
                }
            } else {
                findViewById<LinearLayout>(R.id.ll_empty).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.rv).visibility = View.GONE
            }
        })
        userInfoViewModel.queryMobileInfoResult.observe(this, Observer {
            if (it.data != null) {
                showBottom(it.data)
            }
        })
        userInfoViewModel.bannerResult.observe(this, Observer {
            if (it.data != null) {
                configBanner(it.data)
            }
        })
        // Only a SUCCESS status sets the flag, and nothing sets it back to false, so one
        // successful reply unlocks the gated actions for the life of this activity.
        userInfoViewModel.userInfoNew.observe(this, Observer {
            if (it.status == Status.SUCCESS) {
                isMerchant = true
            }
        })
        // The list request uses the same arguments that onResume sends again on later resumes.
        userInfoViewModel.setUserInfoNew(IMManager.getInstance().currentId)
        userInfoViewModel.setBannerResult("1")
        userInfoViewModel.setQueryTopAdvertisementsResult("", "1", "100")
    }

    private fun goAd() {
        // Users without the flag get the authentication prompt instead of the ad management
        // screen.
        if (isMerchant) {
            startActivity(Intent(this, AdManageActivity::class.java))
        } else {
            showDialog()
        }
    }

    /**
     * Without the flag this shows the authentication prompt, even though the contact info has
     * already been fetched. With the flag, confirm opens the user's detail page, the middle button
     * dials the phone number and cancel only closes the dialog. Each button dismisses the dialog.
     */
    private fun showBottom(bean: AdUserBean) {
        if (isMerchant) {
            val dialog = RecourseBottomDialog()
            dialog.setConfirmListener(View.OnClickListener {
                goUserInfo(bean.userId)
                dialog.dismiss()
            })
            dialog.setMiddleListener(View.OnClickListener {
                callPhone(bean.phone)
                dialog.dismiss()
            })
            dialog.setCancelListener(View.OnClickListener {
                dialog.dismiss()
            })
            dialog.show(supportFragmentManager)
        } else {
            showDialog()
        }
    }


    /**
     * Fires the request only. The answer is handled asynchronously by the queryMobileInfoResult
     * observer.
     */
    private fun queryMobileInfo(id: String) {
        userInfoViewModel.setQueryMobileInfoResult(id)
    }

    override fun onResume() {
        super.onResume()
        // The first load happens in initViewModel; later resumes refresh the list.
        if (isFirst) {
            isFirst = false
        } else {
            userInfoViewModel.setQueryTopAdvertisementsResult("", "1", "100")
        }
    }

    private fun goUserInfo(targetId: String) {
        val intent = Intent(this, UserDetailActivity::class.java)
        intent.putExtra("target_id", targetId)
        startActivity(intent)
    }

    private fun callPhone(phoneNum: String) {
        val intent = Intent(Intent.ACTION_DIAL)
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call
        // itself.
        val data = Uri.parse("tel:$phoneNum")
        intent.data = data
        startActivity(intent)
    }

    /**
     * Runs on every non-null bannerResult. Each run binds a new image adapter over the given list
     * and ties the banner to this activity's lifecycle through addBannerLifecycleObserver.
     */
    private fun configBanner(list: List<BannerBean>) {
        var banner = findViewById<Banner<BannerBean, BannerImageAdapter<BannerBean>>>(R.id.banner)
        banner.addBannerLifecycleObserver(this)
        banner.setIndicator(CircleIndicator(this))
        banner.setAdapter(object : BannerImageAdapter<BannerBean>(list) {
            override fun onBindView(
                    holder: BannerImageHolder,
                    data: BannerBean,
                    position: Int,
                    size: Int
            ) {
                Glide.with(this@RecourseCenterActivity)
                        .load(data.imgUrl)
                        .into(holder.imageView)
            }
        })
        banner.setOnBannerListener(OnBannerListener<BannerBean> { bannerBean, position ->
            val bean: BannerBean = list[position]
            val intent = Intent(this@RecourseCenterActivity, WebViewActivity::class.java)
            intent.putExtra("title", bean.title)
            intent.putExtra("url", bean.link)
            startActivity(intent)
        })
    }

    private fun goView(id: String) {
        if (isMerchant) {
            val intent = Intent(this, ViewAdActivity::class.java)
            intent.putExtra("id", id)
            startActivity(intent)
        } else {
            showDialog()
        }
    }

    /**
     * Shared by every gated action. The positive button opens AuthenticationActivity, and the
     * negative button runs no code of its own.
     */
    private fun showDialog() {
        var builder = CommonDialog.Builder()
        builder.setContentMessage("该资源需要认证后才能查看,是否前去认证?")
        builder.setDialogButtonClickListener(object : CommonDialog.OnDialogButtonClickListener {
            override fun onPositiveClick(dialog: View?, args: Bundle?) {
                startActivity(Intent(this@RecourseCenterActivity, AuthenticationActivity::class.java))
            }

            override fun onNegativeClick(dialog: View?, args: Bundle?) {}
        })
        builder.build().show(supportFragmentManager, "logout_dialog")
    }
}

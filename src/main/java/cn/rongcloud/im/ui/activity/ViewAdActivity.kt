/*
 * Shows one advertisement's details. onCreate reads the ad id, sets up the image grid, registers
 * observers on UserInfoViewModel and then asks it for the ad's details. When they arrive, updateUI
 * fills the text fields and turns the comma-separated image URLs into entries in paths. paths is
 * shared by the adapter, the picture-pager intent and the upload observer. Tapping the title bar's
 * right text or the avatar requests contact info, and the reply opens a bottom sheet offering the
 * profile, the dialer or cancel.
 */
package cn.rongcloud.im.ui.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager

import cn.rongcloud.im.R
import cn.rongcloud.im.model.AdItemBean
import cn.rongcloud.im.model.AdUserBean
import cn.rongcloud.im.model.Status
import cn.rongcloud.im.ui.adapter.AlbumAdapter
import cn.rongcloud.im.ui.dialog.RecourseBottomDialog
import cn.rongcloud.im.ui.dialog.SelectPictureBottomDialog
import cn.rongcloud.im.utils.ImageLoaderUtils
import cn.rongcloud.im.utils.ToastUtils
import cn.rongcloud.im.viewmodel.UserInfoViewModel

import com.chad.library.adapter.base.listener.OnItemClickListener

import kotlinx.android.synthetic.main.activity_view_ad.*

import java.io.Serializable

class ViewAdActivity : TitleBaseActivity() {


    private lateinit var adapter: AlbumAdapter
    private var reportUserID: String = ""
    private lateinit var userInfoViewModel: UserInfoViewModel;
    private var id = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_ad)
        // Read before initViewModel, which queries by this id; a missing extra becomes an empty
        // string.
        id = intent.getStringExtra("id") ?: ""
        // initView must run first: the observers and updateUI call the lateinit adapter, and would
        // throw if it were not yet set.
        initView()
        initViewModel()
    }

    private fun initView() {
        reportUserID = intent.getStringExtra("target_id") ?: ""
        // The adapter is handed the paths list itself, so later additions show once
        // notifyDataSetChanged is called.
        adapter = AlbumAdapter(paths, this, 4)
        adapter?.setOnItemClickListener(OnItemClickListener { adapter, view, position ->
            val intent = Intent(this, MyPicturePagerActivity::class.java)
            // The pager gets the whole list plus the tapped index, so it can open on that picture.
            intent.putExtra("list", paths as Serializable)
            intent.putExtra("position", position)
            this@ViewAdActivity.startActivity(intent)
        })

        rv.layoutManager = GridLayoutManager(this, 3)
        rv.adapter = adapter
    }

    private fun initViewModel() {
        userInfoViewModel = ViewModelProviders.of(this).get(UserInfoViewModel::class.java)
        // On success, shows a toast and closes the screen; statuses other than success or error
        // are ignored.
        userInfoViewModel.updateAdvertisementResult.observe(this, Observer { res ->
            if (res?.status == Status.SUCCESS) {
                showToast("发布成功")
                finish()
            } else if (res?.status == Status.ERROR) {
                showToast(R.string.common_request_failed)
            }
        })

        userInfoViewModel.uploadFileResult.observe(this, Observer { res ->
            if (res?.status == Status.SUCCESS) {
                dismissLoadingDialog()
                // A successful upload with no data still adds an empty string to paths.
                val url: String = res.data ?: ""
                paths.add(url)
                adapter.notifyDataSetChanged()
            } else if (res.status == Status.ERROR) {
                dismissLoadingDialog()
                showToast(R.string.common_request_failed)
            }
        })
        // Only success is handled; the error branch does nothing.
        userInfoViewModel.queryAdvertisementDetailInfo.observe(this, Observer {
            if (it.status == Status.SUCCESS) {
                updateUI(it.data!!)
            } else if (it.status == Status.ERROR) {

            }
        })
        userInfoViewModel.queryMobileInfoResult.observe(this, Observer {
            // The loading dialog is dismissed on every emission, but the sheet opens only when
            // user data is present.
            dismissLoadingDialog()
            it.data?.let { user -> showBottom(user) }
        })
        // Registered observers receive the result of this request.
        userInfoViewModel.setQueryAdvertisementDetailInfo(id)
    }

    private fun showSelectPictureDialog() {
        val builder = SelectPictureBottomDialog.Builder()
        builder.setOnSelectPictureListener { uri -> uploadImg(uri) }
        val selectPictureDialog: SelectPictureBottomDialog = builder.build()
        selectPictureDialog.setType(6002);
        selectPictureDialog.show(supportFragmentManager, "select_picture_dialog")
    }


    private fun uploadImg(uri: Uri) {
        // The uploadFileResult observer dismisses this dialog on success or error.
        showLoadingDialog("请稍后～")
        userInfoViewModel.uploadFile(uri);
    }

    private fun addFootView() {
        val inflater = layoutInflater
        val view = inflater.inflate(R.layout.item_image_add_moment, null)
        val imgView: ImageView = view.findViewById(R.id.imgView)
        val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm = DisplayMetrics()
        wm.defaultDisplay.getMetrics(dm)
        val width = dm.widthPixels
        val layoutParams = imgView.layoutParams as FrameLayout.LayoutParams

        // Square tile sized for three per row: a 1080 px wide screen gives (1080 - 210) / 3 = 290
        // px.
        layoutParams.width = (width - 70 * 3) / 3
        layoutParams.height = layoutParams.width
        layoutParams.setMargins(14, 14, 14, 14)
        imgView.layoutParams = layoutParams
        imgView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Caps the album at nine: with 8 paths a picker opens, with 9 a toast is shown
                // instead.
                if (paths.size < 9) {
                    showSelectPictureDialog()
                } else {
                    ToastUtils.showToast("最多上传9张图片!")
                }
            }
        })

        adapter.footerViewAsFlow = true
        adapter?.addFooterView(view)
    }

    private fun updateUI(item: AdItemBean) {
        tv.setText(item.content)
        tv_name.text = item.userNickname
        tv_view_num.text = "浏览量:" + item.clickNum
        tv_time.text = "最近更新时间:" + item.updateTime
        ImageLoaderUtils.displayUserPortraitImage(item.userAvatar, iv)

        // With no image URLs, the grid is hidden instead of shown empty.
        if (item.imageUrl != null && item.imageUrl!!.isNotEmpty()) {
            rv.visibility = View.VISIBLE

            // A comma-separated value is split and added in reverse order: "a,b,c" adds c, b, a. A
            // value without a comma is added whole. paths is appended to, not cleared.
            if (item.imageUrl != null && item.imageUrl!!.contains(",")) {
                val split = item.imageUrl!!.split(",".toRegex()).toTypedArray()
                for (i in split.indices.reversed()) {
                    paths.add(split[i])
                }
            } else {
                paths.add(item.imageUrl!!)
            }
            adapter.notifyDataSetChanged()
        } else {
            rv.visibility = View.GONE
        }

        // Both the title bar's right text and the avatar below request the advertiser's contact
        // info by the ad's id; queryMobileInfoResult then opens the sheet.
        titleBar.tvRight.text = "呼叫广告主"
        titleBar.tvRight.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                userInfoViewModel.setQueryMobileInfoResult(item.id)
            }
        })

        iv.setOnClickListener {
            userInfoViewModel.setQueryMobileInfoResult(item.id)
        }

    }


    private fun showBottom(bean: AdUserBean) {
        // Confirm opens the advertiser's profile, the middle action opens the dialer, and cancel
        // only closes; each closes the sheet.
        var dialog = RecourseBottomDialog()
        dialog.setConfirmListener {
            goUserInfo(bean.userId)
            dialog.dismiss()
        }
        dialog.setMiddleListener {
            callPhone(bean.phone)
            dialog.dismiss()
        }
        dialog.setCancelListener {
            dialog.dismiss()
        }
        dialog.show(supportFragmentManager)

    }

    private fun goUserInfo(targetId: String) {
        val intent = Intent(this, UserDetailActivity::class.java)
        intent.putExtra("target_id", targetId)
        startActivity(intent)
    }

    /**
     * Image URLs shown in the grid, filled by updateUI and by uploads.
     */
    var paths: MutableList<String> = ArrayList()

    private fun callPhone(phoneNum: String) {
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        val intent = Intent(Intent.ACTION_DIAL)
        val data = Uri.parse("tel:$phoneNum")
        intent.data = data
        startActivity(intent)
    }

}

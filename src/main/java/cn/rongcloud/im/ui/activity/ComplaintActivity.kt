/*
 * Runs a screen for reporting another user: the user types a description, attaches up to nine
 * images and submits. The reported user's id comes from the launching intent. Each picked image is
 * uploaded through UserInfoViewModel, and the URL it returns is appended to paths, which the grid
 * adapter shows. Submitting sends the text, the id and the comma-joined URLs to the view model,
 * and the screen closes once that result reports success.
 */
package cn.rongcloud.im.ui.activity

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager

import cn.rongcloud.im.R
import cn.rongcloud.im.model.Status
import cn.rongcloud.im.ui.adapter.AlbumAdapter
import cn.rongcloud.im.ui.dialog.SelectPictureBottomDialog
import cn.rongcloud.im.utils.ToastUtils
import cn.rongcloud.im.viewmodel.UserInfoViewModel

import kotlinx.android.synthetic.main.activity_complaint.*

class ComplaintActivity : TitleBaseActivity() {

    // Holds the uploaded image URLs in display order; the adapter is built from this list, and it
    // is edited here directly, followed by notifyDataSetChanged.
    var paths: MutableList<String> = ArrayList()
    private lateinit var adapter: AlbumAdapter
    private var reportUserID = ""
    private var imageUrl = ""
    var maxImgCount = 9
    private lateinit var userInfoViewModel: UserInfoViewModel


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complaint)
        initView()
        initViewModel()
        // Must come after initViewModel, because the lateinit userInfoViewModel would throw if
        // read before it is assigned.
        userInfoViewModel.setQueryCommonWordsList()

    }

    private fun initView() {

        // A missing extra falls back to an empty id rather than null.
        reportUserID = intent.getStringExtra("target_id") ?: ""
        getTitleBar().setTitle(R.string.seal_complaint_text_title)
        tv_summit.setOnClickListener {
            summit()
        }
        adapter = AlbumAdapter(paths, this, 3)
        adapter.addChildClickViewIds(R.id.imgV_delete)
        // Tapping an item removes that image at its position and refreshes the "n/9" counter.
        adapter.setOnItemClickListener { adapter, view, position ->
            paths.removeAt(position)
            tv_sum2.text = "${paths.size}/9"
            adapter.notifyDataSetChanged()
        }
        rv.layoutManager = GridLayoutManager(this, 3)
        // Has to follow the adapter's creation, because addFootView attaches the footer to it.
        addFootView()
        rv.adapter = adapter

        et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                var content = p0.toString()
                // Counts characters, so typing "hello" shows 5/200.
                tv_sum.text = content.length.toString() + "/200"
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })
    }

    private fun initViewModel() {
        userInfoViewModel = ViewModelProviders.of(this).get(UserInfoViewModel::class.java)
        userInfoViewModel.submitReportResult.observe(this, Observer {
            when (it.status) {
                Status.SUCCESS -> {
                    showToast("举报成功，请耐心等待官方审核！")
                    // The screen closes only on success; on an error it stays open so the user can
                    // submit again.
                    finish()
                }
                Status.ERROR -> {
                    showToast(R.string.common_request_failed)
                }
            }
        })
        userInfoViewModel.uploadFileResult.observe(this, Observer {
            when (it.status) {
                Status.SUCCESS -> {
                    // Null data becomes an empty string, which is still appended and counted.
                    imageUrl = it.data ?: ""
                    paths.add(imageUrl)
                    adapter.notifyDataSetChanged()
                    tv_sum2.text = "${paths.size}/9"
                }
                Status.ERROR -> {
                    showToast(R.string.common_request_failed)
                }
            }
        })
    }


    private fun summit() {
        val content = et.text.toString()
        if (content.isEmpty()) {
            ToastUtils.showToast("内容不能为空")
            return
        }
        if (paths.isEmpty()) {
            ToastUtils.showToast("材料不能为空")
            return
        }
        // Joins the URLs with commas and no trailing separator, e.g. [a, b] becomes "a,b".
        var reportImgs = ""
        for (url in paths) {
            if (reportImgs.isNotEmpty()) {
                reportImgs += ","
            }
            reportImgs += url
        }
        userInfoViewModel.setSubmitReportResult(content, reportUserID, reportImgs)
    }


    private fun showSelectPictureDialog() {
        val builder = SelectPictureBottomDialog.Builder()
        builder.setOnSelectPictureListener { uri -> uploadImg(uri) }
        val dialog = builder.build()
        dialog.setType(6002)
        dialog.show(supportFragmentManager, "select_picture_dialog")
    }

    // The upload result comes back through the uploadFileResult observer, not as a return value.
    private fun uploadImg(uri: Uri) {
        userInfoViewModel.uploadFile(uri)
    }

    private fun addFootView() {
        val footView = layoutInflater.inflate(R.layout.item_image_add, null)
        val imgView: ImageView = footView.findViewById(R.id.imgView)
        val wm: WindowManager = this.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(metrics)
        val width = metrics.widthPixels
        val params = imgView.layoutParams as FrameLayout.LayoutParams
        // Three square cells share the screen width minus 210 px; a 1080 px screen gives (1080 -
        // 210) / 3 = 290 px per side.
        params.width = (width - 210) / 3
        params.height = params.width
        params.setMargins(14, 14, 14, 14)
        imgView.layoutParams = params
        imgView.setOnClickListener {
            // Only finished uploads are counted against the limit of nine.
            if (paths.size < 9) {
                showSelectPictureDialog()
            } else {
                ToastUtils.showToast("最多上传9张图片!")
            }
        }
        adapter.footerViewAsFlow = true
        adapter.addFooterView(footView)
    }

}

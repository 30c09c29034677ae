/*
 * Lets the user write a moment with text and up to nine pictures, then publishes it through
 * UserInfoViewModel. The footer "add" tile opens a picture picker, and the chosen Uri is uploaded.
 * The upload observer then appends the returned URL to paths and refreshes the grid and the "n/9"
 * counter. Because paths is the same list the AlbumAdapter was built with, every change to it is
 * followed by notifyDataSetChanged. On submit, paths is joined with commas and sent with the text,
 * and a successful submit result closes the activity.
 */
package cn.rongcloud.im.ui.activity

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.rongcloud.im.R
import cn.rongcloud.im.model.Resource
import cn.rongcloud.im.model.Status
import cn.rongcloud.im.ui.adapter.AlbumAdapter
import cn.rongcloud.im.ui.dialog.SelectPictureBottomDialog
import cn.rongcloud.im.utils.ToastUtils
import cn.rongcloud.im.viewmodel.UserInfoViewModel

class ShareMomentActivity : TitleBaseActivity() {


    private lateinit var userInfoViewModel: UserInfoViewModel//头像上传、发布分享
    private lateinit var adapter: AlbumAdapter
    /**
     * Read from the "target_id" extra; it falls back to an empty string when the extra is missing.
     */
    private var reportUserID: String = ""
    /**
     * Set from each successful upload; it becomes empty if the success result carries no data.
     */
    private var imageUrl: String = ""  //上传的图片的地址

    /**
     * This is the same list instance handed to AlbumAdapter, so adding or removing here changes
     * what the grid shows. Growth is limited to nine by the footer click check.
     */
    var paths = mutableListOf<String>() //选择的所有图片的地址

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_moment)
        // The order matters: initView creates the adapter that the observers registered in
        // initViewModel later refresh.
        initView()
        initViewModel()
    }

    private fun initView() {
        reportUserID = intent.getStringExtra("target_id") ?: ""
        titleBar.setTitle("发布朋友圈")

        findViewById<TextView>(R.id.tv_summit).setOnClickListener { summit() }

        adapter = AlbumAdapter(paths, this, 3)
        adapter.addChildClickViewIds(R.id.imgV_delete)
        // Removes the clicked picture and rewrites the counter, so with four pictures one removal
        // shows "3/9".
        adapter.setOnItemClickListener { adapter, view, position ->
            paths.removeAt(position)
            findViewById<TextView>(R.id.tv_sum2).text = "${paths.size}/9"
            adapter.notifyDataSetChanged()
        }
        findViewById<RecyclerView>(R.id.rv).layoutManager = GridLayoutManager(this, 3)
        // This must run after the adapter is created, because the footer is attached to it.
        addFootView()
        findViewById<RecyclerView>(R.id.rv).adapter = adapter

        findViewById<EditText>(R.id.et).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                val content = s.toString()
                // The counter only reports the length, for example 15 characters shows "15/200";
                // nothing here stops longer input.
                findViewById<TextView>(R.id.tv_sum).text = "${content.length}/200"
            }
        })


    }


    private fun initViewModel() {
        userInfoViewModel = ViewModelProviders.of(this).get(UserInfoViewModel::class.java)

        userInfoViewModel.submitMomentsResult.observe(this, Observer { resource ->
            when {
                // Only SUCCESS and ERROR are handled; any other status is ignored.
                resource.status == Status.SUCCESS -> {
                    showToast("发布成功")
                    finish()
                }
                resource.status == Status.ERROR -> {
                    showToast(R.string.common_request_failed)
                }
            }
        })

        userInfoViewModel.uploadFileResult.observe(this, Observer { resource: Resource<String> ->
            resource.status.apply {
                when {
                    // The loading dialog opened in uploadImg is dismissed on both success and
                    // error.
                    this == Status.SUCCESS -> {
                        dismissLoadingDialog()
                        imageUrl = resource.data ?: ""
                        paths.add(imageUrl)
                        adapter.notifyDataSetChanged()
                        findViewById<TextView>(R.id.tv_sum2).text = "${paths.size}/9"
                    }
                    this == Status.ERROR -> {
                        dismissLoadingDialog()
                        showToast(R.string.common_request_failed)
                    }
                }
            }
        })
    }


    /**
     *    提交动态 submitMomentsResult
     */
    private fun summit() {
        val content = findViewById<EditText>(R.id.et).text.toString()
        // Comma-joins the URLs, so [a, b, c] becomes "a,b,c" and an empty list gives "".
        var Imgs = ""
        for (item in paths) {
            Imgs = if (Imgs.isNotEmpty()) "$Imgs,$item" else "$Imgs$item"
        }
        userInfoViewModel.setSubmitMomentsResult(content, Imgs, "")

    }


    //选择图片
    private fun showSelectPictureDialog() {
        val builder = SelectPictureBottomDialog.Builder()
        builder.setOnSelectPictureListener(object : SelectPictureBottomDialog.OnSelectPictureListener {
            override fun onSelectPicture(uri: Uri) {
                uploadImg(uri)
            }
        })
        val dialog = builder.build()
        dialog.setType(6002)
        dialog.show(supportFragmentManager, "select_picture_dialog")
    }


    //上传图片
    private fun uploadImg(uri: Uri) {
        // The dialog stays up until the uploadFileResult observer reports success or error.
        showLoadingDialog("请稍后～")
        userInfoViewModel.uploadFile(uri)
    }

    private fun addFootView() {
        val view = layoutInflater.inflate(R.layout.item_image_add_moment, null)
        val imageView = view.findViewById<ImageView>(R.id.imgView)
        val manager = this@ShareMomentActivity.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        val metrics = DisplayMetrics()
        manager.defaultDisplay.getMetrics(metrics)
        val displayWidth = metrics.widthPixels

        val params = imageView.layoutParams as FrameLayout.LayoutParams
        // Square tile sized from the screen width; a 1080 px wide screen gives (1080 - 210) / 3 =
        // 290 px, with 14 px margins on each side.
        params.width = (displayWidth - 210)/3
        params.height = params.width
        params.setMargins(14, 14, 14, 14)
        imageView.layoutParams = params

        imageView.setOnClickListener {
            // At nine pictures a toast is shown instead of the picker, which keeps paths at nine
            // or fewer.
            if (paths.size < 9) {
                showSelectPictureDialog()
            } else {
                ToastUtils.showToast("最多上传9张图片!")
            }
        }
        adapter.footerViewAsFlow = true
        adapter.addFooterView(view)
    }
}

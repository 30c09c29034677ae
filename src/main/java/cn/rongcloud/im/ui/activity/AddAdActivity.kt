/*
 * Lets the user compose a post with a title, a description and up to nine images, then submit it.
 * Picking a picture in the bottom dialog uploads it through UserInfoViewModel. The upload observer
 * appends the returned URL to paths, which the grid adapter shows, and tapping a grid item removes
 * it. Submitting joins paths with commas and hands them with the text to the view model, whose
 * result observer toasts and closes the screen on success. onCreate runs initView before
 * initViewModel, so the adapter exists before any observer touches it.
 */
package cn.rongcloud.im.ui.activity

import android.content.Context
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
import cn.rongcloud.im.model.Resource
import cn.rongcloud.im.model.Status
import cn.rongcloud.im.ui.adapter.AlbumAdapter
import cn.rongcloud.im.ui.dialog.SelectPictureBottomDialog
import cn.rongcloud.im.utils.ToastUtils
import cn.rongcloud.im.viewmodel.UserInfoViewModel

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

import kotlinx.android.synthetic.main.activity_add_ad.*

class AddAdActivity : TitleBaseActivity() {


    // List shared with the adapter. It holds the URLs returned by uploads, and its size drives the
    // "n/9" counter and the nine-image limit.
    var paths: MutableList<String> = mutableListOf()

    private var reportUserID:String = ""

    private var imageUrl = ""

    private lateinit var adapter: AlbumAdapter

    private lateinit var userInfoViewModel: UserInfoViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_ad)
        initView()
        initViewModel()
    }

    private fun initView() {
        reportUserID =  intent.getStringExtra("target_id") ?:""
        titleBar.setTitle("发布资源")
        tv_summit.setOnClickListener {
            summit()
        }
        adapter = AlbumAdapter(paths, this, 3)
        adapter.addChildClickViewIds(R.id.imgV_delete)
        // A tap on a grid item removes that URL, rewrites the counter and redraws the whole list,
        // because positions after the removed one shift.
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                paths.removeAt(position)
                tv_sum2.text=paths.size.toString()+"/9"
                adapter.notifyDataSetChanged()
            }
        })
        rv.layoutManager = GridLayoutManager(this, 3)
        // addFootView calls the adapter, so it must run after the adapter is created above.
        addFootView()
        rv.adapter = adapter
    }

    private fun initViewModel() {
        userInfoViewModel = ViewModelProviders.of(this).get(UserInfoViewModel::class.java)
        userInfoViewModel.getSubmitAdvertisementResult().observe(this, object : Observer<Resource<String>> {

            override fun onChanged(t: Resource<String>) {
                if (t.status == Status.SUCCESS) {
                    showToast("发布成功")
                    finish()
                } else if (t.status == Status.ERROR){
                    showToast(R.string.common_request_failed)
                }
            }
        })
        userInfoViewModel.getUploadFileResult().observe(this, object : Observer<Resource<String>> {

            override fun onChanged(t: Resource<String>) {
                if (t.status == Status.SUCCESS) {
                    dismissLoadingDialog()
                    // Null data on success becomes an empty string, and that string is still added
                    // as an item.
                    imageUrl = t.data ?: ""
                    paths.add(imageUrl)
                    adapter.notifyDataSetChanged()
                    tv_sum2.text=paths.size.toString()+"/9"
                } else if (t.status == Status.ERROR) {
                    dismissLoadingDialog()
                    showToast(R.string.common_request_failed)

                }
            }
        })

    }

    // Builds a comma-separated string in list order, for example ["a","b"] gives "a,b". Empty
    // paths gives an empty string.
    private fun summit() {
        val description = et.text.toString()
        val title = et_title.text.toString()

        var urls = ""
        for (s in paths){
            if (urls.isNotEmpty()) {
                urls += ","
            }
            urls += s
        }
        userInfoViewModel.setSubmitAdvertisementResult(description,urls,title)

    }

    /**
     * 显示底部选择图片的dialog
     */
    private fun showSelectPictureDialog() {
        val builder = SelectPictureBottomDialog.Builder()
        builder.setOnSelectPictureListener(object : SelectPictureBottomDialog.OnSelectPictureListener {
            override fun onSelectPicture(uri: Uri) {
                uploadImg(uri)
            }

        })
        val bottomDialog = builder.build()
        bottomDialog.setType(6002)
        bottomDialog.show(supportFragmentManager, "select_picture_dialog")
    }

    private fun uploadImg(uri: Uri) {
        // The loading dialog is closed by the upload observer, on success or on error.
        showLoadingDialog("请稍后～")
        userInfoViewModel.uploadFile(uri)
    }

    //适配器 添加底部视图（用于添加照片)
    private fun addFootView() {
        val view=layoutInflater.inflate(R.layout.item_image_add_moment, null)
        val imgView=view.findViewById<ImageView>(R.id.imgView)
        val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(outMetrics)
        val width = outMetrics.widthPixels
        var params: FrameLayout.LayoutParams = imgView.layoutParams as FrameLayout.LayoutParams
        // Each add tile is square, a third of the screen width minus 210 px. For example, a 1080
        // px screen gives (1080-210)/3 = 290 px, with 14 px margins on each side.
        params.width = (width-210) / 3
        params.height = (width-210) / 3
        params.setMargins(14,14,14,14)
        imgView.layoutParams = params
        imgView.setOnClickListener {
            // Only images already uploaded count toward the nine. Once nine are in, the tile shows
            // a toast instead of opening the picker.
            if (paths.size<9) {
                showSelectPictureDialog()
            }else{
                ToastUtils.showToast("最多上传9张图片!")
            }
        }
        // Lays the footer out as a grid cell after the images, so the add tile sits beside them
        // rather than taking a full row.
        adapter.footerViewAsFlow = true
        adapter.addFooterView(view)
    }
}

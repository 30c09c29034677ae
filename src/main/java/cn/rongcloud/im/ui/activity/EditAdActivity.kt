/*
 * Lets the user edit an existing ad's title, body and up to nine images, then save the changes.
 * onCreate reads the ad id, builds the image grid around the shared paths list, and asks
 * UserInfoViewModel for the ad's details, which updateUI writes into the form and into paths.
 * Picking a picture uploads it and appends the returned value to paths, tapping an item's delete
 * icon removes it, and summit joins paths with commas and sends the update. The activity finishes
 * when the update succeeds or when the details fail to load.
 */
package cn.rongcloud.im.ui.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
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
import cn.rongcloud.im.model.AdItemBean
import cn.rongcloud.im.model.Status
import cn.rongcloud.im.ui.adapter.AlbumAdapter
import cn.rongcloud.im.ui.dialog.SelectPictureBottomDialog
import cn.rongcloud.im.utils.ToastUtils
import cn.rongcloud.im.viewmodel.UserInfoViewModel

import java.io.Serializable

class EditAdActivity : TitleBaseActivity() {
    private lateinit var adapter: AlbumAdapter
    private lateinit var userInfoViewModel: UserInfoViewModel
    private var reportUserID: String = ""
    private var adId: String = ""
    /**
     * Holds the image values shown in the grid. Each change to it, whether a delete, an upload or
     * the loaded details, is followed by notifyDataSetChanged and a refresh of the tv_sum2
     * counter.
     */
    var paths: MutableList<String> = ArrayList<String>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_ad)
        // An empty string stands in for a missing extra, and the same id is used for both the
        // detail query and the update.
        this.adId = intent.getStringExtra("id") ?: ""
        initView()
        initViewModel()
    }

    private fun initView() {
        reportUserID = intent.getStringExtra("target_id") ?: ""
        val sealTitleBar = getTitleBar()
        findViewById<TextView>(R.id.tv_summit).setOnClickListener {
            summit()
        }
        sealTitleBar.setTitle("编辑广告")
        adapter = AlbumAdapter(paths, this, 3)
        adapter.addChildClickViewIds(R.id.imgV_delete)
        // Removes the clicked entry and rewrites the counter, so deleting one of three images
        // shows "2/9".
        adapter.setOnItemChildClickListener { adapter, view, position ->
            paths.removeAt(position)
            val textView = findViewById<TextView>(R.id.tv_sum2)
            textView.setText((paths.size).toString() + "/9")
            adapter.notifyDataSetChanged()
        }
        // Three columns match the 3 passed to AlbumAdapter and the footer tile width, which is one
        // third of the screen.
        findViewById<RecyclerView>(R.id.rv).layoutManager = GridLayoutManager(this, 3)
        // Needs the adapter created above, because the add tile is attached to it as a footer.
        addFootView()
        val tv_summit = findViewById<TextView>(R.id.tv_summit)
        tv_summit.visibility = View.VISIBLE
        adapter.setOnItemClickListener { adapter, view, position ->
            val intent2 = Intent(this, MyPicturePagerActivity::class.java)
            intent2.putExtra("list", paths as Serializable)
            intent2.putExtra("position", position)
            startActivity(intent2)
        }
        findViewById<RecyclerView>(R.id.rv).adapter = adapter

    }


    private fun initViewModel() {
        userInfoViewModel = ViewModelProviders.of(this).get(UserInfoViewModel::class.java)
        userInfoViewModel.updateAdvertisementResult.observe(this, Observer { resource ->
            if (resource.status == Status.SUCCESS) {
                showToast("发布成功")
                finish()

            } else {
                if (resource.status == Status.ERROR) {
                    showToast(R.string.common_request_failed)
                }
            }

        })
        //上传图片完成
        userInfoViewModel.uploadFileResult.observe(this, Observer { resource ->
            when (resource.status) {
                Status.SUCCESS -> {
                    dismissLoadingDialog()
                    // A null result becomes an empty string and is still appended to paths.
                    val data = resource.data ?: ""
                    paths.add(data)
                    adapter.notifyDataSetChanged()
                    val textView = findViewById<TextView>(R.id.tv_sum2)
                    textView.setText((paths.size).toString() + "/9")
                }
                Status.ERROR -> {
                    dismissLoadingDialog()
                    showToast(R.string.common_request_failed)
                }
                else -> {

                }
            }
        })

        userInfoViewModel.queryAdvertisementDetailInfo.observe(this, Observer { resource ->
            when (resource.status) {
                Status.SUCCESS -> {
                    // The non-null assertion throws if a success arrives without data.
                    updateUI(resource.data!!)
                }
                Status.ERROR -> {
                    // Without the ad's details a save would overwrite it with a blank form
                    showToast(R.string.common_request_failed)
                    finish()
                }
                else -> {

                }
            }
        })
        // The query starts only after all three observers are attached.
        userInfoViewModel.setQueryAdvertisementDetailInfo(adId)
    }

    private fun summit() {
        val content = findViewById<EditText>(R.id.et).text.toString()
        val title = findViewById<EditText>(R.id.et_title).text.toString()
        var images = ""
        for (i in paths) {
            // Adds a comma only between entries, so ["a","b"] gives "a,b" and an empty list gives
            // "".
            if (images.isNotEmpty()) {
                images += ","
            }
            images += i
        }
        userInfoViewModel.setUpdateAdvertisementResult(this.adId, content, images, title)
    }

    private fun showSelectPictureDialog() {
        val dialog: SelectPictureBottomDialog = SelectPictureBottomDialog.Builder()
            .setOnSelectPictureListener {
                uploadImg(it)
            }
            .build()
        dialog.setType(6002)
        dialog.show(supportFragmentManager, "select_picture_dialog")
    }

    private fun uploadImg(uri: Uri) {
        // The uploadFileResult observer dismisses this dialog on both SUCCESS and ERROR.
        showLoadingDialog("请稍后～")
        userInfoViewModel.uploadFile(uri)
    }

    private fun addFootView() {
        val view = layoutInflater.inflate(R.layout.item_image_add_moment, null)
        val imgV = view.findViewById<ImageView>(R.id.imgView)
        val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = DisplayMetrics()
        wm.defaultDisplay.getMetrics(display)
        val width = display.widthPixels
        val p1 = imgV.layoutParams as FrameLayout.LayoutParams
        // On a 1080 px wide screen this gives (1080 - 210) / 3 = 290, a 290 px square tile with 14
        // px margins on each side.
        p1.width = (width - 210) / 3
        p1.height = p1.width
        p1.setMargins(14, 14, 14, 14)
        imgV.layoutParams = p1
        imgV.setOnClickListener {
            // The limit is checked when the tile is tapped: with eight images the picker opens and
            // the upload adds the ninth, and with nine the toast is shown.
            if (paths.size < 9) {
                showSelectPictureDialog()
            } else {
                ToastUtils.showToast("最多上传9张图片!")

            }
        }
        adapter.footerViewAsFlow = true
        adapter.addFooterView(view)
    }

    private fun updateUI(item: AdItemBean) {
        findViewById<EditText>(R.id.et_title).setText(item.title)
        findViewById<EditText>(R.id.et).setText(item.content)
        val images = item.imageUrl
        // A null or empty imageUrl leaves paths and the grid's visibility unchanged.
        if (images != null && images.isNotEmpty()) {
            findViewById<RecyclerView>(R.id.rv).visibility = View.VISIBLE
            if (images.contains(",")) {
                val imgStrs = images.split(",")
                // Appends the split parts in their stored order, "a,b,c" as a, b, c; summit joins
                // paths in list order.
                for (i in 0 until imgStrs.size) {
                    paths.add(imgStrs[i])
                }
            } else {
                // A value without commas is added as a single image.
                paths.add(images)
            }
            adapter.notifyDataSetChanged()
        }
        // Runs whether or not images were loaded, so an ad without images shows "0/9".
        val textView = findViewById<TextView>(R.id.tv_sum2)
        textView.setText((paths.size).toString() + "/9")
    }


}

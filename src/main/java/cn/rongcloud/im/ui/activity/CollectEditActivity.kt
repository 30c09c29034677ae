/*
 * Provides a screen for creating or editing a saved "collect" entry made of a plain-text title and
 * an HTML body typed into a RichEditor. The launch extras choose the mode, and the right-hand
 * title-bar button sends the current title and HTML to UserInfoViewModel, as an add or an edit.
 * Observers on that view model close the screen with RESULT_OK once a request succeeds. Inserting
 * an image first requests storage permission. It then opens the ImagePicker grid and uploads the
 * chosen file through FileManager, and the returned URL is inserted into the editor. Tapping an
 * image in the editor remembers its URL in currentUrl so the bottom popup can delete that image.
 */
package cn.rongcloud.im.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.rongcloud.im.R
import cn.rongcloud.im.file.FileManager
import cn.rongcloud.im.model.Status
import cn.rongcloud.im.ui.view.RichEditor
import cn.rongcloud.im.ui.widget.popup.CommonPopupWindow
import cn.rongcloud.im.utils.KeyBoardUtils
import cn.rongcloud.im.utils.RichEditorUtils
import cn.rongcloud.im.viewmodel.UserInfoViewModel

import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity

import io.rong.imkit.utils.PermissionCheckUtil
import io.rong.imlib.RongIMClient


/**
 * Implements View.OnClickListener so that all toolbar buttons share the single onClick dispatcher
 * below.
 */
class CollectEditActivity : TitleBaseActivity(), View.OnClickListener {

    /**
     * Both launchers start this screen for a result with request code 1000, so the caller can pick
     * up the RESULT_OK this screen sets after a successful save.
     */
    companion object {
        /**
         * With the default null id the extra is null, so initView falls back to "-1" and the
         * screen opens in add mode.
         */
        fun startIntent(context: Activity, id: String? = null) {
            val intent = Intent(context, CollectEditActivity::class.java)
            intent.putExtra("id", id)
            context.startActivityForResult(intent, 1000)
        }

        /**
         * Edit-mode launcher: a real id plus the title and HTML content used to prefill both
         * fields.
         */
        fun startIntent(context: Activity, id: String, title: String, content: String) {
            val intent = Intent(context, CollectEditActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("title", title)
            intent.putExtra("content", content)
            context.startActivityForResult(intent, 1000)
        }
    }

    /**
     * Assigned in initViewModel, which onCreate calls after initView; the save listener only reads
     * it on a later click, so that order holds.
     */
    private lateinit var userInfoViewModel: UserInfoViewModel
    private lateinit var fileManager: FileManager
    /**
     * Nullable because initPop creates it after initView has started; its button handlers use !!,
     * relying on initPop having already run.
     */
    private var popupWindow: CommonPopupWindow? = null
    /**
     * "-1" marks add mode; any other value is the id of the entry being edited and is sent with
     * setCollectEdit.
     */
    private var id = "-1"
    /**
     * URL of the image the user last tapped, set by the image-click listener and read by the
     * delete action and the request-code-11 result; both clear it after use.
     */
    private var currentUrl: String = ""
    /**
     * Holds the picker's last result; it is also passed back into the picker as the starting
     * selection, and onActivityResult uploads only its first element.
     */
    private val selectImages = arrayListOf<ImageItem>()

    /**
     * The view is built before the view model is fetched; listeners registered in initView only
     * touch userInfoViewModel once the user taps save.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_collect_txt)
        fileManager = FileManager(this@CollectEditActivity)
        initView()
        initViewModel()
    }

    private fun initView() {
        // A missing or null "id" extra becomes "-1", which selects add mode below.
        id = intent.getStringExtra("id") ?: "-1";
        if (id == "-1") {
            titleBar.setTitle("添加收藏")
        } else {
            titleBar.setTitle("修改收藏")
            val title = intent.getStringExtra("title") ?: ""
            val content = intent.getStringExtra("content") ?: ""
            findViewById<EditText>(R.id.etTitle).setText(title)
            findViewById<RichEditor>(R.id.richEditor).html = content
        }

        // The save button picks its request from id: in add mode the title is cut to 10
        // characters, and in edit mode it is sent whole.
        titleBar.setOnBtnRightClickListener("保存", object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (id == "-1") {
                    // The "%.10s" format cuts the title to its first 10 characters, so the title
                    // "Weekend shopping list" is sent as "Weekend sh"; the body is the editor's
                    // HTML and the user is the current RongIMClient user id.
                    userInfoViewModel.setCollectAdd(
                        findViewById<RichEditor>(R.id.richEditor).html,
                        java.util.Formatter().format(
                            "%.10s",
                            findViewById<EditText>(R.id.etTitle).text.toString()
                        ).toString(),
                        RongIMClient.getInstance().currentUserId, "7"
                    )
                } else {
                    // The edit request passes the untruncated title, unlike the add path above.
                    userInfoViewModel.setCollectEdit(
                        id,
                        findViewById<EditText>(R.id.etTitle).text.toString(),
                        findViewById<RichEditor>(R.id.richEditor).html,
                        "7"
                    )
                }
            }
        })

        // Every formatting and image button sends its clicks to onClick, which dispatches on the
        // view id.
        findViewById<ImageView>(R.id.button_rich_do).setOnClickListener(this)
        findViewById<ImageView>(R.id.button_rich_undo).setOnClickListener(this)
        findViewById<ImageView>(R.id.button_bold).setOnClickListener(this)
        findViewById<ImageView>(R.id.button_underline).setOnClickListener(this)
        findViewById<ImageView>(R.id.button_list_ul).setOnClickListener(this)
        findViewById<ImageView>(R.id.button_list_ol).setOnClickListener(this)
        findViewById<ImageView>(R.id.button_image).setOnClickListener(this)
        initPop()
        initEditor()
    }

    /**
     * Builds the bottom popup shown when an image in the editor is tapped; it offers cancel and
     * delete for the image at currentUrl.
     */
    private fun initPop() {

        var pictureView: View = LayoutInflater.from(this).inflate(
            R.layout.view_pop_picture, null
        )

        pictureView.findViewById<LinearLayout>(R.id.linear_cancle)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                popupWindow!!.dismiss()
            }
        })

        // Deletion is a plain text replace of one exact img tag built from currentUrl; if the
        // editor's HTML writes that tag any other way (other attributes, order or quoting),
        // nothing is removed.
        pictureView.findViewById<LinearLayout>(R.id.linear_delete_pic)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var pattern = "<img src=\"" + currentUrl + "\" alt=\"dachshund\" width=\"100%\"><br>"
                pattern = findViewById<RichEditor>(R.id.richEditor).html.replace(pattern, "");
                currentUrl = ""
                findViewById<RichEditor>(R.id.richEditor).html = pattern
                // When RichEditorUtils.isEmpty judges the remaining HTML empty, the editor is
                // reset to an empty string.
                if (RichEditorUtils.isEmpty(findViewById<RichEditor>(R.id.richEditor).html)) {
                    findViewById<RichEditor>(R.id.richEditor).html = ""
                }
                popupWindow!!.dismiss()
            }
        })
        popupWindow = CommonPopupWindow.Builder(this)
            .setView(pictureView)
            .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            .setOutsideTouchable(true).create()
        // Whatever way the popup closes (cancel, delete or an outside touch), input into the
        // editor is turned back on.
        popupWindow?.setOnDismissListener(object :PopupWindow.OnDismissListener{
            override fun onDismiss() {
                findViewById<RichEditor>(R.id.richEditor).setInputEnabled(true)
            }

        })
    }


    /**
     * Styles the editor and wires four listeners: two keep the save button's enabled state in step
     * with the title and body, one mirrors the formatting state in the toolbar icons, and one
     * opens the image popup.
     */
    private fun initEditor() {
        findViewById<RichEditor>(R.id.richEditor).setEditorFontSize(18)
        findViewById<RichEditor>(R.id.richEditor).setEditorFontColor(resources.getColor(R.color.black))
        findViewById<RichEditor>(R.id.richEditor).setEditorBackgroundColor(Color.WHITE)
        findViewById<RichEditor>(R.id.richEditor).setPadding(10, 10, 10, 10)
        findViewById<RichEditor>(R.id.richEditor).setPlaceholder("请开始你的创作！~")
        // Save is enabled only when the trimmed title is non-blank, the HTML is non-empty and the
        // HTML still has text after Html.fromHtml; a title of only spaces keeps it disabled.
        findViewById<RichEditor>(R.id.richEditor).setOnTextChangeListener(object : RichEditor.OnTextChangeListener {
            override fun onTextChange(text: String) {

                Log.e("富文本文字变动",text)
                var title = findViewById<EditText>(R.id.etTitle).text.toString()
                if (TextUtils.isEmpty(title.trim())) {
                    titleBar.tvRight.isSelected = false
                    titleBar.tvRight.isEnabled = false
                    return
                }
                if (TextUtils.isEmpty(text)) {
                    titleBar.tvRight.isSelected = false
                    titleBar.tvRight.isEnabled = false
                } else if(TextUtils.isEmpty(Html.fromHtml(text))){
                    titleBar.tvRight.isSelected = false
                    titleBar.tvRight.isEnabled = false
                } else {
                    titleBar.tvRight.isSelected = true
                    titleBar.tvRight.isEnabled = true
                }
            }
        })
        // Run on each title edit: an empty body, or one with no text once rendered, disables save;
        // otherwise the result depends on whether the untrimmed title is empty.
        findViewById<EditText>(R.id.etTitle).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable) {
                val content =
                    findViewById<RichEditor>(R.id.richEditor).html
                if (TextUtils.isEmpty(content)) {
                    titleBar.tvRight.isSelected = false
                    titleBar.tvRight.isEnabled = false
                    return
                }
                if (TextUtils.isEmpty(Html.fromHtml(content))) {
                    titleBar.tvRight.isSelected = false
                    titleBar.tvRight.isEnabled = false
                    return
                }
                titleBar.tvRight.isSelected = true
                titleBar.tvRight.isEnabled = true

                // This second check overrides the enabled state set just above, so an empty title
                // leaves save disabled.
                if (TextUtils.isEmpty(p0.toString())) {
                    titleBar.tvRight.isSelected = false
                    titleBar.tvRight.isEnabled = false
                } else {
                    titleBar.tvRight.isSelected = true
                    titleBar.tvRight.isEnabled = true
                }
            }

            override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
            }

        })

        // Turns the editor's active formatting types into highlighted icons; the icons ending in
        // an underscore mark an active style.
        findViewById<RichEditor>(R.id.richEditor).setOnDecorationChangeListener(object : RichEditor.OnDecorationStateListener {
            override fun onStateChangeListener(text: String, types: List<RichEditor.Type>) {
                // Collects the type names so the checks below can use contains on plain strings.
                var listTyle = arrayListOf<String>()
                for (i in types.indices) {
                    listTyle.add(types.get(i).name)
                }
                if (listTyle.contains(RichEditor.Type.BOLD.name)) {
                    findViewById<ImageView>(R.id.button_bold).setImageResource(R.mipmap.bold_)
                } else {
                    findViewById<ImageView>(R.id.button_bold).setImageResource(R.mipmap.bold)
                }
                if (listTyle.contains(RichEditor.Type.UNDERLINE.name)) {
                    findViewById<ImageView>(R.id.button_underline).setImageResource(R.mipmap.underline_)
                } else {
                    findViewById<ImageView>(R.id.button_underline).setImageResource(R.mipmap.underline)
                }
                // The ordered-list branch runs first and the unordered-list branch second. For
                // types [BOLD, UNORDEREDLIST], bold is highlighted, the ordered icon is set plain
                // and the bullet icon highlighted.
                if (listTyle.contains(RichEditor.Type.ORDEREDLIST.name)) {
                    findViewById<ImageView>(R.id.button_list_ul).setImageResource(R.mipmap.list_ul)
                    findViewById<ImageView>(R.id.button_list_ol).setImageResource(R.mipmap.list_ol_)
                } else {
                    findViewById<ImageView>(R.id.button_list_ol).setImageResource(R.mipmap.list_ol)
                }
                // If both list types were reported, this branch runs last, so the bullet icon is
                // highlighted and the numbered icon is left plain.
                if (listTyle.contains(RichEditor.Type.UNORDEREDLIST.name)) {
                    findViewById<ImageView>(R.id.button_list_ol).setImageResource(R.mipmap.list_ol)
                    findViewById<ImageView>(R.id.button_list_ul).setImageResource(R.mipmap.list_ul_)
                } else {
                    findViewById<ImageView>(R.id.button_list_ul).setImageResource(R.mipmap.list_ul)
                }
            }
        })

        // Remembers the tapped image's URL for the popup's delete action and shows the popup at
        // the bottom of the window, passing 0.5f to showBottom.
        findViewById<RichEditor>(R.id.richEditor).setImageClickListener(object : RichEditor.ImageClickListener {
            override fun onImageClick(url: String) {
                currentUrl = url
                popupWindow?.showBottom(window.decorView, 0.5f)
            }

        })
    }

    /**
     * Registers observers for the three request results; only the add and edit results close the
     * screen.
     */
    private fun initViewModel() {
        userInfoViewModel = ViewModelProviders.of(this).get(UserInfoViewModel::class.java)
        // Bound to this screen's lifecycle, so a screen that is gone no longer acts on the result.
        userInfoViewModel.collectAdd.observe(this, Observer {
            if (it.status == Status.SUCCESS) {
                Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show()
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
        // Copies each entry's content into a local list only when the load succeeded with non-null
        // data.
        userInfoViewModel.collectList.observe(this, Observer { listResource ->
            if (listResource.status == Status.SUCCESS&& listResource.data != null){
                var array = arrayListOf<String>()
                for (i in listResource.data) {
                    array.add(i.content)
                }
            }
        })

        // Success returns RESULT_OK to the launcher and closes the screen; an error shows a toast,
        // and the screen stays open so the user can try again.
        userInfoViewModel.collectEdit.observe(this, Observer { resource ->
            if (resource.status == Status.SUCCESS) {
                setResult(Activity.RESULT_OK)
                finish()
            } else if (resource.status == Status.ERROR) {
                showToast(R.string.common_request_failed)
            }
        })
    }

    /**
     * Undo and redo act on the editor directly; each formatting button calls againEdit first, so
     * the style is applied inside the focused editor.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.button_rich_do -> {
                findViewById<RichEditor>(R.id.richEditor).redo()
            }
            R.id.button_rich_undo -> {
                findViewById<RichEditor>(R.id.richEditor).undo()
            }
            R.id.button_bold -> {
                againEdit()
                findViewById<RichEditor>(R.id.richEditor).setBold()
            }
            R.id.button_underline -> {
                againEdit()
                findViewById<RichEditor>(R.id.richEditor).setUnderline()
            }
            R.id.button_list_ol -> {
                againEdit()
                findViewById<RichEditor>(R.id.richEditor).setNumbers()
            }
            R.id.button_list_ul -> {
                againEdit()
                findViewById<RichEditor>(R.id.richEditor).setBullets()
            }
            // Before asking for permission, refuses once the editor's HTML already holds 9 or more
            // image URLs: with 8 images a ninth may be added, with 9 a toast is shown and nothing
            // opens.
            R.id.button_image -> {
                if (!TextUtils.isEmpty(findViewById<RichEditor>(R.id.richEditor).html)) {
                    var imgs =
                        RichEditorUtils.returnImageUrlsFromHtml(findViewById<RichEditor>(R.id.richEditor).html)

                    if (imgs != null && imgs.size >= 9) {
                        Toast.makeText(this, "最多添加9张照片~", Toast.LENGTH_SHORT).show()
                        return
                    }
                }

                /**2. 动态权限申请 */
                val permissions = arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
                // When the picker cannot open right away, the answer to the request (code 1000)
                // repeats the same two permission checks. It then opens the picker with code 104.
                if (PermissionCheckUtil.requestPermissions(this, permissions, 1000)) {
                    // The picker opens here only when requestPermissions reports success and both
                    // storage permissions also check as granted; the keyboard is then closed.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                            this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        selectImage(104, selectImages)
                        KeyBoardUtils.closeKeybord(findViewById<EditText>(R.id.etTitle), this)
                    }
                }
            }
        }
    }

    // The answer of the system's permission dialog: once both are granted the picker opens.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // This path checks only the permissions named in the result and uses the same request code
        // 1000 as in onClick.
        if (requestCode == 1000 && PermissionCheckUtil.checkPermissions(this, permissions)) {
            selectImage(104, selectImages)
            KeyBoardUtils.closeKeybord(findViewById<EditText>(R.id.etTitle), this)
        }
    }

    /**
     * Focuses the editor and opens the soft keyboard through the title EditText, so the toolbar
     * and inserted images act on the editor body.
     */
    fun againEdit() {
        findViewById<RichEditor>(R.id.richEditor).focusEditor()
        KeyBoardUtils.openKeybord(findViewById<EditText>(R.id.etTitle), this)
    }

    /** 选择图片 */
    fun selectImage(code: Int, selectedImages: ArrayList<ImageItem>) {

        // ImagePicker is a shared instance, so these settings (single selection, no crop, camera
        // tile shown) apply to the picker that is about to open.
        val imagePicker = ImagePicker.getInstance()
        imagePicker.isCrop = false
        imagePicker.isMultiMode = false
        imagePicker.isShowCamera = true

        val intent = Intent(this, ImageGridActivity::class.java)
        intent.putExtra(ImageGridActivity.EXTRAS_IMAGES, selectedImages)
        startActivityForResult(intent, code)
    }


    /**
     * Handles three cases: picker results for code 104, a string URI for code 11 that replaces
     * currentUrl in the HTML, and a final check for code 1000 that opens the picker once both
     * permissions are granted.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picker reports its items with its own RESULT_CODE_ITEMS rather than RESULT_OK, so
        // this is checked before the request code.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (requestCode == 104) {
                // The old selection is replaced entirely; with multi mode off, only element 0 is
                // uploaded.
                selectImages.clear()
                selectImages.addAll(data!!.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as ArrayList<ImageItem>)
                var imgUrl = ""
                fileManager.uploadImage(Uri.parse("file://" + selectImages[0].path))
                    .observe(this, Observer {
                        if (it.status == Status.LOADING) {
                            showLoadingDialog("上传图片中")
                        }
                        if (it.status == Status.SUCCESS) {
                            dismissLoadingDialog()
                            imgUrl = it.data + "?timestamp=" + System.currentTimeMillis()
                            againEdit()
                            findViewById<RichEditor>(R.id.richEditor).insertImage(imgUrl, "dachshund")
                            KeyBoardUtils.openKeybord(findViewById<EditText>(R.id.etTitle), this@CollectEditActivity)
                            // The scroll is delayed by 200 ms and runs after the insert and
                            // keyboard calls; the safe call skips it if findViewById returns null.
                            findViewById<RichEditor>(R.id.richEditor).postDelayed(object : Runnable {
                                override fun run() {
                                    findViewById<RichEditor>(R.id.richEditor)?.scrollToBottom()
                                }
                            },200)
                        }
                        // On failure only the dialog is closed; nothing is inserted and no message
                        // is shown.
                        if (it.status == Status.ERROR) {
                            dismissLoadingDialog()
                        }
                    })
            }
        }
        else if (resultCode == Activity.RESULT_OK && requestCode == 11) {
            // A missing extra becomes an empty string, and then the HTML is left unchanged.
            val uri = data!!.getStringExtra("com.yalantis.ucrop.OutputUri")?: ""
            if (!TextUtils.isEmpty(uri)) {
                // Every occurrence of currentUrl in the HTML is replaced by the returned URI, and
                // currentUrl is then cleared.
                var pattern =  findViewById<RichEditor>(R.id.richEditor).html.replace(currentUrl, uri ?: "");
                findViewById<RichEditor>(R.id.richEditor).html = pattern
                currentUrl = ""
            }
        }

        // Runs for request code 1000 whatever resultCode is, and repeats the same two
        // storage-permission checks used in onClick before opening the picker.
        if (requestCode == 1000) {
            if (ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                selectImage(104, selectImages)
                KeyBoardUtils.closeKeybord(findViewById<EditText>(R.id.etTitle), this)
            }
        }
    }

}

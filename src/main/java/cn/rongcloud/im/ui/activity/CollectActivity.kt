/*
 * Shows the user's saved collection items in a list filtered by a category string, and lets the
 * user open, delete or mark items as common words. onCreate builds the views, subscribes to
 * UserInfoViewModel's LiveData and then requests the list for the current type. Every result comes
 * back through those observers, which refill the adapter and recolour the filter tabs. A long
 * press toggles multi-select mode, where taps flip each item's selection and the bottom menu
 * buttons act on the selected ids. After a successful add, edit, delete or common-words call, the
 * list is re-requested with the stored type, so the chosen filter survives each refresh.
 */
package cn.rongcloud.im.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import cn.rongcloud.im.R
import cn.rongcloud.im.model.CollectBean
import cn.rongcloud.im.model.Status
import cn.rongcloud.im.net.HttpClientManager
import cn.rongcloud.im.net.service.UserService
import cn.rongcloud.im.ui.adapter.CollectAdapter
import cn.rongcloud.im.ui.dialog.CommonDialog
import cn.rongcloud.im.utils.GsonUtil
import cn.rongcloud.im.utils.ToastUtils
import cn.rongcloud.im.viewmodel.UserInfoViewModel

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemLongClickListener

import io.rong.imkit.activity.SinglePicturePagerActivity
import io.rong.imkit.conversation.messgelist.viewmodel.MessageViewModel
import io.rong.imkit.feature.location.AMapPreviewActivity
import io.rong.imkit.feature.location.AMapPreviewActivity2D
import io.rong.imkit.model.UiMessage
import io.rong.imkit.utils.PermissionCheckUtil
import io.rong.imkit.utils.RongOperationPermissionUtils
import io.rong.imkit.utils.RouteUtils
import io.rong.imlib.location.message.LocationMessage
import io.rong.imlib.model.Message
import io.rong.message.FileMessage
import io.rong.message.SightMessage

import kotlinx.android.synthetic.main.activity_collect.*

class CollectActivity : TitleBaseActivity() {

    // The adapter starts with this empty list; results from collectList are installed with
    // setNewInstance, and item lookups go through collectAdapter.data.
    private var listData: List<CollectBean> = ArrayList()
    private lateinit var collectAdapter: CollectAdapter
    private lateinit var userInfoViewModel: UserInfoViewModel
    private lateinit var messageViewModel: MessageViewModel
    // True while the list is in multi-select mode; notifyMultiMode and the long-press handler keep
    // this flag, the ll_menu visibility and the adapter's mode in step.
    private var isMultiMode = false
    private lateinit var userService: UserService
    private val gson = GsonUtil.getGson()
    // Compared against item ids when a collectDelete result succeeds, to pick the row to remove
    // locally.
    private var deleteId = ""
    // Current filter passed to setCollectList, "0" through "7". Tab clicks set it, every refresh
    // after a successful operation reuses it, and UpdateUI highlights the matching tab.
    private var type = "0"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_collect)
        initView()
        // Must run before the setCollectList call below, because userInfoViewModel is lateinit and
        // reading it earlier would throw UninitializedPropertyAccessException. initView goes first
        // so that collectAdapter exists before any observer fills it.
        initViewModel()
        // First load uses type "0"; the list reaches the screen through the collectList observer,
        // not as a return value.
        userInfoViewModel.setCollectList(type)
    }

    private fun initView() {
        titleBar.setTitle(R.string.seal_collect_text_title)
        titleBar.btnRight.setImageDrawable(resources.getDrawable(R.drawable.seal_ic_main_more))
        titleBar.tvRight.visibility = View.GONE
        // The right title button opens CollectEditActivity with no item, as opposed to the
        // item-specific calls in openCollect.
        titleBar.setOnBtnRightClickListener(View.OnClickListener {
            CollectEditActivity.startIntent(this@CollectActivity)
        })
        // While multi-select is on, back only leaves that mode; a further press finishes the
        // activity.
        titleBar.setOnBtnLeftClickListener(View.OnClickListener {
            if (isMultiMode) {
                notifyMultiMode(false)
            } else {
                finish()
            }
        })

        userService = HttpClientManager.getInstance(this@CollectActivity).client.createService(UserService::class.java)
        // RecyclerView初始化
        val linearLayoutManager = LinearLayoutManager(this@CollectActivity)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        rv.layoutManager = linearLayoutManager

        // adapter初始化
        collectAdapter = CollectAdapter(listData)
        // In multi-select mode a tap toggles the bean's isSelected flag and redraws only that row;
        // otherwise the item is opened through openCollect.
        collectAdapter.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
            val bean = collectAdapter.data[position]
            if (isMultiMode) {
                bean.isSelected = !bean.isSelected
                collectAdapter.notifyItemChanged(position)
            } else {
                openCollect(collectAdapter.getItem(position))
            }
        }
        // Applies the initial false state: hides ll_menu and puts the adapter in single mode
        // before any items arrive.
        notifyMultiMode(isMultiMode)
        // Each long press flips the mode, so a second long press also leaves multi-select.
        collectAdapter.setOnItemLongClickListener(OnItemLongClickListener { adapter, view, position ->
            // 点击会触发状态变化，取反
            isMultiMode = !isMultiMode
            if (isMultiMode) {
                ll_menu.visibility = View.VISIBLE
            } else {
                ll_menu.visibility = View.GONE
            }
            // adapter 的多选模式，用于更换View的绘制
            collectAdapter.setMultiMode(isMultiMode)
            // 保证此事件不会响应ClickListener()
            true
        })
        rv.adapter = collectAdapter

        // Gathers the ids of the selected items. An empty selection only shows a toast; otherwise
        // a confirmation dialog appears, and only its positive button sends the ids to
        // setCollectDelete.
        bt_left.setOnClickListener {
            var list = collectAdapter.getSelectedData().map {
                it.id
            }.toMutableList()
            if (list.size == 0) {
                ToastUtils.showToast("至少选择一条进行删除")
            } else {
                CommonDialog.Builder()
                        .setContentMessage("是否删除收藏内容?")
                        .setDialogButtonClickListener(object : CommonDialog.OnDialogButtonClickListener {
                            override fun onPositiveClick(v: View, bundle: Bundle?) {
                                userInfoViewModel.setCollectDelete(list)
                            }

                            override fun onNegativeClick(v: View, bundle: Bundle?) {
                            }
                        })
                        .build()
                        .show(this@CollectActivity.supportFragmentManager, null)
            }
        }

        // Both dialog buttons send a request with the same ids: positive passes "1" and negative
        // passes "0". Choosing the second button therefore still calls
        // setSetCollectCommonWordsResult.
        bt_right.setOnClickListener {
            var list = collectAdapter.getSelectedData().map {
                it.id
            }.toMutableList()
            if (list.size == 0) {
                ToastUtils.showToast("至少选择一条进行设置")
            } else {
                CommonDialog.Builder()
                        .setContentMessage("设置常用语")
                        .setButtonText(R.string.setting_common_words, R.string.cancel_common_words)
                        .setDialogButtonClickListener(object : CommonDialog.OnDialogButtonClickListener {
                            override fun onPositiveClick(v: View, bundle: Bundle?) {
                                userInfoViewModel.setSetCollectCommonWordsResult("1", list)
                            }

                            override fun onNegativeClick(v: View, bundle: Bundle?) {
                                userInfoViewModel.setSetCollectCommonWordsResult("0", list)
                            }
                        })
                        .build()
                        .show(this@CollectActivity.supportFragmentManager, null)
            }
        }

        // Each tab stores its type before loading, so later refreshes and UpdateUI use the same
        // filter. For example, tapping tv_type3 sets "3", and a later successful edit reloads type
        // "3".
        tv_type.setOnClickListener {
            type = "0"
            userInfoViewModel.setCollectList(type)
        }
        tv_type1.setOnClickListener {
            type = "1"
            userInfoViewModel.setCollectList(type)
        }
        tv_type2.setOnClickListener {
            type = "2"
            userInfoViewModel.setCollectList(type)
        }
        tv_type3.setOnClickListener {
            type = "3"
            userInfoViewModel.setCollectList(type)
        }
        tv_type4.setOnClickListener {
            type = "4"
            userInfoViewModel.setCollectList(type)
        }
        tv_type5.setOnClickListener {
            type = "5"
            userInfoViewModel.setCollectList(type)
        }
        tv_type6.setOnClickListener {
            type = "6"
            userInfoViewModel.setCollectList(type)
        }
        tv_type7.setOnClickListener {
            type = "7"
            userInfoViewModel.setCollectList(type)
        }
    }

    // Sets the mode outright instead of toggling it; used on back press and after a successful
    // delete or common-words call so the menu and adapter match the flag.
    private fun notifyMultiMode(multiMode: Boolean) {
        isMultiMode = multiMode
        if (isMultiMode) {
            ll_menu.visibility = View.VISIBLE
        } else {
            ll_menu.visibility = View.GONE
        }
        collectAdapter.setMultiMode(multiMode)
    }

    // Both ViewModels are scoped to this activity through ViewModelProviders.of(this), so their
    // LiveData lives as long as the activity's ViewModelStore.
    private fun initViewModel() {
        userInfoViewModel = ViewModelProviders.of(this).get(UserInfoViewModel::class.java)
        messageViewModel = ViewModelProviders.of(this).get(MessageViewModel::class.java)
        // On success, null data is shown as an empty list. On error, the current items stay and
        // only the tab colours refresh. Any other status is ignored.
        userInfoViewModel.collectList.observe(this, androidx.lifecycle.Observer { resource ->
            when (resource.status) {
                Status.SUCCESS -> {
                    if (resource.data != null) {
                        collectAdapter.setNewInstance(resource.data)
                    } else {
                        collectAdapter.setNewInstance(ArrayList())
                    }
                    UpdateUI()
                }
                Status.ERROR -> {
                    UpdateUI()
                }
            }
        })
        // Removes the first item whose id equals deleteId; when none matches, the list stays as it
        // is.
        userInfoViewModel.collectDelete.observe(this, androidx.lifecycle.Observer { resource ->
            when (resource.status) {
                Status.SUCCESS -> {
                    collectAdapter.data.find { it.id == deleteId }?.let {
                        collectAdapter.remove(it)
                    }
                }
                Status.ERROR -> {
                    showToast(R.string.common_request_failed)
                }
            }
        })
        // Adds and edits are not patched into the list locally; the current type is requested
        // again and the collectList observer redraws.
        userInfoViewModel.collectAdd.observe(this, androidx.lifecycle.Observer { resource ->
            when (resource.status) {
                Status.SUCCESS -> {
                    userInfoViewModel.setCollectList(type)
                }
                Status.ERROR -> {
                    showToast(R.string.common_request_failed)
                }
            }
        })
        userInfoViewModel.collectEdit.observe(this, androidx.lifecycle.Observer { resource ->
            when (resource.status) {
                Status.SUCCESS -> {
                    userInfoViewModel.setCollectList(type)
                }
                Status.ERROR -> {
                    showToast(R.string.common_request_failed)
                }
            }
        })
        // A second observer on collectDelete, so both run on each emission. A success here also
        // shows a toast, leaves multi-select and reloads the current type.
        userInfoViewModel.collectDelete.observe(this, androidx.lifecycle.Observer { resource ->
            when (resource.status) {
                Status.SUCCESS -> {
                    showToast("删除成功")
                    notifyMultiMode(false)
                    userInfoViewModel.setCollectList(type)
                }
                Status.ERROR -> {
                    showToast(R.string.common_request_failed)
                }
            }
        })
        // Fires for either dialog choice, since both buttons send a request; success leaves
        // multi-select and reloads the current type.
        userInfoViewModel.setCollectCommonWordsResult.observe(this, androidx.lifecycle.Observer { resource ->
            when (resource.status) {
                Status.SUCCESS -> {
                    showToast("设置成功")
                    notifyMultiMode(false)
                    userInfoViewModel.setCollectList(type)
                }
                Status.ERROR -> {
                    showToast(R.string.common_request_failed)
                }
            }
        })
    }

    // Routes on collectBean.type, an Int, unlike the String filter in type. Types 2 to 6 parse
    // content as a UiMessage with Gson, types 1 and 7 open the editor, and any other value does
    // nothing. Only the type 4 branch catches exceptions, so a parse failure in types 2, 3, 5 or 6
    // propagates out of the click handler.
    private fun openCollect(collectBean: CollectBean) {
        when (collectBean.type) {
            1 -> {
                CollectEditActivity.startIntent(this@CollectActivity, collectBean.id, collectBean.name, collectBean.content)
            }
            2 -> {
                // The decoded message is handed to SinglePicturePagerActivity under the "message"
                // extra.
                val uiMessage = gson.fromJson(collectBean.content, UiMessage::class.java)
                val intent = Intent(this, SinglePicturePagerActivity::class.java)
                intent.putExtra("message", uiMessage.message)
                startActivity(intent)
            }
            3 -> {
                val uiMessage = gson.fromJson(collectBean.content, UiMessage::class.java)
                // Content whose message is not a SightMessage is ignored.
                if (uiMessage.message.content !is SightMessage) {
                    return
                }
                // A message whose sentStatus is still SENDING is skipped.
                if (uiMessage.sentStatus == Message.SentStatus.SENDING) {
                    // 发送中，不处理
                } else {
                    var context = this@CollectActivity
                    // If media operations are not permitted at this moment, the tap does nothing.
                    if (!RongOperationPermissionUtils.isMediaOperationPermit(context)) {
                        return
                    }
                    val sdReadPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE
                    val permissions = arrayOf(sdReadPermission)
                    // Without WRITE_EXTERNAL_STORAGE, this tap ends after requesting it with code
                    // 100; the player opens only on a later tap once the permission is held.
                    if (!PermissionCheckUtil.checkPermissions(context, permissions)) {
                        PermissionCheckUtil.requestPermissions(this, permissions, 100)
                    } else {
                        val builder = Uri.Builder()
                        builder.scheme("rong").authority(context.packageName)
                                .appendPath("sight").appendPath("player")
                        val uri = builder.build().toString()
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                        intent.setPackage(context.packageName)
                        intent.putExtra("SightMessage", uiMessage.message.getContent())
                        intent.putExtra("Message", uiMessage.message)
                        intent.putExtra("Progress", uiMessage.progress)
                        intent.putExtra("fromSightListImageVisible", false)
                        if (intent.resolveActivity(context.packageManager) != null) {
                            context.startActivity(intent)
                        } else {
                            Toast.makeText(context, "Sight Module does not exist.", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
            4 -> {
                try {
                    val uiMessage = gson.fromJson(collectBean.content, UiMessage::class.java)
                    if (uiMessage.message.content !is LocationMessage) {
                        return
                    }
                    val intent: Intent
                    // The rc_location_2D boolean resource selects the 2D or the standard map
                    // preview activity.
                    intent = if (resources.getBoolean(R.bool.rc_location_2D)) {
                        Intent(this, AMapPreviewActivity2D::class.java)
                    } else {
                        Intent(this, AMapPreviewActivity::class.java)
                    }
                    intent.putExtra("location", uiMessage.message.content)
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                } catch (throwable: Exception) {
                }

            }
            // Only FileMessage content is routed to the file preview, together with the message
            // and its progress.
            5 -> {
                val uiMessage = gson.fromJson(collectBean.content, UiMessage::class.java)
                if (uiMessage.message.content !is FileMessage) {
                    return
                }
                RouteUtils.routeToFilePreviewActivity(this@CollectActivity, uiMessage.message, uiMessage.message.content as FileMessage?, uiMessage.progress)
            }
            6 -> {
                val uiMessage = gson.fromJson(collectBean.content, UiMessage::class.java)
                // Playback is delegated to MessageViewModel.onAudioClick with the decoded message;
                // no type check on the content is made here.
                messageViewModel.onAudioClick(uiMessage)
            }
            7 -> {
                // Type 7 opens the same editor as type 1, passing id, name and content.
                CollectEditActivity.startIntent(this@CollectActivity, collectBean.id, collectBean.name, collectBean.content)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any RESULT_OK from an activity started here reloads the current type, for example after
        // the editor saves; other result codes leave the list unchanged.
        if (resultCode == Activity.RESULT_OK) {
            userInfoViewModel.setCollectList(type)
        }
    }

    // Resets all eight tabs to the secondary colour, then highlights the one matching type; a
    // value outside "0" to "7" leaves every tab unhighlighted. It is called only from the
    // collectList observer, so the highlight changes when the list result arrives, not when a tab
    // is tapped.
    private fun UpdateUI() {
        tv_type.setTextColor(this@CollectActivity.resources.getColor(R.color.rc_secondary_color))
        tv_type1.setTextColor(this@CollectActivity.resources.getColor(R.color.rc_secondary_color))
        tv_type2.setTextColor(this@CollectActivity.resources.getColor(R.color.rc_secondary_color))
        tv_type3.setTextColor(this@CollectActivity.resources.getColor(R.color.rc_secondary_color))
        tv_type4.setTextColor(this@CollectActivity.resources.getColor(R.color.rc_secondary_color))
        tv_type5.setTextColor(this@CollectActivity.resources.getColor(R.color.rc_secondary_color))
        tv_type6.setTextColor(this@CollectActivity.resources.getColor(R.color.rc_secondary_color))
        tv_type7.setTextColor(this@CollectActivity.resources.getColor(R.color.rc_secondary_color))
        when (type) {
            "0" -> {
                tv_type.setTextColor(this@CollectActivity.resources.getColor(R.color.rc_main_theme))
            }
            "1" -> {
                tv_type1.setTextColor(this@CollectActivity.resources.getColor(R.color.rc_main_theme))
            }
            "2" -> {
                tv_type2.setTextColor(this@CollectActivity.resources.getColor(R.color.rc_main_theme))
            }
            "3" -> {
                tv_type3.setTextColor(this@CollectActivity.resources.getColor(R.color.rc_main_theme))
            }
            "4" -> {
                tv_type4.setTextColor(this@CollectActivity.resources.getColor(R.color.rc_main_theme))
            }
            "5" -> {
                tv_type5.setTextColor(this@CollectActivity.resources.getColor(R.color.rc_main_theme))
            }
            "6" -> {
                tv_type6.setTextColor(this@CollectActivity.resources.getColor(R.color.rc_main_theme))
            }
            "7" -> {
                tv_type7.setTextColor(this@CollectActivity.resources.getColor(R.color.rc_main_theme))
            }
        }
    }
}

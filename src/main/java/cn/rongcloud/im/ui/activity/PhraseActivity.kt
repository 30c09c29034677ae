/*
 * Shows a list of saved phrase entries for one conversation and acts on the tapped entry according
 * to its numeric type. onCreate reads the conversation target from the intent, builds the
 * RecyclerView and its adapter, and wires the view model's query results into the adapter before
 * asking for the list. A tap hands the item's PhraseBean to openCollect. Depending on the type,
 * openCollect sends a message to this conversation and closes, starts a forward, or opens a
 * preview screen rebuilt from JSON stored in the bean's content. targetId and conversationType are
 * set once in initView and reused by every send and forward.
 */
package cn.rongcloud.im.ui.activity

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import cn.rongcloud.im.R
import cn.rongcloud.im.model.PhraseBean
import cn.rongcloud.im.model.Resource
import cn.rongcloud.im.model.Status
import cn.rongcloud.im.net.HttpClientManager
import cn.rongcloud.im.net.service.UserService
import cn.rongcloud.im.ui.adapter.PhraseAdapter
import cn.rongcloud.im.utils.GsonUtil
import cn.rongcloud.im.viewmodel.UserInfoViewModel
import io.rong.imkit.IMCenter
import io.rong.imkit.feature.collect.CollectContentMessage
import io.rong.imkit.feature.forward.ForwardManager
import io.rong.imkit.feature.location.AMapPreviewActivity
import io.rong.imkit.feature.location.AMapPreviewActivity2D
import io.rong.imkit.model.UiMessage
import io.rong.imkit.utils.PermissionCheckUtil
import io.rong.imkit.utils.RongOperationPermissionUtils
import io.rong.imkit.utils.RouteUtils
import io.rong.imlib.location.message.LocationMessage
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.FileMessage
import io.rong.message.SightMessage
import io.rong.message.TextMessage
import kotlinx.android.synthetic.main.activity_phrase.*

class PhraseActivity : TitleBaseActivity() {
    // Comes from the "targetId" extra in initView and stays empty when that extra is absent.
    private var targetId = ""

    private lateinit var userInfoViewModel: UserInfoViewModel
    private lateinit var phraseAdapter: PhraseAdapter

    private lateinit var userService: UserService

    // Starts as the adapter's backing list; a successful query swaps in a new list through
    // setNewInstance.
    private var listData: MutableList<PhraseBean> = mutableListOf()
    // Turns a bean's content back into a UiMessage for the JSON-based types in openCollect.
    private var gson = GsonUtil.getGson()
    // Has no fallback: the cast in initView needs a "conversationType" extra that is a
    // ConversationType.
    private lateinit var conversationType: Conversation.ConversationType

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phrase)
        initView()
        initViewModel()
        // Must come after initViewModel, because userInfoViewModel is lateinit and only assigned
        // there.
        userInfoViewModel.setQueryCommonWordsList()
    }

    private fun initView() {
        titleBar.setTitle(R.string.seal_phrase_text_title)
        conversationType =
            intent.getSerializableExtra("conversationType") as Conversation.ConversationType
        targetId = intent.getStringExtra("targetId") ?: ""
        userService =
            HttpClientManager.getInstance(this).client.createService(UserService::class.java)
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        rv.layoutManager = linearLayoutManager
        // The adapter starts out holding the listData reference itself, so it shows an empty list
        // until the first successful result.
        phraseAdapter = PhraseAdapter(listData)
        phraseAdapter.setOnItemClickListener { adapter, view, position ->
            val phraseBean = phraseAdapter.getItem(position)
            openCollect(phraseBean)

        }
        rv.adapter = phraseAdapter
    }


    /**
     * 使用ViewModel
     */
    private fun initViewModel() {
        userInfoViewModel = ViewModelProviders.of(this).get(UserInfoViewModel::class.java)
        userInfoViewModel.queryCommonWordsList.observe(this, object :
            Observer<Resource<List<PhraseBean>>> {
            override fun onChanged(resource: Resource<List<PhraseBean>>) {
                // Any status other than SUCCESS or ERROR leaves the current list on screen
                // unchanged.
                if (resource.status == Status.SUCCESS) {
                    //获取数据成功
                    if (resource.data != null) {
                        // A successful result with null data keeps whatever list is already shown.
                        phraseAdapter.setNewInstance(resource.data as MutableList<PhraseBean>?)
                    }

                } else if (resource.status == Status.ERROR) {
                    //失败
                    showToast(R.string.common_request_failed)

                }
            }

        })
    }

    // Chooses an action by phraseBean.type, and a type with no branch does nothing. Types 1 and 7
    // send the content directly; types 2 to 6 first parse content as UiMessage JSON.
    private fun openCollect(phraseBean: PhraseBean) {
        when (phraseBean.type) {
            1 -> {
                // The content string becomes the text body of the message sent to the current
                // conversation.
                val content = TextMessage.obtain(phraseBean.content)
                IMCenter.getInstance().sendMessage(
                    Message.obtain(targetId, conversationType, content),
                    null,
                    null,
                    null
                )
                // Closes right after the send call, without waiting for any send result.
                finish()
            }

            2 -> {
                // The parsed message's target and conversation type are overwritten with this
                // screen's values before forwarding.
                val newMessage = gson.fromJson(phraseBean.content, UiMessage::class.java)
                newMessage.targetId = targetId
                newMessage.conversationType = conversationType
                ForwardManager.getInstance()
                    .startForwardMessageByStep(targetId, conversationType, newMessage.message)
                finish()

            }
            3 -> {
                val newMessage = gson.fromJson(phraseBean.content, UiMessage::class.java)
                val message = newMessage.message
                val content = message.content
                // Only a SightMessage opens the player; any other content in a type 3 entry is
                // ignored.
                if (content is SightMessage) {
                    // Playback is skipped while the stored message is still marked as sending.
                    if (Message.SentStatus.SENDING == newMessage.sentStatus) {
                        return
                    }
                    if (!RongOperationPermissionUtils.isMediaOperationPermit(this)) {
                        return
                    }
                    // If storage permission is missing, the request is made and the method
                    // returns. Nothing in this class resumes playback after the grant, so the user
                    // has to tap again.
                    val needPermissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    if (!PermissionCheckUtil.checkPermissions(this, needPermissions)) {
                        PermissionCheckUtil.requestPermissions(
                            this,
                            needPermissions,
                            100
                        )
                        return
                    }
                    val builder = Uri.Builder()
                    builder.scheme("rong").authority(packageName).appendPath("sight").appendPath("player")
                    val uri = Uri.parse(builder.build().toString())
                    val sightIntent = Intent(Intent.ACTION_VIEW, uri)
                    sightIntent.setPackage(packageName)
                    sightIntent.putExtra("SightMessage", content)
                    sightIntent.putExtra("Message", newMessage.message)
                    sightIntent.putExtra("Progress", newMessage.progress)
                    sightIntent.putExtra("fromSightListImageVisible", false)
                    // If no activity in this package handles the URI, a toast is shown instead of
                    // starting one.
                    if (sightIntent.resolveActivity(packageManager) != null) {
                        startActivity(sightIntent)
                    } else {
                        Toast.makeText(this, "Sight Module does not exist.", Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            }
            4 -> {
                try {
                    val newMessage = gson.fromJson(phraseBean.content, UiMessage::class.java)
                    val message = newMessage.message
                    val content = message.content
                    if (content is LocationMessage) {
                        // 地图的模式，目前分为高德 2D 模式与 3D 模式。
                        // R.bool.rc_location_2D 为 false ：3D 模式。true ：2D 模式
                        val preview2DActivityFlag = resources.getBoolean(R.bool.rc_location_2D)
                        val intent: Intent
                        intent = if (preview2DActivityFlag) {
                            Intent(this, AMapPreviewActivity2D::class.java)
                        } else {
                            // 默认状态，仍然为 3D 模式。
                            Intent(this, AMapPreviewActivity::class.java)
                        }
                        intent.putExtra("location", content)
                        // The location preview is started with FLAG_ACTIVITY_NEW_TASK, and this
                        // screen stays open afterwards.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                    }
                } catch (e: Exception) {
                }
            }
            5 -> {
                val newMessage = gson.fromJson(phraseBean.content, UiMessage::class.java)
                val message = newMessage.message
                val content = message.content
                // Only FileMessage content is routed to the file preview, along with the stored
                // progress value.
                if (content is FileMessage) {
                    RouteUtils.routeToFilePreviewActivity(
                        this, newMessage.message, content, newMessage.progress
                    )
                }
            }
            6 -> gson.fromJson(phraseBean.content, UiMessage::class.java)
            7 -> {
                // The bean's name is used both as the collected message's title and as the second
                // argument to sendMessage.
                val content = CollectContentMessage(phraseBean.name, phraseBean.content)
                IMCenter.getInstance().sendMessage(
                    Message.obtain(targetId, conversationType, content),
                    phraseBean.name,
                    null,
                    null
                )
                finish()

            }
        }
    }


}

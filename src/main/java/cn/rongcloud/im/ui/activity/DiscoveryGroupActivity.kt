/*
 * Shows a vertical list of recommended groups and lets the user open a group's QR code screen or
 * ask to join it. onCreate builds the list and its click handling, subscribes to both view models,
 * and only then asks for the recommendations, so the result reaches a ready observer. A successful
 * fetch with data replaces the adapter's contents, and an error shows a toast. Join requests
 * report back through a second observer that shows fixed text on success or the returned message
 * on error.
 */
package cn.rongcloud.im.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.rongcloud.im.R
import cn.rongcloud.im.im.IMManager
import cn.rongcloud.im.model.DiscoveryBean
import cn.rongcloud.im.model.Resource
import cn.rongcloud.im.model.Status
import cn.rongcloud.im.model.qrcode.QrCodeDisplayType
import cn.rongcloud.im.net.HttpClientManager
import cn.rongcloud.im.net.service.UserService
import cn.rongcloud.im.ui.adapter.DiscoveryGroupAdapter
import cn.rongcloud.im.utils.ToastUtils
import cn.rongcloud.im.viewmodel.JoinGroupViewModel
import cn.rongcloud.im.viewmodel.UserInfoViewModel
import java.util.ArrayList

/**
 * 功能：推荐加入的群
 */
class DiscoveryGroupActivity : TitleBaseActivity() {

    private lateinit var discoveryGroupAdapter: DiscoveryGroupAdapter
    private lateinit var userInfoViewModel: UserInfoViewModel
    private lateinit var userService: UserService
    /**
     * Empty starting list handed to the adapter; later results replace the adapter's list rather
     * than this field.
     */
    private var listData: List<DiscoveryBean> = ArrayList()
    private lateinit var joinGroupViewModel: JoinGroupViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_discovery_group)
        initView()
        initViewModel()
        // Must follow initView and initViewModel: the observer writes into the adapter, which is
        // lateinit and only set in initView.
        userInfoViewModel.setRecommendGroups()
    }

    private fun initView() {
        titleBar.setTitle(R.string.seal_discovery_group_text_title)
        userService = HttpClientManager.getInstance(this).client.createService(UserService::class.java)

        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rv).layoutManager = layoutManager
        discoveryGroupAdapter = DiscoveryGroupAdapter(listData)
        discoveryGroupAdapter.setOnItemClickListener { adapter, view, position ->  }
        // Only views registered here fire the child click listener below, and its when branches
        // match exactly these two ids.
        discoveryGroupAdapter.addChildClickViewIds(R.id.iv_qr_code)
        discoveryGroupAdapter.addChildClickViewIds(R.id.tv_add)
        discoveryGroupAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.iv_qr_code -> {
                    val bean = adapter.data[position] as DiscoveryBean
                    showGroupQrCode(bean.id)
                }
                R.id.tv_add -> {
                    val bean = adapter.data[position] as DiscoveryBean
                    addGroup(bean.id)
                }

            }
        }
        findViewById<RecyclerView>(R.id.rv).adapter = discoveryGroupAdapter
    }

    private fun initViewModel() {
        userInfoViewModel = ViewModelProviders.of(this).get(UserInfoViewModel::class.java)
        joinGroupViewModel = ViewModelProviders.of(this).get(JoinGroupViewModel::class.java)
        userInfoViewModel.getRecommendGroups().observe(this, object : Observer<Resource<List<DiscoveryBean>>> {
            override fun onChanged(it: Resource<List<DiscoveryBean>>) {
                if (it.status == Status.SUCCESS) {
                    if (it.data != null) {
                        // setNewInstance swaps in the whole list, so a repeated emission replaces
                        // rows instead of appending them; LOADING emissions fall through both
                        // branches and change nothing.
                        discoveryGroupAdapter.setNewInstance(it.data as MutableList<DiscoveryBean>?)
                    }
                } else if (it.status == Status.ERROR) {
                    showToast(R.string.common_request_failed)
                }
            }
        })

        joinGroupViewModel.getJoinGroupInfo().observe(this, object : Observer<Resource<Void>> {
            override fun onChanged(it: Resource<Void>) {
                if (it.status == Status.SUCCESS) {
                    showToast("已申请")
                } else if (it.status == Status.ERROR) {
                    ToastUtils.showToast(it.message)
                }
            }
        })

    }

    private fun showGroupQrCode(groupId: String) {
        val intent = Intent(this, QrCodeDisplayActivity::class.java)
        // These string keys are the extras QrCodeDisplayActivity is given: the group, the current
        // user as source, and the GROUP display type.
        intent.putExtra("target_id", groupId)
        intent.putExtra("from_id", IMManager.getInstance().currentId)
        intent.putExtra("qrcode_display", QrCodeDisplayType.GROUP)
        startActivity(intent)
    }
    private fun addGroup(groupId:String){
        joinGroupViewModel.joinToGroup(groupId)
    }
}

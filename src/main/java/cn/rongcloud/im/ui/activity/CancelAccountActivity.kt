/*
 * Account cancellation screen. It sets the layout and title, creates a user service, and watches
 * the view model's ID-card recognition result, showing a success or failure toast and closing the
 * loading dialog. showDialog builds and shows a confirmation dialog whose buttons have empty
 * handlers.
 */
package cn.rongcloud.im.ui.activity

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cn.rongcloud.im.R
import cn.rongcloud.im.model.Status
import cn.rongcloud.im.net.HttpClientManager
import cn.rongcloud.im.net.service.UserService
import cn.rongcloud.im.ui.dialog.CommonDialog
import cn.rongcloud.im.viewmodel.UserInfoViewModel

class CancelAccountActivity : TitleBaseActivity() {
    private lateinit var userService: UserService
    private lateinit var userInfoViewModel: UserInfoViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initView sets the content view, so it runs before the observers in initViewModel are
        // attached.
        initView()
        initViewModel()
    }

    private fun initView() {
        setContentView(R.layout.activity_cancel_account)
        titleBar.setTitle("账号注销")

        userService = HttpClientManager.getInstance(this).client.createService(
                UserService::class.java
        )
    }

    private fun initViewModel() {
        userInfoViewModel =
                ViewModelProviders.of(this).get(UserInfoViewModel::class.java)
        // Only SUCCESS and ERROR act on the result; any other status leaves the toast unshown and
        // the loading dialog as it is.
        userInfoViewModel.getIdCardRecognize().observe(this, Observer { resource ->
            if (resource.status == Status.SUCCESS) {
                showToast(R.string.common_request_success)
                dismissLoadingDialog()
            } else if (resource.status == Status.ERROR) {
                showToast(R.string.common_request_failed)
                dismissLoadingDialog()
            }
        })
    }

    private fun showDialog() {
        // Both button callbacks are empty, so neither button runs any action of its own here.
        val cancelAccountDialog = CommonDialog.Builder()
                .setContentMessage("确定要账号注销吗?")
                .setDialogButtonClickListener(object : CommonDialog.OnDialogButtonClickListener {
                    override fun onPositiveClick(v: View, bundle: Bundle?) {
                    }

                    override fun onNegativeClick(v: View, bundle: Bundle?) {
                    }
                })
                .build()
        // Passing a null tag shows the dialog without a tag, so it cannot later be found through
        // findFragmentByTag.
        cancelAccountDialog.show(supportFragmentManager, null)
    }
}

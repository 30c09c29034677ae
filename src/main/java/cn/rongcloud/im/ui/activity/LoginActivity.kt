package cn.rongcloud.im.ui.activity

import android.os.Bundle
import cn.rongcloud.im.R

/** Sign-in screen, opened at the end of the guide. */
class LoginActivity : TitleBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        titleBar.setTitle(R.string.seal_login_text_title)
    }
}

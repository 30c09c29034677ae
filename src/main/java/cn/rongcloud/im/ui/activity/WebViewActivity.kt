package cn.rongcloud.im.ui.activity

import android.os.Bundle
import android.webkit.WebView
import cn.rongcloud.im.R

/** Shows a page: the "url" extra, else the "html" extra, under the "title" extra. */
class WebViewActivity : TitleBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        titleBar.setTitle(intent.getStringExtra("title") ?: "")
        val webView = findViewById<WebView>(R.id.web_view)
        val url = intent.getStringExtra("url")
        if (url != null) {
            webView.loadUrl(url)
        } else {
            webView.loadDataWithBaseURL(null, intent.getStringExtra("html") ?: "", "text/html", "utf-8", null)
        }
    }
}

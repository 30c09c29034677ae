package cn.rongcloud.im.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView

import cn.rongcloud.im.R
import cn.rongcloud.im.ui.dialog.SelectPictureBottomDialog

import java.io.File

/**
 * Scans a parcel label: a photo of it is taken or picked and handed to ExpressActivity as "file",
 * which reads its number. (A live camera preview is a device's and is not part of this screen.)
 */
class ScanActivity : TitleBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan)
        titleBar.setTitle(R.string.scan_title)
        findViewById<TextView>(R.id.tv_select_picture).setOnClickListener {
            val dialog = SelectPictureBottomDialog.Builder()
                .setOnSelectPictureListener { uri -> showExpress(uri) }
                .build()
            dialog.type = 6002
            dialog.show(supportFragmentManager, "select_picture_dialog")
        }
    }

    private fun showExpress(uri: Uri) {
        val file = File(cacheDir, "label_" + System.currentTimeMillis())
        contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        val intent = Intent(this, ExpressActivity::class.java)
        intent.putExtra("file", file)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        finish()
    }
}

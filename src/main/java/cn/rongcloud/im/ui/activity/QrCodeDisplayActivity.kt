package cn.rongcloud.im.ui.activity

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView

import cn.rongcloud.im.R
import cn.rongcloud.im.model.qrcode.QrCodeDisplayType

import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

/**
 * The QR code of a group ("target_id"), shared by a user ("from_id"): scanning it asks to join the
 * group on that user's invitation. "qrcode_display" says whose code it is.
 */
class QrCodeDisplayActivity : TitleBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_code_display)
        val type = intent.getSerializableExtra("qrcode_display") as QrCodeDisplayType
        val targetId = intent.getStringExtra("target_id") ?: ""
        val fromId = intent.getStringExtra("from_id") ?: ""
        titleBar.setTitle(R.string.qrcode_group_title)
        val text = "im://${type.name.lowercase()}/join?id=$targetId&from=$fromId"
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400)
        val pixels = IntArray(matrix.width * matrix.height) { if (matrix[it % matrix.width, it / matrix.width]) Color.BLACK else Color.WHITE }
        val bitmap = Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
        findViewById<ImageView>(R.id.iv_qr_code).setImageBitmap(bitmap)
    }
}

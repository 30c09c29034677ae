/*
 * Fills the release screen from its starting intent. The cover comes from video_thumb, and the
 * text is the releasex_video string given video_path and video_length divided by 1000. A length of
 * 15300 ms passes 15 (integer division), and a missing length passes 0.
 */
package com.telmezo.ltoffice.ui.trill

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.telmezo.ltoffice.R
import com.telmezo.ltoffice.helper.ImageLoadHelper
import com.telmezo.ltoffice.ui.base.BaseActivity

/** Where an edited short video is released: shows its cover, file and length. */
class ReleasexActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_releasex)
        ImageLoadHelper.showImage(this, intent.getStringExtra("video_thumb"), findViewById<ImageView>(R.id.iv_cover))
        findViewById<TextView>(R.id.tv_video).text = getString(R.string.releasex_video,
            intent.getStringExtra("video_path"), intent.getLongExtra("video_length", 0) / 1000)
    }
}

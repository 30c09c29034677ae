/*
 * Presents a modal agreement dialog that the user must answer. Two rows open agreement pages in
 * WebViewActivity. Declining exits the app. Agreeing starts crash reporting, stores
 * "agreeProtocol" as true in the "sp" preferences, posts "1010" on the default EventBus and closes
 * the dialog. Window size and dimming are applied in onResume each time the fragment resumes.
 */
package com.telmezo.ltoffice.view

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.blankj.utilcode.util.AppUtils
import com.telmezo.ltoffice.R
import com.telmezo.ltoffice.ui.tool.WebViewActivity
import com.tencent.bugly.crashreport.CrashReport
import de.greenrobot.event.EventBus

class ProtocolDialogFragment : DialogFragment() {
    companion object {
        fun newInstance(): ProtocolDialogFragment {
            return ProtocolDialogFragment()
        }
    }

    override fun onResume() {
        super.onResume()
        // 设置弹窗大小和位置
        val window = dialog?.window
        if (window != null) {
            // WRAP_CONTENT lets the inflated layout set the size, and the transparent background
            // removes the default dialog frame.
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
            window.setGravity(Gravity.CENTER)
            window.setBackgroundDrawableResource(R.color.transparent)
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            val params = window.attributes
            // FLAG_DIM_BEHIND must be set for this amount to apply, and 0.2 darkens the screen
            // behind only lightly.
            params.dimAmount = 0.2f
            window.attributes = params
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.dialog_protocol, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back presses and outside taps cannot close it, so the user must pick one of the two
        // buttons.
        isCancelable=false

        requireView().findViewById<LinearLayout>(R.id.ll_protocol1).setOnClickListener {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("url",  "https://www.portal.example/index/Index/xieyi1?id=1")
            startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.ll_protocol2).setOnClickListener {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("url",  "https://www.portal.example/index/Index/xieyi1?id=2")
            startActivity(intent)
        }

        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            AppUtils.exitApp()
        }
        requireView().findViewById<TextView>(R.id.tv_agree).setOnClickListener {
            // Crash reporting is started only after the user agrees.
            CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false);
            val pref = requireActivity().getSharedPreferences("sp", 0)
            val editor = pref.edit()
            editor.putBoolean("agreeProtocol", true)
            // commit writes synchronously, so the flag is saved before the event is posted and the
            // dialog is dismissed.
            editor.commit()
            EventBus.getDefault().post("1010")
            this.dismiss()
        }
    }

}

package cn.rongcloud.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.model.ImageInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import cn.rongcloud.im.ui.activity.MyFaceLivenessActivity;
import cn.rongcloud.im.ui.activity.WebViewActivity;

public class AuthTest extends AppTest {
    @Test
    public void faceLivenessReturnsTheBestSourceImageOrOffersRecollect() {
        MyFaceLivenessActivity face = start(MyFaceLivenessActivity.class, intent(MyFaceLivenessActivity.class));
        HashMap<String, ImageInfo> images = new HashMap<>();
        images.put("src_1_0.7", new ImageInfo("low"));
        images.put("src_2_0.9", new ImageInfo("best"));
        images.put("src_3_0.8", new ImageInfo("mid"));
        face.onLivenessCompletion(FaceStatusNewEnum.OK, null, images, images, 1);
        assertEquals(101, shadowOf(face).getResultCode());
        assertEquals("best", shadowOf(face).getResultIntent().getStringExtra("bmpStr"));
        assertTrue(face.isFinishing());

        face = start(MyFaceLivenessActivity.class, intent(MyFaceLivenessActivity.class));
        face.onLivenessCompletion(FaceStatusNewEnum.DetectRemindCodeTimeout, null, null, null, 0);
        Dialog timeout = ShadowDialog.getLatestDialog();
        assertTrue(timeout.isShowing());
        timeout.findViewById(R.id.btn_dialog_recollect).performClick();
        assertFalse(timeout.isShowing());
        assertFalse(face.isFinishing());
        face.onLivenessCompletion(FaceStatusNewEnum.DetectRemindCodeTimeout, null, null, null, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_return).performClick();
        assertTrue(face.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(face).getResultCode());
    }

    @Test
    public void webViewShowsItsTitleAndPage() {
        WebViewActivity web = start(WebViewActivity.class, intent(WebViewActivity.class)
                .putExtra("title", "协议").putExtra("url", "http://localhost/xieyi"));
        assertEquals("协议", web.getTitleBar().getTitle());
        assertEquals("http://localhost/xieyi", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}

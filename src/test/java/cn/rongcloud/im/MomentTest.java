/*
 * Robolectric tests for the moments screens: the user's own list, its background picture, the
 * share screen with its nine-picture limit, another user's moments with text and picture detail,
 * and the user detail screen. Tests sign in as a named user, drive the screen, and check results
 * both on screen and against the server through call().
 */
package cn.rongcloud.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;


import cn.rongcloud.im.ui.activity.MomentActivity;
import cn.rongcloud.im.ui.activity.MomentDetailTextActivity;
import cn.rongcloud.im.ui.activity.MomentPicturePagerActivity;
import cn.rongcloud.im.ui.activity.ShareMomentActivity;
import cn.rongcloud.im.ui.activity.SomebodyMomentActivity;
import cn.rongcloud.im.ui.activity.UserDetailActivity;

public class MomentTest extends AppTest {
    @Test
    public void myMomentsEmptyShareReloadAvatarAndDelete() throws Exception {
        signInAs("ma");
        // Built through a controller rather than start(), so the test can run the screen's
        // lifecycle by hand further down.
        ActivityController<MomentActivity> controller = Robolectric.buildActivity(MomentActivity.class, intent(MomentActivity.class)).setup();
        MomentActivity moment = controller.get();
        assertTrue(waitFor(() -> text(moment, R.id.tv_nickname).equals("Nma")));
        assertEquals(View.VISIBLE, moment.findViewById(R.id.ll_empty).getVisibility());
        assertTrue(waitFor(() -> ((ImageView) moment.findViewById(R.id.iv_avatar)).getDrawable() != null));

        moment.getTitleBar().getBtnRight().performClick();
        assertEquals(ShareMomentActivity.class.getName(), nextStarted(moment).getComponent().getClassName());
        // Posts a moment straight to the server, as the share screen would. Restarting the
        // controller then brings this screen back to the front, and the test expects the new
        // moment in its list.
        call("ma", "api/moments/submit?content=hello&imgs=");
        controller.pause().stop().restart().start().resume();
        assertTrue(waitFor(() -> moment.findViewById(R.id.rv).getVisibility() == View.VISIBLE && row(moment, 0, 0) != null));
        assertEquals(View.GONE, moment.findViewById(R.id.ll_empty).getVisibility());
        assertEquals("hello", ((TextView) row(moment, 0, R.id.tv_content)).getText().toString());

        // The avatar of the first row opens the detail of that row's user, here ma.
        row(moment, 0, com.telmezo.ltoffice.R.id.iv_avatar).performClick();
        Intent detail = nextStarted(moment);
        assertEquals(UserDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("ma", detail.getStringExtra("target_id"));

        row(moment, 0, R.id.tv_delete).performClick();
        assertTrue(waitFor(() -> moment.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE));
        assertEquals("删除成功", toast());
        // The server confirms that the deleted moment is gone, leaving zero moments.
        assertEquals(0, call("ma", "api/moments/mine?page=1&size=100").getAsJsonObject("data")
                .getAsJsonObject("userWechatMomentsPageInfo").getAsJsonArray("list").size());
    }

    @Test
    public void backgroundIsPickedUploadedAndShownAndCollapseHidesAvatar() throws Exception {
        signInAs("mb");
        MomentActivity moment = start(MomentActivity.class, intent(MomentActivity.class));
        assertTrue(waitFor(() -> text(moment, R.id.tv_nickname).equals("Nmb")));
        ImageView background = moment.findViewById(R.id.iv_bg_top);
        assertNull(background.getDrawable());
        // A long press on the background asks for a picture; the upload is expected to save a
        // server file URL containing "/files/".
        background.performLongClick();
        pickPicture(moment, PICTURE);
        assertTrue(waitFor(() -> background.getDrawable() != null));
        assertTrue(call("mb", "api/moments/mine?page=1&size=1").getAsJsonObject("data").get("background").getAsString().contains("/files/"));

        AppBarLayout appBar = moment.findViewById(R.id.appBar);
        // Collapsing without animation is expected to hide the avatar, and expanding to show it
        // again.
        appBar.setExpanded(false, false);
        assertTrue(waitFor(() -> moment.findViewById(R.id.iv_avatar).getVisibility() == View.GONE));
        appBar.setExpanded(true, false);
        assertTrue(waitFor(() -> moment.findViewById(R.id.iv_avatar).getVisibility() == View.VISIBLE));
    }

    @Test
    public void shareMomentCountsNinePicturesRemovesAndSubmits() throws Exception {
        signInAs("mc");
        ShareMomentActivity share = start(ShareMomentActivity.class, intent(ShareMomentActivity.class));
        ((TextView) share.findViewById(R.id.et)).setText("开张");
        // The two typed characters give the counter 2/200.
        assertEquals("2/200", text(share, R.id.tv_sum));
        RecyclerView rv = share.findViewById(R.id.rv);
        // The add button sits in the adapter's footer, not in a row.
        View add = ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getFooterLayout().findViewById(R.id.imgView);
        // Each pass adds one picture, so the counter reads i/9 after pass i.
        for (int i = 1; i <= 9; i++) {
            add.performClick();
            pickPicture(share, PICTURE);
            String count = i + "/9";
            assertTrue(waitFor(() -> text(share, R.id.tv_sum2).equals(count)));
        }
        // The tenth tap is refused with a toast. waitFor(() -> true) lets the looper run before
        // checking that no picker was started.
        add.performClick();
        assertEquals("最多上传9张图片!", toast());
        waitFor(() -> true);
        assertNull(shadowOf(share).getNextStartedActivityForResult());

        assertTrue(waitFor(() -> row(share, 0, 0) != null));
        // Tapping the first picture row removes it, so the counter drops from 9/9 to 8/9 at once.
        row(share, 0, 0).performClick();
        assertEquals("8/9", text(share, R.id.tv_sum2));
        share.findViewById(R.id.tv_summit).performClick();
        assertTrue(waitFor(share::isFinishing));
        assertEquals("发布成功", toast());
        JsonObject sent = call("mc", "api/moments/mine?page=1&size=100").getAsJsonObject("data")
                .getAsJsonObject("userWechatMomentsPageInfo").getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("开张", sent.get("content").getAsString());
        // The eight remaining picture URLs are stored comma-joined on the submitted moment.
        assertEquals(8, sent.get("imageUrl").getAsString().split(",").length);

        // Submitting with no text and no pictures is expected to fail with a toast and leave the
        // screen open.
        ShareMomentActivity empty = start(ShareMomentActivity.class, intent(ShareMomentActivity.class));
        empty.findViewById(R.id.tv_summit).performClick();
        assertTrue(waitFor(() -> "请求失败".equals(toast())));
        assertFalse(empty.isFinishing());
    }

    @Test
    public void somebodysMomentsOpenTextOrPicturesAndDelete() throws Exception {
        SomebodyMomentActivity somebody = start(SomebodyMomentActivity.class, intent(SomebodyMomentActivity.class).putExtra("userId", "u2"));
        // Row 0 of u2's moments opens the picture pager and row 1 opens the text detail.
        assertTrue(waitFor(() -> text(somebody, R.id.tv_nickname).equals("李四") && row(somebody, 1, 0) != null));
        row(somebody, 0, 0).performClick();
        Intent pictures = nextStarted(somebody);
        assertEquals(MomentPicturePagerActivity.class.getName(), pictures.getComponent().getClassName());
        row(somebody, 1, 0).performClick();
        assertEquals(MomentDetailTextActivity.class.getName(), nextStarted(somebody).getComponent().getClassName());
        // Deleting another user's moment is expected to fail.
        row(somebody, 0, R.id.tv_delete).performClick();
        assertTrue(waitFor(() -> "请求失败".equals(toast())));

        // Opens the pager with the exact intent the list started; its title tracks the page,
        // 1-based.
        MomentPicturePagerActivity pager = start(MomentPicturePagerActivity.class, pictures);
        assertEquals("1/2", pager.getTitleBar().getTitle());
        ((ViewPager) pager.findViewById(R.id.vp)).setCurrentItem(1);
        assertEquals("2/2", pager.getTitleBar().getTitle());

        // The signed-in user's own moment can be deleted, which empties the list.
        signInAs("md");
        call("md", "api/moments/submit?content=mine&imgs=");
        SomebodyMomentActivity own = start(SomebodyMomentActivity.class, intent(SomebodyMomentActivity.class).putExtra("userId", "md"));
        assertTrue(waitFor(() -> row(own, 0, 0) != null));
        row(own, 0, R.id.tv_delete).performClick();
        assertTrue(waitFor(() -> own.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE));
        assertEquals("删除成功", toast());
    }

    @Test
    public void userDetailShowsThatUserOrTheError() throws Exception {
        UserDetailActivity detail = start(UserDetailActivity.class, intent(UserDetailActivity.class).putExtra("target_id", "u2"));
        assertTrue(waitFor(() -> text(detail, R.id.tv_nickname).equals("李四")));
        assertTrue(waitFor(() -> ((ImageView) detail.findViewById(R.id.iv_avatar)).getDrawable() != null));
        // An unknown target id is expected to show the user-not-found toast.
        start(UserDetailActivity.class, intent(UserDetailActivity.class).putExtra("target_id", "nobody"));
        assertTrue(waitFor(() -> "用户不存在".equals(toast())));
    }
}

/*
 * Drives several single-purpose screens through the shared AppTest helpers: each test starts an
 * activity with an intent, reads its views or title bar, and asserts what the screen shows or
 * starts next. The guide pager checks indicator colours as pages change. The picture preview and
 * authentication screens load from a backend-stored file or user. The moment screens read a bean
 * passed as an extra. Tests that leave out the needed extra expect the screen to stay empty.
 */
package cn.rongcloud.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;

import java.nio.file.Files;

import cn.rongcloud.im.model.MomentResultBean;
import cn.rongcloud.im.ui.activity.CancelAccountActivity;
import cn.rongcloud.im.ui.activity.GuideActivity;
import cn.rongcloud.im.ui.activity.LoginActivity;
import cn.rongcloud.im.ui.activity.MomentDetailActivity;
import cn.rongcloud.im.ui.activity.MomentDetailTextActivity;
import cn.rongcloud.im.ui.activity.RecourseDetailActivity;
import cn.rongcloud.im.ui.activity.ShowAuthenticationInfoActivity;
import cn.rongcloud.im.ui.activity.TitleBaseActivity;
import cn.rongcloud.im.ui.activity.UrlPicturePreviewActivity;

public class BasicScreensTest extends AppTest {
    /**
     * Reads an indicator dot's colour: each dot is a CardView, and the default colour of its
     * background ColorStateList is what the guide switches between blue and gray.
     */
    private static int dot(GuideActivity guide, int id) {
        return ((CardView) guide.findViewById(id)).getCardBackgroundColor().getDefaultColor();
    }

    @Test
    public void guidePagesDotsJumpAndStart() {
        GuideActivity guide = start(GuideActivity.class, intent(GuideActivity.class));
        ViewPager vp = guide.findViewById(R.id.vp);
        // The pager is expected to hold exactly three pages, so indices run 0 to 2 and dots cv_1
        // to cv_3 map to them in order.
        assertEquals(3, vp.getAdapter().getCount());
        int blue = ContextCompat.getColor(guide, R.color.rc_blue);
        int gray = ContextCompat.getColor(guide, R.color.color_gray_97);
        // Moving to index 1 should light only the second dot, leaving the first and third gray.
        vp.setCurrentItem(1);
        assertEquals(gray, dot(guide, R.id.cv_1));
        assertEquals(blue, dot(guide, R.id.cv_2));
        assertEquals(gray, dot(guide, R.id.cv_3));
        // The jump link skips to the last page, index 2, which also moves the highlight to the
        // third dot and hides the link itself.
        guide.findViewById(R.id.tv_jump).performClick();
        assertEquals(2, vp.getCurrentItem());
        assertEquals(blue, dot(guide, R.id.cv_3));
        assertEquals(View.GONE, guide.findViewById(R.id.tv_jump).getVisibility());
        // The start button should launch the login screen and finish the guide.
        guide.findViewById(R.id.tv_start).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(guide).getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void urlPicturePreviewLoadsTheUrlOnly() throws Exception {
        // The picture bytes are stored on the test backend, and the returned URL is the only input
        // the preview gets.
        String url = backend.store("p.png", Files.readAllBytes(PICTURE.toPath()));
        UrlPicturePreviewActivity preview = start(UrlPicturePreviewActivity.class,
                intent(UrlPicturePreviewActivity.class).putExtra("url", url));
        assertEquals("阅览", preview.getTitleBar().getTitle());
        ImageView iv = preview.findViewById(R.id.iv);
        assertTrue(waitFor(() -> iv.getDrawable() != null));
        // Started again without the url extra, the preview must never get a drawable, so waitFor
        // is expected to give up and return false.
        preview = start(UrlPicturePreviewActivity.class, intent(UrlPicturePreviewActivity.class));
        ImageView empty = preview.findViewById(R.id.iv);
        assertFalse(waitFor(() -> empty.getDrawable() != null));
    }

    @Test
    public void authenticationInfoShowsThatUsersLicences() throws Exception {
        ShowAuthenticationInfoActivity info = start(ShowAuthenticationInfoActivity.class,
                intent(ShowAuthenticationInfoActivity.class).putExtra("target_id", "u1"));
        TextView name = info.findViewById(R.id.tv_name);
        // The fields fill asynchronously, so the name's text is awaited before any field is
        // compared.
        assertTrue(waitFor(() -> name.getText().length() > 0));
        assertEquals("张三便利店", name.getText().toString());
        assertEquals("91110000MA01ABCD1X", ((TextView) info.findViewById(R.id.tv_number)).getText().toString());
        // The introduction is expected with six leading spaces, and a listed qualification is
        // prefixed with a check mark; with only one qualification expected, the second slot stays
        // hidden.
        assertEquals("      烟酒、食品零售", ((TextView) info.findViewById(R.id.tv_introduction)).getText().toString());
        assertEquals("√烟草证", ((TextView) info.findViewById(R.id.tv_qualification1)).getText().toString());
        assertEquals(View.VISIBLE, info.findViewById(R.id.tv_qualification1).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.tv_qualification2).getVisibility());

        // Without target_id nothing is loaded, so the name must stay empty for the whole wait.
        info = start(ShowAuthenticationInfoActivity.class, intent(ShowAuthenticationInfoActivity.class));
        TextView none = info.findViewById(R.id.tv_name);
        assertFalse(waitFor(() -> none.getText().length() > 0));
    }

    /**
     * Builds the intent all three moment screens read: a ListBean with only time, nickname and
     * content set, passed as the bean extra.
     */
    private static Intent withBean(Class<? extends TitleBaseActivity> screen) {
        MomentResultBean.UserWechatMomentsPageInfo.ListBean bean = new MomentResultBean.UserWechatMomentsPageInfo.ListBean();
        bean.createTime = "2026-12-01";
        bean.userNickname = "张三";
        bean.content = "今天开业";
        return intent(screen).putExtra("bean", bean);
    }

    @Test
    public void momentDetailScreensShowTheBean() {
        // Both picture-and-text screens title themselves with the bean's createTime plus a fixed
        // suffix, while the text-only screen uses createTime alone and copies the three bean
        // fields into its views.
        assertEquals("2026-12-01图文", start(MomentDetailActivity.class, withBean(MomentDetailActivity.class)).getTitleBar().getTitle());
        assertEquals("2026-12-01图文", start(RecourseDetailActivity.class, withBean(RecourseDetailActivity.class)).getTitleBar().getTitle());
        MomentDetailTextActivity text = start(MomentDetailTextActivity.class, withBean(MomentDetailTextActivity.class));
        assertEquals("2026-12-01", text.getTitleBar().getTitle());
        assertEquals("张三", ((TextView) text.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("今天开业", ((TextView) text.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("2026-12-01", ((TextView) text.findViewById(R.id.tv_time)).getText().toString());
    }

    @Test
    public void cancelAccountOpensTitled() {
        // Only the title is checked; no account action is triggered.
        assertEquals("账号注销", start(CancelAccountActivity.class, intent(CancelAccountActivity.class)).getTitleBar().getTitle());
    }
}

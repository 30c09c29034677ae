/*
 * Robolectric tests for the ad screens: the list of one's own ads, adding, editing and viewing an
 * ad, and the video entry on the list screen. Each test signs a user in through AppTest, drives
 * activities by clicking views and running the main looper with waitFor, then checks toasts,
 * started intents and the ads the backend holds, read back through call. The helpers submit,
 * opened and dialog are shared by the tests: submit seeds ads, opened checks the next launched
 * screen, and dialog fetches the dialog now showing.
 */
package cn.rongcloud.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;

import cn.rongcloud.im.ui.activity.AdManageActivity;
import cn.rongcloud.im.ui.activity.AddAdActivity;
import cn.rongcloud.im.ui.activity.EditAdActivity;
import cn.rongcloud.im.ui.activity.MyPicturePagerActivity;
import cn.rongcloud.im.ui.activity.UserDetailActivity;
import cn.rongcloud.im.ui.activity.ViewAdActivity;
import xyz.doikki.videoplayer.player.VideoView;

public class AdTest extends AppTest {
    /**
     * Creates an ad for the user through the backend's submit endpoint and returns the new ad's id
     * from the data field. The content is always "C" followed by the title, so title 旧 gives
     * content C旧, which the edit test checks. images is a comma-separated URL list, or empty for
     * none.
     */
    static String submit(String user, String title, String images) throws Exception {
        return call(user, "api/ad/submit", "title=" + title, "content=C" + title, "images=" + images).get("data").getAsString();
    }

    /** The screen the activity has just opened, which must be the given one. */
    static Intent opened(Activity a, Class<?> screen) {
        // nextStarted takes the next started intent off Robolectric's queue, so each call checks a
        // later launch; an empty queue gives null and getComponent throws.
        Intent next = nextStarted(a);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    static Dialog dialog() throws Exception {
        // Runs the looper until the latest dialog exists and is showing; the test fails if that
        // takes more than ten seconds.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        return ShadowDialog.getLatestDialog();
    }

    private static View addTile(Activity a) {
        // The add-picture tile sits in the footer of the rv adapter, not in a row, so it is found
        // through BaseQuickAdapter's footer layout; the add and edit screens use the same ids.
        return ((BaseQuickAdapter<?, ?>) ((RecyclerView) a.findViewById(R.id.rv)).getAdapter()).getFooterLayout().findViewById(R.id.imgView);
    }

    @Test
    public void myAdsOpenEditRefreshDeleteAndAdd() throws Exception {
        // A user of its own, so ads made by other tests don't appear in this list.
        signInAs("am");
        // Kept as a controller so the activity can be taken through stop and restart further down.
        ActivityController<AdManageActivity> controller = Robolectric.buildActivity(AdManageActivity.class, intent(AdManageActivity.class)).setup();
        AdManageActivity manage = controller.get();
        assertTrue(waitFor(() -> manage.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE));
        // a banner request that finds none leaves the player as it is
        viewModel(manage).setBannerResult("0");
        assertTrue(waitFor(() -> viewModel(manage).getBannerResult().getValue().data.isEmpty()));
        // Only the launch of the add screen is checked; the ads themselves are created directly
        // through the backend.
        manage.getTitleBar().getBtnRight().performClick();
        opened(manage, AddAdActivity.class);
        String id = submit("am", "开业", "");
        submit("am", "新品", "");
        // The next wait expects both new ads to be listed only after this lifecycle round.
        controller.pause().stop().restart().start().resume();
        assertTrue(waitFor(() -> row(manage, 1, 0) != null));
        // Row 1 holds 开业, the earlier ad, so the newer 新品 is listed above it.
        assertEquals("开业", ((TextView) row(manage, 1, R.id.tv_title)).getText().toString());

        // Tapping a row opens the view screen and its edit button opens the edit screen, both with
        // the ad id as the id extra.
        row(manage, 1, 0).performClick();
        Intent view = opened(manage, ViewAdActivity.class);
        assertEquals(id, view.getStringExtra("id"));
        row(manage, 1, R.id.tv_edit).performClick();
        Intent edit = opened(manage, EditAdActivity.class);
        assertEquals(id, edit.getStringExtra("id"));

        // After tv_repeat the refresh toast shows and 开业 moves from row 1 to row 0.
        row(manage, 1, R.id.tv_repeat).performClick();
        assertTrue(waitFor(() -> "刷新成功".equals(toast()) && row(manage, 0, R.id.tv_title) != null
                && ((TextView) row(manage, 0, R.id.tv_title)).getText().toString().equals("开业")));

        // A long press asks before deleting; button1 is the dialog's positive button. Afterward
        // the adapter holds one item and the backend no longer knows the id.
        row(manage, 0, 0).performLongClick();
        dialog().findViewById(android.R.id.button1).performClick();
        assertTrue(waitFor(() -> "删除成功".equals(toast()) && ((RecyclerView) manage.findViewById(R.id.rv)).getAdapter().getItemCount() == 1));
        assertEquals("广告不存在", call("am", "api/ad/detail", "id=" + id).get("message").getAsString());
    }

    @Test
    public void videoEntryPlaysAndBackLeavesFullScreenFirst() throws Exception {
        // Registers the ad video's URL with a 1000 ms duration, so the shadow media player can
        // prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(backend.url() + "files/ad.mp4"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // No signInAs here: the screen runs as u1, whom the base class signs in.
        AdManageActivity manage = start(AdManageActivity.class, intent(AdManageActivity.class));
        VideoView player = manage.findViewById(R.id.player);
        assertTrue(waitFor(() -> player.findViewById(R.id.start_play) != null));
        View tapped = player.findViewById(R.id.start_play);
        while (!tapped.isClickable()) tapped = (View) tapped.getParent();
        tapped.performClick();
        assertTrue(waitFor(player::isPlaying));
        player.startFullScreen();
        // The first back press must only leave full screen; the second one finishes the activity.
        manage.onBackPressed();
        assertFalse(player.isFullScreen());
        assertFalse(manage.isFinishing());
        manage.onBackPressed();
        assertTrue(manage.isFinishing());
    }

    @Test
    public void addAdTakesNinePicturesAndKeepsTheFormOnFailure() throws Exception {
        signInAs("aa");
        AddAdActivity add = start(AddAdActivity.class, intent(AddAdActivity.class));
        // Each pick sets the counter tv_sum2 to i/9, e.g. 3/9 after the third, up to the limit of
        // nine.
        for (int i = 1; i <= 9; i++) {
            addTile(add).performClick();
            pickPicture(add, PICTURE);
            String count = i + "/9";
            assertTrue(waitFor(() -> text(add, R.id.tv_sum2).equals(count)));
        }
        // A tenth tap is refused with the at-most-nine toast.
        addTile(add).performClick();
        assertEquals("最多上传9张图片!", toast());
        assertTrue(waitFor(() -> row(add, 0, 0) != null));
        // Tapping the first picture row removes it, so the counter reads 8/9 at once.
        row(add, 0, 0).performClick();
        assertEquals("8/9", text(add, R.id.tv_sum2));

        // With empty title and content the submit fails with 请求失败 and the screen stays open,
        // keeping the pictures for the retry.
        add.findViewById(R.id.tv_summit).performClick();
        assertTrue(waitFor(() -> "请求失败".equals(toast())));
        assertFalse(add.isFinishing());
        ((TextView) add.findViewById(R.id.et_title)).setText("年货");
        ((TextView) add.findViewById(R.id.et)).setText("大促");
        add.findViewById(R.id.tv_summit).performClick();
        assertTrue(waitFor(add::isFinishing));
        assertEquals("发布成功", toast());
        // The user's first listed ad is read back: title and content as typed, and imageUrl as a
        // comma-separated list of the eight remaining pictures.
        JsonObject ad = call("aa", "api/ad/mine", "page=1", "size=9").getAsJsonObject("data")
                .getAsJsonObject("userAdvertisementPageInfo").getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("年货", ad.get("title").getAsString());
        assertEquals("大促", ad.get("content").getAsString());
        assertEquals(8, ad.get("imageUrl").getAsString().split(",").length);
    }

    @Test
    public void editAdLoadsChangesPicturesAndUpdatesOnlyOwnAds() throws Exception {
        signInAs("ae");
        String files = backend.url() + "files/";
        // Three picture URLs served from the backend's files path.
        String id = submit("ae", "旧", files + "goods.png," + files + "avatar.png," + files + "banner1.png");
        EditAdActivity edit = start(EditAdActivity.class, intent(EditAdActivity.class).putExtra("id", id));
        // Loading fills the form: counter 3/9, title, content C旧, and getPaths in stored order.
        assertTrue(waitFor(() -> text(edit, R.id.tv_sum2).equals("3/9")));
        assertEquals("旧", text(edit, R.id.et_title));
        assertEquals("C旧", text(edit, R.id.et));
        assertEquals(Arrays.asList(files + "goods.png", files + "avatar.png", files + "banner1.png"), edit.getPaths());
        assertTrue(waitFor(() -> row(edit, 0, 0) != null));
        // Deleting row 0's picture gives 2/9; one new pick brings it back to 3/9.
        row(edit, 0, R.id.imgV_delete).performClick();
        assertEquals("2/9", text(edit, R.id.tv_sum2));
        addTile(edit).performClick();
        pickPicture(edit, PICTURE);
        assertTrue(waitFor(() -> text(edit, R.id.tv_sum2).equals("3/9")));

        // Row 1 opens the picture pager with position 1; its title shows the 1-based position over
        // the count, 2/3.
        row(edit, 1, 0).performClick();
        Intent pager = nextStarted(edit);
        assertEquals(1, pager.getIntExtra("position", 0));
        assertEquals("2/3", start(MyPicturePagerActivity.class, pager).getTitleBar().getTitle());

        ((TextView) edit.findViewById(R.id.et_title)).setText("新");
        // Only the title changed; after saving, the stored ad's title is 新 and its imageUrl list
        // equals the screen's paths in order.
        edit.findViewById(R.id.tv_summit).performClick();
        assertTrue(waitFor(edit::isFinishing));
        assertEquals("发布成功", toast());
        JsonObject ad = call("ae", "api/ad/detail", "id=" + id).getAsJsonObject("data");
        assertEquals("新", ad.get("title").getAsString());
        assertEquals(edit.getPaths(), Arrays.asList(ad.get("imageUrl").getAsString().split(",")));

        signInAs("ax");
        // Another user can load the ad, but saving it fails with 请求失败 and the screen stays open.
        EditAdActivity other = start(EditAdActivity.class, intent(EditAdActivity.class).putExtra("id", id));
        assertTrue(waitFor(() -> text(other, R.id.et_title).equals("新")));
        other.findViewById(R.id.tv_summit).performClick();
        assertTrue(waitFor(() -> "请求失败".equals(toast())));
        assertFalse(other.isFinishing());
        // an ad whose details can't be had is not edited
        EditAdActivity gone = start(EditAdActivity.class, intent(EditAdActivity.class).putExtra("id", "none"));
        assertTrue(waitFor(gone::isFinishing));
    }

    @Test
    public void viewAdCountsViewsAndContactsTheAdvertiser() throws Exception {
        signInAs("av");
        String id = submit("av", "茶", backend.url() + "files/goods.png");
        ViewAdActivity first = start(ViewAdActivity.class, intent(ViewAdActivity.class).putExtra("id", id));
        // Each opening of the view screen counts one view: 1 for the first, 2 for the second.
        assertTrue(waitFor(() -> text(first, R.id.tv_view_num).equals("浏览量:1")));
        ViewAdActivity view = start(ViewAdActivity.class, intent(ViewAdActivity.class).putExtra("id", id));
        assertTrue(waitFor(() -> text(view, R.id.tv_view_num).equals("浏览量:2")));
        assertEquals("C茶", text(view, R.id.tv));
        // Nav follows signInAs's nickname rule, N plus the id; the phone 555av gives the tel:555av
        // checked below.
        assertEquals("Nav", text(view, R.id.tv_name));
        // The time varies from run to run, so only the label and the leading digits of the year
        // are checked.
        assertTrue(text(view, R.id.tv_time).startsWith("最近更新时间:20"));
        assertTrue(waitFor(() -> ((ImageView) view.findViewById(R.id.iv)).getDrawable() != null && row(view, 0, 0) != null));
        row(view, 0, 0).performClick();
        opened(view, MyPicturePagerActivity.class);

        // The title bar's right text offers to call the advertiser; confirming in its dialog opens
        // the advertiser's user detail with target_id av.
        assertEquals("呼叫广告主", view.getTitleBar().getTvRight().getText().toString());
        view.getTitleBar().getTvRight().performClick();
        dialog().findViewById(R.id.tv_confirm).performClick();
        Intent user = opened(view, UserDetailActivity.class);
        assertEquals("av", user.getStringExtra("target_id"));
        // Tapping iv opens a dialog whose tv_middle starts a dial of the user's phone and whose
        // tv_cancel only dismisses it.
        view.findViewById(R.id.iv).performClick();
        dialog().findViewById(R.id.tv_middle).performClick();
        Intent dial = nextStarted(view);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555av", dial.getDataString());
        view.findViewById(R.id.iv).performClick();
        dialog().findViewById(R.id.tv_cancel).performClick();
        assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        // Three contact actions were taken above, and the ad's contactNum reads 3.
        assertEquals(3, call("av", "api/ad/mine", "page=1", "size=1").getAsJsonObject("data").getAsJsonObject("userAdvertisementPageInfo")
                .getAsJsonArray("list").get(0).getAsJsonObject().get("contactNum").getAsInt());
    }
}

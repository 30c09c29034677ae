/*
 * Robolectric tests for PreviewxActivity that use a real mp4 from the test resources. Edits made
 * with the speed and volume bars, or by picking music, must swap the player's URL to a new file
 * while the loading overlay is shown. The tests also cover the cover and filter buttons, blocking
 * Back, failure toasts, the close broadcast and the hand-off to ReleasexActivity. Edits finish on
 * another thread, so most checks poll with waitFor instead of asserting at once.
 */
package cn.rongcloud.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.telmezo.ltoffice.ui.trill.ReleasexActivity;
import com.telmezo.ltoffice.ui.xrce.PreviewxActivity;
import com.telmezo.ltoffice.ui.xrce.Xspeedbar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import fm.jiecao.jcvideoplayer_lib.JCVideoViewbyXuan;

public class PreviewxTest extends AppTest {
    /**
     * Absolute, so it can be compared by string with player.mCurrUrl; the relative part is
     * resolved against the directory the tests run in.
     */
    private static final String VIDEO = new File("src/test/resources/video.mp4").getAbsolutePath();

    private static PreviewxActivity open(String path) {
        // The "m7" music id is expected back unchanged on the release intent in the third test.
        return start(PreviewxActivity.class, intent(PreviewxActivity.class).putExtra("file_path", path).putExtra("music_id", "m7"));
    }

    /** Moves a bar as a finger would. */
    private static void slide(Xspeedbar bar, int value) {
        bar.setProgress(value);
        // setProgress alone does not call onStopTrackingTouch, so the release of the finger is
        // imitated by calling it with the bar itself.
        bar.onStopTrackingTouch(bar);
    }

    @Test
    public void speedAndVolumeAreReencodedBehindTheOverlay() throws Exception {
        PreviewxActivity screen = open(VIDEO);
        JCVideoViewbyXuan player = screen.findViewById(R.id.x_video);
        assertEquals(VIDEO, player.mCurrUrl);
        assertEquals("原声", text(screen, R.id.tv_bgname));
        View overlay = screen.findViewById(R.id.ll_loding);
        // In this test position 4 is expected to give a "_speed1.5.mp4" file, and position 2 gives
        // back the original VIDEO.
        slide(screen.findViewById(R.id.bar_change), 4);
        // Read straight after the slide, before any progress arrives, so the overlay must already
        // show 0%.
        assertEquals("处理中 0%", text(screen, R.id.tv_loading));
        assertTrue(waitFor(() -> player.mCurrUrl.endsWith("_speed1.5.mp4") && overlay.getVisibility() != View.VISIBLE));
        slide(screen.findViewById(R.id.bar_change), 2);
        assertTrue(waitFor(() -> player.mCurrUrl.equals(VIDEO)));
        slide(screen.findViewById(R.id.bar_change), 4);
        // Checked without waiting: going back to a speed already made is expected to reuse that
        // file, with no new encode and no overlay.
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        assertTrue(player.mCurrUrl.endsWith("_speed1.5.mp4"));
        slide(screen.findViewById(R.id.bar_volume), 100);
        // The volume result must also exist on disk, not only be named.
        assertTrue(waitFor(() -> player.mCurrUrl.contains("_vol") && new File(player.mCurrUrl).exists()));
    }

    @Test
    public void musicFromTheBackendIsMixedIn() throws Exception {
        PreviewxActivity screen = open(VIDEO);
        JCVideoViewbyXuan player = screen.findViewById(R.id.x_video);
        screen.findViewById(R.id.ll_music).performClick();
        // The music dialog is filled from the backend, so the test waits until its list holds
        // exactly two entries.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ll_music_list) != null
                && ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_music_list)).getChildCount() == 2));
        ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_music_list)).getChildAt(0).performClick();
        // Both the label and the player's file must change once the mix finishes.
        assertTrue(waitFor(() -> text(screen, R.id.tv_bgname).startsWith("轻快") && !player.mCurrUrl.equals(VIDEO)));
        assertTrue(waitFor(() -> screen.findViewById(R.id.ll_loding).getVisibility() != View.VISIBLE));
    }

    @Test
    public void coverFiltersBackAndNextOpenTheReleaseScreen() throws Exception {
        ActivityController<PreviewxActivity> controller = Robolectric.buildActivity(PreviewxActivity.class,
                intent(PreviewxActivity.class).putExtra("file_path", VIDEO).putExtra("music_id", "m7")).create();
        PreviewxActivity screen = controller.get();
        // The result is ignored; the call only lets time pass while the activity is created but
        // not yet started.
        waitFor(() -> true);
        screen.findViewById(R.id.ll_cover).performClick();
        // Tapping Cover this early is expected to give the "cover still loading" toast instead of
        // a dialog.
        assertEquals("封面加载中，请稍后", toast());
        controller.start().resume().visible();
        screen.findViewById(R.id.ll_filter).performClick();
        assertEquals("功能开发中", toast());
        // The cover tap is repeated until a dialog shows, because the cover becomes available only
        // some time after the screen is visible.
        assertTrue(waitFor(() -> {
            screen.findViewById(R.id.ll_cover).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        }));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cover_confirm).performClick();
        screen.showWaitDialog(true, "x");
        screen.onBackPressed();
        // While the wait dialog is up, Back must not close the screen.
        assertFalse(screen.isFinishing());
        screen.showWaitDialog(false, "");
        screen.findViewById(R.id.ll_next).performClick();
        assertTrue(waitFor(() -> screen.isFinishing()));
        Intent release = nextStarted(screen);
        assertEquals(ReleasexActivity.class.getName(), release.getComponent().getClassName());
        assertTrue(new File(release.getStringExtra("video_path")).exists());
        // The length the screen reports for the resource video.
        assertEquals(2000, release.getLongExtra("video_length", 0));
        assertTrue(release.getStringExtra("video_thumb").endsWith("1.jpg"));
        assertEquals("m7", release.getStringExtra("music_id"));
    }

    @Test
    public void failedEditsToastAndKeepTheFileAndTheCloseBroadcastFinishes() throws Exception {
        String missing = new File("target/none.mp4").getAbsolutePath();
        PreviewxActivity screen = open(missing);
        slide(screen.findViewById(R.id.bar_volume), 0);
        // A missing input file makes the edit fail, and that must surface as the "编辑失败" toast.
        assertTrue(waitFor(() -> "编辑失败".equals(toast())));
        screen.findViewById(R.id.ll_next).performClick();
        assertTrue(waitFor(() -> "压缩失败".equals(toast())));
        Intent release = nextStarted(screen);
        // Even when compression fails, the release screen still gets the original path.
        assertEquals(missing, release.getStringExtra("video_path"));

        screen = open(VIDEO);
        // The action string is used exactly as the screen registers it, spelling included.
        screen.sendBroadcast(new Intent("com.telmezo.ltoffice.action.colse_trill"));
        assertTrue(waitFor(screen::isFinishing));
    }
}

/*
 * Exercises the collection screens against the test backend's per-user collect list, a JsonArray
 * that helpers read and append to directly, so a test can seed entries and then check what the app
 * wrote back. Private helpers find a RecyclerView row by name, open it from a type tab and capture
 * the started intent, press buttons on the confirmation dialogs, and push URLs into the rich
 * editor's WebViewClient the way its page script would. The tests cover listing and opening each
 * kind of item, multi-select marking and deleting, and adding and editing rich or plain text. They
 * also cover sending saved items as common words, one at a time or from pages of ten.
 */
package cn.rongcloud.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.CollectApi;
import cn.rongcloud.im.model.CollectBean;
import cn.rongcloud.im.ui.activity.CollectActivity;
import cn.rongcloud.im.ui.activity.CollectEditActivity;
import cn.rongcloud.im.ui.activity.CollectTxtActivity;
import cn.rongcloud.im.ui.activity.PhraseActivity;
import cn.rongcloud.im.ui.activity.PhraseTabActivity;
import cn.rongcloud.im.ui.view.RichEditor;
import io.rong.imkit.IMCenter;
import io.rong.imkit.feature.collect.CollectContentMessage;
import io.rong.imlib.location.message.LocationMessage;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

public class CollectTest extends AppTest {
    /**
     * Returns user u1's collect array from the backend; addStored appends to this same array and
     * later screen loads are expected to see the entry, so the tests rely on it being the
     * backend's own storage.
     */
    private static JsonArray collects() {
        return CollectApi.collects(backend.users.get("u1"));
    }

    /**
     * Linear scan that returns the first entry whose field equals the value, or null when none
     * does.
     */
    private static JsonObject stored(String field, String value) {
        for (JsonElement c : collects()) {
            if (c.getAsJsonObject().get(field).getAsString().equals(value)) return c.getAsJsonObject();
        }
        return null;
    }

    private static void addStored(String id) {
        // Seeds a plain text entry (type 1, not a common word) whose id, name and content all
        // equal the given id; JsonParser.parseString accepts the unquoted keys and values, so the
        // id must be a bare word without spaces or quotes.
        collects().add(JsonParser.parseString("{id:" + id + ",name:" + id + ",content:" + id + ",type:1,commonWords:'0'}"));
    }

    @SuppressWarnings("unchecked")
    private static List<CollectBean> items(Activity screen) {
        // Reads the adapter's data list, so the result reflects whatever the screen last loaded.
        return ((BaseQuickAdapter<CollectBean, ?>) ((RecyclerView) screen.findViewById(R.id.rv)).getAdapter()).getData();
    }

    /** Waits for the list to show the named item, then taps (or long-presses) its row. */
    private static void row(Activity screen, String name, boolean hold) throws Exception {
        RecyclerView rv = screen.findViewById(R.id.rv);
        assertTrue(waitFor(() -> items(screen).stream().anyMatch(b -> b.name.equals(name))));
        // indexOf on the first matching bean gives the adapter position; with duplicate names the
        // first one wins.
        int position = items(screen).indexOf(items(screen).stream().filter(b -> b.name.equals(name)).findFirst().get());
        // Scrolling first lets the RecyclerView bind a holder for a row outside the visible area;
        // the next wait is not asserted, so if binding never happens the following line throws a
        // NullPointerException.
        rv.scrollToPosition(position);
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        View row = rv.findViewHolderForAdapterPosition(position).itemView;
        // performClick and performLongClick return true only when a listener handled the event, so
        // a row without a listener fails here.
        assertTrue(hold ? row.performLongClick() : row.performClick());
    }

    private static Intent opened(CollectActivity screen, int tab, String name) throws Exception {
        // The expected type comes from the stored entry rather than a fixed number; a name not in
        // storage fails here with a NullPointerException.
        int type = stored("name", name).get("type").getAsInt();
        screen.findViewById(tab).performClick();
        // allMatch is also true for an empty list, so this wait can pass before the tab's data
        // arrives; row then waits for the name itself.
        assertTrue(waitFor(() -> items(screen).stream().allMatch(b -> b.type == type)));
        row(screen, name, false);
        return nextStarted(screen);
    }

    /**
     * Opens the confirmation behind a menu button and presses the given dialog button; the latest
     * dialog is cast to the AppCompat AlertDialog to reach its buttons.
     */
    private static void menu(CollectActivity screen, int button, int dialogButton) throws Exception {
        screen.findViewById(button).performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(dialogButton).performClick();
    }

    private static void link(RichEditor editor, String url) {
        // Hands the URL to the editor's WebViewClient as if the page had navigated to it; this is
        // how the re-callback, re-state and re-image links below reach the Java side.
        shadowOf(editor).getWebViewClient().shouldOverrideUrlLoading(editor, url);
    }

    @Test
    public void collectListsTheTabAndOpensEachKind() throws Exception {
        // Every media source reports a 1000 ms duration and no preparation delay, so the voice
        // player can start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A one-element array lets the create-listener lambda record the shadow of the latest
        // player, since lambdas can only capture effectively final locals.
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
        CollectActivity collect = start(CollectActivity.class, intent(CollectActivity.class));
        // The first tab lists every stored entry, so the screen is ready once the counts match.
        assertTrue(waitFor(() -> items(collect).size() == collects().size()));

        Intent map = opened(collect, R.id.tv_type4, "门店位置");
        // The selected tab's text takes the main theme colour while the all-items tab falls back
        // to the secondary colour.
        assertEquals(collect.getColor(R.color.rc_main_theme), ((TextView) collect.findViewById(R.id.tv_type4)).getCurrentTextColor());
        assertEquals(collect.getColor(R.color.rc_secondary_color), ((TextView) collect.findViewById(R.id.tv_type)).getCurrentTextColor());
        assertEquals("北京市东城区天安门广场", ((LocationMessage) map.getSerializableExtra("location")).poi);
        assertTrue(map.getComponent().getClassName().endsWith(".AMapPreviewActivity"));
        Intent picture = opened(collect, R.id.tv_type2, "门店照片");
        assertTrue(picture.getComponent().getClassName().endsWith(".SinglePicturePagerActivity"));
        assertTrue(((Message) picture.getSerializableExtra("message")).getContent() instanceof ImageMessage);
        assertEquals("价目表.pdf", ((FileMessage) opened(collect, R.id.tv_type5, "价目表").getSerializableExtra("FileMessage")).name);

        // the sight player: storage permission first; no player module resolves
        opened(collect, R.id.tv_type3, "开业视频");
        // Request code 100 identifies the storage request; after granting, tapping the row again
        // gets past the check to the player lookup.
        assertEquals(100, shadowOf(collect).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        row(collect, "开业视频", false);
        assertEquals("Sight Module does not exist.", toast());

        opened(collect, R.id.tv_type6, "语音留言");
        // player[0] holds the last MediaPlayer created, so this checks the voice row's source and
        // that playback was started.
        assertEquals("http://localhost/files/hello.aac", player[0].getSourceUri().toString());
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());

        Intent edit = opened(collect, R.id.tv_type1, "问候");
        assertTrue(edit.getComponent().getClassName().endsWith(".CollectEditActivity"));
        // The editor receives id, title and content as separate string extras, joined here so one
        // assertion covers all three.
        assertEquals("c1 问候 你好，在吗？", edit.getStringExtra("id") + " " + edit.getStringExtra("title") + " " + edit.getStringExtra("content"));
    }

    @Test
    public void collectMultiSelectSetsCommonWordsAndDeletes() throws Exception {
        // Seeded before the screen starts so the first load includes it.
        addStored("m1");
        CollectActivity collect = start(CollectActivity.class, intent(CollectActivity.class));
        View menu = collect.findViewById(R.id.ll_menu);
        // A long press enters multi-select and shows the bottom menu; with nothing selected yet,
        // both menu buttons only toast.
        row(collect, "m1", true);
        assertEquals(View.VISIBLE, menu.getVisibility());
        collect.findViewById(R.id.bt_left).performClick();
        assertEquals("至少选择一条进行删除", toast());
        collect.findViewById(R.id.bt_right).performClick();
        assertEquals("至少选择一条进行设置", toast());

        // In multi-select mode a plain tap selects the item instead of opening it.
        row(collect, "m1", false);
        assertTrue(items(collect).get(0).isSelected);
        // The positive button marks the selection as common words: the stored flag changes from 0
        // to 1, and multi-select ends, hiding the menu.
        menu(collect, R.id.bt_right, AlertDialog.BUTTON_POSITIVE);
        assertTrue(waitFor(() -> "设置成功".equals(toast())));
        assertEquals("1", stored("id", "m1").get("commonWords").getAsString());
        assertEquals(View.GONE, menu.getVisibility());
        row(collect, "m1", true);
        row(collect, "m1", false);
        // The negative button of the same dialog sets the flag back to 0, so this dialog picks a
        // state rather than cancelling.
        menu(collect, R.id.bt_right, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(waitFor(() -> "0".equals(stored("id", "m1").get("commonWords").getAsString())));

        // back leaves multi-select first
        row(collect, "m1", true);
        collect.getTitleBar().findViewById(R.id.title_bar_left).performClick();
        assertEquals(View.GONE, menu.getVisibility());
        assertFalse(collect.isFinishing());

        row(collect, "m1", true);
        row(collect, "m1", false);
        // Deleting removes the entry both from backend storage and from the adapter's data; the
        // latter is checked by waiting for the reload.
        menu(collect, R.id.bt_left, AlertDialog.BUTTON_POSITIVE);
        assertTrue(waitFor(() -> "删除成功".equals(toast())));
        assertEquals(null, stored("id", "m1"));
        assertTrue(waitFor(() -> items(collect).stream().noneMatch(b -> b.id.equals("m1"))));

        // add: the title-bar button opens the editor; its RESULT_OK reloads
        collect.getTitleBar().getBtnRight().performClick();
        // The editor is started for a result with no id extra, which is add mode.
        Intent add = shadowOf(collect).getNextStartedActivityForResult().intent;
        assertEquals(null, add.getStringExtra("id"));
        // m2 is stored between the launch and the result, so it can only appear in the list if
        // RESULT_OK triggers a fresh load.
        addStored("m2");
        shadowOf(collect).receiveResult(add, Activity.RESULT_OK, null);
        assertTrue(waitFor(() -> items(collect).stream().anyMatch(b -> b.id.equals("m2"))));
    }

    @Test
    public void collectEditAddsRichTextWithPictures() throws Exception {
        // turned once: the view model outlives the first screen, whose observers go with it
        CollectEditActivity edit = Robolectric.buildActivity(CollectEditActivity.class, intent(CollectEditActivity.class)).setup().recreate().get();
        assertEquals("添加收藏", edit.getTitleBar().getTitle());
        RichEditor editor = edit.findViewById(R.id.richEditor);
        // The asset page is marked finished by hand, since nothing else drives the WebViewClient
        // here.
        shadowOf(editor).getWebViewClient().onPageFinished(editor, "file:///android_asset/editor.html");
        EditText title = edit.findViewById(R.id.etTitle);
        TextView save = edit.getTitleBar().getTvRight();
        title.setText("本周工作周报汇总一下吧");
        // The callback link carries URL-encoded HTML; the editor keeps the decoded markup as its
        // content, which getHtml then returns.
        link(editor, "re-callback://%3Cb%3E%E5%91%A8%E4%B8%80%3C%2Fb%3E");
        assertEquals("<b>周一</b>", editor.getHtml());
        // Save is enabled only while the title is non-empty; clearing and refilling the title
        // toggles the button.
        assertTrue(save.isEnabled());
        title.setText("");
        assertFalse(save.isEnabled());
        title.setText("本周工作周报汇总一下吧");
        assertTrue(save.isEnabled());

        edit.findViewById(R.id.button_bold).performClick();
        // The bold button only evaluates JavaScript in the page; its icon changes once the page
        // reports state back.
        assertEquals("RE.setBold();", shadowOf(editor).getLastEvaluatedJavascript());
        link(editor, "re-state://bold");
        // A re-state link naming bold switches the bold button's drawable to the active resource
        // bold_.
        assertEquals(R.mipmap.bold_, shadowOf(((ImageView) edit.findViewById(R.id.button_bold)).getDrawable()).getCreatedFromResId());

        edit.findViewById(R.id.button_image).performClick();
        // The image button first requests storage; the test grants whatever was asked and replays
        // the result itself with request code 1000, where new int[n] is all zeros, which is
        // PERMISSION_GRANTED for each entry.
        String[] storage = shadowOf(edit).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        edit.onRequestPermissionsResult(1000, storage, new int[storage.length]);
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        ImageItem picture = new ImageItem();
        picture.path = PICTURE.getAbsolutePath();
        ArrayList<ImageItem> picked = new ArrayList<>(List.of(picture));
        // The picker answers with RESULT_CODE_ITEMS and one local picture; the screen uploads it
        // and inserts an img whose src is a backend file URL.
        shadowOf(edit).receiveResult(pick, ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, picked));
        assertTrue(waitFor(() -> editor.getHtml().contains("<img src=\"" + backend.url() + "files/")));
        // The regex pulls the img src out of the HTML, and the re-image link for it opens the
        // picture popup; deleting there removes the tag and leaves the earlier markup.
        link(editor, "re-image://" + editor.getHtml().replaceAll(".*src=\"([^\"]*)\".*", "$1"));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.linear_delete_pic).performClick();
        assertEquals("<b>周一</b>", editor.getHtml());

        // The toast count is taken just before saving, so the check below proves exactly one toast
        // appears.
        int shown = ShadowToast.shownToastCount();
        save.performClick();
        assertTrue(waitFor(edit::isFinishing));
        assertEquals("收藏成功", toast());
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The eleven-character title is stored as its first ten characters, and the entry gets
        // type 7 with the HTML as content.
        JsonObject added = stored("name", "本周工作周报汇总一下");
        assertEquals("7 <b>周一</b>", added.get("type").getAsString() + " " + added.get("content").getAsString());
    }

    @Test
    public void collectEditEditsOrStaysOnFailureAndLimitsPictures() throws Exception {
        // e1 exists in storage, so this edit succeeds; with the id extra the screen is in edit
        // mode, and the content extra fills the editor.
        addStored("e1");
        Intent intent = intent(CollectEditActivity.class).putExtra("id", "e1").putExtra("title", "e1").putExtra("content", "<i>旧</i>");
        CollectEditActivity edit = start(CollectEditActivity.class, intent);
        assertEquals("修改收藏", edit.getTitleBar().getTitle());
        assertEquals("<i>旧</i>", ((RichEditor) edit.findViewById(R.id.richEditor)).getHtml());
        ((EditText) edit.findViewById(R.id.etTitle)).setText("新标题");
        edit.getTitleBar().getTvRight().performClick();
        assertTrue(waitFor(edit::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("新标题", stored("id", "e1").get("name").getAsString());

        // putExtra changes the same intent, so this screen differs only in its id, which storage
        // does not hold; saving then fails and the screen must stay open.
        CollectEditActivity gone = start(CollectEditActivity.class, intent.putExtra("id", "none"));
        ((RichEditor) gone.findViewById(R.id.richEditor)).setHtml(new String(new char[9]).replace("\0", "<img src=\"p\">"));
        gone.findViewById(R.id.button_image).performClick();
        assertEquals("最多添加9张照片~", toast());
        gone.getTitleBar().getTvRight().performClick();
        assertTrue(waitFor(() -> "请求失败".equals(toast())));
        assertFalse(gone.isFinishing());
    }

    @Test
    public void collectTxtAddsAndEditsText() throws Exception {
        // turned once: the view model outlives the first screen, whose observers go with it
        CollectTxtActivity add = Robolectric.buildActivity(CollectTxtActivity.class, intent(CollectTxtActivity.class)).setup().recreate().get();
        EditText input = add.findViewById(R.id.etInput);
        // A fresh add screen starts empty.
        assertEquals("", input.getText().toString());
        input.setText("明天上午十点在三楼会议室开会");
        int shown = ShadowToast.shownToastCount();
        add.getTitleBar().getTvRight().performClick();
        assertTrue(waitFor(add::isFinishing));
        assertEquals("收藏成功", toast());
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        JsonObject added = stored("content", "明天上午十点在三楼会议室开会");
        // Plain text is stored as type 1, with a name cut to the content's first ten characters:
        // the fourteen-character content keeps only its first ten.
        assertEquals("1 明天上午十点在三楼会", added.get("type").getAsString() + " " + added.get("name").getAsString());

        CollectTxtActivity edit = start(CollectTxtActivity.class, intent(CollectTxtActivity.class)
                .putExtra("id", added.get("id").getAsString()).putExtra("content", "明天"));
        assertEquals("明天", ((EditText) edit.findViewById(R.id.etInput)).getText().toString());
        edit.getTitleBar().getTvRight().performClick();
        assertTrue(waitFor(edit::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // added was fetched before the edit and is read again without a new lookup, so this
        // assertion relies on the backend updating that entry in place.
        assertEquals("明天", added.get("name").getAsString());
    }

    private static Intent phrase(Class<? extends Activity> screen, String targetId) {
        // Both phrase screens need the conversation type and target id that they send into.
        return intent(screen).putExtra("conversationType", Conversation.ConversationType.PRIVATE).putExtra("targetId", targetId);
    }

    /** Taps the common word and answers the content last sent to the conversation. */
    private static MessageContent sent(String name, String targetId) throws Exception {
        PhraseActivity phrase = start(PhraseActivity.class, phrase(PhraseActivity.class, targetId));
        row(phrase, name, false);
        assertTrue(phrase.isFinishing());
        // The last message of the private conversation is the one the tap produced.
        List<Message> sent = IMCenter.getInstance().getMessages(Conversation.ConversationType.PRIVATE, targetId);
        return sent.get(sent.size() - 1).getContent();
    }

    @Test
    public void phraseSendsForwardsAndPreviews() throws Exception {
        // A text entry goes out as a TextMessage, a picture as an ImageMessage carrying its remote
        // URL, and rich text as a CollectContentMessage keeping name and HTML.
        assertEquals("你好，在吗？", ((TextMessage) sent("问候", "p1")).content);
        assertEquals("http://localhost/files/shop.png", ((ImageMessage) sent("门店照片", "p1")).remoteUri);
        CollectContentMessage collect = (CollectContentMessage) sent("会议纪要", "p1");
        assertEquals("会议纪要 <b>周一</b>上午开会", collect.name + " " + collect.content);

        PhraseActivity location = start(PhraseActivity.class, phrase(PhraseActivity.class, "p1"));
        row(location, "门店位置", false);
        // A location entry is not sent: it opens the map preview, and the phrase screen stays
        // open.
        assertTrue(nextStarted(location).getComponent().getClassName().endsWith(".AMapPreviewActivity"));
        assertFalse(location.isFinishing());

        // the user's session has ended: the request fails
        backend.users.get("u1").addProperty("token", "ended");
        try {
            start(PhraseActivity.class, phrase(PhraseActivity.class, "p1"));
            assertTrue(waitFor(() -> "请求失败".equals(toast())));
        } finally {
            // Restored in finally so a failed assertion cannot leave the user's token ended for
            // later tests.
            backend.users.get("u1").addProperty("token", "t1");
        }
    }

    @Test
    public void phraseTabPagesTheCommonWordsByTen() throws Exception {
        // Counts the stored entries flagged as common words, the only ones the tab screen pages.
        int count = (int) collects().asList().stream().filter(c -> c.getAsJsonObject().get("commonWords").getAsString().equals("1")).count();
        // Ceiling division: for example 23 words give (23 + 9) / 10 = 3 pages, with the last page
        // holding 23 - 20 = 3.
        int pages = (count + 9) / 10;
        assertTrue(pages > 1);
        PhraseTabActivity tab = start(PhraseTabActivity.class, phrase(PhraseTabActivity.class, "p2"));
        ViewPager vp = tab.findViewById(R.id.vp);
        // One fragment per page is expected, and the title shows the current page over the total.
        assertTrue(waitFor(() -> tab.getSupportFragmentManager().getFragments().size() == pages));
        assertEquals("常用语1/" + pages, tab.getTitleBar().getTitle());
        vp.setCurrentItem(pages - 1);
        assertEquals("常用语" + pages + "/" + pages, tab.getTitleBar().getTitle());
        List<Fragment> fragments = tab.getSupportFragmentManager().getFragments();
        // Each page is a LinearLayout with one child view per word, ten on a full page.
        assertEquals(10, ((LinearLayout) fragments.get(0).getView()).getChildCount());
        LinearLayout lastPage = (LinearLayout) fragments.get(pages - 1).getView();
        assertEquals(count - 10 * (pages - 1), lastPage.getChildCount());
        TextView word = (TextView) lastPage.getChildAt(lastPage.getChildCount() - 1);
        // The last word on the last page is tapped; it is sent as a TextMessage and the screen
        // finishes.
        assertEquals("好的", word.getText().toString());
        word.performClick();
        assertTrue(tab.isFinishing());
        List<Message> sent = IMCenter.getInstance().getMessages(Conversation.ConversationType.PRIVATE, "p2");
        // No other test here sends to p2, so the tap's message is read at index 0.
        assertEquals("好的", ((TextMessage) sent.get(0).getContent()).content);
    }
}

/*
 * Drives one screen of the app from the command line under Robolectric and prints what it shows.
 * launch() builds an Intent from system properties and opens the named activity. It then replays
 * each comma-separated action against whichever screen is in front. After every step, show() runs
 * the looper and keeps a deque of activity controllers in step with the app's back stack: it opens
 * in-app activities the top screen started, pops finished ones, and hands a finished screen's
 * result to the one beneath when it was opened for a result. Fields carry state between steps: the
 * last picture or file request, the toast count already printed, and the latest media player.
 */
package cn.rongcloud.im;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;
import java.util.Map;

import cn.rongcloud.im.ui.view.RichEditor;
import cn.rongcloud.im.utils.RichEditorUtils;

/**
 * The start: mvn -B test -Dtest=Launch [-Dscreen=GuideActivity] [-Dextra.NAME=VALUE ...] [-Ddo=ACTIONS].
 * Starts the backend stand-in, signs user u1 in, starts the screen as Android would, runs its looper
 * and prints what it shows. An extra VALUE is a string, or int:N, bool:B, file:PATH, or CLASS:JSON.
 * ACTIONS, comma-separated, each followed by a print: a view id (or a shown text) to click, long:ID
 * to long-press one (a view that takes no click passes it to its nearest parent that does), id=text
 * to type (id=N moves a seek bar as a finger would, or turns a pager to page N), back, pick:PATH to
 * answer the screen's last request for a picture or file with that file, gallery:PATH to put a
 * picture in the phone's gallery, item:N to pick entry N of the list dialog shown, allow to grant the
 * permissions last asked for (the screen is answered as by the system's dialog), or link:URL for the
 * page on the screen to open URL (as a tap in the page would; in an editor's page a * at the end
 * stands for its first picture).
 * Media the screen plays is printed. -Dwait=MS: how long each step runs (default 1500).
 */
public class Launch extends AppTest {
    /**
     * The head of the deque is the screen in front; open() pushes onto it and show() pops finished
     * screens off it.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * Screens that were opened through startActivityForResult; when one of these finishes, show()
     * passes its result code and result intent to the screen that comes back to the front.
     */
    private final Set<Activity> forResult = new HashSet<>();
    /**
     * The latest for-result request seen by show(), kept until a newer one replaces it; a pick:
     * action answers it, so an earlier step must have started such a request.
     */
    private ShadowActivity.IntentForResult request;
    /**
     * How many toasts have already been printed, so that show() prints only a toast that appeared
     * since the previous step.
     */
    private int toasts;
    /**
     * Set by the create listener whenever the app builds a MediaPlayer; show() prints it once and
     * then clears it.
     */
    private ShadowMediaPlayer player;

    @Test
    public void launch() throws Exception {
        String screen = System.getProperty("screen", "GuideActivity");
        // find() turns the short name into the fully qualified activity class listed in the
        // manifest, e.g. GuideActivity into its package-qualified name.
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), find(screen));
        // Every system property named extra.NAME becomes extra NAME on the Intent; substring(6)
        // drops the "extra." prefix.
        for (Map.Entry<Object, Object> e : System.getProperties().entrySet()) {
            String key = e.getKey().toString();
            if (key.startsWith("extra.")) putExtra(intent, key.substring(6), e.getValue().toString());
        }
        // Registered before the screen opens, so a player created during onCreate is captured too.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
        open(intent);
        String actions = System.getProperty("do", "");
        // An empty -Ddo gives no actions, because "".split(",") would yield one empty action.
        for (String action : actions.isEmpty() ? new String[0] : actions.split(",")) {
            Activity top = screens.peek().get();
            System.out.println("-- " + action);
            if (action.equals("back")) {
                top.onBackPressed();
            } else if (action.startsWith("pick:")) {
                shadowOf(top).receiveResult(request.intent, Activity.RESULT_OK,
                        new Intent().setData(Uri.fromFile(new File(action.substring(5)))));
            } else if (action.startsWith("long:")) {
                // substring(5) drops "long:"; the loop then climbs the parents, as the click
                // branch below does.
                View pressed = view(action.substring(5));
                while (!pressed.isLongClickable() && pressed.getParent() instanceof View) pressed = (View) pressed.getParent();
                pressed.performLongClick();
            } else if (action.startsWith("gallery:")) {
                // Only inserts the picture into MediaStore; the screen sees it the next time it
                // queries the gallery.
                Gallery.add(new File(action.substring(8)));
            } else if (action.equals("allow")) {
                // Grants every permission from the last request, then calls the callback itself
                // with an int array of zeros, which is PERMISSION_GRANTED for each entry.
                ShadowActivity.PermissionsRequest asked = shadowOf(top).getLastRequestedPermission();
                shadowOf(top.getApplication()).grantPermissions(asked.requestedPermissions);
                top.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
            } else if (action.startsWith("item:")) {
                // N is passed as is, so item:0 picks the first entry of the latest alert dialog's
                // list.
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Integer.parseInt(action.substring(5)));
            } else if (action.startsWith("link:")) {
                // Uses the first WebView found by a depth-first search of the top window.
                WebView page = find(top.getWindow().getDecorView(), WebView.class);
                String url = action.substring(5);
                if (page instanceof RichEditor && url.endsWith("*")) {
                    url = url.replace("*", RichEditorUtils.returnImageUrlsFromHtml(((RichEditor) page).getHtml()).get(0));
                }
                // Calls the page's WebViewClient directly, so the app's URL handling runs as for a
                // tap, and no page load takes place.
                shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
            } else if (action.contains("=")) {
                // Splits at the first '=', so the typed value may itself contain '='.
                View field = view(action.substring(0, action.indexOf('=')));
                String value = action.substring(action.indexOf('=') + 1);
                // setProgress alone does not run the tracking callbacks; when the seek bar is its
                // own listener, start and stop tracking are called as a drag would.
                if (field instanceof SeekBar) {
                    ((SeekBar) field).setProgress(Integer.parseInt(value));
                    if (field instanceof SeekBar.OnSeekBarChangeListener) {
                        ((SeekBar.OnSeekBarChangeListener) field).onStartTrackingTouch((SeekBar) field);
                        ((SeekBar.OnSeekBarChangeListener) field).onStopTrackingTouch((SeekBar) field);
                    }
                } else if (field instanceof ViewPager) {
                    ((ViewPager) field).setCurrentItem(Integer.parseInt(value) - 1, false);
                } else {
                    ((TextView) field).setText(value);
                }
            } else {
                // Resolved by id name first, else by shown text; a view that takes no click hands
                // it to its nearest clickable parent.
                View tapped = view(action);
                while (!tapped.isClickable() && tapped.getParent() instanceof View) tapped = (View) tapped.getParent();
                tapped.performClick();
            }
            show();
        }
    }

    /**
     * Returns the first manifest activity whose name ends in "." + screen, so the dot stops
     * "MyGuideActivity" from matching "GuideActivity".
     */
    private static String find(String screen) throws Exception {
        for (ActivityInfo info : RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            if (info.name.endsWith("." + screen)) return info.name;
        }
        throw new IllegalArgumentException("no screen " + screen);
    }

    /**
     * The type is the part before the first colon: int:5 gives 5, bool:true gives true, and
     * file:/tmp/x gives a File. A dotted class name followed by JSON that starts with { or " is
     * parsed by Gson. Anything else, such as "hello" or "a:b", stays the whole string. With no
     * colon, colon is -1, so type is "" and rest is the whole value.
     */
    private static void putExtra(Intent intent, String name, String value) throws Exception {
        int colon = value.indexOf(':');
        String type = colon < 0 ? "" : value.substring(0, colon), rest = value.substring(colon + 1);
        if (type.equals("int")) intent.putExtra(name, Integer.parseInt(rest));
        else if (type.equals("bool")) intent.putExtra(name, Boolean.parseBoolean(rest));
        else if (type.equals("file")) intent.putExtra(name, new File(rest));
        else if (type.contains(".") && (rest.startsWith("{") || rest.startsWith("\""))) {
            // The parsed object is cast to Serializable, so the named class must implement it.
            intent.putExtra(name, (Serializable) new Gson().fromJson(rest, Class.forName(type)));
        } else intent.putExtra(name, value);
    }

    private void open(Intent intent) throws Exception {
        // Pauses and stops the current top screen before pushing the new one, as the system does
        // when one activity covers another.
        if (!screens.isEmpty()) screens.peek().pause().stop();
        // setup() runs create, start, postCreate, resume and makes the window visible, so the new
        // screen can be printed at once.
        screens.push(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup());
        show();
    }

    /** The view with that id name, else the shown text view with that text; the open dialog's first. */
    private View view(String id) {
        // Looks the name up as an id of the app first, then of the android package (e.g. button1
        // in system dialogs); if neither exists, res stays 0 and the name is matched as text.
        int res = RuntimeEnvironment.getApplication().getResources().getIdentifier(id, "id", RuntimeEnvironment.getApplication().getPackageName());
        if (res == 0) res = RuntimeEnvironment.getApplication().getResources().getIdentifier(id, "id", "android");
        Dialog dialog = ShadowDialog.getLatestDialog();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Searches a showing dialog, then a showing popup, then the top screen; the first match
        // wins.
        for (View root : new View[]{dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null,
                popup != null && popup.isShowing() ? popup.getContentView() : null, screens.peek().get().getWindow().getDecorView()}) {
            View found = root == null ? null : res != 0 ? shown(root, res) : withText(root, id);
            if (found != null) return found;
        }
        throw new IllegalArgumentException("no view " + id);
    }

    /**
     * Depth-first search for a shown TextView whose whole text equals the given text.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Runs the looper a while, follows the screens opened and closed, and prints the top one. */
    private void show() throws Exception {
        settle();
        Activity top = screens.peek().get();
        // Each started intent is consumed here, so it is handled only once.
        Intent next = shadowOf(top).getNextStartedActivity();
        ShadowActivity.IntentForResult result = shadowOf(top).getNextStartedActivityForResult();
        if (result != null) request = result;
        // Only intents that target this app's package are opened as screens; others, such as a
        // dial intent, are just printed.
        if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(top.getPackageName())) {
            System.out.println("opened " + next.getComponent().getShortClassName() + " " + next.getExtras());
            open(next);
            // Marks the screen just pushed, so its result is delivered when it finishes.
            if (result != null) forResult.add(screens.peek().get());
            // The nested open() already settled and printed the new screen.
            return;
        } else if (next != null) {
            System.out.println("intent " + next);
        }
        // Pops the finished screen, then any finished screens below it, so the next screen shown
        // is one that is still alive.
        if (top.isFinishing()) {
            System.out.println("closed " + top.getLocalClassName() + " result " + shadowOf(top).getResultCode());
            screens.pop();
            while (!screens.isEmpty() && screens.peek().get().isFinishing()) screens.pop();
            if (screens.isEmpty()) return;
            // receiveResult is given the finished screen's own intent as the request, together
            // with its result code and result intent.
            if (forResult.contains(top)) {
                shadowOf(screens.peek().get()).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
            }
            // The screen that comes back to the front is started and resumed, then the looper runs
            // again so its reload work can finish before printing.
            screens.peek().start().resume();
            settle();
        }

        // Read again, because a finish may have changed which screen is in front.
        top = screens.peek().get();
        System.out.println("== " + top.getLocalClassName());
        print(top.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  [dialog]");
            print(dialog.getWindow().getDecorView(), "    ");
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            System.out.println("  [popup]");
            print(popup.getContentView(), "    ");
        }
        if (player != null) {
            System.out.println("  [media] " + player.getSourceUri() + " " + player.getState());
            player = null;
        }
        // shownToastCount only grows, so a count above the last one printed means a new toast.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Runs the main looper for -Dwait ms (default 1500), letting requests and background work come back. */
    private static void settle() throws InterruptedException {
        // Idles the main looper every 20 ms until the wait has passed in real time, which gives
        // background threads such as network calls time to post their results back.
        for (long end = System.currentTimeMillis() + Long.getLong("wait", 1500); System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** In a pager, only its current page is shown. */
    private static boolean offPage(View child) {
        // E.g. a pager 1080 px wide showing its second page has scrollX 1080, so the child with
        // left 0 is off page and skipped.
        return child.getParent() instanceof ViewPager && child.getLeft() != ((View) child.getParent()).getScrollX();
    }

    /**
     * Finds a view by id depth-first, skipping pager pages that are off screen.
     */
    private static View shown(View view, int id) {
        if (view.getId() == id) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = offPage(((ViewGroup) view).getChildAt(i)) ? null : shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Depth-first search for the first view of the given type, including the root itself.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static void print(View view, String indent) {
        // Returns before visiting the children, so a hidden or off-page subtree is skipped
        // entirely.
        if (!view.isShown() || offPage(view)) return;
        // Resource ids are above 0xFFFFFF because of their package byte, while generated view ids
        // stay below it, so only resource ids are looked up by name.
        String id = view.getId() > 0xFFFFFF ? view.getResources().getResourceEntryName(view.getId()) + ": " : "";
        // A checkbox or switch with no text prints its state as [x] or [ ].
        if (view instanceof CompoundButton && ((CompoundButton) view).getText().length() == 0) {
            System.out.println(indent + id + (((CompoundButton) view).isChecked() ? "[x]" : "[ ]"));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + id + ((TextView) view).getText());
        } else if (view instanceof RichEditor) {
            System.out.println(indent + id + ((RichEditor) view).getHtml());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null && !id.isEmpty()) {
            System.out.println(indent + id + "[image]");
        } else if (view instanceof ViewPager) {
            // The page is printed 1-based, e.g. "page 2/3" for item index 1 of 3.
            System.out.println(indent + id + "page " + (((ViewPager) view).getCurrentItem() + 1) + "/" + ((ViewPager) view).getAdapter().getCount());
        }
        if (view instanceof ViewGroup) {
            // Children keep the parent's indent, so each window prints as a flat list.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}

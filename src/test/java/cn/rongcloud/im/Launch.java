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
import android.widget.ImageView;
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

/**
 * The start: mvn -B test -Dtest=Launch [-Dscreen=GuideActivity] [-Dextra.NAME=VALUE ...] [-Ddo=ACTIONS].
 * Starts the backend stand-in, signs user u1 in, starts the screen as Android would, runs its looper
 * and prints what it shows. An extra VALUE is a string, or int:N, bool:B, file:PATH, or CLASS:JSON.
 * ACTIONS, comma-separated, each followed by a print: a view id to click, long:ID (or the nearest parent that takes the click), id=text to type, back,
 * pick:PATH to answer the screen's last request for a picture or file with that file, item:N to
 * pick entry N of the list dialog shown, or allow to grant the permissions last asked for.
 */
public class Launch extends AppTest {
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private final Set<Activity> forResult = new HashSet<>();
    private ShadowActivity.IntentForResult request;
    private int toasts;

    @Test
    public void launch() throws Exception {
        String screen = System.getProperty("screen", "GuideActivity");
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), find(screen));
        for (Map.Entry<Object, Object> e : System.getProperties().entrySet()) {
            String key = e.getKey().toString();
            if (key.startsWith("extra.")) putExtra(intent, key.substring(6), e.getValue().toString());
        }
        // Robolectric's media player plays only media it is told of: any media lasts a second here
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        open(intent);
        String actions = System.getProperty("do", "");
        for (String action : actions.isEmpty() ? new String[0] : actions.split(",")) {
            Activity top = screens.peek().get();
            System.out.println("-- " + action);
            if (action.equals("back")) {
                top.onBackPressed();
            } else if (action.startsWith("pick:")) {
                shadowOf(top).receiveResult(request.intent, Activity.RESULT_OK,
                        new Intent().setData(Uri.fromFile(new File(action.substring(5)))));
            } else if (action.startsWith("long:")) {
                View pressed = view(action.substring(5));
                while (!pressed.isLongClickable() && pressed.getParent() instanceof View) pressed = (View) pressed.getParent();
                pressed.performLongClick();
            } else if (action.equals("allow")) {
                shadowOf(top.getApplication()).grantPermissions(shadowOf(top).getLastRequestedPermission().requestedPermissions);
            } else if (action.startsWith("item:")) {
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Integer.parseInt(action.substring(5)));
            } else if (action.contains("=")) {
                ((TextView) view(action.substring(0, action.indexOf('=')))).setText(action.substring(action.indexOf('=') + 1));
            } else {
                View tapped = view(action);
                while (!tapped.isClickable() && tapped.getParent() instanceof View) tapped = (View) tapped.getParent();
                tapped.performClick();
            }
            show();
        }
    }

    private static String find(String screen) throws Exception {
        for (ActivityInfo info : RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            if (info.name.endsWith("." + screen)) return info.name;
        }
        throw new IllegalArgumentException("no screen " + screen);
    }

    private static void putExtra(Intent intent, String name, String value) throws Exception {
        int colon = value.indexOf(':');
        String type = colon < 0 ? "" : value.substring(0, colon), rest = value.substring(colon + 1);
        if (type.equals("int")) intent.putExtra(name, Integer.parseInt(rest));
        else if (type.equals("bool")) intent.putExtra(name, Boolean.parseBoolean(rest));
        else if (type.equals("file")) intent.putExtra(name, new File(rest));
        else if (type.contains(".") && rest.startsWith("{")) {
            intent.putExtra(name, (Serializable) new Gson().fromJson(rest, Class.forName(type)));
        } else intent.putExtra(name, value);
    }

    private void open(Intent intent) throws Exception {
        if (!screens.isEmpty()) screens.peek().pause().stop();
        screens.push(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup());
        show();
    }

    private View view(String id) {
        int res = RuntimeEnvironment.getApplication().getResources().getIdentifier(id, "id", RuntimeEnvironment.getApplication().getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View found = dialog != null && dialog.isShowing() ? dialog.findViewById(res) : null;
        return found != null ? found : screens.peek().get().findViewById(res);
    }

    /** Runs the looper a while, follows the screens opened and closed, and prints the top one. */
    private void show() throws Exception {
        settle();
        Activity top = screens.peek().get();
        Intent next = shadowOf(top).getNextStartedActivity();
        ShadowActivity.IntentForResult result = shadowOf(top).getNextStartedActivityForResult();
        if (result != null) request = result;
        if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(top.getPackageName())) {
            System.out.println("opened " + next.getComponent().getShortClassName() + " " + next.getExtras());
            open(next);
            if (result != null) forResult.add(screens.peek().get());
            return;
        } else if (next != null) {
            System.out.println("intent " + next);
        }
        if (top.isFinishing()) {
            System.out.println("closed " + top.getLocalClassName() + " result " + shadowOf(top).getResultCode());
            screens.pop();
            while (!screens.isEmpty() && screens.peek().get().isFinishing()) screens.pop();
            if (screens.isEmpty()) return;
            if (forResult.contains(top)) {
                shadowOf(screens.peek().get()).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
            }
            screens.peek().start().resume();
            settle();
        }

        top = screens.peek().get();
        System.out.println("== " + top.getLocalClassName());
        print(top.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  [dialog]");
            print(dialog.getWindow().getDecorView(), "    ");
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Runs the main looper for -Dwait ms (default 1500), letting requests and background work come back. */
    private static void settle() throws InterruptedException {
        for (long end = System.currentTimeMillis() + Long.getLong("wait", 1500); System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void print(View view, String indent) {
        if (!view.isShown()) return;
        String id = view.getId() > 0xFFFFFF ? view.getResources().getResourceEntryName(view.getId()) + ": " : "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + id + ((TextView) view).getText());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null && !id.isEmpty()) {
            System.out.println(indent + id + "[image]");
        } else if (view instanceof ViewPager) {
            System.out.println(indent + id + "page " + (((ViewPager) view).getCurrentItem() + 1) + "/" + ((ViewPager) view).getAdapter().getCount());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}

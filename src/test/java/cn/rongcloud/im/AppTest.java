package cn.rongcloud.im;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;


import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import Jni.VideoUitls;

import backend.BackendServer;
import cn.rongcloud.im.net.HttpClientManager;

/** Starts the backend stand-in once, signs user u1 in and starts screens as Android would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static BackendServer backend;

    @Before
    public void signIn() throws Exception {
        if (backend == null) backend = BackendServer.start(0);
        // The media player is a device: Robolectric's stands in for it, told each file's real length.
        Field source = DataSource.class.getDeclaredField("dataSource");
        source.setAccessible(true);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            try {
                return new ShadowMediaPlayer.MediaInfo((int) (VideoUitls.getDuration((String) source.get(ds)) / 1000), 0);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        HttpClientManager.getPrefs(RuntimeEnvironment.getApplication()).edit()
                .putString(HttpClientManager.KEY_API_URL, backend.url())
                .putString(HttpClientManager.KEY_USER_ID, "u1")
                .putString(HttpClientManager.KEY_TOKEN, "t1")
                .commit();
    }

    protected static Intent intent(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the main looper until the condition holds (false after five seconds). */
    protected static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}

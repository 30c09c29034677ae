package cn.rongcloud.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import Jni.VideoUitls;

import backend.BackendServer;
import cn.rongcloud.im.net.HttpClientManager;
import cn.rongcloud.im.viewmodel.UserInfoViewModel;

/** Starts the backend stand-in once, signs user u1 in and starts screens as Android would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final File PICTURE = new File("src/test/resources/picture.png");
    protected static BackendServer backend;

    @Before
    public void signIn() throws Exception {
        if (backend == null) backend = BackendServer.start(0);
        // ViewModels get the application from a factory kept in a static: drop the last test's
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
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

    /** Points the app at a server that answers every request with the code and message and no data; counts the answers. */
    protected static AtomicInteger failingBackend(int code, String message) throws Exception {
        AtomicInteger answered = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = ("{\"resultCode\":" + code + ",\"resultMsg\":\"" + message + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            answered.incrementAndGet();
        });
        server.start();
        HttpClientManager.getPrefs(RuntimeEnvironment.getApplication()).edit()
                .putString(HttpClientManager.KEY_API_URL, "http://localhost:" + server.getAddress().getPort() + "/").commit();
        return answered;
    }

    /** Runs the main looper until the count reaches n, and a little after, for the answers to arrive. */
    protected static void answered(AtomicInteger count, int n) throws Exception {
        assertTrue(waitFor(() -> count.get() >= n));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Intent intent(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the main looper until the condition holds (false after ten seconds). */
    protected static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Signs a new user in: id, token t-ID, nickname Nid, phone 555id. */
    protected static void signInAs(String id) {
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("token", "t-" + id);
        user.addProperty("nickname", "N" + id);
        user.addProperty("phone", "555" + id);
        backend.users.put(id, user);
        HttpClientManager.getPrefs(RuntimeEnvironment.getApplication()).edit()
                .putString(HttpClientManager.KEY_USER_ID, id).putString(HttpClientManager.KEY_TOKEN, "t-" + id).commit();
    }

    /** Calls the backend as the user (token t-ID); "a=b" pairs are url-encoded. Answers its JSON. */
    protected static JsonObject call(String id, String path, String... params) throws Exception {
        StringBuilder query = new StringBuilder(path).append(path.contains("?") ? '&' : '?');
        for (String p : params) query.append(p, 0, p.indexOf('=') + 1).append(URLEncoder.encode(p.substring(p.indexOf('=') + 1), "UTF-8")).append('&');
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + query).openConnection();
        c.setRequestProperty("token", "t-" + id);
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The list item at that position of the screen's rv (or its child view with the id), null while not laid out. */
    protected static View row(Activity a, int position, int id) {
        RecyclerView.ViewHolder holder = ((RecyclerView) a.findViewById(R.id.rv)).findViewHolderForAdapterPosition(position);
        return holder == null ? null : id == 0 ? holder.itemView : holder.itemView.findViewById(id);
    }

    /** Picks the file in the picture dialog (bottom sheet) the screen has just opened. */
    protected static void pickPicture(Activity a, File file) throws Exception {
        pickPicture(a, Uri.fromFile(file));
    }

    protected static void pickPicture(Activity a, Uri picture) throws Exception {
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_pick_picture).performClick();
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, request.getAction());
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picture));
    }

    /** The screen's own view model. */
    protected static UserInfoViewModel viewModel(Activity screen) {
        return ViewModelProviders.of((FragmentActivity) screen).get(UserInfoViewModel.class);
    }

    /** Taps the face check through the camera, then the storage permission, to the face SDK, which refuses its licence. */
    protected static void faceCheckRefused(Activity a, int button) throws Exception {
        a.findViewById(button).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        a.findViewById(button).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        a.findViewById(button).performClick();
        assertTrue(waitFor(() -> toast() != null && toast().startsWith("登录刷脸sdk失败！")));
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}

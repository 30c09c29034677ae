/*
 * Robolectric tests for the express-tracking screen and the identity and merchant verification
 * screens. Each test starts an activity, drives its views, answers picture requests with files
 * from test resources, and asserts toasts, list sizes, field text and started intents. Picture
 * requests go through pick() and answerPicture(), which cover both the camera path (the photo is
 * written behind EXTRA_OUTPUT) and the album path (the file Uri is in the result). Failure cases
 * point the API at an unreachable address, or set up failing answers, before starting the screen.
 */
package cn.rongcloud.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.telmezo.ltoffice.ui.base.BaseActivity;
import com.telmezo.ltoffice.ui.base.CoreManager;
import com.telmezo.ltoffice.ui.express.ExpressActivity;
import com.telmezo.ltoffice.ui.me.auth.AuthIDActivity;
import com.telmezo.ltoffice.ui.me.auth.BusinessLicenseActivity;
import com.telmezo.ltoffice.ui.me.auth.MerchantInfoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import cn.rongcloud.im.net.HttpClientManager;

public class LtofficeTest extends AppTest {
    /**
     * CARD is the identity-card picture; LABEL is the picture that the scan and label-file tests
     * expect to be read as tracking number YT2026120100.
     */
    private static final File CARD = new File("src/test/resources/ltoffice/idcard.png");
    private static final File LABEL = new File("src/test/resources/ltoffice/label.png");

    /**
     * The number of rows in the list with id rv.
     */
    private static int lines(Activity a) {
        return ((RecyclerView) a.findViewById(R.id.rv)).getAdapter().getItemCount();
    }

    /**
     * Answers the screen's picture request: a copy of the file, from the camera or the album. Only one
     * test takes the camera: FileProvider keeps the first test's (per-test) storage folder.
     */
    private static void answerPicture(Activity a, File file) throws Exception {
        // Takes the next for-result start, so the screen must just have asked for a picture;
        // otherwise request is null.
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        // A camera request carries EXTRA_OUTPUT and an album request does not, which is how the
        // two paths are told apart.
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output != null) {
            // the camera app writes the photo to the file behind the shared Uri
            Files.copy(file.toPath(), new File(a.getExternalFilesDir(null), "Pictures/" + output.getLastPathSegment()).toPath());
        }
        // A camera result carries no data, because the photo is already in place; an album result
        // carries the file Uri.
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, output != null ? null : new Intent().setData(Uri.fromFile(file)));
    }

    /** Taps the view, then the picture dialog's camera or album entry, and answers with the file. */
    private static void pick(Activity a, int view, int entry, File file) throws Exception {
        a.findViewById(view).performClick();
        // The picture dialog may appear after a posted step, so the test waits until it is showing
        // before tapping its entry.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        answerPicture(a, file);
    }

    @Test
    public void expressQueryShowsTrackAndDialsItsPhone() throws Exception {
        ExpressActivity a = start(ExpressActivity.class, intent(ExpressActivity.class));
        a.findViewById(R.id.tv_check).performClick();
        // An empty number is refused at once, with no request, so the toast is asserted without
        // waiting.
        assertEquals("请输入快递编号", toast());
        ((EditText) a.findViewById(R.id.et_express_num)).setText("NO1");
        a.findViewById(R.id.tv_check).performClick();
        // An unknown number needs waitFor, because the answer arrives from a background request.
        assertTrue(waitFor(() -> "未查到该快递单号的信息".equals(toast())));
        ((EditText) a.findViewById(R.id.et_express_num)).setText("YT2026120100");
        a.findViewById(R.id.tv_check).performClick();
        assertTrue(waitFor(() -> lines(a) == 3));
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) ((RecyclerView) a.findViewById(R.id.rv)).getAdapter();
        // Row 0 starts nothing, while row 2 opens the dialer with its phone number.
        adapter.getOnItemClickListener().onItemClick(adapter, a.findViewById(R.id.rv), 0);
        assertEquals(null, nextStarted(a));
        adapter.getOnItemClickListener().onItemClick(adapter, a.findViewById(R.id.rv), 2);
        Intent dial = nextStarted(a);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13812345678", dial.getDataString());
    }

    @Test
    public void expressExtrasAndSfNumbers() throws Exception {
        // The extra is given in lower case; the test expects a digits dialog to open at once.
        ExpressActivity a = start(ExpressActivity.class, intent(ExpressActivity.class).putExtra("express_number", "sf2026120100"));
        ShadowAlertDialog.getLatestAlertDialog().<EditText>findViewById(R.id.et_digits).setText("4444");
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> lines(a) == 2));
        // The number is shown upper-cased, joined to the four typed digits by ":".
        assertEquals("SF2026120100:4444", text(a, R.id.et_express_num));
        ((EditText) a.findViewById(R.id.et_express_num)).setText("SF2026120100:1234");
        a.findViewById(R.id.tv_check).performClick();
        assertTrue(waitFor(() -> "手机号后四位不正确".equals(toast())));

        // The screen is handed a temporary copy rather than the resource file itself.
        File label = File.createTempFile("label", ".png");
        Files.copy(LABEL.toPath(), label.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        ExpressActivity b = start(ExpressActivity.class, intent(ExpressActivity.class).putExtra("file", label));
        assertTrue(waitFor(() -> lines(b) == 3));
        assertEquals("YT2026120100", text(b, R.id.et_express_num));
    }

    @Test
    public void expressScanReadsTheLabelPhoto() throws Exception {
        ExpressActivity a = start(ExpressActivity.class, intent(ExpressActivity.class));
        a.findViewById(R.id.ll_scan).performClick();
        // Picks entry 1 of the scan dialog. CARD is expected to fail the upload, and LABEL to fill
        // in the number and list three track rows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        answerPicture(a, CARD);
        assertTrue(waitFor(() -> "图片上传失败".equals(toast())));
        a.findViewById(R.id.ll_scan).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        answerPicture(a, LABEL);
        assertTrue(waitFor(() -> lines(a) == 3));
        assertEquals("YT2026120100", text(a, R.id.et_express_num));
    }

    @Test
    public void networkAndServerErrorsToast() throws Exception {
        // Port 1 on localhost refuses connections, so every request fails; commit() stores the
        // address before the screen starts and reads it.
        HttpClientManager.getPrefs(RuntimeEnvironment.getApplication()).edit().putString(HttpClientManager.KEY_API_URL, "http://localhost:1/").commit();
        ExpressActivity a = start(ExpressActivity.class, intent(ExpressActivity.class));
        ((EditText) a.findViewById(R.id.et_express_num)).setText("YT2026120100");
        a.findViewById(R.id.tv_check).performClick();
        assertTrue(waitFor(() -> "网络异常，请检查网络".equals(toast())));
        a.findViewById(R.id.ll_scan).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        answerPicture(a, LABEL);
        assertTrue(waitFor(() -> "图片上传失败".equals(toast())));
        // The merchant screen loads on start, so it shows the network toast without any tap.
        start(MerchantInfoActivity.class, intent(MerchantInfoActivity.class).putExtra("userId", "u1"));
        assertTrue(waitFor(() -> "网络异常，请检查网络".equals(toast())));

        // an error code with no data, such as an expired session, shows its message
        failingBackend(1030102, "登录已过期");
        ExpressActivity b = start(ExpressActivity.class, intent(ExpressActivity.class));
        ((EditText) b.findViewById(R.id.et_express_num)).setText("YT2026120100");
        b.findViewById(R.id.tv_check).performClick();
        assertTrue(waitFor(() -> "登录已过期".equals(toast())));
    }

    @Test
    public void idCardIsReadAndFaceCheckedBehindTheRefusedSdk() throws Exception {
        // With toBusiness set, the test expects a successful check to open
        // BusinessLicenseActivity.
        AuthIDActivity a = start(AuthIDActivity.class, intent(AuthIDActivity.class).putExtra("toBusiness", true));
        a.findViewById(R.id.tv_face_verify).performClick();
        // Asserted at once, because the check is refused before any request when the front side is
        // missing.
        assertEquals("请上传身份证人像面并检查姓名", toast());
        // The front side comes through the camera and the back through the album, so both answer
        // paths are used.
        pick(a, R.id.iv_card_front, R.id.tv_photograph, CARD);
        assertTrue(waitFor(() -> ((ImageView) a.findViewById(R.id.iv_card_front)).getDrawable() != null));
        pick(a, R.id.iv_card_back, R.id.tv_album, CARD);
        assertTrue(waitFor(() -> text(a, R.id.et_id_card).equals("110105199003071239")));
        assertEquals("张三", text(a, R.id.et_name));

        faceCheckRefused(a, R.id.tv_face_verify);

        // behind the licence: the face check with the fields' name and number
        ((EditText) a.findViewById(R.id.et_name)).setText("李四");
        // Calls the screen's verify step directly with "face"; with a name that differs from the
        // card, the test expects the mismatch toast.
        a.baiduVerify$im_office_screens("face");
        assertTrue(waitFor(() -> "姓名与身份证号不符".equals(toast())));
        ((EditText) a.findViewById(R.id.et_name)).setText("张三");
        a.baiduVerify$im_office_screens("face");
        assertTrue(waitFor(a::isFinishing));
        assertEquals("认证成功", toast());
        // Success is also saved locally: the signed-in user now reads as real-name certified.
        assertEquals(1, new CoreManager(a).getSelf().getRealNameCertified());
        assertEquals(BusinessLicenseActivity.class.getName(), nextStarted(a).getComponent().getClassName());

        // the sign and the face order come without data: the face SDK is not opened
        AtomicInteger answers = failingBackend(1030102, "登录已过期");
        // Swaps the screen's private coreManager field for a new CoreManager by reflection, after
        // the failing answers are set up.
        Field core = BaseActivity.class.getDeclaredField("coreManager");
        core.setAccessible(true);
        core.set(a, new CoreManager(a));
        int shown = ShadowToast.shownToastCount();
        a.findViewById(R.id.tv_face_verify).performClick();
        // Waits until both the sign and the face-order requests have been answered, then checks
        // that no toast was added.
        answered(answers, 2);
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    @Test
    public void businessLicenceMakesTheUserAMerchant() throws Exception {
        BusinessLicenseActivity a = start(BusinessLicenseActivity.class, intent(BusinessLicenseActivity.class));
        a.findViewById(R.id.tv_next).performClick();
        assertEquals("请上传营业执照", toast());
        // A text file is expected to upload successfully, but the next step rejects it as an
        // invalid licence.
        File notPicture = File.createTempFile("licence", ".txt");
        pick(a, R.id.cl_upload_material1, R.id.tv_album, notPicture);
        assertTrue(waitFor(() -> "图片上传成功".equals(toast())));
        a.findViewById(R.id.tv_next).performClick();
        assertTrue(waitFor(() -> "营业执照图片无效".equals(toast())));
        pick(a, R.id.cl_upload_material1, R.id.tv_album, CARD);
        assertTrue(waitFor(() -> "图片上传成功".equals(toast())
                && ((ImageView) a.findViewById(R.id.iv_upload_material1)).getDrawable() != null));
        a.findViewById(R.id.tv_next).performClick();
        assertTrue(waitFor(a::isFinishing));
        assertEquals("认证成功", toast());
        // Success marks the signed-in user as a merchant in the local store.
        assertEquals(1, new CoreManager(a).getSelf().getIsMerchant());
    }

    @Test
    public void merchantInfoShowsTheLicenceDetails() throws Exception {
        // The screen loads the licence details of user u1 on start.
        MerchantInfoActivity a = start(MerchantInfoActivity.class, intent(MerchantInfoActivity.class).putExtra("userId", "u1"));
        assertTrue(waitFor(() -> text(a, R.id.tv_name).equals("上海示例商贸有限公司")));
        assertEquals("张三", text(a, R.id.tv_person));
        assertEquals("2020-01-01", text(a, R.id.tv_set_date));
    }
}

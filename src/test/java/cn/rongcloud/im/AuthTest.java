/*
 * Robolectric tests for identity authentication: reading and uploading ID card and licence
 * pictures, paying for the check, the face step and its liveness screen, the result screen and the
 * agreement web page. Every test starts from user u1 with no authStatus and no orders, then writes
 * AuthApi's status and order map directly to choose where a status query sends the user.
 * uploadCovered checks that the loading dialog stays up while uploads run, copy gives the picker a
 * temporary file, and pickPicture and faceCheckRefused come from AppTest.
 */
package cn.rongcloud.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telmezo.ltoffice.ui.me.auth.AuthenticationFaceActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import backend.AuthApi;
import cn.rongcloud.im.ui.activity.AuthenticationActivity;
import cn.rongcloud.im.ui.activity.AuthenticationResultActivity;
import cn.rongcloud.im.ui.activity.MyFaceLivenessActivity;
import cn.rongcloud.im.ui.activity.PayActivity;
import cn.rongcloud.im.ui.activity.WebViewActivity;

public class AuthTest extends AppTest {
    /**
     * The ID card front whose reading fills the number and name fields in the first test.
     */
    private static final File FRONT = new File("src/test/resources/ltoffice/idcard.png");

    @Before
    public void freshAuthentication() {
        // backend and AuthApi.orders are static and shared by all tests, so u1's status and every
        // order are cleared before each test.
        backend.users.get("u1").remove("authStatus");
        AuthApi.orders.clear();
    }

    private static void setStatus(String key, String value) {
        // Writes one field of u1's status object, as got through AuthApi.status; the tests use
        // string values such as "1" for a step done.
        AuthApi.status(backend.users.get("u1")).addProperty(key, value);
    }

    /** Test-only: the billing stand-in never pays; this marks the user's orders paid. */
    private static void payOrders() {
        // Marks every order in the map, whichever user it belongs to.
        AuthApi.orders.values().forEach(order -> order.addProperty("paid", true));
    }

    private static void paidOrder() {
        // A paid order T1 for u1, so a status query finds the payment made; put replaces any
        // earlier T1.
        AuthApi.orders.put("T1", new Gson().fromJson("{\"userId\":\"u1\",\"paid\":true}", JsonObject.class));
    }

    /** A gallery entry with no row, as a document provider's picture has none. */
    private static final Uri NO_ROW = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 999999);

    /** Runs the main looper a task at a time until the screen has shown that many more toasts: the loading dialog covers it all along. */
    private static void uploadCovered(int toasts) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The goal is counted from toasts already shown, e.g. 5 shown and toasts 2 gives 7.
        int done = ShadowToast.shownToastCount() + toasts;
        // Each pass runs at most one queued task; when the looper is idle it sleeps 1 ms and
        // checks again, since answers may still be on their way.
        for (long end = System.currentTimeMillis() + 10000; ShadowToast.shownToastCount() < done; Thread.sleep(1)) {
            // Fails once ten seconds pass before the toasts appear.
            assertTrue(System.currentTimeMillis() < end);
            if (looper.isIdle()) continue;
            looper.runOneTask();
            // After every task either all toasts are in or a ProgressDialog is showing, so a task
            // that hides the dialog before the last toast fails the test.
            assertTrue(ShadowToast.shownToastCount() >= done || ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        }
    }

    private static File copy(File file) throws Exception {
        // Each call makes a new temporary .png file, so every pick gets a file of its own and the
        // test resource is only read.
        File copy = File.createTempFile("pick", ".png");
        Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return copy;
    }

    @Test
    public void authenticationReadsUploadsSubmitsAndRoutesByStatus() throws Exception {
        AuthenticationActivity auth = start(AuthenticationActivity.class, intent(AuthenticationActivity.class));
        // Next with nothing uploaded names the first thing missing; the checks below go front,
        // back, then licence.
        auth.findViewById(R.id.tv_next).performClick();
        assertEquals("请上传身份证正面照", toast());
        auth.findViewById(R.id.iv_id_card1).performClick();
        // A media-store URI with no row can't be read, so the pick gives 获取图片失败 and nothing is
        // uploaded.
        pickPicture(auth, NO_ROW);
        assertEquals("获取图片失败", toast());
        auth.findViewById(R.id.iv_id_card1).performClick();
        pickPicture(auth, copy(FRONT));
        // The front upload shows two toasts under the dialog; after them the number and name
        // fields hold the card's values.
        uploadCovered(2);
        assertEquals("110105199003071239", text(auth, R.id.et_id_card));
        assertEquals("张三", text(auth, R.id.et_name));
        assertTrue(waitFor(() -> ((ImageView) auth.findViewById(R.id.iv_id_card1)).getDrawable() != null));
        auth.findViewById(R.id.tv_next).performClick();
        assertEquals("请上传身份证背面照", toast());
        auth.findViewById(R.id.iv_id_card2).performClick();
        pickPicture(auth, copy(new File("src/test/resources/ltoffice/idcard_back.png")));
        assertTrue(waitFor(() -> ((ImageView) auth.findViewById(R.id.iv_id_card2)).getDrawable() != null));
        auth.findViewById(R.id.tv_next).performClick();
        assertEquals("请上传营业执照", toast());
        auth.findViewById(R.id.iv_upload_material1_add).performClick();
        pickPicture(auth, copy(PICTURE));
        // The licence upload shows one toast, again with the dialog up throughout.
        uploadCovered(1);
        assertTrue(waitFor(() -> ((ImageView) auth.findViewById(R.id.iv_upload_material1)).getDrawable() != null));
        ((EditText) auth.findViewById(R.id.et_name)).setText("");
        // With every picture in, an empty name still blocks next with its own toast.
        auth.findViewById(R.id.tv_next).performClick();
        assertEquals("请确认姓名已填入", toast());
        ((EditText) auth.findViewById(R.id.et_name)).setText("张三");
        auth.findViewById(R.id.tv_next).performClick();
        // Next now submits, finishes and opens PayActivity, and the validity range read from the
        // card is stored in u1's authStatus as validDate.
        assertTrue(waitFor(auth::isFinishing));
        assertEquals(PayActivity.class.getName(), nextStarted(auth).getComponent().getClassName());
        assertEquals("2020.01.01-2040.01.01", backend.users.get("u1").getAsJsonObject("authStatus").get("validDate").getAsString());

        AuthenticationActivity paid = start(AuthenticationActivity.class, intent(AuthenticationActivity.class));
        paidOrder();
        // With a paid order but no face step, the status query sends this screen on to the face
        // screen.
        viewModel(paid).setQueryAuthStatus();
        assertTrue(waitFor(paid::isFinishing));
        assertEquals(AuthenticationFaceActivity.class.getName(), nextStarted(paid).getComponent().getClassName());
        setStatus("isFace", "1");
        // With isFace 1 as well, the same query leads to the result screen instead.
        AuthenticationActivity faced = start(AuthenticationActivity.class, intent(AuthenticationActivity.class));
        viewModel(faced).setQueryAuthStatus();
        assertTrue(waitFor(faced::isFinishing));
        assertEquals(AuthenticationResultActivity.class.getName(), nextStarted(faced).getComponent().getClassName());

        // The result screen's review link opens WebViewActivity titled 认证协议.
        faced.findViewById(R.id.tv_review).performClick();
        Intent review = nextStarted(faced);
        assertEquals(WebViewActivity.class.getName(), review.getComponent().getClassName());
        assertEquals("认证协议", review.getStringExtra("title"));
    }

    @Test
    public void payShowsTheCostAndStaysUntilTheOrderIsPaid() throws Exception {
        // A controller is kept so pause and resume can be driven; the tests expect the order to be
        // checked again at these points.
        ActivityController<PayActivity> controller = Robolectric.buildActivity(PayActivity.class, intent(PayActivity.class)).setup();
        PayActivity pay = controller.get();
        // Loading shows the price 99.00 and creates exactly one order.
        assertTrue(waitFor(() -> text(pay, R.id.tv_price).equals("金额：99.00") && viewModel(pay).getInsertPayOrder().getValue() != null));
        assertEquals(1, AuthApi.orders.size());
        CheckBox wechat = pay.findViewById(R.id.cb_wechat), alipay = pay.findViewById(R.id.cb_alipay);
        // Tapping either row checks its box and clears the other, so only one method is chosen at
        // a time.
        pay.findViewById(R.id.rl_alipay).performClick();
        assertTrue(alipay.isChecked() && !wechat.isChecked());
        pay.findViewById(R.id.rl_wechat).performClick();
        assertTrue(wechat.isChecked() && !alipay.isChecked());
        controller.pause().resume();
        pay.findViewById(R.id.tv_pay).performClick();
        // A condition that never holds makes waitFor run the looper for its full ten seconds; the
        // result is ignored, it only lets pending work finish.
        waitFor(() -> false);
        controller.pause().resume();
        waitFor(() -> false);
        // Unpaid, the screen stays open through the pay tap and a resume.
        assertFalse(pay.isFinishing());

        // paid with neither the authentication nor the face step done: the authentication screen alone
        payOrders();
        controller.pause().resume();
        assertTrue(waitFor(pay::isFinishing));
        assertEquals(AuthenticationActivity.class.getName(), nextStarted(pay).getComponent().getClassName());
        // The queue is now empty, so the authentication screen was the only one started.
        assertNull(nextStarted(pay));
        setStatus("authStep", "1");
        setStatus("isFace", "1");
        PayActivity done = start(PayActivity.class, intent(PayActivity.class));
        // With authStep and isFace both 1, a query on the paid order goes straight to the result
        // screen.
        viewModel(done).setQueryAuthStatus();
        assertTrue(waitFor(done::isFinishing));
        assertEquals(AuthenticationResultActivity.class.getName(), nextStarted(done).getComponent().getClassName());
    }

    @Test
    public void faceScreenAsksPermissionsThenTheSdkRefusesItsLicence() throws Exception {
        AuthenticationFaceActivity face = start(AuthenticationFaceActivity.class, intent(AuthenticationFaceActivity.class));
        // Walks through the camera and storage permission requests to the face SDK's licence
        // refusal toast.
        faceCheckRefused(face, R.id.tv_verify);
        // Calling the verify method directly brings up the progress dialog.
        face.baiduVerify("face");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        // tv_next leads to the result screen.
        face.findViewById(R.id.tv_next).performClick();
        assertEquals(AuthenticationResultActivity.class.getName(), nextStarted(face).getComponent().getClassName());

        // the sign and the face order come without data: the face SDK is not opened
        AtomicInteger answers = failingBackend(1030102, "登录已过期");
        AuthenticationFaceActivity failed = start(AuthenticationFaceActivity.class, intent(AuthenticationFaceActivity.class));
        int shown = ShadowToast.shownToastCount();
        failed.findViewById(R.id.tv_verify).performClick();
        // Waits for both answers, then compares toast counts: the failure shows no toast.
        answered(answers, 2);
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    @Test
    public void resultShowsTheStatusAndTakesNewMaterial() throws Exception {
        // Licence status 2 shows the fail icon, the merchant logo and the licence upload area.
        setStatus("businessLicenseStatus", "2");
        AuthenticationResultActivity result = start(AuthenticationResultActivity.class, intent(AuthenticationResultActivity.class));
        ImageView status = result.findViewById(R.id.iv_status);
        assertTrue(waitFor(() -> status.getDrawable() != null));
        assertEquals(R.mipmap.ic_auth_fail, shadowOf(status.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, result.findViewById(R.id.iv_merchant_logo).getVisibility());
        assertEquals(View.VISIBLE, result.findViewById(R.id.cl_upload_material1).getVisibility());
        result.findViewById(R.id.iv_upload_material1_add).performClick();
        // As on the authentication screen, an unreadable pick gives 获取图片失败.
        pickPicture(result, NO_ROW);
        assertEquals("获取图片失败", toast());
        result.findViewById(R.id.iv_upload_material1_add).performClick();
        pickPicture(result, Gallery.add(PICTURE));
        // A readable pick is uploaded; the icon then turns to the review one and the tip says the
        // material is under review.
        assertTrue(waitFor(() -> ((ImageView) result.findViewById(R.id.iv_upload_material1)).getDrawable() != null));
        assertTrue(waitFor(() -> shadowOf(status.getDrawable()).getCreatedFromResId() == R.mipmap.ic_auth_review));
        assertEquals("资料审核中，请耐心等待", text(result, R.id.tv_tips));

        setStatus("authStep", "1");
        setStatus("isFace", "1");
        setStatus("businessLicenseStatus", "1");
        paidOrder();
        // With every step done, licence status 1 and a paid order, the screen shows the success
        // icon and tip and hides the upload area.
        AuthenticationResultActivity approved = start(AuthenticationResultActivity.class, intent(AuthenticationResultActivity.class));
        ImageView done = approved.findViewById(R.id.iv_status);
        assertTrue(waitFor(() -> done.getDrawable() != null));
        assertEquals(R.mipmap.ic_auth_success, shadowOf(done.getDrawable()).getCreatedFromResId());
        assertEquals("恭喜，认证已通过", text(approved, R.id.tv_tips));
        assertEquals(View.GONE, approved.findViewById(R.id.cl_upload_material1).getVisibility());
    }

    @Test
    public void faceLivenessReturnsTheBestSourceImageOrOffersRecollect() {
        MyFaceLivenessActivity face = start(MyFaceLivenessActivity.class, intent(MyFaceLivenessActivity.class));
        HashMap<String, ImageInfo> images = new HashMap<>();
        images.put("src_1_0.7", new ImageInfo("low"));
        images.put("src_2_0.9", new ImageInfo("best"));
        images.put("src_3_0.8", new ImageInfo("mid"));
        // Source images are keyed src_N_score; the one with the highest trailing number, 0.9 here,
        // is returned as bmpStr with result code 101, and the screen finishes.
        face.onLivenessCompletion(FaceStatusNewEnum.OK, null, images, images, 1);
        assertEquals(101, shadowOf(face).getResultCode());
        assertEquals("best", shadowOf(face).getResultIntent().getStringExtra("bmpStr"));
        assertTrue(face.isFinishing());

        face = start(MyFaceLivenessActivity.class, intent(MyFaceLivenessActivity.class));
        // A timeout shows a dialog: recollect only dismisses it and keeps the screen; return
        // finishes with RESULT_CANCELED.
        face.onLivenessCompletion(FaceStatusNewEnum.DetectRemindCodeTimeout, null, null, null, 0);
        Dialog timeout = ShadowDialog.getLatestDialog();
        assertTrue(timeout.isShowing());
        timeout.findViewById(R.id.btn_dialog_recollect).performClick();
        assertFalse(timeout.isShowing());
        assertFalse(face.isFinishing());
        face.onLivenessCompletion(FaceStatusNewEnum.DetectRemindCodeTimeout, null, null, null, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_return).performClick();
        assertTrue(face.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(face).getResultCode());
    }

    @Test
    public void webViewShowsItsTitleAndPage() {
        // The title and url extras set the title bar and the page the WebView loads.
        WebViewActivity web = start(WebViewActivity.class, intent(WebViewActivity.class)
                .putExtra("title", "协议").putExtra("url", "http://localhost/xieyi"));
        assertEquals("协议", web.getTitleBar().getTitle());
        assertEquals("http://localhost/xieyi", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}

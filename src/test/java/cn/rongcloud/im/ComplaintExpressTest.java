/*
 * Tests the complaint, complaint history, express tracking, label scanning and recommended group
 * screens against the test backend. The call helper sends a GET with user u1's token header
 * straight to the backend, which lets a test seed a report or read back the records the app
 * submitted. Rows of each RecyclerView are reached by position and waited on, because data arrives
 * asynchronously. Express tests chain screens: the intent the scan screen starts is fed straight
 * into a new express screen.
 */
package cn.rongcloud.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import cn.rongcloud.im.model.qrcode.QrCodeDisplayType;
import cn.rongcloud.im.ui.activity.ComplainHistoryActivity;
import cn.rongcloud.im.ui.activity.ComplaintActivity;
import cn.rongcloud.im.ui.activity.DiscoveryGroupActivity;
import cn.rongcloud.im.ui.activity.ExpressActivity;
import cn.rongcloud.im.ui.activity.QrCodeDisplayActivity;
import cn.rongcloud.im.ui.activity.ScanActivity;

public class ComplaintExpressTest extends AppTest {
    /**
     * A label picture from which a tracking number is expected to be read, unlike PICTURE, which
     * yields none.
     */
    private static final File LABEL = new File("src/test/resources/express_label.png");

    /**
     * Returns the response body as UTF-8 text; HttpURLConnection's getInputStream throws an
     * IOException on an HTTP error status, which fails the test.
     */
    private static String call(String path) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + path).openConnection();
        c.setRequestProperty("token", "t1");
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void complaintNeedsTextAndUpToNinePicturesThenReportsTheUser() throws Exception {
        ComplaintActivity complaint = start(ComplaintActivity.class, intent(ComplaintActivity.class).putExtra("target_id", "u2"));
        // Submission is checked in order: empty text first, then missing pictures.
        complaint.findViewById(R.id.tv_summit).performClick();
        assertEquals("内容不能为空", toast());
        ((TextView) complaint.findViewById(R.id.et)).setText("虚假宣传");
        // The counter shows typed characters over the 200 limit, so the four-character reason
        // gives 4/200.
        assertEquals("4/200", text(complaint, R.id.tv_sum));
        complaint.findViewById(R.id.tv_summit).performClick();
        assertEquals("材料不能为空", toast());

        // The add-picture tile lives in the adapter's footer, not in a list row.
        View add = ((BaseQuickAdapter<?, ?>) ((RecyclerView) complaint.findViewById(R.id.rv)).getAdapter())
                .getFooterLayout().findViewById(R.id.imgView);
        // Each pick raises the picture counter by one, so after the i-th pick the wait expects
        // i/9; a tenth tap is refused with a toast.
        for (int i = 1; i <= 9; i++) {
            add.performClick();
            pickPicture(complaint, PICTURE);
            String count = i + "/9";
            assertTrue(waitFor(() -> text(complaint, R.id.tv_sum2).equals(count)));
        }
        add.performClick();
        assertEquals("最多上传9张图片!", toast());
        assertTrue(waitFor(() -> row(complaint, 0, 0) != null));
        // Tapping the first row removes one picture, dropping 9/9 to 8/9.
        row(complaint, 0, 0).performClick();
        assertEquals("8/9", text(complaint, R.id.tv_sum2));

        complaint.findViewById(R.id.tv_summit).performClick();
        assertTrue(waitFor(complaint::isFinishing));
        assertEquals("举报成功，请耐心等待官方审核！", toast());
        // The records are read back by phone number and must hold both the complaint text and the
        // reported user id u2.
        String records = call("api/report/records?phone=13900000002");
        assertTrue(records, records.contains("虚假宣传") && records.contains("\"reportUserId\":\"u2\""));
    }

    @Test
    public void complainHistoryFindsTheReportsAboutAPhone() throws Exception {
        // Seeds a report about u1 through the API, so the lookup below finds one record with known
        // content and an evidence image.
        call("api/report/submit?content=noisy&reportUserId=u1&imgs=" + backend.url() + "files/avatar.png");
        ComplainHistoryActivity history = start(ComplainHistoryActivity.class, intent(ComplainHistoryActivity.class));
        // An empty phone number is rejected before any request.
        history.findViewById(R.id.tv_check).performClick();
        assertEquals("请输入手机号", toast());
        ((TextView) history.findViewById(R.id.et_input)).setText("13800000001");
        history.findViewById(R.id.tv_check).performClick();
        assertTrue(waitFor(() -> text(history, R.id.tv_count).equals("投诉记录1条") && row(history, 0, 0) != null));
        assertEquals("noisy", ((TextView) row(history, 0, R.id.tv_content)).getText().toString());
        assertTrue(waitFor(() -> ((ImageView) row(history, 0, R.id.iv_evidence)).getDrawable() != null));

        ((TextView) history.findViewById(R.id.et_input)).setText("13000000000");
        history.findViewById(R.id.tv_check).performClick();
        assertTrue(waitFor(() -> history.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, history.findViewById(R.id.rv).getVisibility());
    }

    @Test
    public void expressTypedNumberShowsTracksDialsAndScans() throws Exception {
        ExpressActivity express = start(ExpressActivity.class, intent(ExpressActivity.class));
        // Without extras, the scan bar and the container of the left title button start hidden.
        assertEquals(View.GONE, express.findViewById(R.id.ll_scan).getVisibility());
        assertEquals(View.GONE, ((View) express.findViewById(R.id.iv_title_left).getParent()).getVisibility());
        express.findViewById(R.id.tv_check).performClick();
        assertEquals("请输入快递编号", toast());
        ((TextView) express.findViewById(R.id.et_express_num)).setText("XX000");
        express.findViewById(R.id.tv_check).performClick();
        // An unknown number gives a not-found toast once the request answers.
        assertTrue(waitFor(() -> "未查到该快递单号的信息".equals(toast())));

        ((TextView) express.findViewById(R.id.et_express_num)).setText("YT2026120188");
        express.findViewById(R.id.tv_check).performClick();
        assertTrue(waitFor(() -> row(express, 3, 0) != null));
        assertEquals("已揽收", ((TextView) row(express, 3, R.id.tv_content)).getText().toString());
        // Rows 0 and 1 behave differently: tapping the first starts nothing, while the second
        // dials the number it shows.
        row(express, 0, 0).performClick();
        assertNull(nextStarted(express));
        row(express, 1, 0).performClick();
        Intent dial = nextStarted(express);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13712345678", dial.getDataString());

        // The title bar's right button opens the scanner.
        express.getTitleBar().getBtnRight().performClick();
        assertEquals(ScanActivity.class.getName(), nextStarted(express).getComponent().getClassName());
    }

    @Test
    public void expressSfNumberAsksForDigitsAndALabelPhotoIsRead() throws Exception {
        // A lowercase prefix is accepted: the number is upper-cased, a dialog asks for the last
        // four phone digits, and the field shows number:digits even when the digits are rejected.
        ExpressActivity sf = start(ExpressActivity.class, intent(ExpressActivity.class).putExtra("express_number", "sf1400123456"));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText("0000");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue(waitFor(() -> "手机号后四位不正确".equals(toast())));
        assertEquals("SF1400123456:0000", text(sf, R.id.et_express_num));

        // With the correct four digits the tracks load instead of the error toast.
        sf = start(ExpressActivity.class, intent(ExpressActivity.class).putExtra("express_number", "SF1400123456"));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText("1234");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // sf is reassigned above, so an effectively final copy is needed for the lambda.
        ExpressActivity sfShown = sf;
        assertTrue(waitFor(() -> row(sfShown, 1, 0) != null));

        ScanActivity scan = start(ScanActivity.class, intent(ScanActivity.class));
        scan.findViewById(R.id.tv_select_picture).performClick();
        // Picking the label photo finishes the scanner and starts the next screen with the picture
        // as the file extra; that intent then starts an express screen, which reads the number
        // from the picture and queries its tracks.
        pickPicture(scan, LABEL);
        Intent photo = nextStarted(scan);
        assertTrue(scan.isFinishing());
        assertNotNull(photo.getSerializableExtra("file"));
        ExpressActivity read = start(ExpressActivity.class, photo);
        assertTrue(waitFor(() -> row(read, 3, 0) != null));
        assertEquals("YT2026120188", text(read, R.id.et_express_num));

        // A picture without a label number ends in a not-recognized toast.
        start(ExpressActivity.class, intent(ExpressActivity.class)
                .putExtra("file", PICTURE));
        assertTrue(waitFor(() -> "未识别到快递单号".equals(toast())));
    }

    @Test
    public void recommendedGroupsShowQrCodeAndJoinOnce() throws Exception {
        DiscoveryGroupActivity groups = start(DiscoveryGroupActivity.class, intent(DiscoveryGroupActivity.class));
        assertTrue(waitFor(() -> row(groups, 1, 0) != null));
        assertEquals("快递驿站互助群（56人）", ((TextView) row(groups, 1, R.id.tv_name)).getText().toString());
        row(groups, 1, R.id.iv_qr_code).performClick();
        // The QR tap passes the group id, the current user as sender and the GROUP display type;
        // the display screen then renders a drawable from that intent.
        Intent qr = nextStarted(groups);
        assertEquals("g2", qr.getStringExtra("target_id"));
        assertEquals("u1", qr.getStringExtra("from_id"));
        assertEquals(QrCodeDisplayType.GROUP, qr.getSerializableExtra("qrcode_display"));
        QrCodeDisplayActivity display = start(QrCodeDisplayActivity.class, qr);
        assertNotNull(((ImageView) display.findViewById(R.id.iv_qr_code)).getDrawable());

        row(groups, 1, R.id.tv_add).performClick();
        assertTrue(waitFor(() -> "已申请".equals(toast())));
        // A second join request for the same group gets the already-applied toast instead of a new
        // application.
        row(groups, 1, R.id.tv_add).performClick();
        assertTrue(waitFor(() -> "已申请过加入该群，请等待群主审核".equals(toast())));
    }
}

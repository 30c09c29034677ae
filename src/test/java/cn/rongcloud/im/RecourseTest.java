package cn.rongcloud.im;

import static cn.rongcloud.im.AdTest.dialog;
import static cn.rongcloud.im.AdTest.opened;
import static cn.rongcloud.im.AdTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import cn.rongcloud.im.net.HttpClientManager;
import cn.rongcloud.im.model.AdBean.UserAdvertisementPageInfoBean.ListBean;
import cn.rongcloud.im.ui.activity.AdManageActivity;
import cn.rongcloud.im.ui.activity.AuthenticationActivity;
import cn.rongcloud.im.ui.activity.RecourseCenterActivity;
import cn.rongcloud.im.ui.activity.RecourseSearchActivity;
import cn.rongcloud.im.ui.activity.UserDetailActivity;
import cn.rongcloud.im.ui.activity.ViewAdActivity;
import cn.rongcloud.im.ui.activity.WebViewActivity;
import cn.rongcloud.im.viewmodel.UserInfoViewModel;

/** The resource centre and its search (they start AuthenticationActivity). */
public class RecourseTest extends AppTest {
    @SuppressWarnings("unchecked")
    private static List<ListBean> shown(RecyclerView rv) {
        // The unchecked cast is needed to reach the list behind the rows; the element type is not
        // known at run time.
        return ((BaseQuickAdapter<ListBean, ?>) rv.getAdapter()).getData();
    }

    @Test
    public void centreShowsBannersAndTopAdsAndAsksForAuthenticationUntilTheUserIsKnown() throws Exception {
        // signed in as u1 (token t1) under an id the backend doesn't know: the user's info never arrives
        HttpClientManager.getPrefs(RuntimeEnvironment.getApplication()).edit().putString(HttpClientManager.KEY_USER_ID, "ghost").commit();
        // This first screen stays a guest, because the stored id has no user behind it.
        RecourseCenterActivity guest = start(RecourseCenterActivity.class, intent(RecourseCenterActivity.class));
        assertTrue(waitFor(() -> row(guest, 0, 0) != null));
        guest.getTitleBar().getTvRight().performClick();
        // Here button1 is the positive button of the guest's dialog.
        dialog().findViewById(android.R.id.button1).performClick();
        opened(guest, AuthenticationActivity.class);
        row(guest, 0, 0).performClick();
        // Here button2 closes the row's dialog without leaving the screen.
        dialog().findViewById(android.R.id.button2).performClick();
        row(guest, 0, com.telmezo.ltoffice.R.id.iv).performClick();
        dialog().findViewById(android.R.id.button1).performClick();
        opened(guest, AuthenticationActivity.class);

        signInAs("rc");
        // setup() takes the screen through create, start, resume and visible, unlike start(...)
        // used above.
        ActivityController<RecourseCenterActivity> controller = Robolectric.buildActivity(RecourseCenterActivity.class,
                intent(RecourseCenterActivity.class)).setup();
        RecourseCenterActivity centre = controller.get();
        UserInfoViewModel model = viewModel(centre);
        RecyclerView rv = centre.findViewById(R.id.rv);
        // Waits for both the user info and the first row, since each arrives from the backend on
        // its own.
        assertTrue(waitFor(() -> model.getUserInfoNew().getValue() != null && row(centre, 0, 0) != null));
        centre.getTitleBar().getTvRight().performClick();
        // Once the user is known, the title-bar button opens the ad manager with no dialog in
        // between.
        opened(centre, AdManageActivity.class);
        row(centre, 0, 0).performClick();
        Intent view = opened(centre, ViewAdActivity.class);
        // The id passed on must be that of the first ad in the adapter's data.
        assertEquals(shown(rv).get(0).id, view.getStringExtra("id"));
        row(centre, 0, com.telmezo.ltoffice.R.id.iv).performClick();
        dialog().findViewById(R.id.tv_confirm).performClick();
        opened(centre, UserDetailActivity.class);

        Banner<?, ?> banner = centre.findViewById(R.id.banner);
        assertEquals(2, banner.getRealCount());
        // ViewPager2 keeps its pages in an inner RecyclerView, its first child, which is why a
        // page view is fetched from it.
        RecyclerView pages = (RecyclerView) banner.getViewPager2().getChildAt(0);
        // Waits until the page for the current item is bound before tapping it.
        assertTrue(waitFor(() -> pages.findViewHolderForAdapterPosition(banner.getViewPager2().getCurrentItem()) != null));
        pages.findViewHolderForAdapterPosition(banner.getViewPager2().getCurrentItem()).itemView.performClick();
        Intent web = opened(centre, WebViewActivity.class);
        assertEquals("年货节", web.getStringExtra("title"));
        assertEquals(backend.url() + "files/ad_page.html", web.getStringExtra("url"));

        centre.findViewById(R.id.tv_search).performClick();
        opened(centre, RecourseSearchActivity.class);
        String id = submit("rc", "回来", "");
        // Leaving and coming back must reload the list. The ad just submitted got the highest
        // recency in AdApi.save, so it is expected first.
        controller.pause().stop().restart().start().resume();
        assertTrue(waitFor(() -> shown(rv).get(0).id.equals(id)));
    }

    @Test
    public void searchFiltersByKeywordOrdersAndOpensTheAd() throws Exception {
        signInAs("rs");
        String viewed = submit("rs", "茶叶甲", ""), contacted = submit("rs", "茶叶乙", ""), recent = submit("rs", "茶叶丙", "");
        call("rs", "api/ad/detail", "id=" + viewed);
        call("rs", "api/ad/mobile", "id=" + contacted);
        RecourseSearchActivity search = start(RecourseSearchActivity.class, intent(RecourseSearchActivity.class));
        RecyclerView rv = search.findViewById(R.id.rv);
        TextView et = search.findViewById(R.id.et);
        et.setText("茶叶");
        // With the default order, recency decides, so the ad submitted last comes first.
        assertTrue(waitFor(() -> shown(rv).size() == 3 && shown(rv).get(0).id.equals(recent)));
        search.findViewById(R.id.tv_view_num).performClick();
        // Under the view sort, clickNum values of 1, 0 and 0 in descending order put "viewed"
        // first, and the tie between the other two falls back to recency.
        assertTrue(waitFor(() -> shown(rv).size() == 3 && shown(rv).get(0).id.equals(viewed)));
        search.findViewById(R.id.tv_contact_num).performClick();
        assertTrue(waitFor(() -> shown(rv).size() == 3 && shown(rv).get(0).id.equals(contacted)));
        assertTrue(search.findViewById(R.id.tv_contact_num).isSelected());
        // Only the sort button last chosen stays selected.
        assertFalse(search.findViewById(R.id.tv_view_num).isSelected());
        et.setText("茶叶丙");
        assertTrue(waitFor(() -> shown(rv).size() == 1));
        et.setText("没有的");
        assertTrue(waitFor(() -> search.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE));

        et.setText("茶叶");
        // The third row must be bound before its views can be tapped.
        assertTrue(waitFor(() -> shown(rv).size() == 3 && row(search, 2, 0) != null));
        row(search, 2, com.telmezo.ltoffice.R.id.iv).performClick();
        dialog().findViewById(R.id.tv_cancel).performClick();
        // Cancel must close the avatar dialog without opening anything.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        String picked = shown(rv).get(2).id;
        row(search, 2, 0).performClick();
        Intent[] view = new Intent[1];
        // A one-element array holds the intent because a lambda can only assign into an
        // effectively final holder; the poll ends once an activity has been started.
        assertTrue(waitFor(() -> (view[0] = nextStarted(search)) != null));
        assertEquals(ViewAdActivity.class.getName(), view[0].getComponent().getClassName());
        assertEquals(picked, view[0].getStringExtra("id"));
        // Opening an ad is expected to clear the search box.
        assertEquals("", et.getText().toString());
    }
}

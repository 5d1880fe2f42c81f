/*
 * Robolectric tests that run the app against StubServer and change its data map directly to set up
 * cases and check results. Each test boots Phone, logs in through StartTest.logIn and moves
 * between screens by clicks. Replies arrive asynchronously, so the tests wait with
 * Phone.until-based helpers. The helpers chain together: open gives the branch page, branch waits
 * for it to load, designer opens a member from it, and work opens a work from that. returnTo hands
 * a finished activity's result back to the screen below it.
 */
package com.evnenor.phone.designer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnenor.phone.designer.activity.BranchDetailActivity;
import com.evnenor.phone.designer.activity.DesignerDetailActivity;
import com.evnenor.phone.designer.activity.FareImagePagerActivity;
import com.evnenor.phone.designer.activity.ImagePagerActivity;
import com.evnenor.phone.designer.activity.MainActivity;
import com.evnenor.phone.designer.activity.MapActivity;
import com.evnenor.soku.acdemician.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrivio.library.db.FriendsDao;
import com.telrivio.library.gallery.ui.EleGalleryUI;
import com.telrivio.library.mclass.ui.NewMyClassActivity;
import com.telrivio.library.mclass.ui.VideoDetailsActivity;
import com.telrivio.library.mjj.ui.MJJHomeActivity;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.umeng.socialize.controller.UMServiceFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The branch from the "my" tab, its designers' works and reviews; the home's courses and library screens. */
@RunWith(RobolectricTestRunner.class)
public class BranchTest {

    @Before
    public void setUp() {
        // Each test starts from Phone's boot state.
        Phone.boot();
    }

    @Test
    public void branchShowsItsDetailAndStoresMembersAsFriends() {
        BranchDetailActivity b = branch();
        ListView l = (ListView) b.findViewById(R.id.list_store);
        // Rows 1 and 2 of the store list are the two member rows, so the joined text holds both 李明
        // and 王芳.
        String t = Phone.texts(b) + Phone.texts(l.getAdapter().getView(1, null, l)) + Phone.texts(l.getAdapter().getView(2, null, l));
        for (String s : new String[] {"妙境造型(国贸店)", "环境：4.0", "服务：4.5", "01065001234", "北京市朝阳区建国门外大街1号", "李明", "高级造型师", "王芳"}) {
            assertTrue(s, t.contains(s));
        }
        assertEquals(3, ((android.support.v4.view.ViewPager) b.findViewById(R.id.tuijian_pager)).getAdapter().getCount());
        assertEquals(2, ((GridView) b.findViewById(R.id.gridview)).getAdapter().getCount());
        assertEquals(R.drawable.icon_zhiying, shadowOf(b.findViewById(R.id.stroe_detail_sort_image).getBackground()).getCreatedFromResId());
        // Loading the branch stores its members as friends; 100001 is the logged-in 李明.
        assertEquals("李明", new FriendsDao(b).findByUserId("100001").getName());
    }

    @Test
    public void branchPhoneAsksThenCalls() {
        BranchDetailActivity b = branch();
        b.findViewById(R.id.stroe_detail_phone_text).performClick();
        // Tapping the number only asks first; the call intent is started only after the positive
        // button.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否确认呼叫01065001234?", shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs the posted work before the started activity is checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(b).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:01065001234", call.getDataString());
    }

    @Test
    public void branchAddressOpensMap() {
        BranchDetailActivity b = branch();
        b.findViewById(R.id.store_detail_address_text).performClick();
        Activity map = Phone.follow(b, 5000);
        assertTrue(map instanceof MapActivity && Phone.texts(map).contains("北京市朝阳区建国门外大街1号"));
    }

    @Test
    public void branchPriceImageOpensPager() {
        BranchDetailActivity b = branch();
        // Index 1 of the two price images, so the pager opens at "2/2".
        click((AdapterView<?>) b.findViewById(R.id.gridview), 1);
        Activity fare = Phone.follow(b, 5000);
        assertTrue(fare instanceof FareImagePagerActivity && Phone.texts(fare).contains("2/2"));
    }

    @Test
    public void failedBranchLoadShowsErrorAndRetryLoads() {
        // The stub's first branch gets the unknown groupCode G999 so the detail request fails. The
        // same map is set back to G001 before retrying, so the retry gets the real detail.
        Map<String, Object> branch = list("branches").get(0);
        branch.put("groupCode", "G999");
        BranchDetailActivity b = open();
        waitText(b, "获取数据失败");
        assertEquals(View.GONE, b.findViewById(R.id.list_store).getVisibility());
        branch.put("groupCode", "G001");
        // find searches only the direct children of the message view, where the retry button sits.
        find((ViewGroup) b.findViewById(R.id.view_storedetails_netmessage), "重新加载").performClick();
        waitText(b, "协会会员(共2个)");
        assertEquals(View.GONE, b.findViewById(R.id.view_storedetails_netmessage).getVisibility());
    }

    /** findBranchDetail answers 500: the error view shows, without the empty page under it. */
    @Test
    public void serverErrorHidesTheBranchPage() {
        // The "failing" entry names the path the stub answers with an error.
        StubServer.data().put("failing", "PartyBranchInfo/findBranchDetail");
        BranchDetailActivity b = open();
        waitText(b, "获取数据失败");
        assertEquals(View.GONE, b.findViewById(R.id.list_store).getVisibility());
    }

    /** Ten photos make eight pages; a swipe stops at the last one and the carousel wraps to the first. */
    @Test
    public void carouselOfTenPhotosWraps() {
        // Ten copies of one address, joined by commas.
        list("branches").get(0).put("photos", String.join(",", Collections.nCopies(10, "http://img.server.example/img/b.png")));
        ViewPager p = (ViewPager) branch().findViewById(R.id.tuijian_pager);
        // Per the comment above, ten photos give pages 0 to 7, so index 8 is clamped to 7, the
        // last page.
        p.setCurrentItem(8);
        // Moves the main looper's clock forward 2.5 s so the carousel's timed step can run and
        // wrap to page 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(0, p.getCurrentItem());
    }

    /** A member opens the designer; the reviews tab lists the reviews, a thumbnail opens the pager. */
    @Test
    public void memberOpensDesignerWithReviews() {
        DesignerDetailActivity d = designer(1);
        assertTrue(Phone.texts(d).contains("从业八年，擅长短发造型与烫染设计。"));
        d.findViewById(R.id.tv_designer_pingjia).performClick();
        waitText(d, "染的颜色很自然。");
        ListView reviews = ((PullToRefreshListView) d.findViewById(R.id.ptrg_pingjia)).getRefreshableView();
        // The last row is the oldest review.
        View oldest = reviews.getAdapter().getView(reviews.getAdapter().getCount() - 1, null, reviews);
        assertTrue(Phone.texts(oldest).contains("剪得很满意，手法专业。"));
        click((AdapterView<?>) oldest.findViewById(R.id.gv_image), 0);
        assertTrue(Phone.follow(d, 5000) instanceof FareImagePagerActivity);
    }

    @Test
    public void designerWithoutReviewsSaysSo() {
        Intent i = new Intent(Phone.app(), DesignerDetailActivity.class);
        i.putExtra("designer_userId", "100003");
        i.putExtra("designer_name", "赵强");
        DesignerDetailActivity d = Phone.launch(DesignerDetailActivity.class, i);
        d.findViewById(R.id.tv_designer_pingjia).performClick();
        waitText(d, "暂无评论");
    }

    /** The delete icon shows only on the logged-in designer's own works. */
    @Test
    public void deleteShowsOnlyOnOwnWorks() {
        // Row 1 is the logged-in designer, so only their work shows the delete icon.
        assertEquals(View.VISIBLE, work(designer(1), 0).findViewById(R.id.iv_delete).getVisibility());
        assertEquals(View.GONE, work(designer(2), 0).findViewById(R.id.iv_delete).getVisibility());
    }

    /** Like, like again, back: the list shows the new count; a like the server already has says so. */
    @Test
    public void likeWorkThenAlreadyLiked() {
        DesignerDetailActivity d = designer(2);
        ImagePagerActivity p = work(d, 0);
        p.findViewById(R.id.tv_support).performClick();
        waitText(p, "点赞成功");
        // The like reached the stub: the logged-in user 100001 is now in work 4's supporters.
        assertTrue(supporters("4").contains("100001"));
        p.findViewById(R.id.tv_support).performClick();
        assertEquals("该作品已点赞", Phone.toast());
        // The second tap is refused on the phone itself, so only one request reaches the stub.
        assertEquals(1, StubServer.requestCount("WorkSupport/addSupport"));
        // Back is sent through onKeyDown so the pager finishes with its result.
        p.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        returnTo(d, p);
        // The first cell of the works grid now shows the new count "1".
        assertEquals("1", ((TextView) ((GridView) d.findViewById(R.id.gv_designer_works)).getChildAt(0)
                .findViewById(R.id.tv_item_image_praise_number)).getText().toString());

        d = designer(1);
        p = work(d, 1);
        // The like is added on the stub only after the page has opened, so the app thinks the work
        // is unliked and the server answers that it is already liked. The shown count stays "0".
        supporters("2").add("100001");
        p.findViewById(R.id.tv_support).performClick();
        waitText(p, "该作品已点赞");
        assertEquals("0", ((TextView) p.findViewById(R.id.tv_support)).getText().toString());
    }

    @Test
    public void shareWorkPicture() {
        ImagePagerActivity p = work(designer(1), 0);
        p.findViewById(R.id.ll_item_image_share).performClick();
        final List<Map<String, Object>> shares = list("shares");
        // Waits until the stub has a share whose shareAddress matches the content last given to
        // the share service.
        Phone.until(new Callable<Boolean>() {
            public Boolean call() {
                return !shares.isEmpty() && shares.get(0).get("shareAddress")
                        .equals(UMServiceFactory.getUMSocialService("com.umeng.share").getLastSharedContent());
            }
        }, 10000);
        assertEquals("http://img.server.example/img/work3_1.png", shares.get(0).get("originalAddress"));
    }

    @Test
    public void deleteOwnWorkLeavesTheList() {
        DesignerDetailActivity d = designer(1);
        ImagePagerActivity p = work(d, 0);
        p.findViewById(R.id.iv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitText(p, p.getString(R.string.success_delete_production));
        // Work 3 is gone from the stub data.
        assertEquals(null, workOf("3"));
        returnTo(d, p);
        // After returning, the list shows the two works that remain.
        assertEquals(2, ((GridView) d.findViewById(R.id.gv_designer_works)).getAdapter().getCount());
    }

    /** 我的课程 lists the videos under their categories; a video opens its detail. */
    @Test
    public void homeCoursesOpenVideoDetail() {
        NewMyClassActivity c = courses();
        assertTrue(Phone.texts(c).contains("数码烫"));
        GridView g = (GridView) c.findViewById(R.id.gv_myclass);
        click(g, g.getNumColumns()); // the first cell under the first category's header row
        VideoDetailsActivity v = (VideoDetailsActivity) Phone.follow(c, 5000);
        waitText(v, "导演：妙境学院");
        for (String s : new String[] {"直线修剪", "主讲：王芳", "时长：45分钟", "直线修剪：由资深讲师示范讲解。"}) {
            assertTrue(s, Phone.texts(v).contains(s));
        }
    }

    /** 全部 sits on the right of a header, drawn in the list as pinned; a tap on the header lists the whole category. */
    @Test
    public void coursesHeaderTapListsTheWholeCategory() throws Exception {
        NewMyClassActivity c = courses();
        StickyGridHeadersGridView g = (StickyGridHeadersGridView) c.findViewById(R.id.gv_myclass);
        Phone.screenshot(c, "courses"); // the grid lays its in-list headers out as it draws them
        // The pinned header's 全部 lines up with the 全部 of the first header in the list.
        assertEquals(g.getStickiedHeader().findViewById(R.id.tv_myclass_title_all).getLeft(),
                g.getHeaderAt(0).findViewById(R.id.tv_myclass_title_all).getLeft());
        Shadow.<ShadowViewRootImpl>extract(g.getViewRootImpl()).callWindowFocusChanged(true); // as a phone focuses the screen on top
        // A down and an up 50 ms apart at the same point near the top form a tap on the header.
        g.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 20, 0));
        g.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 20, 0));
        waitText(c, "短发造型");
    }

    /** The home's 妙镜 and 相册 rows and the discover tab's entry open their screens. */
    @Test
    public void libraryScreensOpenFromHomeAndDiscover() {
        // The stub has no pictures, so both library screens show their placeholder texts.
        MainActivity main = StartTest.logIn();
        main.findViewById(R.id.ll_designer_mygoodlevel).performClick();
        assertTrue(Phone.texts(Phone.follow(main, 5000)).contains("暂无妙镜图片"));
        main.findViewById(R.id.ll_designer_mygoodexper).performClick();
        Activity gallery = Phone.follow(main, 5000);
        assertTrue(gallery instanceof EleGalleryUI && Phone.texts(gallery).contains("暂无图片"));
        main.findViewById(R.id.ib_tab3).performClick();
        // idle lets the discover fragment attach before its row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.ll_finder_mjj).performClick();
        assertTrue(Phone.follow(main, 5000) instanceof MJJHomeActivity);
    }

    private static BranchDetailActivity open() {
        MainActivity main = StartTest.logIn();
        // Goes through the "my" tab (ib_tab4) to the branch row.
        main.findViewById(R.id.ib_tab4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rl_my_branch).performClick();
        return (BranchDetailActivity) Phone.follow(main, 5000);
    }

    private static NewMyClassActivity courses() {
        MainActivity main = StartTest.logIn();
        main.findViewById(R.id.ll_designer_myclass).performClick();
        NewMyClassActivity c = (NewMyClassActivity) Phone.follow(main, 5000);
        // Waits for a course title so callers get a loaded list.
        waitText(c, "直线修剪");
        return c;
    }

    private static BranchDetailActivity branch() {
        BranchDetailActivity b = open();
        // The member header text shows that both the detail and the member list have loaded.
        waitText(b, "协会会员(共2个)");
        return b;
    }

    /** The designer of the branch's member row (1 is the logged-in 李明, 2 is 王芳), with the works loaded. */
    private static DesignerDetailActivity designer(int row) {
        BranchDetailActivity b = branch();
        click((AdapterView<?>) b.findViewById(R.id.list_store), row);
        DesignerDetailActivity d = (DesignerDetailActivity) Phone.follow(b, 5000);
        // "浏览" appears once the works have loaded.
        waitText(d, "浏览");
        return d;
    }

    private static ImagePagerActivity work(DesignerDetailActivity d, int pos) {
        click((AdapterView<?>) d.findViewById(R.id.gv_designer_works), pos);
        return (ImagePagerActivity) Phone.follow(d, 5000);
    }

    private static void returnTo(Activity to, Activity from) {
        // from must be finishing; its result code and intent are given to the lower screen as an
        // activity result, then idle runs the handling.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(AdapterView<?> v, int pos) {
        // No view is passed; the position and id are both pos.
        v.performItemClick(null, pos, pos);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(String key) {
        // This is the live list inside the stub data, so changes made here affect the stub's later
        // replies.
        return (List<Map<String, Object>>) StubServer.data().get(key);
    }

    private static Map<String, Object> workOf(String workId) {
        for (Map<String, Object> w : list("works")) {
            // Ids are compared as strings so that a number or a text id both match.
            if (String.valueOf(w.get("workId")).equals(workId)) return w;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> supporters(String workId) {
        return (List<Object>) workOf(workId).get("supporters");
    }

    /** Waits until the activity shows the text, or the text is toasted. */
    private static void waitText(final Activity a, final String text) {
        Phone.until(new Callable<Boolean>() {
            public Boolean call() {
                // A toast counts as well, because some replies are shown only as a toast.
                return text.equals(Phone.toast()) || Phone.texts(a).contains(text);
            }
        }, 10000);
    }

    /** The child of the view group showing the text (a button of a message view). */
    private static View find(ViewGroup root, String text) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        }
        // Fails the test with the text that wasn't found.
        throw new AssertionError("no " + text);
    }
}

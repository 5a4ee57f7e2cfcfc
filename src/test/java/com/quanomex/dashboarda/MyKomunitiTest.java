/*
 * Drives the MyKomuniti feed that MasterMain shows first, a post's details screen and the compose
 * screen, against the fake server. It checks row contents, paging, refresh, the offline cache and
 * a list with a header view. The helpers read posts through MyKomunitiRVAdapter and compare their
 * ids as one space-separated string with PAGE1. open() stores the activity in main, which tapRow
 * and the drawer calls use. Tests run in name order, because the compose test adds a post to the
 * server's feed and would change what the other tests see.
 */
package com.quanomex.dashboarda;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.quanomex.dashboarda.adapter.MyKomunitiRVAdapter;
import com.quanomex.dashboarda.database.DBKomunitiFeedHelper;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.quanomex.dashboarda.TestSupport.later;
import static com.quanomex.dashboarda.TestSupport.pullDown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The MyKomuniti feed, a post's details and composing a post, against the fake server.
 *  Ordered by name: the compose test adds a post to the server's feed, so it runs last. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MyKomunitiTest {
    /** Page 1 of the seeded feed, newest first: user posts 13-4 and the admin posts 1001-1003. */
    private static final String PAGE1 = "13 12 1001 11 10 9 8 1003 7 6 5 1002 4";
    /**
     * Set by open() or by a test that builds MasterMain itself.
     */
    private MasterMain main;

    @Before
    public void setUp() {
        TestSupport.login();
    }

    /** Opens the main screen, whose first screen is MyKomuniti, and returns the feed list. */
    private UltimateRecyclerView open() {
        main = TestSupport.startMain();
        // flContent holds MyKomuniti when the screen first opens, so the list is found inside that
        // fragment's view.
        return main.getSupportFragmentManager().findFragmentById(R.id.flContent).getView().findViewById(R.id.my_recycler_view);
    }

    private static MyKomunitiRVAdapter adapter(UltimateRecyclerView list) {
        return (MyKomunitiRVAdapter) list.mRecyclerView.getAdapter();
    }

    private static String ids(UltimateRecyclerView list) {
        StringBuilder b = new StringBuilder();
        // getAdapterItemCount and getItem go through the adapter's own item list, and each id is
        // followed by a space.
        for (int i = 0; i < adapter(list).getAdapterItemCount(); i++) b.append(adapter(list).getItem(i).id).append(' ');
        // trim removes the trailing space, so the result can be compared directly with PAGE1.
        return b.toString().trim();
    }

    private static View row(UltimateRecyclerView list, int pos) {
        return TestSupport.row(list.mRecyclerView, pos);
    }

    private static String text(View v, int id) {
        // The row text is trimmed, so assertions do not depend on surrounding whitespace.
        return TestSupport.text(v, id).trim();
    }

    @Test
    public void feedListsUserAndAdminPostsOfPageOneNewestFirst() {
        UltimateRecyclerView list = open();
        // Row order follows PAGE1: index 2 is admin post 1001, index 7 is 1003 and index 11 is
        // 1002.
        assertEquals(PAGE1, ids(list));
        View r = row(list, 0);
        assertEquals("Ceramah kesihatan", text(r, R.id.txtFeedTitle));
        assertEquals("Jemput hadir ke ceramah kesihatan pada hujung minggu ini di dewan orang ramai.", text(r, R.id.txtFeed));
        assertEquals("Ali bin Abu", text(r, R.id.txtFeedOleh));
        assertEquals("2024-06-13 09:00:00", text(r, R.id.txtFeedDateTime));
        assertEquals("Awam", text(r, R.id.txtFeedMsgType));
        assertEquals(View.VISIBLE, r.findViewById(R.id.img_content).getVisibility());
        assertNotNull(((android.widget.ImageView) r.findViewById(R.id.img_small)).getDrawable());
        // Only the first row shows a content image. Row 1's img_content is GONE.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.img_content).getVisibility());
        r = row(list, 2);   // an admin post shows its content under "Pentadbir"
        assertEquals("Waktu operasi baharu", text(r, R.id.txtFeedTitle));
        assertEquals("Pusat internet dibuka dari 9 pagi hingga 6 petang mulai bulan ini.", text(r, R.id.txtFeed));
        assertEquals("Pentadbir Sistem", text(r, R.id.txtFeedOleh));
        assertEquals("Pentadbir", text(r, R.id.txtFeedMsgType));
        r = row(list, 7);   // its author, a region's admin, has no site
        assertEquals("Cuti umum", text(r, R.id.txtFeedTitle));
        assertEquals("Pentadbir Wilayah", text(r, R.id.txtFeedOleh));
        // Showing the feed also stores its 13 posts in the local feed table.
        assertEquals(13, new DBKomunitiFeedHelper(main).getFeeds().size());
    }

    @Test
    public void feedScrollingLoadsNextPageUntilTheLastThenRefreshReloads() {
        UltimateRecyclerView list = open();
        // Reaching row 12, the last of page one, asks for the next page. later() then lets it
        // arrive.
        row(list, 12);
        later();
        // Page two adds posts 3, 2 and 1, making 16 in all.
        assertEquals(PAGE1 + " 3 2 1", ids(list));
        // Row 15 is the last post, and no further page is requested, so the count stays 16.
        row(list, 15);   // last page: nothing more is asked for
        later();
        assertEquals(16, adapter(list).getAdapterItemCount());
        // Pull-to-refresh replaces the list with page one only.
        pullDown(list);
        assertEquals(PAGE1, ids(list));
    }

    @Test
    public void feedComingBackAfterTheLastPageShowsEachPostOnce() {
        UltimateRecyclerView list = open();
        row(list, 12);
        later();
        // After all pages are loaded, leaving for Games and pressing back rebuilds the feed. It
        // must show page one with no post repeated.
        TestSupport.drawer(main, R.id.nav_games);
        main.onBackPressed();
        TestSupport.settle();
        assertEquals(PAGE1, ids(main.findViewById(R.id.my_recycler_view)));
    }

    @Test
    public void feedOfflineShowsCachedPostsNewestFirst() {
        // The first, online open fills the local cache that the offline open below reads.
        open();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        UltimateRecyclerView list = open();
        assertEquals(PAGE1, ids(list));
        // Cached rows keep the admin type, so row 2 still reads "Pentadbir".
        assertEquals("Pentadbir", text(row(list, 2), R.id.txtFeedMsgType));
    }

    @Test
    public void feedOfflineStartThenPullOnceOnlineShowsTheFeed() {
        open();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved so it can be put back after the offline start.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        UltimateRecyclerView list = open();
        // Going back online does not load anything by itself. The pull below is what fetches page
        // one.
        shadowOf(cm).setActiveNetworkInfo(online);
        pullDown(list);
        assertEquals(PAGE1, ids(list));
    }

    @Test
    public void feedScreenOpensWhileTheRequestsAreSlow() {
        CountDownLatch slow = new CountDownLatch(1);
        // The returned flag goes true when a held request ends. The latch keeps every request
        // waiting until it is counted down.
        AtomicBoolean ended = TestSupport.holdRequests(slow);
        main = Robolectric.buildActivity(MasterMain.class).setup().get();
        // setup() must return while the requests are still held, so the screen does not block on
        // the network.
        assertFalse("the screen waited for the requests", ended.get());
        // Releasing the latch lets the held requests finish. settle then lets the feed fill in.
        slow.countDown();
        TestSupport.settle();
        assertEquals(PAGE1, ids(main.findViewById(R.id.my_recycler_view)));
    }

    @Test
    public void feedRowsUnderAHeaderShowTheirOwnPosts() throws ReflectiveOperationException {
        UltimateRecyclerView list = open();
        // customHeaderView is private in UltimateViewAdapter, so it is set through reflection and
        // the adapter is then told its data changed.
        Field header = UltimateViewAdapter.class.getDeclaredField("customHeaderView");
        header.setAccessible(true);
        header.set(adapter(list), new View(main));
        adapter(list).notifyDataSetChanged();
        // With a header in place, each post moves down one position: row 1 shows the first post
        // and row 13 shows post 4, the last of page one.
        assertEquals("Ceramah kesihatan", text(row(list, 1), R.id.txtFeedTitle));
        assertEquals("Program derma darah", text(row(list, 13), R.id.txtFeedTitle));
    }

    /** Taps row pos of the list and opens the details screen it asks for. */
    private MyKomuniti_Details tapRow(UltimateRecyclerView list, int pos) {
        return TestSupport.tapRow(main, list.mRecyclerView, pos, MyKomuniti_Details.class);
    }

    @Test
    public void postDetailsShowTypeAuthorAndImages() {
        UltimateRecyclerView list = open();
        // Row 0's details show one image in the pager.
        MyKomuniti_Details d = tapRow(list, 0);
        View root = d.findViewById(android.R.id.content);
        assertEquals("Ceramah kesihatan", text(root, R.id.txtFeedTitle));
        assertEquals("Jemput hadir ke ceramah kesihatan pada hujung minggu ini di dewan orang ramai.", text(root, R.id.txtFeed));
        assertEquals("Awam", text(root, R.id.txtFeedMsgType));
        assertEquals("2024-06-13 09:00:00", text(root, R.id.txtMsgDateTime));
        assertEquals("Ali bin Abu", text(root, R.id.txtFeedOleh));
        assertEquals(1, ((ViewPager) d.findViewById(R.id.mViewPager)).getAdapter().getCount());

        // Row 11 is admin post 1002. Its details show the admin type and the admin's name as
        // author.
        d = tapRow(list, 11);
        root = d.findViewById(android.R.id.content);
        assertEquals("Penyelenggaraan sistem", text(root, R.id.txtFeedTitle));
        assertEquals("Pentadbir", text(root, R.id.txtFeedMsgType));
        assertEquals("Pentadbir Sistem", text(root, R.id.txtFeedOleh));
        assertEquals("Sistem akan diselenggara pada hari Ahad.", text(root, R.id.txtFeed));
    }

    @Test
    public void sendingAComposedPostPutsItInTheFeed() {
        UltimateRecyclerView list = open();
        ((View) list.getParent()).findViewById(R.id.fab).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MyKomunitiCompose.class.getName(), intent.getComponent().getClassName());
        MyKomunitiCompose c = Robolectric.buildActivity(MyKomunitiCompose.class, intent).setup().get();
        assertEquals("Tulis Pengumuman", String.valueOf(c.getSupportActionBar().getTitle()));

        // Sending with both fields empty is refused by the server, whose message appears as a
        // toast, and the screen stays open.
        c.findViewById(R.id.btnSend).performClick();   // empty: the server refuses it
        TestSupport.settle();
        assertEquals("Sila isi tajuk dan kandungan", ShadowToast.getTextOfLatestToast());
        assertTrue(!c.isFinishing());

        ((EditText) c.findViewById(R.id.etTitle)).setText("Kenduri kahwin");
        ((EditText) c.findViewById(R.id.etContent)).setText("Semua dijemput hadir ke majlis kami.");
        // With a title and content filled in, sending succeeds and the compose screen finishes.
        c.findViewById(R.id.btnSend).performClick();
        TestSupport.settle();
        assertEquals("Pengumuman anda telah dihantar", ShadowToast.getTextOfLatestToast());
        assertTrue(c.isFinishing());

        // The list belongs to MasterMain, so a refresh is needed before the new post appears at
        // the top under the logged-in user's name.
        pullDown(list);
        View r = row(list, 0);
        assertEquals("Kenduri kahwin", text(r, R.id.txtFeedTitle));
        assertEquals("Semua dijemput hadir ke majlis kami.", text(r, R.id.txtFeed));
        assertEquals("Ali bin Abu", text(r, R.id.txtFeedOleh));
    }
}

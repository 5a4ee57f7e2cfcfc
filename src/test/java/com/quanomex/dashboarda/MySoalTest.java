/*
 * Exercises the MySoal inbox, a mail's details and the compose screen in Robolectric against the
 * fake server. Tests open the inbox from the drawer, take the UltimateRecyclerView inside the
 * fragment tagged "MySoal", and compare mail ids or row fields with the server's data. Paging and
 * refresh go through the list's own scroll and swipe paths, with TestSupport.later and settle
 * letting posted work finish. Some tests reach private fields by reflection: the fragment's
 * Webservice, to serve a chosen inbox body; the swipe layout's refresh listener; and the adapter's
 * header view. The compose tests hold back AsyncTask work to show that the recipient lookup does
 * not block onCreate.
 */
package com.quanomex.dashboarda;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.quanomex.dashboarda.adapter.MySoalRVAdapter;
import com.quanomex.dashboarda.fragment.MySoalFragment;
import com.quanomex.dashboarda.utils.Webservice;

import mabbas007.tagsedittext.TagsEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static com.quanomex.dashboarda.TestSupport.later;
import static com.quanomex.dashboarda.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The MySoal inbox, a mail's details and the compose screen, against the fake server. */
@RunWith(RobolectricTestRunner.class)
public class MySoalTest {
    /**
     * Set by each open call and read by tapRow and serveInbox, so both must follow an open.
     */
    private MasterMain main;

    @Before
    public void setUp() {
        // Runs before each test; the token test then overwrites the stored token after this login.
        TestSupport.login();
    }

    /** Opens MySoal from the drawer and returns its list. */
    private UltimateRecyclerView open() {
        main = TestSupport.startMain();
        TestSupport.drawer(main, R.id.nav_mySoal);
        // UltimateRecyclerView wraps a plain RecyclerView in mRecyclerView, and that inner view is
        // what the helpers scroll, tap and query.
        return main.getSupportFragmentManager().findFragmentByTag("MySoal").getView().findViewById(R.id.my_recycler_view);
    }

    private static MySoalRVAdapter adapter(UltimateRecyclerView list) {
        // The inner RecyclerView holds the module's own adapter, which exposes getItem for reading
        // mails.
        return (MySoalRVAdapter) list.mRecyclerView.getAdapter();
    }

    private static String titles(UltimateRecyclerView list) {
        StringBuilder b = new StringBuilder();
        // Walks the adapter's data through getAdapterItemCount and getItem rather than the views,
        // so rows off screen still count; each id is followed by a space.
        for (int i = 0; i < adapter(list).getAdapterItemCount(); i++) b.append(adapter(list).getItem(i).mail.id).append(' ');
        // trim drops the final space, so the result reads, for example, "107 106 105 104 103".
        return b.toString().trim();
    }

    @Test
    public void inboxListsFirstPageNewestFirst() {
        UltimateRecyclerView list = open();
        // The first page holds five mails with ids descending from 107 to 103, which means newest
        // first.
        assertEquals("107 106 105 104 103", titles(list));
        View row = list.mRecyclerView.getLayoutManager().findViewByPosition(0);
        assertEquals("Anjing liar", text(row, R.id.txtFeedTitle));
        assertEquals("Operasi tangkapan anjing liar akan diadakan bulan ini.", text(row, R.id.txtFeed).trim());
        assertEquals("Pejabat Daerah", text(row, R.id.txtFeedOleh));
        assertEquals("07 May 2018, 09:16 AM", text(row, R.id.txtFeedDateTime));
        assertEquals("Me", text(row, R.id.txtFeedMsgType));
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_content).getVisibility());
        assertNotNull(((ImageView) row.findViewById(R.id.img_small)).getDrawable());
        list.mRecyclerView.scrollToPosition(1);
        TestSupport.settle();
        // Row 0 shows its image and row 1 hides img_content, so visibility is set on every bind
        // and not left over from an earlier one.
        assertEquals(View.GONE, list.mRecyclerView.getLayoutManager().findViewByPosition(1).findViewById(R.id.img_content).getVisibility());
    }

    @Test
    public void loadMoreAddsNextPageThenRefreshReloadsFirst() throws Exception {
        UltimateRecyclerView list = open();
        // Reaching position 4, the last row of the first page, triggers load-more; settle and
        // later let the request and its result run, which appends 102 and 101.
        list.mRecyclerView.scrollToPosition(4);
        TestSupport.settle();
        later();
        assertEquals("107 106 105 104 103 102 101", titles(list));
        // Position 6 is the last of the seven mails; reaching it again adds nothing, so the count
        // stays at 7.
        list.mRecyclerView.scrollToPosition(6);   // the last page: nothing more
        TestSupport.settle();
        later();
        assertEquals(7, adapter(list).getAdapterItemCount());

        TestSupport.swipeDown(list.mRecyclerView, list, 50);
        // The swipe only starts the spinner; the refresh itself has not run yet.
        assertTrue(list.mSwipeRefreshLayout.isRefreshing());
        // Robolectric never ends the spinner's animation, whose end calls the refresh listener
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // The listener is read from the private mListener field and called directly, which runs
        // the refresh that the swipe would have triggered.
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(list.mSwipeRefreshLayout)).onRefresh();
        // later runs twice before the list is read, and the list must be back to the first five
        // ids.
        later();
        later();
        assertEquals("107 106 105 104 103", titles(list));
    }

    @Test
    public void offlineShowsCachedMails() {
        open();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the active network removed, the second open can only list mails that the first open
        // left behind.
        shadowOf(cm).setActiveNetworkInfo(null);
        UltimateRecyclerView list = open();
        assertEquals("107 106 105 104 103", titles(list));
    }

    /** Taps row pos of the list and opens the details screen it asks for. */
    private MySoal_Details tapRow(UltimateRecyclerView list, int pos) {
        return TestSupport.tapRow(main, list.mRecyclerView, pos, MySoal_Details.class);
    }

    @Test
    public void mailDetailsShowItsImagesInThePager() {
        // Row 0 is mail 107, the one with two images.
        MySoal_Details d = tapRow(open(), 0);
        View root = d.findViewById(android.R.id.content);
        assertEquals("MySoal Selanjutnya", String.valueOf(d.getSupportActionBar().getTitle()));
        assertEquals("Anjing liar", text(root, R.id.txtFeedTitle));
        assertEquals("Operasi tangkapan anjing liar akan diadakan bulan ini.", text(root, R.id.txtFeed).trim());
        assertEquals("Me", text(root, R.id.txtFeedMsgType));
        assertEquals("07 May 2018, 09:16 AM", text(root, R.id.txtMsgDateTime));
        assertEquals("Pejabat Daerah", text(root, R.id.txtFeedOleh));
        ViewPager pager = d.findViewById(R.id.mViewPager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(2, pager.getAdapter().getCount());
        // The arrows move the pager by one item in each direction.
        d.findViewById(R.id.right_nav).performClick();
        assertEquals(1, pager.getCurrentItem());
        d.findViewById(R.id.left_nav).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void singleImageShowsInThePagerWithoutArrows() {
        UltimateRecyclerView list = open();
        MySoal_Details d = tapRow(list, 3);   // 104 "Jalan berlubang": one image
        ViewPager pager = d.findViewById(R.id.mViewPager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(View.GONE, d.findViewById(R.id.right_nav).getVisibility());
        d = tapRow(list, 1);                  // 106: no image
        // Mail 106 has no image, so the pager is hidden rather than left empty.
        assertEquals(View.GONE, d.findViewById(R.id.mViewPager).getVisibility());
    }

    @Test
    public void floatingButtonOpensComposeWithTheSitesRecipients() {
        UltimateRecyclerView list = open();
        // The floating button sits beside the list in its parent, not inside the list view.
        View fab = ((View) list.getParent()).findViewById(R.id.fab);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        // The click only starts an intent; the test takes it and builds the compose activity from
        // it, as the system would.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MySoalCompose.class.getName(), intent.getComponent().getClassName());
        MySoalCompose c = Robolectric.buildActivity(MySoalCompose.class, intent).setup().get();
        // Lets the recipient lookup finish before its adapter is read.
        TestSupport.settle();
        assertEquals("Hantar Aduan", String.valueOf(c.getSupportActionBar().getTitle()));
        TagsEditText et = c.findViewById(R.id.etPBT);
        assertEquals("Sila Pilih Penerima", String.valueOf(et.getHint()));
        ListAdapter a = et.getAdapter();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < a.getCount(); i++) names.append(a.getItem(i)).append('|');
        // Five entries: a placeholder first, then three sites and finally "Semua", each followed
        // by '|'.
        assertEquals("- Sila Pilih -|SK Taman Ria|SK Bukit Indah|SMK Seri Mutiara|Semua|", names.toString());

        // a tap on the field's right-hand icon offers the categories
        long t = SystemClock.uptimeMillis();
        // A down event and an up event 50 ms later at getRight() - 2 make a tap just inside the
        // field's right edge, where the icon sits.
        et.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, et.getRight() - 2, 10, 0));
        et.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, et.getRight() - 2, 10, 0));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        // The dialog is the support AlertDialog, whose list holds three categories with "JKKK"
        // first.
        android.widget.ListView items = ((android.support.v7.app.AlertDialog) dialog).getListView();
        assertEquals(3, items.getAdapter().getCount());
        assertEquals("JKKK", String.valueOf(items.getAdapter().getItem(0)));
    }

    @Test
    public void composeLoadsRecipientsOffTheUiThread() {
        List<Runnable> held = new ArrayList<>();
        // Each AsyncTask's work is queued into held instead of being run, so nothing runs until
        // the test runs it.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        MySoalCompose c = Robolectric.buildActivity(MySoalCompose.class).setup().get();
        TagsEditText et = c.findViewById(R.id.etPBT);
        // An empty adapter right after setup shows that onCreate returned before the lookup ran.
        assertEquals(0, et.getAdapter().getCount());   // onCreate did not wait for the lookup
        held.forEach(Runnable::run);
        TestSupport.settle();
        // Once the held work has run and the main thread has settled, the same five entries as in
        // the previous test arrive.
        assertEquals(5, et.getAdapter().getCount());
    }

    @Test
    public void refreshBeforeAnyListIsBuiltKeepsTheScreen() {
        // commit writes synchronously, so the expired token is stored before startMain reads it.
        TestSupport.prefs().edit().putString("token", "expired").commit();   // the token exchange gives no token
        UltimateRecyclerView list = open();
        TestSupport.pullDown(list);
        // The refresh ends with this toast; reaching the assertion shows the screen did not throw.
        assertEquals("Invalid token", ShadowToast.getTextOfLatestToast());
    }

    /** Lets the open MySoal screen's inbox calls answer body instead of the server. */
    private void serveInbox(final String body) throws Exception {
        // Swaps the fragment's private ws field for a Webservice whose inbox call returns body for
        // every page; all other calls still reach the server.
        Field ws = MySoalFragment.class.getDeclaredField("ws");
        ws.setAccessible(true);
        ws.set(main.getSupportFragmentManager().findFragmentByTag("MySoal"), new Webservice(main) {
            @Override
            public String getMySoalPetiMasuk(String token, int page) {
                return body;
            }
        });
    }

    @Test
    public void inboxPageWithoutPagingDismissesTheLoadingDialog() throws Exception {
        UltimateRecyclerView list = open();
        // An empty mail list with no paging key; even then the loading dialog must be dismissed.
        serveInbox("{\"mail\":[]}");
        TestSupport.pullDown(list);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void mailWithoutSenderShowsABlankBadge() throws Exception {
        UltimateRecyclerView list = open();
        // One mail with empty sender and author, and a paging block with nextPage false, so no
        // further page is asked for.
        serveInbox("{\"mail\":[{\"id\":\"1\",\"user_id\":\"1\",\"title\":\"T\",\"summary\":\"S\",\"content\":\"C\","
                + "\"created\":\"2018-05-01 10:00:00\",\"category\":\"\",\"folders\":\"\",\"ori_date\":\"\",\"ori_time\":\"\",\"time\":\"\","
                + "\"email\":\"\",\"sender\":\"\",\"date\":\"2018-05-01\",\"comment\":0,\"author\":\"\"}],\"paging\":[{\"page\":1,\"nextPage\":false,\"pageCount\":1}]}");
        TestSupport.pullDown(list);
        // Both the list row and the details screen must still give the small badge a drawable.
        assertNotNull(((ImageView) TestSupport.row(list.mRecyclerView, 0).findViewById(R.id.img_small)).getDrawable());
        MySoal_Details d = tapRow(list, 0);
        assertNotNull(((ImageView) d.findViewById(R.id.img_small)).getDrawable());
    }

    @Test
    public void headerRowLeavesTheLastMailShown() throws Exception {
        UltimateRecyclerView list = open();
        // Sets a plain View as the adapter's private header, which takes position 0 and moves the
        // mails down one place.
        Field header = UltimateViewAdapter.class.getDeclaredField("customHeaderView");
        header.setAccessible(true);
        header.set(adapter(list), new View(main));
        adapter(list).notifyDataSetChanged();
        // With the header at 0, positions 1 to 5 hold the five mails, so position 5 must show the
        // fifth and last mail, not an empty row.
        assertEquals("Longkang tersumbat", text(TestSupport.row(list.mRecyclerView, 5), R.id.txtFeedTitle));
    }
}

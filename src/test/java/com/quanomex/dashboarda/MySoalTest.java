package com.quanomex.dashboarda;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.quanomex.dashboarda.adapter.MySoalRVAdapter;

import mabbas007.tagsedittext.TagsEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5 jobs 1-3: the MySoal inbox, a mail's details and the compose screen, against the fake server. */
@RunWith(RobolectricTestRunner.class)
public class MySoalTest {
    private MasterMain main;

    @Before
    public void setUp() {
        TestSupport.login();
    }

    /** Opens MySoal from the drawer and returns its list. */
    private UltimateRecyclerView open() {
        main = Robolectric.buildActivity(MasterMain.class).setup().get();
        TestSupport.settle();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_mySoal, 0);
        TestSupport.settle();
        return main.getSupportFragmentManager().findFragmentByTag("MySoal").getView().findViewById(R.id.my_recycler_view);
    }

    private static MySoalRVAdapter adapter(UltimateRecyclerView list) {
        return (MySoalRVAdapter) list.mRecyclerView.getAdapter();
    }

    private static String titles(UltimateRecyclerView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < adapter(list).getAdapterItemCount(); i++) b.append(adapter(list).getItem(i).mail.id).append(' ');
        return b.toString().trim();
    }

    /** Lets the fragment's 1 s delays pass, then waits for the requests. */
    private static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        TestSupport.settle();
    }

    private static String text(View v, int id) {
        return String.valueOf(((TextView) v.findViewById(id)).getText());
    }

    @Test
    public void inboxListsFirstPageNewestFirst() {
        UltimateRecyclerView list = open();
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
        assertEquals(View.GONE, list.mRecyclerView.getLayoutManager().findViewByPosition(1).findViewById(R.id.img_content).getVisibility());
    }

    @Test
    public void loadMoreAddsNextPageThenRefreshReloadsFirst() throws Exception {
        UltimateRecyclerView list = open();
        list.mRecyclerView.scrollToPosition(4);
        TestSupport.settle();
        later();
        assertEquals("107 106 105 104 103 102 101", titles(list));
        list.mRecyclerView.scrollToPosition(6);   // the last page: nothing more
        TestSupport.settle();
        later();
        assertEquals(7, adapter(list).getAdapterItemCount());

        list.mRecyclerView.scrollToPosition(0);
        TestSupport.settle();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 20, 0));
        for (int i = 1; i <= 8; i++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 50, 20 + 50 * i, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 420, 0));
        assertTrue(list.mSwipeRefreshLayout.isRefreshing());
        // Robolectric never ends the spinner's animation, whose end calls the refresh listener
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(list.mSwipeRefreshLayout)).onRefresh();
        later();
        later();
        assertEquals("107 106 105 104 103", titles(list));
    }

    @Test
    public void offlineShowsCachedMails() {
        open();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        UltimateRecyclerView list = open();
        assertEquals("107 106 105 104 103", titles(list));
    }

    /** Taps row pos of the list and opens the details screen it asks for. */
    private MySoal_Details tapRow(UltimateRecyclerView list, int pos) {
        list.mRecyclerView.scrollToPosition(pos);
        TestSupport.settle();
        list.mRecyclerView.getLayoutManager().findViewByPosition(pos).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MySoal_Details.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MySoal_Details.class, intent).setup().get();
    }

    @Test
    public void mailDetailsShowItsImagesInThePager() {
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
        assertEquals(View.GONE, d.findViewById(R.id.mViewPager).getVisibility());
    }

    @Test
    public void floatingButtonOpensComposeWithTheSitesRecipients() {
        UltimateRecyclerView list = open();
        View fab = ((View) list.getParent()).findViewById(R.id.fab);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MySoalCompose.class.getName(), intent.getComponent().getClassName());
        MySoalCompose c = Robolectric.buildActivity(MySoalCompose.class, intent).setup().get();
        assertEquals("Hantar Aduan", String.valueOf(c.getSupportActionBar().getTitle()));
        TagsEditText et = c.findViewById(R.id.etPBT);
        assertEquals("Sila Pilih Penerima", String.valueOf(et.getHint()));
        ListAdapter a = et.getAdapter();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < a.getCount(); i++) names.append(a.getItem(i)).append('|');
        assertEquals("- Sila Pilih -|SK Taman Ria|SK Bukit Indah|SMK Seri Mutiara|Semua|", names.toString());

        // a tap on the field's right-hand icon offers the categories
        long t = SystemClock.uptimeMillis();
        et.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, et.getRight() - 2, 10, 0));
        et.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, et.getRight() - 2, 10, 0));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        android.widget.ListView items = ((android.support.v7.app.AlertDialog) dialog).getListView();
        assertEquals(3, items.getAdapter().getCount());
        assertEquals("JKKK", String.valueOf(items.getAdapter().getItem(0)));
    }
}

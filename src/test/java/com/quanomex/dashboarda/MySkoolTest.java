/*
 * Drives the MySkool module in Robolectric against the fake server. Most tests log in, start the
 * main activity, pick the MySkool drawer entry and read the fragment tagged "MySkool" through its
 * recycler view. The open helper stores the activity in main and the fragment's root in page, so
 * list, titles, drag and tapRow must only be called after open. The remaining tests skip the
 * drawer: they build the details activity or the adapter directly, swap the adapter's image loader
 * by reflection, or write to the local feed database.
 */
package com.quanomex.dashboarda;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quanomex.dashboarda.adapter.MySkoolRVAdapter;
import com.quanomex.dashboarda.database.DBSkoolFeedHelper;
import com.quanomex.dashboarda.model.MySkool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static com.quanomex.dashboarda.TestSupport.row;
import static com.quanomex.dashboarda.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The MySkool inbox and a post's details, against the fake server. */
@RunWith(RobolectricTestRunner.class)
public class MySkoolTest {
    /**
     * Set by each open call; tapRow passes it so the details activity the tap starts can be caught
     * from this activity.
     */
    private MasterMain main;
    /**
     * Replaced on every open, so after a second open the helpers read the new fragment's views
     * rather than the old ones.
     */
    private View page;

    @Before
    public void setUp() {
        // Runs before each test, so screens built with or without open all start from the same
        // login.
        TestSupport.login();
    }

    /** Opens MySkool from the drawer and returns its list. */
    private RecyclerView open() {
        main = TestSupport.startMain();
        TestSupport.drawer(main, R.id.nav_mySkool);
        // If the drawer did not attach a fragment with this tag, findFragmentByTag returns null
        // and getView throws here, failing the test at the point of cause.
        page = main.getSupportFragmentManager().findFragmentByTag("MySkool").getView();
        return list();
    }

    private RecyclerView list() {
        // Looks the list up afresh from page on each call instead of caching it, so a reopened
        // screen's list is used.
        return TestSupport.ptrList(page.findViewById(R.id.my_recycler_view));
    }

    /** The titles of all rows, binding each in turn. */
    private String titles() {
        RecyclerView rv = list();
        StringBuilder b = new StringBuilder();
        // Appends '|' after every title, so five rows give five separators and match PAGE1, which
        // also ends with a bar.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) b.append(text(row(rv, i), R.id.txtFeedTitle)).append('|');
        return b.toString();
    }

    /** Drags the list by dy pixels as a finger would (positive: pull down at the top). */
    private void drag(float dy) {
        TestSupport.drag(page.findViewById(R.id.my_recycler_view), dy);
    }

    /**
     * The expected first page as titles() builds it: five titles in list order, each followed by
     * '|'; the paging test compares against it again after a reload.
     */
    private static final String PAGE1 = "Pemeriksaan gigi|Kelas tambahan|Lawatan sambil belajar|Yuran tambahan|Cuti peristiwa|";

    @Test
    public void inboxListsFirstPageNewestFirst() {
        RecyclerView rv = open();
        assertEquals(PAGE1, titles());
        // Scroll first and let the main thread settle: findViewByPosition returns null for a row
        // that is not laid out.
        rv.scrollToPosition(2);
        TestSupport.settle();
        View row = rv.getLayoutManager().findViewByPosition(2);
        // Trimmed so that surrounding whitespace in the bound text does not affect the comparison.
        assertEquals("Lawatan ke Zoo Negara untuk murid tahun 4.", text(row, R.id.txtFeed).trim());
        assertEquals("SK Bukit Indah", text(row, R.id.txtFeedOleh));
        assertEquals("2018-06-05 08:34:00", text(row, R.id.txtFeedDateTime));
        assertEquals("Me", text(row, R.id.txtFeedMsgType));
        // This post has an image, so img_content must be visible and the small badge must hold a
        // drawable.
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_content).getVisibility());
        assertNotNull(((ImageView) row.findViewById(R.id.img_small)).getDrawable());
    }

    @Test
    public void pullUpAddsNextPageOncePullDownReloadsFirst() {
        open();
        // A negative drag pulls up at the end of the list and asks for the next page; its two
        // titles are appended, giving 5 + 2 = 7 rows.
        drag(-400);
        assertEquals(PAGE1 + "Hari Sukan|Mesyuarat PIBG|", titles());
        drag(-400);   // after the last page nothing is added again
        assertEquals(7, list().getAdapter().getItemCount());
        // A positive drag at the top reloads: the first page replaces the list rather than being
        // appended, so five rows remain.
        drag(400);
        assertEquals(PAGE1, titles());
    }

    @Test
    public void offlineShowsCachedPosts() {
        open();
        // With the active network removed, the second open can only show posts that the first
        // open's load left behind.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        open();
        assertEquals(PAGE1, titles());
    }

    /** Taps row pos and opens the details screen it asks for. */
    private MySkool_Details tapRow(int pos) {
        // The expected class makes the helper fail if the tap starts some other screen.
        return TestSupport.tapRow(main, list(), pos, MySkool_Details.class);
    }

    @Test
    public void postDetailsShowTextAuthorAndImages() {
        open();
        // Row 6 only exists once the second page is loaded, so the list is pulled up first.
        drag(-400);
        MySkool_Details d = tapRow(6);   // "Mesyuarat PIBG": two images
        View root = d.findViewById(android.R.id.content);
        assertEquals("MySkool Selanjutnya", String.valueOf(d.getSupportActionBar().getTitle()));
        assertEquals("Mesyuarat PIBG", text(root, R.id.txtFeedTitle));
        assertEquals("Mesyuarat agung PIBG akan diadakan pada hari Sabtu di dewan sekolah.", text(root, R.id.txtFeed).trim());
        assertEquals("2018-06-01 08:30:00", text(root, R.id.txtMsgDateTime));
        assertEquals("Cikgu Aminah", text(root, R.id.txtFeedOleh));
        ViewPager pager = d.findViewById(R.id.mViewPager);
        assertEquals(2, pager.getAdapter().getCount());
        // Each arrow moves the pager by one item: right goes to 1, and left goes back to 0.
        d.findViewById(R.id.right_nav).performClick();
        assertEquals(1, pager.getCurrentItem());
        d.findViewById(R.id.left_nav).performClick();
        assertEquals(0, pager.getCurrentItem());

        d = tapRow(2);                   // "Lawatan sambil belajar": one image, shown without arrows
        pager = d.findViewById(R.id.mViewPager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(View.GONE, d.findViewById(R.id.left_nav).getVisibility());
        // The post in row 0 has no image, so its details screen hides the pager entirely.
        assertEquals(View.GONE, tapRow(0).findViewById(R.id.mViewPager).getVisibility());
    }

    /** A details screen for a post by createdBy, to host rows too. */
    private static MySkool_Details details(String createdBy) {
        // Builds only the extras the details screen reads; createdBy is passed in so a test can
        // supply an empty author.
        Intent i = new Intent().putExtra("title", "Notis").putExtra("content", "<p>Notis</p>").putExtra("createdBy", createdBy);
        // setup runs the activity through creation and resume, so its views are bound before the
        // test reads them.
        return Robolectric.buildActivity(MySkool_Details.class, i).setup().get();
    }

    @Test
    public void postWithoutSchoolOrCreatorShowsBlankBadges() {
        MySkool_Details d = details("");
        // Even with an empty author the small badge must get a drawable.
        assertNotNull(((ImageView) d.findViewById(R.id.img_small)).getDrawable());
        ArrayList<MySkool> posts = new ArrayList<>();
        posts.add(new MySkool());   // no school
        MySkoolRVAdapter a = new MySkoolRVAdapter(d, posts);
        // The FrameLayout only gives the inflater a parent; view type 0 is the single row kind
        // this test uses.
        MySkoolRVAdapter.DataObjectHolder h = a.onCreateViewHolder(new FrameLayout(d), 0);
        a.onBindViewHolder(h, 0);
        assertNotNull(((ImageView) h.itemView.findViewById(R.id.img_small)).getDrawable());
    }

    @Test
    public void lateImageDoesNotLandOnARecycledRow() throws Exception {
        // Records each load request as its uri and listener, in call order, so the test can answer
        // them later and out of order.
        final List<Object[]> loads = new ArrayList<>();
        ArrayList<MySkool> posts = new ArrayList<>();
        for (String img : new String[]{"a.jpg", "b.jpg"}) {
            MySkool p = new MySkool();
            // Each post's content holds one img tag, which gives the two rows distinct image uris.
            p.data.content = "<img src=\"http://127.0.0.1:18080/img/" + img + "\">";
            p.data.school = "SK Taman Ria";
            posts.add(p);
        }
        MySkool_Details d = details("Cikgu Lim");
        MySkoolRVAdapter a = new MySkoolRVAdapter(d, posts);
        // Replaces the adapter's private loader by reflection so that no network fetch happens;
        // only the loadImage(String, listener) overload is overridden, so the adapter must call
        // that overload for the request to be recorded.
        Field f = MySkoolRVAdapter.class.getDeclaredField("imageLoader");
        f.setAccessible(true);
        f.set(a, new ImageLoader() {
            @Override
            public void loadImage(String uri, ImageLoadingListener listener) {
                loads.add(new Object[]{uri, listener});
            }
        });
        MySkoolRVAdapter.DataObjectHolder h = a.onCreateViewHolder(new FrameLayout(d), 0);
        a.onBindViewHolder(h, 0);
        // Rebinding the same holder to row 1 before any answer arrives mimics the list recycling
        // the view.
        a.onBindViewHolder(h, 1);   // recycled for row 1 before row 0's image arrives
        // Two separate bitmaps let assertSame tell which answer ended up in the view.
        Bitmap b0 = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), b1 = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        ((ImageLoadingListener) loads.get(1)[1]).onLoadingComplete((String) loads.get(1)[0], null, b1);
        ((ImageLoadingListener) loads.get(0)[1]).onLoadingComplete((String) loads.get(0)[0], null, b0);
        assertSame(b1, ((BitmapDrawable) ((ImageView) h.itemView.findViewById(R.id.img_content)).getDrawable()).getBitmap());
    }

    @Test
    public void cachedPostKeepsReadmore() {
        MySkool post = new MySkool();
        // Id 9 is the key that getMySkoolDetails reads back below.
        post.data.id = 9;
        post.data.readmore = true;
        DBSkoolFeedHelper db = new DBSkoolFeedHelper(RuntimeEnvironment.getApplication());
        db.saveFeed(post);
        // Index 0 assumes this post is the only one in the fresh test database; readmore is
        // checked both through the list read and through the single-post read.
        assertTrue(db.getFeeds().get(0).data.readmore);
        assertTrue(db.getMySkoolDetails(9).data.readmore);
    }
}

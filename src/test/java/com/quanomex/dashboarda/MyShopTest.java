/*
 * Drives MyShop's four product tabs, paging and pull-to-refresh, the product details screen with
 * its slideshow and first reviews, and the all-reviews screen against the fake server. slow
 * replaces the JVM default ProxySelector with one that blocks matching requests until a latch
 * opens, so a test can inspect a screen while a reply is pending. fastNetwork puts the saved
 * selector back after each test. open starts the logged-in main screen and picks MyShop from the
 * drawer; tab selects a tab and returns its page, and list takes the inner RecyclerView out of the
 * UltimateRecyclerView.
 */
package com.quanomex.dashboarda;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.quanomex.dashboarda.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MyShop's product tabs, product details and all reviews against the fake server. */
@RunWith(RobolectricTestRunner.class)
public class MyShopTest {
    /**
     * Captured when the class loads, before any test replaces the selector.
     */
    static final ProxySelector NET = ProxySelector.getDefault();
    private MasterMain main;

    @After
    public void fastNetwork() {
        // Restoring it stops a blocking selector from holding requests in later tests.
        ProxySelector.setDefault(NET);
    }

    /** Holds the app's requests whose path contains part until the latch returned opens (20 s at most), as a slow network would. */
    static CountDownLatch slow(String part) {
        CountDownLatch open = new CountDownLatch(1);
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                try {
                    // Only matching paths wait; select runs on the thread opening the connection,
                    // so only that request is held, for up to 20 s before it goes ahead anyway.
                    if (uri.getPath().contains(part)) open.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that catching the exception cleared.
                    Thread.currentThread().interrupt();
                }
                // Every request, held or not, then connects directly.
                return List.of(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        return open;
    }

    /** Opens MyShop from the drawer of the logged-in main screen. */
    private void open() {
        main = TestSupport.startMain();
        TestSupport.drawer(main, R.id.nav_myShop);
    }

    /** Selects a tab as a tap on it would and returns its page. */
    private View tab(int section) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(section).select();
        TestSupport.settle();
        // The page is found through the "MyShop" fragment and the tab's section number.
        return TestSupport.tabPage(main, "MyShop", "myshop_section", section);
    }

    private static RecyclerView list(View page) {
        // The list is the mRecyclerView field inside UltimateRecyclerView.
        return ((UltimateRecyclerView) page.findViewById(R.id.my_recycler_view)).mRecyclerView;
    }

    private static void scrollToEnd(RecyclerView rv) {
        // Scrolling to the last index is what triggers loading the next page.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        TestSupport.settle();
    }

    /** Taps row 0 of a tab and returns the intent it started. */
    private Intent tapFirst(View page) {
        // findViewByPosition returns null for a row that is not laid out, so row 0 must be on
        // screen.
        list(page).getLayoutManager().findViewByPosition(0).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void tabsListTheirOwnProducts() {
        TestSupport.login();
        open();
        TabLayout tabs = main.findViewById(R.id.tabs);
        String[] titles = {"Terkini", "Popular", "Review", "Tempatan"};
        // each tab's order: newest, most viewed, most reviewed, newest of the user's own site (site 5)
        String[] first = {"Kain Batik Terengganu", "Durian Musang King (1kg)", "Sambal Nyet Berapi", "Selendang Chiffon"};
        // Review lists 6 products; the other tabs fill a first page of 10.
        int[] rows = {10, 10, 6, 10};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], String.valueOf(tabs.getTabAt(i).getText()));
            RecyclerView rv = list(tab(i));
            assertEquals(rows[i], rv.getAdapter().getItemCount());
            assertEquals(first[i], text(rv.getLayoutManager().findViewByPosition(0), R.id.txtTitle));
        }
        // tabs that come back list their products once: Review, then Terkini, then Review again
        assertEquals(10, list(tab(0)).getAdapter().getItemCount());
        RecyclerView review = list(tab(2));
        // Coming back to Review after Terkini keeps 6 rows, not 12.
        assertEquals(6, review.getAdapter().getItemCount());
        View row = review.getLayoutManager().findViewByPosition(0);
        // The price shows RM with two decimals, the rating is about 4.2 and the count text starts
        // with the number of reviews.
        assertEquals("RM 15.90", text(row, R.id.txtPrice));
        assertEquals(4.2f, ((RatingBar) row.findViewById(R.id.ratingBar)).getRating(), 0.05f);
        assertTrue(text(row, R.id.txtCount).startsWith("5 ulasan"));
    }

    @Test
    public void scrollingToTheEndAddsPagesAndPullingDownReloads() throws Exception {
        TestSupport.login();
        open();
        View page = tab(3);
        RecyclerView rv = list(page);
        assertEquals(10, rv.getAdapter().getItemCount());
        scrollToEnd(rv);
        // The second page adds 2 rows, giving 12.
        assertEquals(12, rv.getAdapter().getItemCount());
        scrollToEnd(rv);
        assertEquals(12, rv.getAdapter().getItemCount()); // last page reached

        ViewGroup swipe = ((UltimateRecyclerView) page.findViewById(R.id.my_recycler_view)).mSwipeRefreshLayout;
        // A 60 px pull starts the refresh.
        TestSupport.swipeDown(rv, swipe, 60);
        TestSupport.endSpinner(swipe);
        TestSupport.later(); // the tab's 1 s delay
        // After the reload the list is back to its first page of 10.
        assertEquals(10, rv.getAdapter().getItemCount());
        assertEquals("Selendang Chiffon", text(rv.getLayoutManager().findViewByPosition(0), R.id.txtTitle));
    }

    @Test
    public void productDetailsShowPhotosSellerAndFirstReviewsThenAllReviews() throws Exception {
        TestSupport.login();
        open();
        Intent intent = tapFirst(tab(1));
        assertEquals(MyShopDetails.class.getName(), intent.getComponent().getClassName());
        // Product 19, the first Popular row, is passed as a long extra.
        assertEquals(19L, intent.getLongExtra("id", 0));

        MyShopDetails details = Robolectric.buildActivity(MyShopDetails.class, intent).setup().get();
        TestSupport.settle();
        View root = details.getWindow().getDecorView();
        assertEquals("Maklumat Produk", String.valueOf(details.getSupportActionBar().getTitle()));
        assertEquals("Durian Musang King (1kg)", text(root, R.id.txtTitle));
        assertEquals("RM 60.00", text(root, R.id.txtPrice));
        assertEquals(4.75f, ((RatingBar) root.findViewById(R.id.ratingBar)).getRating(), 0.1f);
        assertEquals("Kategori : Buah-buahan", text(root, R.id.txtCategory));
        assertEquals("Lokasi : Jalan Karak, Bentong, Pahang", text(root, R.id.txtCity));
        assertEquals("Durian Musang King segar dari Bentong.", text(root, R.id.txtInfoProduct).trim());
        assertEquals("Ladang Durian Bentong", text(root, R.id.txtName));
        assertEquals("0175544332", text(root, R.id.txtPhone));
        assertEquals("durianbentong@example.com", text(root, R.id.txtEmail));
        assertEquals("Tiada GST", text(root, R.id.txtGst));

        // three photos, and the slideshow moves on by itself every 3 s (first tick shows page 0)
        ViewPager pager = root.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // A real sleep, because the slideshow runs on wall-clock time; 6.5 s spans the 3 s ticks
        // needed to reach page 1, and settle follows before the pager is read.
        Thread.sleep(6500);
        TestSupport.settle();
        assertEquals(1, pager.getCurrentItem());

        // 4 reviews: the first 3 shown, with "read more"
        ViewGroup reviews = root.findViewById(R.id.my_recycler_view);
        // The review list is child 1 of the UltimateRecyclerView's layout.
        RecyclerView reviewList = (RecyclerView) reviews.getChildAt(1);
        assertEquals(3, reviewList.getAdapter().getItemCount());
        assertEquals("Isi tebal dan manis, memang berbaloi.", text(reviewList.getChildAt(0), R.id.txtComment));
        View readMore = root.findViewById(R.id.llReadMore);
        assertEquals(View.VISIBLE, readMore.getVisibility());
        readMore.performClick();
        Intent all = shadowOf(details).getNextStartedActivity();
        assertEquals(MyShopReviews.class.getName(), all.getComponent().getClassName());

        MyShopReviews reviewsScreen = Robolectric.buildActivity(MyShopReviews.class, all).setup().get();
        View r = reviewsScreen.getWindow().getDecorView();
        assertEquals("All Reviews", String.valueOf(reviewsScreen.getSupportActionBar().getTitle()));
        assertEquals("Durian Musang King (1kg)", text(r, R.id.txtTitle));
        assertEquals("RM 60.00", text(r, R.id.txtPrice));
        assertEquals(View.GONE, r.findViewById(R.id.llReadMore).getVisibility());
        RecyclerView allList = (RecyclerView) ((ViewGroup) r.findViewById(R.id.my_recycler_view)).getChildAt(1);
        assertEquals(4, allList.getAdapter().getItemCount());
        // Counting every comment view on the screen shows that all 4 review rows are laid out.
        assertEquals(4, TestSupport.textViews(r, "").stream().filter(v -> v.getId() == R.id.txtComment).count());
    }

    @Test
    public void productWithFewReviewsHidesReadMore() {
        TestSupport.login();
        // Product 15 has a single review, so no read-more link is needed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyShopDetails.class).putExtra("id", 15L);
        View root = Robolectric.buildActivity(MyShopDetails.class, intent).setup().get().getWindow().getDecorView();
        TestSupport.settle();
        assertEquals("Kain Batik Terengganu", text(root, R.id.txtTitle));
        assertEquals("Lokasi : Kampung Penambang, Kelantan", text(root, R.id.txtCity));
        RecyclerView reviewList = (RecyclerView) ((ViewGroup) root.findViewById(R.id.my_recycler_view)).getChildAt(1);
        assertEquals(1, reviewList.getAdapter().getItemCount());
        assertEquals(View.GONE, root.findViewById(R.id.llReadMore).getVisibility());
    }

    @Test
    public void sellerWithGstShowsItsNumber() {
        TestSupport.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyShopDetails.class).putExtra("id", 7L);
        View root = Robolectric.buildActivity(MyShopDetails.class, intent).setup().get().getWindow().getDecorView();
        TestSupport.settle();
        // A seller with a GST number shows that number instead of the no-GST text.
        assertEquals("001234567890", text(root, R.id.txtGst));
    }

    @Test
    public void productDetailsOpenWhileTheProductIsOnItsWay() {
        TestSupport.login();
        // The product request is held, so the screen is built while the reply is pending.
        CountDownLatch arrive = slow("/myshop/api/product/");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyShopDetails.class).putExtra("id", 7L);
        View root = Robolectric.buildActivity(MyShopDetails.class, intent).setup().get().getWindow().getDecorView();
        // The title stays empty until the reply arrives, and the screen opens anyway.
        assertEquals("", text(root, R.id.txtTitle));
        arrive.countDown();
        TestSupport.settle();
        assertEquals("Baju Kurung Moden", text(root, R.id.txtTitle));
    }

    @Test
    public void leavingProductDetailsStopsTheirSlideshow() throws Exception {
        TestSupport.login();
        // A snapshot taken before the screen opens lets the slideshow's new thread be told apart.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyShopDetails.class).putExtra("id", 7L);
        ActivityController<MyShopDetails> screen = Robolectric.buildActivity(MyShopDetails.class, intent).setup();
        TestSupport.settle();
        Thread timer = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !before.contains(t) && t.getName().startsWith("Timer-")).findFirst().get();
        screen.pause().stop().destroy();
        // Waits up to 2 s for the thread to end after destroy.
        timer.join(2000);
        assertFalse(timer.isAlive());
    }

    @Test
    public void scrollingWhileAPullDownReloadsShowsNoStaleRows() {
        TestSupport.login();
        open();
        View page = tab(3);
        RecyclerView rv = list(page);
        // Installed after the first page loaded, so only the reload is held.
        CountDownLatch arrive = slow("/myshop/api/products/local");
        ViewGroup swipe = ((UltimateRecyclerView) page.findViewById(R.id.my_recycler_view)).mSwipeRefreshLayout;
        TestSupport.swipeDown(rv, swipe, 60);
        TestSupport.endSpinner(swipe);
        // 1.1 s covers the tab's 1 s delay; the list is cleared and the reload is pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)); // list cleared, reload on its way
        rv.scrollBy(0, 300);
        // Scrolling while the list is empty must lay out no rows from the old data.
        assertEquals(0, rv.getChildCount());
        arrive.countDown();
        TestSupport.settle();
        // Once the held reply arrives, the first page of 10 is shown.
        assertEquals(10, rv.getAdapter().getItemCount());
    }

    @Test
    public void searchActionOpensSearchProduct() {
        TestSupport.login();
        open();
        shadowOf(main).clickMenuItem(R.id.action_search);
        assertEquals(SearchProduct.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void expiredSessionGetsNoShopTokenAndNoLocalProducts() {
        TestSupport.login();
        Context c = RuntimeEnvironment.getApplication();
        c.getSharedPreferences(c.getString(R.string.sessionString), Context.MODE_PRIVATE).edit()
                .putString("token", "expired").remove("myshop_token").commit();
        open();
        // The failure shows the invalid-session toast.
        assertTrue(ShadowToast.showedToast("Sesi tidak sah. Sila log masuk semula."));
        View page = tab(3);
        // Tempatan needs the shop token, so it shows its no-data panel and hides the list.
        assertEquals(View.VISIBLE, page.findViewById(R.id.rlNoData).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.my_recycler_view).getVisibility());
        // the other tabs need no shop token
        assertEquals(10, list(tab(0)).getAdapter().getItemCount());
    }
}

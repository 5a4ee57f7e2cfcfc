/*
 * Exercises the product search screen against the fake server: the form's category and state
 * lists, keyword and filtered searches, paging by pulling the results list up, opening a result's
 * details, and the back key. open() saves the session, builds SearchProduct and waits for its
 * requests. results() takes the RecyclerView out of its pull-to-refresh wrapper, and titles()
 * reads each row by scrolling to it. After each test the JVM-wide default ProxySelector is set
 * back to MyShopTest.NET.
 */
package com.quanomex.dashboarda;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.quanomex.dashboarda.model.Category;
import com.quanomex.dashboarda.model.State;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Product search (form lists, filters, results, paging, details, back). */
@RunWith(RobolectricTestRunner.class)
public class SearchProductTest {
    private SearchProduct search;

    @After
    public void fastNetwork() {
        // ProxySelector.setDefault is JVM-wide, so this reset reaches every later test in the same
        // JVM.
        ProxySelector.setDefault(MyShopTest.NET);
    }

    private SearchProduct open() {
        TestSupport.login();
        search = Robolectric.buildActivity(SearchProduct.class).setup().get();
        TestSupport.settle();
        return search;
    }

    private RecyclerView results() {
        return TestSupport.ptrList(search.findViewById(R.id.my_recyclerview_activity));
    }

    /**
     * Each position is read through TestSupport.row, which scrolls to it first because only
     * attached rows have views. The list then returns to the top so later getChildAt calls see the
     * first rows.
     */
    private List<String> titles() {
        List<String> out = new ArrayList<>();
        RecyclerView rv = results();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) out.add(TestSupport.text(TestSupport.row(rv, i), R.id.txtTitle));
        rv.scrollToPosition(0);
        TestSupport.settle();
        return out;
    }

    private String title() {
        return String.valueOf(search.getSupportActionBar().getTitle());
    }

    /** Drags the results list up at its end as a finger would. */
    private void pullUp() {
        // A negative dy drags upward from the list's bottom end, which asks for the next page.
        TestSupport.drag(search.findViewById(R.id.my_recyclerview_activity), -400);
    }

    @Test
    public void formShowsCategoryAndStateListsFromTheServer() {
        open();
        assertEquals("Carian Produk", title());
        SpinnerAdapter cats = ((Spinner) search.findViewById(R.id.sp_kategori)).getAdapter();
        // Five entries, with the "-Sila pilih-" placeholder at index 0 ahead of the server's
        // categories.
        assertEquals(5, cats.getCount());
        assertEquals("-Sila pilih-", ((Category) cats.getItem(0)).name);
        assertEquals("Pertanian", ((Category) cats.getItem(4)).name);
        SpinnerAdapter states = ((Spinner) search.findViewById(R.id.sp_negeri)).getAdapter();
        assertEquals(15, states.getCount());
        assertEquals("Kelantan", ((State) states.getItem(3)).name);
        // For Kelantan the state's item id equals its position, 3.
        assertEquals(3, states.getItemId(3));
        // The subcategory, site and results sections stay hidden until they are used.
        assertEquals(View.GONE, search.findViewById(R.id.llSubKategori).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.llSite).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.my_recyclerview_activity).getVisibility());
    }

    @Test
    public void formOpensWhileItsListsAreOnTheirWay() {
        TestSupport.login();
        // The categories response is held until the returned latch counts down.
        CountDownLatch arrive = MyShopTest.slow("/myshop/api/categories");
        search = Robolectric.buildActivity(SearchProduct.class).setup().get();
        Spinner categories = search.findViewById(R.id.sp_kategori);
        // A null adapter shows that setup finished without waiting for the categories.
        assertNull(categories.getAdapter());
        arrive.countDown();
        TestSupport.settle();
        assertEquals(5, categories.getAdapter().getCount());
    }

    @Test
    public void keywordSearchListsResultsThatOpenDetailsAndBackReturnsToTheForm() {
        open();
        ((SearchView) search.findViewById(R.id.search_product)).setQuery("batik", true);
        TestSupport.settle();
        assertEquals("Senarai Produk", title());
        // A search swaps the form for the results list and retitles the screen.
        assertEquals(View.GONE, search.findViewById(R.id.svSearch).getVisibility());
        assertEquals(List.of("Kain Batik Terengganu", "Batik Lukis Sutera"), titles());

        // titles() left the list at the top, so child 1 is position 1, "Batik Lukis Sutera", whose
        // details id is 17.
        results().getChildAt(1).performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(MyShopDetails.class.getName(), intent.getComponent().getClassName());
        assertEquals(17L, intent.getLongExtra("id", 0));

        // The first back returns from the results to the form without finishing; only the second
        // back finishes.
        search.onBackPressed();
        assertEquals(View.VISIBLE, search.findViewById(R.id.svSearch).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.my_recyclerview_activity).getVisibility());
        assertFalse(search.isFinishing());
        search.onBackPressed();
        assertTrue(search.isFinishing());
    }

    @Test
    public void stateAndPriceRangeReachTheSearch() {
        open();
        ((Spinner) search.findViewById(R.id.sp_negeri)).setSelection(3); // Kelantan
        TestSupport.settle();
        // drag the upper price thumb from its end to the middle of the bar (RM 1500)
        View bar = search.findViewById(R.id.seekbar);
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        // Presses from the right edge, stepping 2 px left, until the bar reports pressed, meaning
        // the upper thumb was hit; it gives up at the midpoint.
        for (int x = bar.getWidth() - 1; x > bar.getWidth() / 2 && !bar.isPressed(); x -= 2)
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        assertTrue(bar.isPressed());
        // Moving to the middle and lifting sets the upper bound; half the bar reads RM 1500.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
        assertEquals("RM 1500", String.valueOf(((TextView) search.findViewById(R.id.seekValuemax)).getText()));

        // Sends the form with the Kelantan state and the RM 1500 upper price.
        search.findViewById(R.id.btnHantar).performClick();
        TestSupport.settle();
        // Kelantan's six products but the RM 2400 songket
        assertEquals(List.of("Kain Batik Terengganu", "Batik Lukis Sutera", "Bakul Rotan", "Wau Bulan Hiasan",
                "Tikar Mengkuang"), titles());
    }

    @Test
    public void pullingUpAddsTheNextPageOfResults() {
        open();
        search.findViewById(R.id.btnHantar).performClick();
        TestSupport.settle();
        // Results come in pages of ten: 10, then 20, then 24 once the last page brings four more.
        assertEquals(10, results().getAdapter().getItemCount());
        pullUp();
        assertEquals(20, results().getAdapter().getItemCount());
        pullUp();
        assertEquals(24, results().getAdapter().getItemCount());
        pullUp(); // last page: nothing more to ask for
        assertEquals(24, results().getAdapter().getItemCount());
    }

    @Test
    public void searchWithNoMatchKeepsTheForm() {
        open();
        ((SearchView) search.findViewById(R.id.search_product)).setQuery("tiada-produk-ini", true);
        TestSupport.settle();
        // With no match, a toast shows and the form stays with its title unchanged.
        assertEquals("No record found", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, search.findViewById(R.id.svSearch).getVisibility());
        assertEquals("Carian Produk", title());
    }
}

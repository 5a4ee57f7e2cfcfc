/*
 * Opens MyHealth from MasterMain's drawer and checks its blood-pressure and body-weight tab lists
 * against the fake server: rows, the status shown for each reading, paging with drag gestures, the
 * empty state, closed dialogs after a failed load, and offline refresh. openTab stores the started
 * activity in main, which other calls such as TestSupport.tabPage then use. Tests that change the
 * server's answers rely on answerNormally running after each test to restore them.
 */
package com.quanomex.dashboarda;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import static com.quanomex.dashboarda.TestSupport.row;
import static com.quanomex.dashboarda.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** MyHealth's blood-pressure and body-weight tabs against the fake server. */
@RunWith(RobolectricTestRunner.class)
public class MyHealthTest {
    private MasterMain main;
    @After
    public void answerNormally() {
        // Runs after every test, so a reply that one test changed through TestSupport.answer never
        // reaches the next one.
        TestSupport.answerNormally();
    }

    /** Logs in, opens MyHealth from the drawer and returns the tab page of the given section. */
    private View openTab(int section) {
        main = TestSupport.startMain();
        TestSupport.drawer(main, R.id.nav_myHealth);
        // Sections are 1-based here: 1 is the blood-pressure tab and 2 the body-weight tab.
        return TestSupport.tabPage(main, "MyHealth", "myhealth_section", section);
    }

    private static RecyclerView list(View page) {
        // The page's list view wraps the RecyclerView, and ptrList returns the inner one whose
        // adapter holds the rows.
        return TestSupport.ptrList(page.findViewById(R.id.my_recycler_view));
    }

    /** Drags the list by dy pixels as a finger would (positive: pull down at the top). */
    private static void drag(View page, float dy) {
        TestSupport.drag(page.findViewById(R.id.my_recycler_view), dy);
    }

    @Test
    public void bloodPressureTabListsPagesAndReloads() {
        TestSupport.login();
        View page = openTab(1);
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals("TEKANAN DARAH", String.valueOf(tabs.getTabAt(0).getText()));
        assertEquals("BERAT BADAN", String.valueOf(tabs.getTabAt(1).getText()));
        RecyclerView rv = list(page);
        // The first page holds 10 readings.
        assertEquals(10, rv.getAdapter().getItemCount());
        // newest first: 12 Mar 08:15, 126/83 mmHg, pulse 73, "Normal" band
        View row = rv.getLayoutManager().findViewByPosition(0);
        assertEquals("12", text(row, R.id.txtDay));
        assertEquals("Mar", text(row, R.id.txtMonth));
        assertEquals("08:15 AM", text(row, R.id.txtTime));
        assertEquals("126/83", text(row, R.id.txtmmhg));
        assertEquals("73", text(row, R.id.txtBPM));
        assertEquals("Normal", text(row, R.id.txtStatus));

        // A negative drag pulls up at the bottom of the list and loads the next page: 10 rows
        // become 12.
        drag(page, -400);
        assertEquals(12, list(page).getAdapter().getItemCount());
        // A second pull at the end leaves 12, because the server has no more pages.
        drag(page, -400);   // last page: nothing more is added
        assertEquals(12, list(page).getAdapter().getItemCount());
        // The list is scrolled back to the top first, so the positive drag below counts as a
        // pull-to-refresh.
        list(page).scrollToPosition(0);
        TestSupport.settle();
        // A refresh replaces the list with the first page again, so the count falls from 12 back
        // to 10.
        drag(page, 400);
        assertEquals(10, list(page).getAdapter().getItemCount());
    }

    @Test
    public void statusFollowsTheReadingsColour() {
        TestSupport.login();
        RecyclerView rv = list(openTab(1));
        // rows newest first: 119/77 "Optimal", 150/95 "Hyper 1", 138/88 "Tinggi" shown on #FFC107,
        // 162/102 "Hyper 2"
        assertEquals("119/77 Optimal", status(row(rv, 1)));
        assertEquals("150/95 Hyper 1", status(row(rv, 2)));
        View high = row(rv, 4);
        assertEquals("138/88 Tinggi", status(high));
        // Row 4's date-and-time background must hold this exact opaque ARGB colour, the same one
        // the comment above names for "Tinggi".
        assertEquals(0xFFFFC107, ((ColorDrawable) high.findViewById(R.id.llBgDateTime).getBackground()).getColor());
        assertEquals("162/102 Hyper 2", status(row(rv, 7)));
    }

    @Test
    public void bodyWeightTabListsTheUsersWeights() {
        TestSupport.login();
        View page = openTab(2);
        RecyclerView rv = list(page);
        assertEquals(10, rv.getAdapter().getItemCount());
        View row = rv.getLayoutManager().findViewByPosition(0);
        assertEquals("23", text(row, R.id.txtDay));
        assertEquals("65.2", text(row, R.id.txtWeight));
        assertEquals("23.9", text(row, R.id.txtBMI));
        assertEquals("21.9", text(row, R.id.txtFat));
        assertEquals("2.8", text(row, R.id.txtBone));
        assertEquals("50.9", text(row, R.id.txtNetWeight));
        // Body weight pages the same way as blood pressure: one pull at the bottom grows the list
        // from 10 to 12.
        drag(page, -400);
        assertEquals(12, list(page).getAdapter().getItemCount());
    }

    @Test
    public void unknownSessionShowsNoData() {
        TestSupport.login();
        Context c = RuntimeEnvironment.getApplication();
        // A token the server does not know makes the first page come back with no rows.
        c.getSharedPreferences(c.getString(R.string.sessionString), Context.MODE_PRIVATE).edit()
                .putString("token", "no-such-token").commit();
        View page = openTab(1);
        assertEquals(0, list(page).getAdapter().getItemCount());
        // With no rows, the page shows this message and the no-data image.
        assertEquals("Tiada maklumat dijumpai", text(page, R.id.txtNoSignal));
        assertEquals(View.VISIBLE, page.findViewById(R.id.imgNoData).getVisibility());
    }

    @Test
    public void failedLoadsCloseTheirLoadingDialogs() throws IOException {
        TestSupport.login();
        // Every path starting with /myhealth/api/ now answers with an HTML body instead of data,
        // so the first-page load of both tabs fails.
        TestSupport.answer("/myhealth/api/", "<html>Ralat pelayan</html>", 0);   // both tabs' first pages
        openTab(1);
        // Each loading dialog shown during those failed loads must be closed afterwards.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
    }

    @Test
    public void pullDownWithoutNetworkKeepsTheRows() {
        TestSupport.login();
        // Both tab pages are opened before the network goes away, so each already holds its first
        // page.
        View bp = openTab(1), bw = TestSupport.tabPage(main, "MyHealth", "myhealth_section", 2);
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        drag(bp, 400);
        drag(bw, 400);
        // Refreshing offline must keep the rows already on screen rather than clear them.
        assertEquals(10, list(bp).getAdapter().getItemCount());
        assertEquals(10, list(bw).getAdapter().getItemCount());
    }

    private static String status(View row) {
        // Joins the reading and its status with a space, so one assertion checks both, for example
        // "119/77 Optimal".
        return text(row, R.id.txtmmhg) + " " + text(row, R.id.txtStatus);
    }
}

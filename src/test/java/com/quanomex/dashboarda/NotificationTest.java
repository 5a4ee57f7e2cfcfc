package com.quanomex.dashboarda;

import android.support.v4.app.Fragment;
import android.view.View;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.quanomex.dashboarda.fragment.NotificationFragment;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import static com.quanomex.dashboarda.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The notices list, marking a notice read and opening its module, against the fake server.
 *  Ordered by name: the tapping test marks notices read on the server, so it runs after the list's. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NotificationTest {
    private MasterMain main;

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    private UltimateRecyclerView open() {
        return open(TestSupport.TOKEN);
    }

    /** Logs in with token, opens the main screen and taps the toolbar's notification action; returns the list. */
    private UltimateRecyclerView open(String token) {
        // The token is overwritten after login and before the main screen starts, so the server
        // answers for that user.
        TestSupport.login();
        TestSupport.prefs().edit().putString("token", token).commit();
        main = TestSupport.startMain();
        ((View) main.findViewById(R.id.txtNoti).getParent()).performClick();
        TestSupport.settle();
        // Guards that the tap replaced the content frame before the list is read.
        assertTrue(shown() instanceof NotificationFragment);
        return shown().getView().findViewById(R.id.ultRV);
    }

    private static View row(UltimateRecyclerView list, int pos) {
        return TestSupport.row(list.mRecyclerView, pos);
    }

    @Test
    public void noticesListNewestFirstWithUnreadShaded() {
        UltimateRecyclerView list = open();
        assertEquals(4, list.mRecyclerView.getAdapter().getItemCount());
        View r = row(list, 0);
        assertEquals("Pentadbir Sistem menghantar mesej kepada anda: Sila kemas kini rekod kesihatan anda.", text(r, R.id.txtMsgTitle));
        assertEquals("2024-06-10 10:00:00", text(r, R.id.txtMsgRespond));
        // Unread rows get a background, and read rows have none at all.
        assertTrue(r.findViewById(R.id.rlNotificationRvItem).getBackground() != null);
        assertNull(row(list, 3).findViewById(R.id.rlNotificationRvItem).getBackground());
    }

    @Test
    public void tappingANoticeMarksItReadAndAMyHealthNoticeOpensMyHealth() {
        UltimateRecyclerView list = open();
        row(list, 1).performClick();            // a site notice: marked read, the list stays
        TestSupport.settle();
        assertTrue(shown() instanceof NotificationFragment);

        // Opening again fetches the notices anew, so row 1 now comes back read.
        list = open();                          // the server now has it read
        assertNull(row(list, 1).findViewById(R.id.rlNotificationRvItem).getBackground());
        row(list, 0).performClick();            // a "My Health" module notice
        TestSupport.settle();
        assertTrue(shown() instanceof MyHealthTabs);
        assertEquals("My Health", String.valueOf(main.getSupportActionBar().getTitle()));
    }

    @Test
    public void readNoticesScrolledIntoViewAreNotShaded() {
        UltimateRecyclerView list = open("tok-siti");  // eight notices, the six oldest read
        // Scrolling 2000 px reuses rows scrolled off the top for the ones below.
        list.mRecyclerView.scrollBy(0, 2000);          // rows scrolled off the top are reused below
        TestSupport.settle();
        // Row 7 is read, so the reused row must lose any shading left from an unread row.
        assertNull(list.mRecyclerView.getLayoutManager().findViewByPosition(7).findViewById(R.id.rlNotificationRvItem).getBackground());
    }
}

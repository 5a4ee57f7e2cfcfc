/*
 * Robolectric tests of the games screen, run against the fake server that TestSupport sets up.
 * setUp logs in, starts MasterMain and opens the games item from the drawer. The tests check the
 * leaderboard rows and the user's rank text, pull-to-refresh, returning to the screen, opening it
 * while requests are held back, and the play button. They read views from whatever fragment is in
 * flContent.
 */
package com.quanomex.dashboarda;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.quanomex.dashboarda.fragment.GamesFragment;
import com.quanomex.dashboarda.fragment.MyKomunitiFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.quanomex.dashboarda.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game leaderboard, the user's rank and the play button, against the fake server. */
@RunWith(RobolectricTestRunner.class)
public class GamesTest {
    /**
     * This package name drives both expected play-button intents: the store link, and the fake
     * launcher activity registered later.
     */
    private static final String GAME = "com.kuacistudio.durianruntuh";
    private MasterMain main;
    private View root;

    @Before
    public void setUp() {
        TestSupport.login();
        main = TestSupport.startMain();
        TestSupport.drawer(main, R.id.nav_games);
        // Checking the type first makes a wrong screen fail clearly here rather than as a null
        // view later.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof GamesFragment);
        root = main.getSupportFragmentManager().findFragmentById(R.id.flContent).getView();
    }

    /**
     * findViewByPosition returns null for rows that are not laid out, so only rows visible on
     * screen can be read this way.
     */
    private String rowText(UltimateRecyclerView list, int pos, int id) {
        return text(list.mRecyclerView.getLayoutManager().findViewByPosition(pos), id);
    }

    @Test
    public void leaderboardShowsTopTenAndTheUsersRankAndRefreshReloadsIt() {
        UltimateRecyclerView list = root.findViewById(R.id.my_recycler_view);
        // The rank and score are fixed values from the fake server, joined with a line break.
        assertEquals("Anda berada di tempat ke: 8\nMarkah: 640", String.valueOf(((TextView) root.findViewById(R.id.txtMyRank)).getText()));
        assertEquals(10, list.mRecyclerView.getAdapter().getItemCount());
        assertEquals("1", rowText(list, 0, R.id.txtRank));
        assertEquals("Pemain 1", rowText(list, 0, R.id.txtName));
        assertEquals("1500", rowText(list, 0, R.id.txtScore));

        // After a refresh there are still 10 rows, so reloading replaces the list rather than
        // appending to it.
        TestSupport.pullDown(list);
        assertEquals(10, list.mRecyclerView.getAdapter().getItemCount());
    }

    @Test
    public void comingBackShowsTheTopTenOnce() {
        // Opening another screen and pressing Back returns to the games screen with a fresh view.
        TestSupport.drawer(main, R.id.nav_mySoal);
        main.onBackPressed();
        TestSupport.settle();
        root = main.getSupportFragmentManager().findFragmentById(R.id.flContent).getView();
        // Exactly 10 means coming back did not add a second copy of the leaderboard.
        assertEquals(10, ((UltimateRecyclerView) root.findViewById(R.id.my_recycler_view)).mRecyclerView.getAdapter().getItemCount());
    }

    @Test
    public void leavingWithinASecondOfAPullEndsTheRefresh() {
        UltimateRecyclerView list = root.findViewById(R.id.my_recycler_view);
        // Starts a refresh with a short pull, then advances the main looper 300 ms, well inside
        // one second.
        TestSupport.swipeDown(list.mRecyclerView, list, 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        TestSupport.endSpinner(list.mSwipeRefreshLayout);
        main.onBackPressed();
        TestSupport.later();
        // Leaving games during a refresh must end on the community screen, and the delayed work
        // must not block or undo that.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof MyKomunitiFragment);
    }

    @Test
    public void leaderboardOpensWhileTheRequestsAreSlow() {
        // Leaves the games screen first, so the next open starts with no leaderboard loaded.
        main.onBackPressed();
        TestSupport.settle();
        CountDownLatch slow = new CountDownLatch(1);
        // Requests block on the latch until countDown; ended reports whether any held request has
        // finished.
        AtomicBoolean ended = TestSupport.holdRequests(slow);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_games, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // If ended were already true, the screen would have waited for the network before showing.
        assertFalse("the screen waited for the requests", ended.get());
        // Releasing the latch lets the held requests finish; settle then runs their results so the
        // rank appears.
        slow.countDown();
        TestSupport.settle();
        root = main.getSupportFragmentManager().findFragmentById(R.id.flContent).getView();
        assertEquals("Anda berada di tempat ke: 8\nMarkah: 640", text(root, R.id.txtMyRank));
    }

    @Test
    public void playButtonOpensTheStorePageOrTheInstalledGame() {
        // With no matching app installed, the click opens the store page for the game.
        root.findViewById(R.id.fab).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + GAME, store.getDataString());

        ResolveInfo game = new ResolveInfo();
        game.activityInfo = new ActivityInfo();
        game.activityInfo.packageName = GAME;
        game.activityInfo.name = GAME + ".MainActivity";
        // Registers a fake launcher activity for the game package, so the next click finds it
        // installed and starts it directly.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(GAME), game);
        root.findViewById(R.id.fab).performClick();
        assertEquals(GAME + ".MainActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}

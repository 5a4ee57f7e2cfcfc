package com.quanomex.dashboarda;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.quanomex.dashboarda.fragment.GamesFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.quanomex.dashboarda.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4 job 8: the game leaderboard, the user's rank and the play button, against the fake server. */
@RunWith(RobolectricTestRunner.class)
public class GamesTest {
    private static final String GAME = "com.kuacistudio.durianruntuh";
    private MasterMain main;
    private View root;

    @Before
    public void setUp() {
        TestSupport.login();
        main = TestSupport.startMain();
        TestSupport.drawer(main, R.id.nav_games);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof GamesFragment);
        root = main.getSupportFragmentManager().findFragmentById(R.id.flContent).getView();
    }

    private String rowText(UltimateRecyclerView list, int pos, int id) {
        return text(list.mRecyclerView.getLayoutManager().findViewByPosition(pos), id);
    }

    @Test
    public void leaderboardShowsTopTenAndTheUsersRankAndRefreshReloadsIt() {
        UltimateRecyclerView list = root.findViewById(R.id.my_recycler_view);
        assertEquals("Anda berada di tempat ke: 8\nMarkah: 640", String.valueOf(((TextView) root.findViewById(R.id.txtMyRank)).getText()));
        assertEquals(10, list.mRecyclerView.getAdapter().getItemCount());
        assertEquals("1", rowText(list, 0, R.id.txtRank));
        assertEquals("Pemain 1", rowText(list, 0, R.id.txtName));
        assertEquals("1500", rowText(list, 0, R.id.txtScore));

        TestSupport.pullDown(list);
        assertEquals(10, list.mRecyclerView.getAdapter().getItemCount());
    }

    @Test
    public void playButtonOpensTheStorePageOrTheInstalledGame() {
        root.findViewById(R.id.fab).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + GAME, store.getDataString());

        ResolveInfo game = new ResolveInfo();
        game.activityInfo = new ActivityInfo();
        game.activityInfo.packageName = GAME;
        game.activityInfo.name = GAME + ".MainActivity";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(GAME), game);
        root.findViewById(R.id.fab).performClick();
        assertEquals(GAME + ".MainActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}

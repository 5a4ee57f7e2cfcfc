/*
 * Drives MasterMain, the drawer host, with a seeded session and checks its header, the fragment
 * and title each drawer item shows, back-press order, logout, and the data cached at start-up. The
 * helpers title(), shown() and header() all read the field main, so each test calls open() before
 * using them. loginSiti overwrites only some keys of the session that setUp already saved,
 * switching to the second seeded user. frames() draws the window repeatedly, so the drawer's close
 * animation reaches its end before its state is checked.
 */
package com.quanomex.dashboarda;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.quanomex.dashboarda.database.DBMyPlaceCategoryHelper;
import com.quanomex.dashboarda.database.DBStateHelper;
import com.quanomex.dashboarda.fragment.GamesFragment;
import com.quanomex.dashboarda.fragment.KospenFragment;
import com.quanomex.dashboarda.fragment.MyKomunitiFragment;
import com.quanomex.dashboarda.fragment.MyPlaceFragment;
import com.quanomex.dashboarda.fragment.MySkoolFragment;
import com.quanomex.dashboarda.fragment.MySoalFragment;
import com.quanomex.dashboarda.fragment.NotificationFragment;
import com.quanomex.dashboarda.fragment.ProfileFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer host, its start-up caches, profile link and notices, against the fake server. */
@RunWith(RobolectricTestRunner.class)
public class MasterMainTest {
    /**
     * Set by open(). The helpers read the most recently opened activity.
     */
    private MasterMain main;

    @Before
    public void setUp() {
        TestSupport.login();
    }

    /** Logs in as the second seeded user instead: Kospen status off, two unread notices. */
    private static void loginSiti() {
        // This runs after setUp's login, so keys it leaves alone, such as sitename, keep that
        // user's values. commit writes synchronously, before open() reads the preferences.
        TestSupport.prefs().edit()
                .putString("user_id", "2").putString("full_name", "Siti binti Omar").putString("token", "tok-siti").commit();
    }

    private MasterMain open() {
        main = TestSupport.startMain();
        return main;
    }

    private void drawer(int id) {
        TestSupport.drawer(main, id);
    }

    /** Draws the screen for 1.5 s of frames, so the drawer's slide animation runs to its end. */
    private void frames() {
        View decor = main.getWindow().getDecorView();
        // The bitmap matches the decor view's size, so each draw call covers the whole window.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // 30 steps of 50 ms make the 1.5 s the method's comment names, with a draw after each step
        // so the animation advances frame by frame.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(canvas);
        }
    }

    private Fragment shown() {
        // flContent holds the current screen's fragment, so this returns whatever the last
        // navigation put there.
        return main.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    private String title() {
        return String.valueOf(main.getSupportActionBar().getTitle());
    }

    private View header(int id) {
        // The header views are found inside the NavigationView's first header, not on the
        // activity's own layout.
        return ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(id);
    }

    @Test
    public void headerShowsUserAndMyKomunitiShowsFirst() {
        open();
        assertEquals("Ali bin Abu", ((TextView) header(R.id.txtUsername)).getText().toString());
        assertEquals("Pusat Internet Kampung Baru", ((TextView) header(R.id.txtSiteName)).getText().toString());
        assertTrue(shown() instanceof MyKomunitiFragment);
        assertEquals("MyKomuniti", title());
        assertTrue(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_myKomuniti).isChecked());
    }

    @Test
    public void drawerItemsOpenTheirScreensUnderTheirTitles() {
        open();
        // Each row holds a drawer id, the title it should set and the fragment class it should
        // show. The list ends on MyKomuniti, so the first screen can also be reopened from the
        // drawer.
        Object[][] items = {{R.id.nav_mySoal, "MySoal", MySoalFragment.class}, {R.id.nav_mySkool, "MySkool", MySkoolFragment.class},
                {R.id.nav_myHealth, "MyHealth", MyHealthTabs.class}, {R.id.nav_myShop, "MyShop", MyShopTabs.class},
                {R.id.nav_myPlace, "MyPlace", MyPlaceFragment.class}, {R.id.nav_myKomuniti, "MyKomuniti", MyKomunitiFragment.class}};
        for (Object[] item : items) {
            drawer((Integer) item[0]);
            assertEquals(item[2], shown().getClass());
            assertEquals(item[1], title());
        }
    }

    @Test
    public void kospenAndGamesHaveDrawerItems() {
        open();
        drawer(R.id.nav_kospen);
        assertEquals(KospenFragment.class, shown().getClass());
        assertEquals("Kospen", title());
        drawer(R.id.nav_games);
        assertEquals(GamesFragment.class, shown().getClass());
        assertEquals("Games", title());
    }

    @Test
    public void backClosesDrawerThenPopsThenFinishes() {
        open();
        drawer(R.id.nav_mySoal);
        DrawerLayout layout = main.findViewById(R.id.drawer_layout);
        // The drawer opens without animation, so the first back press below starts from a fully
        // open drawer.
        layout.openDrawer(GravityCompat.START, false);
        // The first back press only closes the drawer. frames() lets the close finish, and MySoal
        // stays shown.
        main.onBackPressed();
        frames();
        assertFalse(layout.isDrawerOpen(GravityCompat.START));
        assertTrue(shown() instanceof MySoalFragment);
        assertFalse(main.isFinishing());
        // The second back press pops the fragment back stack to MyKomuniti and restores its title.
        main.onBackPressed();
        TestSupport.settle();
        assertTrue(shown() instanceof MyKomunitiFragment);
        assertEquals("MyKomuniti", title());
        // With nothing left to pop, the third back press finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aboutOpensAboutScreenAndLogoutReturnsToLogin() {
        open();
        drawer(R.id.action_about);
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(About.class.getName(), about.getComponent().getClassName());
        // The About screen is built from the exact intent MasterMain sent.
        About screen = Robolectric.buildActivity(About.class, about).setup().get();
        assertEquals("About", String.valueOf(screen.getSupportActionBar().getTitle()));
        assertEquals("Versi 1.0", ((TextView) screen.findViewById(R.id.txtVersion)).getText().toString());

        // Logout starts LoginActivity, finishes this activity and clears user_id in the session
        // preferences named by R.string.sessionString.
        drawer(R.id.action_logout);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        Context c = RuntimeEnvironment.getApplication();
        assertEquals("", c.getSharedPreferences(c.getString(R.string.sessionString), 0).getString("user_id", ""));
    }

    @Test
    public void logoutAfterGoingBackOpensNoEarlierScreen() {
        open();
        drawer(R.id.nav_mySoal);
        main.onBackPressed();
        TestSupport.settle();
        // Logging out after popping back to the first screen must finish the activity without
        // putting an earlier screen back in flContent.
        drawer(R.id.action_logout);
        assertTrue(main.isFinishing());
        assertTrue(shown() instanceof MyKomunitiFragment);
    }

    @Test
    public void closingWhileStartupLoadsTakesItsDialogsAlong() {
        // An executor that ignores every task keeps the start-up loads from ever finishing, so
        // their loading dialog stays up.
        ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the server has not answered yet
        ActivityController<MasterMain> c = Robolectric.buildActivity(MasterMain.class).create();
        // create() alone is enough to show a start-up dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        c.destroy();
        // After destroy, every dialog shown so far must be dismissed.
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertFalse(d.isShowing());
    }

    @Test
    public void startupCachesMyPlaceStatesAndCategories() {
        open();
        DBStateHelper states = new DBStateHelper(main);
        // These counts and lookups come from the fake server's start-up replies, now held in local
        // tables: 16 states with Selangor as id 10, and 6 categories with category 1 described as
        // "Klinik".
        assertEquals(16, states.getStates().size());
        assertEquals(10, states.getStateId("Selangor"));
        DBMyPlaceCategoryHelper categories = new DBMyPlaceCategoryHelper(main);
        assertEquals(6, categories.getCategories().size());
        assertEquals("Klinik", categories.getCategoryDetails(1).getDesc());
    }

    @Test
    public void profileLinkShowsWhenKospenIsOnAndOpensProfil() {
        open();
        View link = header(R.id.txtUpdateProfile);
        // For the default user the update-profile link in the header is visible.
        assertEquals(View.VISIBLE, link.getVisibility());
        // Clicking it swaps ProfileFragment into flContent under the title "Profil".
        link.performClick();
        TestSupport.settle();
        assertTrue(shown() instanceof ProfileFragment);
        assertEquals("Profil", title());
    }

    @Test
    public void profileLinkStaysHiddenWhenKospenIsOff() {
        loginSiti();
        open();
        // For the second user the link is GONE rather than INVISIBLE, so it takes up no space in
        // the header.
        assertEquals(View.GONE, header(R.id.txtUpdateProfile).getVisibility());
    }

    @Test
    public void notificationActionShowsCountThenResetsAndOpensNotices() {
        loginSiti();
        open();
        TextView badge = main.findViewById(R.id.txtNoti);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        ((View) badge.getParent()).performClick();
        TestSupport.settle();
        assertEquals(View.GONE, badge.getVisibility());
        assertTrue(shown() instanceof NotificationFragment);
        assertEquals("Notifikasi", title());

        // Finishing and reopening shows that the reset lasts past the activity: the new instance's
        // badge is hidden too.
        main.finish();
        open();
        assertEquals(View.GONE, main.findViewById(R.id.txtNoti).getVisibility());
    }
}

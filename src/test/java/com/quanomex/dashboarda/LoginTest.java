/*
 * Drives the splash screen and the two-step login form in Robolectric and checks where each path
 * leads: the screen it starts, the toast it shows, and the session it saves to shared preferences
 * and the login table. The private helpers read the activity's views through the platform ids
 * android.R.id.edit, button1, title and message. Each test builds its own activity. Only the
 * failure test swaps in its own web-service answer. The other tests rely on the fake server's
 * replies, or on a session that TestSupport.login seeds.
 */
package com.quanomex.dashboarda;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quanomex.dashboarda.database.DBLoginHelper;
import com.quanomex.dashboarda.model.Login;
import com.quanomex.dashboarda.utils.Webservice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static com.quanomex.dashboarda.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash screen and the login, against the fake server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** The next activity started, skipping the phone-state permission request. */
    private static String started(Activity a) {
        // Each call takes intents off the shadow's started queue, so a second call never sees the
        // same intent again.
        Intent i;
        // Intents without a component are skipped, as the helper's own comment says of the
        // permission request. It returns null once the queue is empty.
        do i = shadowOf(a).getNextStartedActivity(); while (i != null && i.getComponent() == null);
        return i == null ? null : i.getComponent().getClassName();
    }

    /** Types into the current step and presses its button. */
    private static void enter(Activity a, String text) {
        ((EditText) a.findViewById(android.R.id.edit)).setText(text);
        // The same button either advances the form or submits it. settle runs afterwards so that
        // callers read the views only once the step has been handled.
        a.findViewById(android.R.id.button1).performClick();
        TestSupport.settle();
    }

    private static String stepTitle(Activity a) {
        return ((TextView) a.findViewById(android.R.id.title)).getText().toString();
    }

    private static String error(Activity a) {
        TextView e = a.findViewById(android.R.id.message);
        // A hidden message view counts as no error, so an assertion against "" means no error is
        // on screen.
        return e.getVisibility() == View.VISIBLE ? e.getText().toString() : "";
    }

    @Test
    public void splashWithNoUpdateOpensLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Right after setup nothing has started yet, so the hand-off to login only happens after a
        // delay.
        assertNull(started(splash));
        // Advancing the main looper by 1.5 s is enough for the delayed start to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(LoginActivity.class.getName(), started(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashOfAnOlderVersionAsksToUpdateFromTheStore() {
        Context c = RuntimeEnvironment.getApplication();
        // A versionCode of 0 in the shadow package manager, set before the splash is built, makes
        // the app older than any version the check compares against.
        shadowOf(c.getPackageManager()).getInternalMutablePackageInfo(c.getPackageName()).versionCode = 0;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's work is posted, so the looper is idled before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(c.getString(R.string.force_update_store_url), store.getDataString());
    }

    @Test
    public void formRefusesEmptyEmailAndShortPassword() {
        Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An empty email keeps the form on the email step and shows email_error.
        enter(a, "");
        assertEquals(a.getString(R.string.email), stepTitle(a));
        assertEquals(a.getString(R.string.email_error), error(a));
        enter(a, TestSupport.EMAIL);
        assertEquals(a.getString(R.string.password), stepTitle(a));
        // A four-character password is refused on the password step, and nothing is started.
        enter(a, "abcd");
        assertEquals(a.getString(R.string.password_error), error(a));
        assertNull(started(a));
    }

    @Test
    public void wrongPasswordShowsServerMessageAndReturnsToPasswordStep() {
        Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        enter(a, TestSupport.EMAIL);
        enter(a, "salah123");
        // The login call finishes off the main thread, so the test waits for the toast before it
        // asserts.
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Emel atau kata laluan tidak sah", ShadowToast.getTextOfLatestToast());
        assertEquals(a.getString(R.string.password), stepTitle(a));
        // A refused login writes no user_id, so the preference still reads as its default "".
        assertEquals("", prefs().getString("user_id", ""));
        assertNull(started(a));
    }

    @Test
    public void rightCredentialsSaveSessionAndOpenMasterMain() {
        Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        enter(a, TestSupport.EMAIL);
        enter(a, TestSupport.PASSWORD);
        TestSupport.waitFor(a::isFinishing);
        assertEquals(MasterMain.class.getName(), started(a));
        SharedPreferences p = prefs();
        assertEquals("1", p.getString("user_id", ""));
        assertEquals("Ali bin Abu", p.getString("full_name", ""));
        assertEquals("Pusat Internet Kampung Baru", p.getString("sitename", ""));
        assertEquals(TestSupport.TOKEN, p.getString("token", ""));
        // The event id comes back as an int preference, and the default 0 would show that it was
        // missing.
        assertEquals(1, p.getInt("event_id", 0));
        Login row = new DBLoginHelper(a).getLoginInfo(1);
        assertEquals(TestSupport.EMAIL, row.email);
        assertEquals(5, row.siteId);
        assertEquals(TestSupport.TOKEN, row.token);
        // Only user 1's row exists, so a lookup of id 2 finds nothing.
        assertNull(new DBLoginHelper(a).getLoginInfo(2));
    }

    @Test
    public void failedLoginSaysSoAndReturnsToPasswordStep() {
        Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // the server answers success but leaves out the user's details
        ReflectionHelpers.setField(a, "mWebservice", new Webservice(a) {
            // The subclass replaces the private mWebservice field through reflection, so the
            // activity's later login calls get this reply.
            @Override
            public String getLoginData(String url, String ic, String pass, String regid, String imei, String os) {
                // The reply reports success but carries no user fields, and the activity turns it
                // into error_technical_issue.
                return "{\"success\":1,\"message\":\"OK\"}";
            }
        });
        enter(a, TestSupport.EMAIL);
        enter(a, TestSupport.PASSWORD);
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(a.getString(R.string.error_technical_issue), ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(android.R.id.edit).isShown());

        // Without an active network the second attempt must fail with the same toast.
        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // The reset clears the first toast, so the waitFor below only passes on a new one.
        ShadowToast.reset();
        // The form is still on the password step, so entering only the password retries the login.
        enter(a, TestSupport.PASSWORD);
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(a.getString(R.string.error_technical_issue), ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(android.R.id.edit).isShown());
        assertNull(started(a));
    }

    @Test
    public void savedSessionSkipsTheForm() {
        // With a session already seeded, creating LoginActivity finishes it at once and opens
        // MasterMain without showing the form.
        TestSupport.login();
        Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(a.isFinishing());
        assertEquals(MasterMain.class.getName(), started(a));
    }
}

package com.quanomex.dashboarda;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the seeded user's session, waiting for background work, finding views by text. */
public final class TestSupport {
    /** The seeded user of stubs/server/seed.json; the server knows TOKEN as that user's session. */
    public static final String EMAIL = "ali@example.com", PASSWORD = "rahsia123", TOKEN = "tok-ali";

    private TestSupport() {
    }

    /** Saves the session that LoginActivity saves after the seeded user logs in. */
    public static void login() {
        Context c = RuntimeEnvironment.getApplication();
        c.getSharedPreferences(c.getString(R.string.sessionString), Context.MODE_PRIVATE).edit()
                .putString("user_id", "1").putString("email", EMAIL).putString("full_name", "Ali bin Abu")
                .putString("site_id", "5").putString("sitecode", "SITE005")
                .putString("sitename", "Pusat Internet Kampung Baru").putString("ic_no", "800101015555")
                .putString("token", TOKEN).putInt("event_id", 1).commit();
    }

    /** Runs the main looper and waits for AsyncTasks until both are idle (at most 15 s). */
    public static void settle() {
        waitFor(() -> true);
    }

    /** Runs the main looper and background tasks until the condition holds; fails after 15 s. */
    public static void waitFor(BooleanSupplier condition) {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 15000;
        int quiet = 0;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
            if (!busy && condition.getAsBoolean() && ++quiet >= 3) return;
            if (busy) quiet = 0;
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) throw new AssertionError("timed out waiting");
    }

    /** Every shown TextView under root whose text contains the given text. */
    public static List<TextView> textViews(View root, String text) {
        List<TextView> found = new ArrayList<>();
        collect(root, text, found);
        return found;
    }

    /** The first shown TextView under root containing the text, or null. */
    public static TextView findText(View root, String text) {
        List<TextView> found = textViews(root, text);
        return found.isEmpty() ? null : found.get(0);
    }

    private static void collect(View v, String text, List<TextView> found) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && String.valueOf(((TextView) v).getText()).contains(text)) found.add((TextView) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), text, found);
    }
}

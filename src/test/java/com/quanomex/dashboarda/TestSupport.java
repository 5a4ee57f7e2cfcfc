package com.quanomex.dashboarda;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the seeded user's session, waiting for background work, finding views by text,
 *  opening screens, reading rows and pulling lists as a finger would. */
public final class TestSupport {
    /** The seeded user of stubs/server/seed.json; the server knows TOKEN as that user's session. */
    public static final String EMAIL = "ali@example.com", PASSWORD = "rahsia123", TOKEN = "tok-ali";

    /**
     * The selector in place when this class loads, which answerNormally() restores.
     */
    private static final ProxySelector NORMAL = ProxySelector.getDefault();
    private static HttpServer proxy;

    private TestSupport() {
    }

    /** From now on the app's requests whose path contains part get body after delay ms, through a local proxy. */
    public static void answer(String part, String body, long delay) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port; the proxy built below reads it back through
        // getAddress().
        proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request gets the same body after the delay, with status 200, whatever was asked.
        // The sleep holds the server's thread for that long.
        proxy.createContext("/", x -> {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        proxy.start();
        Proxy via = new Proxy(Proxy.Type.HTTP, proxy.getAddress());
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only URIs whose path contains part go to the local proxy, which then stands in
                // for the server. All others connect directly.
                return Collections.singletonList(uri.getPath().contains(part) ? via : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
    }

    /** Ends answer: requests go to the fake server again. */
    public static void answerNormally() {
        ProxySelector.setDefault(NORMAL);
        if (proxy != null) proxy.stop(0);
        proxy = null;
    }

    /** Holds the queue of background requests, as a slow one would, until slow opens (3 s at most);
     *  the flag returned turns true once the queue goes on. */
    public static AtomicBoolean holdRequests(CountDownLatch slow) {
        AtomicBoolean ended = new AtomicBoolean();
        // AsyncTask.execute runs its tasks one after another, so any task executed after this one
        // waits until the latch opens. await returns after 3 s even if it stays shut, and ended
        // still turns true.
        AsyncTask.execute(() -> {
            try {
                slow.await(3, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ended.set(true);
        });
        return ended;
    }

    /** Saves the session that LoginActivity saves after the seeded user logs in. */
    public static void login() {
        // commit writes the values before returning, so the screen started next reads them.
        prefs().edit()
                .putString("user_id", "1").putString("email", EMAIL).putString("full_name", "Ali bin Abu")
                .putString("site_id", "5").putString("sitecode", "SITE005")
                .putString("sitename", "Pusat Internet Kampung Baru").putString("ic_no", "800101015555")
                .putString("token", TOKEN).putInt("event_id", 1).commit();
    }

    /** The app's session preferences (R.string.sessionString). */
    public static SharedPreferences prefs() {
        Context c = RuntimeEnvironment.getApplication();
        return c.getSharedPreferences(c.getString(R.string.sessionString), Context.MODE_PRIVATE);
    }

    /** Runs the main looper and waits for AsyncTasks until both are idle (at most 15 s). */
    public static void settle() {
        waitFor(() -> true);
    }

    /** Runs the main looper and background tasks until the condition holds; fails after 15 s. */
    public static void waitFor(BooleanSupplier condition) {
        // waitFor watches the pool that AsyncTasks run on to decide whether background work is
        // still going.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 15000;
        int quiet = 0;
        while (System.currentTimeMillis() < end) {
            // Running the main looper can start more AsyncTasks, so the pool is checked only after
            // it.
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
            // Needs three idle checks in a row, about 90 ms apart from the sleeps. A task may be
            // done yet not have posted its result, or the next serial task may not be queued yet.
            if (!busy && condition.getAsBoolean() && ++quiet >= 3) return;
            // Any busy check starts the count again. An idle check whose condition is still false
            // leaves the count as it is.
            if (busy) quiet = 0;
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One last run, so results posted just before the deadline still reach the condition.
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

    /** The text of the TextView id under root. */
    public static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    /** Starts MasterMain and waits for its first screen. */
    public static MasterMain startMain() {
        MasterMain main = Robolectric.buildActivity(MasterMain.class).setup().get();
        settle();
        return main;
    }

    /** Picks the drawer item navId as a tap on it would, then waits for its screen. */
    public static void drawer(MasterMain main, int navId) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(navId, 0);
        settle();
    }

    /** The page of the tab whose fragment has section under key in its arguments, in the tabbed screen added by tag. */
    public static View tabPage(FragmentActivity main, String tag, String key, int section) {
        Fragment tabs = main.getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment whose arguments lack key reads as 0 and so matches section 0.
        for (Fragment f : tabs.getChildFragmentManager().getFragments())
            if (f.getArguments().getInt(key) == section) return f.getView();
        throw new AssertionError("no tab " + section);
    }

    /** Scrolls the list to row pos, waits, and returns the row's view. */
    public static View row(RecyclerView list, int pos) {
        list.scrollToPosition(pos);
        settle();
        // Null if the row has not been laid out, even after the scroll.
        return list.getLayoutManager().findViewByPosition(pos);
    }

    /** Taps row pos of the list, checks that host was asked to start screen, and starts it with that intent. */
    public static <T extends Activity> T tapRow(Activity host, RecyclerView list, int pos, Class<T> screen) {
        row(list, pos).performClick();
        // Takes the intent off host's started list, so a later check will not see it again.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Lets the screens' 1 s delays pass, then waits for the requests. */
    public static void later() {
        // 1100 ms is the 1 s delays plus 100 ms to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        settle();
    }

    /** The list inside a pull-to-refresh view (its second child). */
    public static RecyclerView ptrList(View ptr) {
        return (RecyclerView) ((ViewGroup) ptr).getChildAt(1);
    }

    /** Drags a pull-to-refresh view by dy pixels as a finger would, from the list's end that way
     *  (positive: pull down at the top; negative: pull up at the bottom), then waits. */
    public static void drag(View ptr, float dy) {
        RecyclerView rv = ptrList(ptr);
        // A pull up starts at the last row and a pull down at the first, so the list cannot scroll
        // and the pull-to-refresh view takes the drag.
        rv.scrollToPosition(dy < 0 ? rv.getAdapter().getItemCount() - 1 : 0);
        settle();
        long t = SystemClock.uptimeMillis();
        // The finger lands 20 px inside the edge it moves away from.
        float y = dy > 0 ? 20 : ptr.getHeight() - 20;
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        for (int i = 1; i <= 4; i++)
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 50, y + dy * i / 4, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, y + dy, 0));
        settle();
    }

    /** Scrolls the list to its top, then swipes target down from y 20 in eight moves of step pixels, as a finger pulls to refresh. */
    public static void swipeDown(RecyclerView list, View target, int step) {
        list.scrollToPosition(0);
        settle();
        long t = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 20, 0));
        for (int i = 1; i <= 8; i++)
            target.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 50, 20 + step * i, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 20 + step * 8, 0));
    }

    /** Robolectric draws no frames, so it never calls the refresh spinner's onAnimationEnd, where
     *  SwipeRefreshLayout calls its refresh listener: ends it as a drawn frame would. */
    public static void endSpinner(ViewGroup swipe) {
        try {
            // View.onAnimationEnd is protected, hence reflection. It is called on every ImageView
            // child of the layout.
            Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            for (int i = 0; i < swipe.getChildCount(); i++)
                if (swipe.getChildAt(i) instanceof ImageView) end.invoke(swipe.getChildAt(i));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Pulls an UltimateRecyclerView down from its top as a finger would, then waits for the reload. */
    public static void pullDown(UltimateRecyclerView list) {
        swipeDown(list.mRecyclerView, list, 50);
        // Lets main-thread work posted for the next 300 ms, the start of the spinner, run before
        // it is ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        endSpinner(list.mSwipeRefreshLayout);
        later();
        // A second round passes any 1 s delay posted while the first round's requests were
        // settling.
        later();
    }

    private static void collect(View v, String text, List<TextView> found) {
        // A view that is not VISIBLE hides all it holds, so its whole subtree is skipped. Only
        // visibility flags are checked, not whether the view is on screen.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && String.valueOf(((TextView) v).getText()).contains(text)) found.add((TextView) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), text, found);
    }
}

/*
 * The start's device: Robolectric stands in for the phone. Opens the manifest's LAUNCHER activity, then reads
 * commands from stdin, one a line, and after each prints the screen (activity, title, texts with ids, dialogs,
 * toasts, intents that leave the app). Run by stubs/start; compiled with the tests but not itself a test.
 */
package com.quanomex.dashboarda.launcher;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Window;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric runs this single test as the whole session. Native graphics mode makes "shot" draw
 * real pixels, and the qualifiers give the app a 411 by 800 dp portrait screen to lay out on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h800dp")
public class Launcher {
    /**
     * Activity controllers in start order, with the top activity last; open, system and the end of
     * run push, pop and destroy them.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private Application app;
    /**
     * How many toasts the last printout had already seen, so show prints each new toast once.
     */
    private int toasts;

    /**
     * Exits with 0 when the test finished without failing, and 1 otherwise.
     */
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Launcher.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Grants every permission the manifest requests, so permission checks pass without a
        // dialog.
        app = RuntimeEnvironment.getApplication();
        // the user allows what the app asks for
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first activity that answers MAIN with LAUNCHER in this package; get(0) throws
        // if the manifest has none.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        open(launch.setClassName(app, info.activityInfo.name));
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Reads until stdin ends or "quit"; blank lines and lines starting with # are skipped
        // without a printout.
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            // Splits only at the first run of spaces: "type email a b" gives the command "type"
            // and the argument "email a b".
            String[] w = line.split("\\s+", 2);
            String arg = w.length > 1 ? w[1] : "";
            try {
                // A failing command is printed as an error and the session goes on; the screen is
                // still printed after it.
                if (!command(w[0], arg)) break;
            } catch (Throwable e) {
                System.out.println("error: " + e);
            }
            show();
        }
        while (!stack.isEmpty()) stack.remove(stack.size() - 1).pause().stop().destroy();
    }

    private boolean command(String cmd, String arg) throws Exception {
        // Once the app has closed, the stack is empty and this throws, which run prints as an
        // error.
        Activity a = top();
        // For two-part commands, p[0] is the view and p[1] the rest, spaces kept: for "email a b",
        // p is {"email", "a b"}.
        String[] p = arg.split("\\s+", 2);
        switch (cmd) {
            case "quit":
                return false;
            case "type": {
                EditText e = (EditText) find(p[0]);
                e.requestFocus();
                e.setText(p.length > 1 ? p[1] : "");
                break;
            }
            case "ime": {
                TextView t = (TextView) find(p[0]);
                // Keeps only the action bits of the IME options. A field with no action, or
                // "none", is sent DONE, so its editor listener still fires.
                int action = t.getImeOptions() & EditorInfo.IME_MASK_ACTION;
                t.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED || action == EditorInfo.IME_ACTION_NONE
                        ? EditorInfo.IME_ACTION_DONE : action);
                break;
            }
            case "tap":
                tap(find(arg));
                break;
            case "select": {
                AdapterView<?> list = (AdapterView<?>) find(p[0]);
                // Matches the item's toString or the text of the first TextView in a freshly built
                // row, and selects the first row that contains p[1].
                for (int i = 0; i < list.getCount(); i++)
                    if (String.valueOf(list.getItemAtPosition(i)).contains(p[1]) || itemText(list, i).contains(p[1])) {
                        list.setSelection(i);
                        break;
                    }
                break;
            }
            case "drawer": {
                DrawerLayout d = first(a.getWindow().getDecorView(), DrawerLayout.class);
                // With no argument, the start drawer opens at once without the slide.
                if (arg.isEmpty()) {
                    d.openDrawer(GravityCompat.START, false);
                    break;
                }
                Menu m = first(d, NavigationView.class).getMenu();
                // Runs the navigation item whose title matches case-insensitively, the same as a
                // tap in the open drawer.
                m.performIdentifierAction(item(m, arg).getItemId(), 0);
                break;
            }
            case "menu": {
                Toolbar t = first(a.getWindow().getDecorView(), Toolbar.class);
                MenuItem mi = item(t.getMenu(), arg);
                // An item with a clickable action view gets a tap on that view. Any other item
                // goes through the options panel, which reaches the activity's item handler.
                if (mi.getActionView() != null && mi.getActionView().hasOnClickListeners()) tap(mi.getActionView());
                else a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, mi);
                break;
            }
            case "back": {
                // A showing dialog takes the back press before the activity does.
                Dialog d = dialog();
                if (d != null) d.onBackPressed();
                else a.onBackPressed();
                break;
            }
            case "scroll": {
                View v = find(arg);
                // Uses the view itself if it is a RecyclerView. A list or a view that can still
                // scroll down is scrolled directly. Anything else is searched for the first
                // RecyclerView inside it.
                RecyclerView r = v instanceof RecyclerView ? (RecyclerView) v
                        : v instanceof AbsListView || v.canScrollVertically(1) ? null : first(v, RecyclerView.class);
                if (r != null) {
                    r.scrollToPosition(r.getAdapter().getItemCount() - 1);
                    // After jumping to the last row, a large scrollBy moves the list to its very
                    // end, so scroll listeners such as a load-more check see the last row.
                    r.scrollBy(0, 10000);
                } else if (v instanceof AbsListView) ((AbsListView) v).setSelection(((AbsListView) v).getCount() - 1);
                else v.scrollBy(0, v.getHeight());
                break;
            }
            case "pull": {
                View v = find(p[0]);
                SwipeRefreshLayout s = v instanceof SwipeRefreshLayout ? (SwipeRefreshLayout) v : first(v, SwipeRefreshLayout.class);
                // Without a refresh layout, or with "up", this sends a finger drag: ten moves 10
                // ms apart, then a lift at 120 ms.
                if (s == null || p.length > 1) { // a finger's drag: down from the top, or "up" at the end
                    // Down drags from y 10 to 80% of the height, and "up" drags the reverse: for a
                    // height of 1000 px, that is 10 to 800 in steps of 79.
                    float from = p.length > 1 ? v.getHeight() * 0.8f : 10, to = p.length > 1 ? 10 : v.getHeight() * 0.8f;
                    long t0 = SystemClock.uptimeMillis();
                    v.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, from, 0));
                    for (int i = 1; i <= 10; i++)
                        v.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + i * 10, MotionEvent.ACTION_MOVE, v.getWidth() / 2f, from + (to - from) * i / 10, 0));
                    v.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 120, MotionEvent.ACTION_UP, v.getWidth() / 2f, to, 0));
                    break;
                }
                // Reads the listener the support library keeps in its private field mListener, so
                // the name must match that library.
                Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
                f.setAccessible(true);
                // Shows the spinner first, as a real pull does, before calling the listener.
                s.setRefreshing(true);
                ((SwipeRefreshLayout.OnRefreshListener) f.get(s)).onRefresh();
                break;
            }
            case "wait":
                // The argument is in seconds, so "wait 1.5" runs settle until 1500 ms of the clock
                // have passed; each settle round moves the clock on by idleFor.
                for (long end = SystemClock.uptimeMillis() + (long) (Double.parseDouble(arg) * 1000); SystemClock.uptimeMillis() < end; )
                    settle();
                break;
            case "location": {
                LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
                // Gives both the GPS and network providers the same fresh fix and enables both, so
                // the app gets it whichever provider it asks.
                for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                    Location l = new Location(provider);
                    l.setLatitude(Double.parseDouble(p[0]));
                    l.setLongitude(Double.parseDouble(p[1]));
                    l.setTime(System.currentTimeMillis());
                    l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                    shadowOf(lm).setProviderEnabled(provider, true);
                    shadowOf(lm).simulateLocation(l);
                }
                break;
            }
            case "pick": {
                if (pending == null) throw new IllegalStateException("nothing waits for a file");
                // Answers the activity that started the pick with RESULT_OK and a file URI of the
                // absolute path.
                shadowOf(pendingFrom).receiveResult(pending.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(arg).getAbsoluteFile())));
                pending = null;
                break;
            }
            case "shot": {
                View root = dialog() != null ? dialog().getWindow().getDecorView() : a.getWindow().getDecorView();
                // The size is at least 1 by 1, since a bitmap of width or height 0 cannot be
                // created.
                Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(b));
                try (FileOutputStream out = new FileOutputStream(arg)) {
                    b.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("saved " + arg);
                break;
            }
            default:
                // Unknown commands print this list and change nothing.
                System.out.println("commands: type <id> <text> | ime <id> | tap <text|id> | select <id> <item> | drawer [title]"
                        + " | menu <title> | back | scroll <id> | pull <id> [up] | wait <s> | location <lat> <lng> | pick <file>"
                        + " | shot <file.png> | quit");
        }
        return true;
    }

    // ---- the system's part: starting and finishing activities

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private void open(Intent intent) {
        // Either clear flag destroys the whole stack before the new activity starts. Without them,
        // the old top is only paused and stopped and stays below.
        if ((intent.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)) != 0)
            while (!stack.isEmpty()) stack.remove(stack.size() - 1).pause().stop().destroy();
        else if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the new activity through create, start, post-create, resume and
            // becoming visible.
            ActivityController<? extends Activity> ctl = Robolectric.buildActivity(c, intent).setup();
            stack.add(ctl);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the looper and background tasks until quiet, starting and finishing activities as the system would. */
    private void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Stops after 3 quiet rounds in a row, or after 600 rounds: at most about 18 s of real
        // sleeping and 60 s of clock.
        for (int quiet = 0, n = 0; quiet < 3 && n < 600; n++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = system();
            // A round is quiet only if system changed nothing and the AsyncTask pool has neither
            // running nor queued tasks.
            quiet = changed || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() ? 0 : quiet + 1;
            try {
                // Real sleep gives background threads time to finish, because idling the looper
                // does not wait for them.
                Thread.sleep(30);
            } catch (InterruptedException ignored) {
            }
            // Moves the main looper's clock on by 100 ms, so delayed posts and timers come due.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (!stack.isEmpty()) scrolls(top().getWindow().getDecorView());
        }
    }

    /** Drawers and pagers slide in computeScroll, which only drawing calls, and nothing draws here. */
    private static void scrolls(View v) {
        v.computeScroll();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) scrolls(((ViewGroup) v).getChildAt(i));
    }

    /** Starts what the top activity asked for and removes finished activities; true when anything changed. */
    private boolean system() {
        if (stack.isEmpty()) return false;
        Activity a = top();
        ShadowActivity sa = shadowOf(a);
        // Started activities are recorded on the application; the top activity's for-result record
        // tells whether this one expects an answer.
        ShadowActivity.IntentForResult forResult = sa.peekNextStartedActivityForResult();
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null) {
            ComponentName cn = next.resolveActivity(app.getPackageManager());
            // Only an intent with an explicit component in this package opens here. Implicit ones
            // are printed as leaving the app, even if they would resolve inside it.
            boolean ours = next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName());
            // The records are matched by identity. A matching one is consumed; otherwise forResult
            // is dropped, so nothing waits for a pick.
            if (forResult != null && forResult.intent == next) sa.getNextStartedActivityForResult();
            else forResult = null;
            if (ours) {
                open(next);
            } else {
                System.out.println("intent leaves the app: " + next.getAction() + " " + (next.getData() != null ? next.getData() : "")
                        + (cn != null ? " -> " + cn.getClassName() : "") + (next.getType() != null ? " type " + next.getType() : ""));
                // A for-result intent that left the app is kept, so a later "pick" can answer it.
                if (forResult != null) {
                    pending = forResult;
                    pendingFrom = a;
                }
            }
            return true;
        }
        // A finished activity is popped and destroyed, and the one below restarts and resumes.
        if (a.isFinishing() || a.isDestroyed()) {
            stack.remove(stack.size() - 1).pause().stop().destroy();
            if (!stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
            else System.out.println("(the app has closed)");
            return true;
        }
        return false;
    }

    private ShadowActivity.IntentForResult pending; // a pick that left the app, waiting for its answer
    private Activity pendingFrom;

    // ---- finding and tapping views

    private View find(String what) {
        List<View> roots = new ArrayList<>();
        if (dialog() != null) roots.add(dialog().getWindow().getDecorView());
        roots.add(top().getWindow().getDecorView());
        // Looks up the id in the app first and then among android ids, so "edit" finds
        // android.R.id.edit, which TextStep gives its fields.
        int id = app.getResources().getIdentifier(what, "id", app.getPackageName());
        if (id == 0) id = app.getResources().getIdentifier(what, "id", "android");
        for (View r : roots) {
            // Ids are tried in the dialog before the activity, and a match that is not shown is
            // passed over.
            View v = id != 0 ? r.findViewById(id) : null;
            if (v != null && v.isShown()) return v;
        }
        // For each root, an exact text match is tried first and then a contained one. A partial
        // match in a dialog therefore wins over an exact one in the activity.
        for (View r : roots) {
            View v = byText(r, what, true);
            if (v == null) v = byText(r, what, false);
            if (v != null) return v;
        }
        throw new IllegalArgumentException("no view shown with id or text '" + what + "'");
    }

    private static View byText(View v, String text, boolean exact) {
        // Hidden views and their whole subtrees are skipped; the search is depth-first in child
        // order.
        if (!v.isShown()) return null;
        if (v instanceof TextView) {
            String t = String.valueOf(((TextView) v).getText());
            if (exact ? t.equals(text) : t.contains(text)) return v;
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = byText(((ViewGroup) v).getChildAt(i), text, exact);
                if (f != null) return f;
            }
        return null;
    }

    private static void tap(View v) {
        // Walks up from the view: the first ancestor that is a row of an AdapterView, or that is
        // clickable, receives the tap. Tapping a row's label therefore clicks the row.
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int pos = list.getPositionForView(c);
                list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                return;
            }
            if (c.hasOnClickListeners() || c.isClickable()) {
                c.performClick();
                return;
            }
        }
        // If no ancestor qualifies, the view itself is clicked, which does nothing without a
        // listener.
        v.performClick();
    }

    private static String itemText(AdapterView<?> list, int i) {
        // Builds a new row view each time, with no recycled view passed in.
        View row = list.getAdapter().getView(i, null, list);
        TextView t = row instanceof TextView ? (TextView) row : first(row, TextView.class);
        return t == null ? "" : String.valueOf(t.getText());
    }

    private static MenuItem item(Menu m, String title) {
        for (int i = 0; i < m.size(); i++)
            if (String.valueOf(m.getItem(i).getTitle()).equalsIgnoreCase(title)) return m.getItem(i);
        throw new IllegalArgumentException("no menu item '" + title + "'");
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T first(View v, Class<T> type) {
        // Pre-order search that includes v itself; null if nothing matches.
        if (type.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = first(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        return null;
    }

    /** The open dialog on top: the latest shown that is still showing (a loading dialog that came and went hides none). */
    private static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing()) return shown.get(i);
        return null;
    }

    // ---- printing the screen

    private void show() {
        // Settles first, so the printout shows the result of finished work and of any activity
        // changes.
        settle();
        if (stack.isEmpty()) return;
        Activity a = top();
        StringBuilder out = new StringBuilder();
        // The toolbar's title wins over the activity title when it has one.
        Toolbar t = first(a.getWindow().getDecorView(), Toolbar.class);
        out.append("== ").append(a.getClass().getSimpleName()).append(" | title: ")
                .append(t != null && t.getTitle() != null ? t.getTitle() : a.getTitle()).append('\n');
        if (t != null && t.getMenu().size() > 0) {
            out.append("   menu:");
            for (int i = 0; i < t.getMenu().size(); i++)
                if (t.getMenu().getItem(i).isVisible()) out.append(" [").append(t.getMenu().getItem(i).getTitle()).append(']');
            out.append('\n');
        }
        texts(a.getWindow().getDecorView(), out, "   ");
        Dialog d = dialog();
        if (d != null) {
            out.append("-- dialog\n");
            texts(d.getWindow().getDecorView(), out, "   ");
        }
        // Only the latest toast is printed, even when several came since the last printout.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            out.append("-- toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        System.out.print(out);
        System.out.flush();
    }

    private void texts(View v, StringBuilder out, String indent) {
        // Off-screen rows and clipped views have no visible rectangle, so only what a user could
        // see is printed.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return; // hidden, or off the screen
        String id = v.getId() > 0 ? idName(v.getId()) : "";
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            String text = String.valueOf(tv.getText()).trim();
            // An empty field shows its hint in parentheses, and check boxes get [x] or [ ] before
            // their text.
            if (text.isEmpty() && tv.getHint() != null) text = "(" + tv.getHint() + ")";
            if (v instanceof CompoundButton) text = (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + text;
            // All levels use the same indent, so the printout is a flat list. Edit fields are
            // printed in brackets even when both text and hint are empty.
            if (!text.isEmpty() || v instanceof EditText)
                out.append(indent).append(id.isEmpty() ? "" : "#" + id + " ").append(v instanceof EditText ? "[" + text + "]" : text).append('\n');
        } else if (v instanceof ImageView && !id.isEmpty() && v.hasOnClickListeners()) {
            out.append(indent).append('#').append(id).append(" (image button)\n");
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out, indent);
    }

    private String idName(int id) {
        try {
            // Ids made in code have no resource entry and throw, so they print with no name.
            return app.getResources().getResourceEntryName(id);
        } catch (Exception e) {
            return "";
        }
    }
}

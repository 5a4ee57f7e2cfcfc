/*
 * Exercises the MyPlace map fragment, keyword search, the list adapter, place details with route
 * and gallery, and delete, with Robolectric against the fake server. The static helpers
 * myPlaceToken, newPlace, details and tap are shared with MyPlaceAddTest; the first three call
 * Webservice directly to create or inspect server data. Answers installs a process-wide
 * ResponseCache that can record or replace replies for matching URLs, and noAnswers removes it
 * after each test so it does not reach the next one. Device positions come from GPS fixes built by
 * fix and fed through the shadow LocationManager.
 */
package com.quanomex.dashboarda;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanomex.dashboarda.adapter.MyPlaceListAdapter;
import com.quanomex.dashboarda.fragment.MyPlaceFragment;
import com.quanomex.dashboarda.model.MyPlaceAddress;
import com.quanomex.dashboarda.utils.Webservice;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map, search, details with gallery, and delete, against the fake server. */
@RunWith(RobolectricTestRunner.class)
public class MyPlaceTest {
    private Context app;
    /**
     * Set by openMap or startMain; search reads the activities this screen starts.
     */
    private MasterMain main;

    @Before
    public void session() {
        app = RuntimeEnvironment.getApplication();
        TestSupport.login();
        // Fine location is granted before any screen starts, so the map's location requests are
        // permitted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The MyPlace token as MyPlaceFragment gets it, saved in the session (for screens opened alone). */
    static String myPlaceToken(Context app) throws Exception {
        // Trades the app session token for a MyPlace token, read from the "token" field of the
        // JSON reply.
        String token = new JSONObject(new Webservice(app).myPlaceLogin(TestSupport.TOKEN)).getString("token");
        // commit writes synchronously, so the token is stored before the caller's next request
        // reads it.
        TestSupport.prefs().edit().putString("myplace_token", token).commit();
        return token;
    }

    /** A new place of the test's own, made through the app's Webservice; returns its id. */
    static String newPlace(Context app, String name) throws Exception {
        // Created with no categories and no photos; every place made here shares street "Jalan
        // Ujian", state 10 and position 3.02, 101.62.
        String result = new Webservice(app).createNewLocation(myPlaceToken(app), new ArrayList<String>(), name, "Ujian",
                "43300", "Jalan Ujian", "Seri Kembangan", "10", 3.02, 101.62, new ArrayList<com.quanomex.dashboarda.model.Photo>());
        // The new id sits under data.id and is returned as a string, as the screens' "id" extras
        // expect.
        return new JSONObject(result).getJSONObject("data").getString("id");
    }

    static String details(Context app, String id) throws Exception {
        // Webservice takes an int, so the string id is parsed; a non-numeric id throws
        // NumberFormatException.
        return new Webservice(app).getLocationDetails(Integer.parseInt(id));
    }

    /** Opens MyPlace from the drawer, with GPS on and the device at the given position. */
    private View openMap(double lat, double lng) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled before MasterMain starts, and the fix is simulated only after the drawer
        // has opened MyPlace, so the fragment is already listening.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        main = TestSupport.startMain();
        TestSupport.drawer(main, R.id.nav_myPlace);
        shadowOf(lm).simulateLocation(fix(lat, lng));
        // The map fragment is looked up by its "MyPlace" tag.
        View map = main.getSupportFragmentManager().findFragmentByTag("MyPlace").getView();
        // The clinic label appearing shows that the nearby-places reply has been drawn.
        TestSupport.waitFor(() -> TestSupport.findText(map, "Klinik Kesihatan Serdang") != null);
        return map;
    }

    /** Taps a text as a finger would: the tap goes to its nearest clickable ancestor. */
    static void tap(View v) {
        while (!v.isClickable()) v = (View) v.getParent();
        // If the passed view is itself clickable, it is the one tapped.
        v.performClick();
    }

    /** Stands in front of the server for URLs holding part: notes the thread of each fetch and, given a body, answers with it. */
    private static class Answers extends ResponseCache {
        /**
         * part is matched anywhere in the full URI text; a null body means fetches are only
         * recorded.
         */
        final String part, body;
        /**
         * Synchronized because fetches run on background threads while the test reads the list.
         */
        final List<Thread> threads = Collections.synchronizedList(new ArrayList<Thread>());

        Answers(String part, String body) {
            this.part = part;
            this.body = body;
            // Constructing an Answers is enough to take effect, since it registers itself as the
            // JVM-wide default cache.
            ResponseCache.setDefault(this);
        }

        @Override
        public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
            // Returning null lets the request continue to the real server.
            if (!uri.toString().contains(part)) return null;
            threads.add(Thread.currentThread());
            // With no body the thread is still recorded, but null sends the request on, so the
            // reply itself is unchanged.
            return body == null ? null : new CacheResponse() {
                @Override
                public Map<String, List<String>> getHeaders() {
                    // In HttpURLConnection's header map the null key carries the status line,
                    // which here marks the stored reply as a 200.
                    return Collections.singletonMap(null, Collections.singletonList("HTTP/1.1 200 OK"));
                }

                @Override
                public InputStream getBody() {
                    // A fresh stream on each call; the body is encoded with the platform default
                    // charset.
                    return new ByteArrayInputStream(body.getBytes());
                }
            };
        }

        @Override
        public CacheRequest put(URI uri, URLConnection conn) {
            // Nothing is stored, so each request is matched again by get.
            return null;
        }
    }

    @org.junit.After
    public void noAnswers() {
        // Clearing the default stops a test's interception from applying to later requests.
        ResponseCache.setDefault(null);
    }

    private static Location fix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // Stamped with the current time so the fix is a fresh one.
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    private Intent search(View map, String keyword) {
        EditText et = map.findViewById(R.id.etSearch);
        et.setText(keyword);
        // IME_ACTION_GO runs the field's editor listener as the keyboard's go key would.
        et.onEditorAction(EditorInfo.IME_ACTION_GO);
        TestSupport.settle();
        // Null when the search started no activity, as for an empty keyword or no results.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void mapMarksNearbyPlacesAndOpensDetails() {
        View map = openMap(3.0145, 101.6176);
        assertTrue(app.getSharedPreferences(app.getString(R.string.sessionString), 0).getString("myplace_token", "").length() > 0);
        assertNotNull(TestSupport.findText(map, "Masjid Al-Hidayah"));
        assertNotNull(TestSupport.findText(map, "Dewan Orang Ramai Taman Ria"));
        assertNull(TestSupport.findText(map, "Klinik Kesihatan Kajang")); // 19 km away
        // The initial label shows five decimals and zoom 16.
        assertNotNull(TestSupport.findText(map, "3.01450, 101.61760  zoom 16"));
        map.findViewById(R.id.fab_zoomIn).performClick();
        // One zoom in gives 17; the two zoom outs below give 15.
        assertNotNull(TestSupport.findText(map, "zoom 17"));
        map.findViewById(R.id.fab_zoomOut).performClick();
        map.findViewById(R.id.fab_zoomOut).performClick();
        assertNotNull(TestSupport.findText(map, "zoom 15"));
        // a tap on the marker opens its info window, a tap on the window opens the details
        tap(TestSupport.findText(map, "Klinik Kesihatan Serdang"));
        TextView window = map.findViewById(R.id.markerTitle);
        assertEquals("Klinik Kesihatan Serdang", window.getText().toString());
        // The second tap lands on the open info window, which starts the details screen.
        tap(TestSupport.findText(map, "Klinik Kesihatan Serdang"));
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(MyPlaceDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("1", details.getStringExtra("id"));
        // The device position is passed on as the route's start point.
        assertEquals(3.0145, details.getDoubleExtra("lat", 0), 1e-9);
    }

    @Test
    public void markerIconsLoadOffTheMainThread() {
        // Records fetches of marker icons without replacing their replies.
        Answers icons = new Answers("place_icon_", null);
        View map = openMap(3.0145, 101.6176);
        TestSupport.waitFor(() -> TestSupport.findText(map, "Masjid Al-Hidayah") != null);
        assertFalse(icons.threads.isEmpty()); // the clinic's and the mosque's
        // No icon fetch ran on the main looper's thread.
        assertFalse(icons.threads.contains(Looper.getMainLooper().getThread()));
    }

    @Test
    public void firstFixBeforeMapIsReadyStillMarksPlaces() {
        main = TestSupport.startMain();
        MyPlaceFragment f = MyPlaceFragment.newInstance();
        // commitNow attaches the fragment at once, so onLocationChanged can be called before the
        // map is handed over.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.flContent, f, "MyPlace").commitNow();
        f.onLocationChanged(fix(3.0145, 101.6176)); // the map is handed over later
        TestSupport.waitFor(() -> TestSupport.findText(f.getView(), "Klinik Kesihatan Serdang") != null);
        // A second fix, once the map is ready, must still update the position label.
        f.onLocationChanged(fix(3.0145, 101.6176));
        assertNotNull(TestSupport.findText(f.getView(), "3.01450, 101.61760  zoom 16"));
    }

    @Test
    public void searchListsResultsAndOpensDetails() {
        View map = openMap(3.0145, 101.6176);
        Intent list = search(map, "klinik serdang"); // a keyword with a space
        assertEquals(MyPlaceList.class.getName(), list.getComponent().getClassName());
        MyPlaceList screen = Robolectric.buildActivity(MyPlaceList.class, list).setup().get();
        TestSupport.settle();
        RecyclerView rv = screen.findViewById(R.id.rvPlaces);
        // The keyword matches exactly one place.
        assertEquals(1, rv.getAdapter().getItemCount());
        assertNotNull(TestSupport.findText(rv, "Jalan Besar 43300 Seri Kembangan"));
        tap(TestSupport.findText(rv, "Klinik Kesihatan Serdang"));
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(MyPlaceDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("1", details.getStringExtra("id"));

        // An empty keyword starts nothing and only shows a toast.
        assertNull(search(map, ""));
        assertEquals(app.getString(R.string.pls_insert_keyword), ShadowToast.getTextOfLatestToast());
        // A keyword with no matches also starts nothing and shows a different toast.
        assertNull(search(map, "tiada tempat begini"));
        assertEquals(app.getString(R.string.no_search_record_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listWithHeaderShowsEveryPlace() {
        ArrayList<MyPlaceAddress> places = new ArrayList<>();
        for (String title : new String[]{"Klinik A", "Masjid B"}) {
            MyPlaceAddress place = new MyPlaceAddress();
            place.setTilte(title);
            places.add(place);
        }
        // The anonymous subclass sets customHeaderView in its initializer, so the adapter counts a
        // header row ahead of the two places.
        MyPlaceListAdapter adapter = new MyPlaceListAdapter(app, places) {{
            customHeaderView = new View(app);
        }};
        FrameLayout parent = new FrameLayout(app);
        StringBuilder shown = new StringBuilder();
        // getItemCount includes the header, so three rows are built, each with the view type its
        // position reports.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.onCreateViewHolder(parent, adapter.getItemViewType(i));
            adapter.onBindViewHolder(row, i);
            shown.append(TestSupport.text(row.itemView, R.id.txtTitle)).append(";");
        }
        // The empty first entry is the header row, which contributes no title.
        assertEquals(";Klinik A;Masjid B;", shown.toString()); // the header row, then each place
    }

    @Test
    public void detailsShowPlaceRouteAndGallery() {
        // lat and lng become the route's start address.
        Intent intent = new Intent(app, MyPlaceDetails.class).putExtra("id", "1").putExtra("lat", 3.0145).putExtra("lng", 101.6176);
        MyPlaceDetails d = Robolectric.buildActivity(MyPlaceDetails.class, intent).setup().get();
        TestSupport.waitFor(() -> ((TextView) d.findViewById(R.id.txtPlaceName)).getText().length() > 0);
        assertEquals("Klinik Kesihatan Serdang", d.getSupportActionBar().getTitle());
        assertEquals("Jalan Besar", ((TextView) d.findViewById(R.id.txtStreet)).getText().toString());
        assertEquals("Klinik kesihatan awam, dibuka setiap hari bekerja.", ((TextView) d.findViewById(R.id.txtContent)).getText().toString());
        ImageView photo = d.findViewById(R.id.imgDetail); // the first photo, 320 px wide, replaces the 48 px placeholder
        // The photo loads asynchronously, so the test waits for its width to change.
        TestSupport.waitFor(() -> photo.getDrawable().getIntrinsicWidth() == 320);
        GridView thumbs = d.findViewById(R.id.gvImages);
        // Four photos give four grid cells.
        assertEquals(4, thumbs.getAdapter().getCount());
        assertNotNull(TestSupport.findText(thumbs, "1+")); // the 4th photo behind the 3rd thumbnail
        View third = thumbs.getAdapter().getView(2, null, thumbs); // a cell recycled for the 1st photo drops the count
        assertEquals(View.GONE, thumbs.getAdapter().getView(0, third, thumbs).findViewById(R.id.txtNumber).getVisibility());

        d.findViewById(R.id.btnDirection).performClick();
        Intent route = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // saddr comes from the intent extras and daddr from the place's own position.
        assertEquals("http://maps.google.com/maps?saddr=3.0145,101.6176&daddr=3.015,101.618", route.getDataString());

        // Tapping cell 1 opens the gallery on page 1.
        thumbs.performItemClick(thumbs.getChildAt(1), 1, 0);
        Intent galleryIntent = shadowOf(d).getNextStartedActivity();
        MyPlaceGallery gallery = Robolectric.buildActivity(MyPlaceGallery.class, galleryIntent).setup().get();
        TestSupport.settle();
        ViewPager pager = gallery.findViewById(R.id.viewPager_gallery);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        RecyclerView strip = gallery.findViewById(R.id.horizontal_recycler_view);
        // Tapping thumbnail 3 in the strip moves the pager to page 3.
        strip.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void detailsWithoutNumericPositionKeepScreen() {
        // Serves location 1 with empty lat and lng; the screen must stay open instead of
        // finishing.
        new Answers("/api/location/1", "{\"status\":1,\"data\":[{\"id\":1,\"title\":\"Klinik\",\"content\":\"c\",\"street\":\"s\","
                + "\"lat\":\"\",\"lng\":\"\",\"city\":\"c\",\"state_id\":\"10\",\"postcode\":\"43300\",\"photos\":[]}]}");
        MyPlaceDetails d = Robolectric.buildActivity(MyPlaceDetails.class, new Intent(app, MyPlaceDetails.class).putExtra("id", "1")).setup().get();
        TestSupport.settle();
        assertFalse(d.isFinishing());
    }

    /** Opens a place's details and taps the menu's delete item. */
    private MyPlaceDetails openDetailsAndDelete(String id) {
        MyPlaceDetails d = Robolectric.buildActivity(MyPlaceDetails.class,
                new Intent(app, MyPlaceDetails.class).putExtra("id", id)).setup().get();
        // Waits for the place to load so the delete acts on a shown place.
        TestSupport.waitFor(() -> ((TextView) d.findViewById(R.id.txtPlaceName)).getText().length() > 0);
        shadowOf(d).clickMenuItem(R.id.action_delete);
        return d;
    }

    @Test
    public void deleteAsksThenClosesOnceServerConfirms() throws Exception {
        String id = newPlace(app, "Gerai Untuk Dipadam");
        MyPlaceDetails d = openDetailsAndDelete(id);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling the dialog leaves the place and the screen as they were.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.settle();
        assertFalse(d.isFinishing());

        shadowOf(d).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming closes details only after the server's reply arrives, so the test waits.
        TestSupport.waitFor(d::isFinishing);
        // Details for a deleted id come back with status 0.
        assertEquals(0, new JSONObject(details(app, id)).getInt("status"));
    }

    @Test
    public void deleteRefusedKeepsDetailsOpen() throws Exception {
        String id = newPlace(app, "Gerai Yang Kekal");
        // An invalid MyPlace token makes the server refuse the delete.
        app.getSharedPreferences(app.getString(R.string.sessionString), 0).edit().putString("myplace_token", "salah").commit();
        MyPlaceDetails d = openDetailsAndDelete(id);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        assertFalse(d.isFinishing());
        // Status 1 shows the place still exists.
        assertEquals(1, new JSONObject(details(app, id)).getInt("status"));
    }
}

/*
 * Drives the place form through Robolectric. Setup logs in, stores a MyPlace token in the session,
 * and seeds the state and category tables that feed the form's spinner and checkboxes. Each test
 * then opens the form with an intent, fills in or leaves the fields, and taps save. A successful
 * save is checked from the server's side: the app's Webservice queries the same fake server by
 * position, by keyword and by id. The edit test reaches the form through the details screen's
 * menu, so the form runs on the intent that screen builds.
 */
package com.quanomex.dashboarda;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.quanomex.dashboarda.database.DBMyPlaceCategoryHelper;
import com.quanomex.dashboarda.database.DBStateHelper;
import com.quanomex.dashboarda.model.MyPlaceCategory;
import com.quanomex.dashboarda.model.Photo;
import com.quanomex.dashboarda.model.State;
import com.quanomex.dashboarda.utils.Webservice;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a place with a picked photo, and editing one, against the fake server. */
@RunWith(RobolectricTestRunner.class)
public class MyPlaceAddTest {
    /**
     * Used both to build intents and to make the direct Webservice checks after a save.
     */
    private Context app;
    /**
     * Set by open, so field and the click helpers act on the most recently opened form.
     */
    private MyPlaceAdd add;

    /** The session, its MyPlace token, and the state and category caches MasterMain fills. */
    @Before
    public void session() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Login runs first so the token below goes into the session it creates; the form is opened
        // on its own here, without the fragment that would otherwise fetch the token.
        TestSupport.login();
        MyPlaceTest.myPlaceToken(app);
        // Each pair is an id and then a name; state id 10 sits at index 1, which the add test
        // selects and later expects back as state_id "10".
        String[][] states = {{"1", "Johor"}, {"10", "Selangor"}}, categories = {{"1", "Klinik"}, {"4", "Kedai"}};
        for (String[] s : states) {
            State state = new State();
            state.id = Long.parseLong(s[0]);
            state.name = s[1];
            // Rows are saved one by one into the table the form's state spinner is built from.
            new DBStateHelper(app).savestate(state);
        }
        for (String[] c : categories) {
            MyPlaceCategory category = new MyPlaceCategory();
            category.setId(Long.parseLong(c[0]));
            category.setDesc(c[1]);
            // These descriptions become the category checkboxes that the tests find by their text.
            new DBMyPlaceCategoryHelper(app).saveCategory(category);
        }
    }

    private MyPlaceAdd open(Intent intent) {
        // setup() takes the activity through create, start and resume before any view is read.
        add = Robolectric.buildActivity(MyPlaceAdd.class, intent).setup().get();
        TestSupport.settle();
        return add;
    }

    private EditText field(int id) {
        return add.findViewById(id);
    }

    /** Taps "add photo" and answers the system picker with a placeholder image. */
    private void pickPhoto() {
        add.findViewById(R.id.btnAddPhoto).performClick();
        // The button must start an activity for a result; the assertion pins it to
        // ACTION_GET_CONTENT, and the same intent routes the reply back to the form's result
        // handler.
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // An absolute file Uri on an image in the fake server's folder, resolved against the
        // working directory.
        Uri photo = Uri.fromFile(new File("stubs/server/img/place_2.png").getAbsoluteFile());
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
    }

    private void save() {
        add.findViewById(R.id.btnSave).performClick();
        TestSupport.settle();
    }

    @Test
    public void addCreatesPlaceFoundNearbyAndBySearch() throws Exception {
        // Id "0" puts the form in add mode, and the lat/lng extras fill the position label as
        // "3.0146, 101.6179".
        open(new Intent(app, MyPlaceAdd.class).putExtra("id", "0").putExtra("isMapClicked", false)
                .putExtra("lat", 3.0146).putExtra("lng", 101.6179));
        assertEquals("Tambah Tempat", add.getSupportActionBar().getTitle());
        assertEquals("3.0146, 101.6179", ((TextView) add.findViewById(R.id.txtLatLng)).getText().toString());
        field(R.id.etPlaceName).setText("Kedai Runcit Pak Abu");
        field(R.id.etContent).setText("Barang runcit harian");
        field(R.id.etStreet).setText("Jalan Ria 5");
        field(R.id.etPostcode).setText("43300");
        field(R.id.etCity).setText("Seri Kembangan");
        ((Spinner) add.findViewById(R.id.spState)).setSelection(1);
        ((CheckBox) TestSupport.findText(add.findViewById(R.id.llCategory), "Kedai")).setChecked(true);
        pickPhoto();
        // One picked photo gives exactly one row in the photo list.
        assertEquals(1, ((RecyclerView) add.findViewById(R.id.rvPhotos)).getAdapter().getItemCount());
        save();
        // The form closes only when the server accepts the place.
        assertTrue(add.isFinishing());
        assertEquals("Tempat telah disimpan.", ShadowToast.getTextOfLatestToast());

        Webservice ws = new Webservice(app);
        // The radius goes as the string "6"; the query point equals the saved coordinates, which
        // is why index 0 is read.
        JSONArray near = new JSONObject(ws.getLocationByLatLng("3.0146", "101.6179", "6")).getJSONArray("data");
        JSONObject place = near.getJSONObject(0); // the nearest
        assertEquals("Kedai Runcit Pak Abu", place.getString("title"));
        assertEquals("Kedai", place.getJSONArray("types").getJSONObject(0).getString("label"));
        // The search URL is built from two string resources, page 0; a total of 1 means the
        // keyword matches only the new place.
        String found = ws.searchPlace(app.getString(R.string.apiSearchPlaces, app.getString(R.string.apiRootSolarisMyPlace)), "runcit pak abu", 0);
        assertEquals(1, new JSONObject(found).getJSONObject("data").getInt("total"));
        // The details row confirms the spinner choice (index 1, id 10) and the single uploaded
        // photo.
        JSONObject row = new JSONObject(MyPlaceTest.details(app, place.getString("id"))).getJSONArray("data").getJSONObject(0);
        assertEquals("10", row.getString("state_id"));
        assertEquals(1, row.getJSONArray("photos").length());
    }

    @Test
    public void addRefusedKeepsForm() {
        open(new Intent(app, MyPlaceAdd.class).putExtra("id", "0"));
        // With every field empty the save is refused on the device: the form stays open and shows
        // the incomplete-data message.
        save();
        assertFalse(add.isFinishing());
        assertEquals("Maklumat tempat tidak lengkap", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void createThatFailsGivesNoEarlierReply() throws Exception {
        Webservice ws = new Webservice(app);
        ws.getLocationDetails(1); // an earlier request on the same instance
        Photo gone = new Photo(); // a picked photo whose copy left the cache
        // No file is created at this path, so reading the photo for upload cannot succeed.
        gone.setPath(new File(app.getCacheDir(), "myplace_gone.jpg").getPath());
        ArrayList<Photo> photos = new ArrayList<>();
        photos.add(gone);
        // The assertion expects an empty string, not the body of the details reply made earlier on
        // this instance.
        assertEquals("", ws.createNewLocation(TestSupport.prefs().getString("myplace_token", ""), new ArrayList<String>(),
                "Gerai Baru", "", "43300", "", "", "10", 3.02, 101.62, photos));
    }

    @Test
    public void editFromDetailsSavesChangesAndPhotos() throws Exception {
        // newPlace gives every place street "Jalan Ujian", state 10 and position 3.02, 101.62,
        // which the checks below expect.
        String id = MyPlaceTest.newPlace(app, "Gerai Makan Kak Ros");
        MyPlaceDetails d = Robolectric.buildActivity(MyPlaceDetails.class, new Intent(app, MyPlaceDetails.class).putExtra("id", id)).setup().get();
        TestSupport.settle();
        // The edit item closes details and starts the form; open receives that started intent, so
        // its extras are the ones details built.
        shadowOf(d).clickMenuItem(R.id.action_edit);
        assertTrue(d.isFinishing());
        open(shadowOf(d).getNextStartedActivity());
        // The form fills its fields only after the place loads, so the test waits for a non-empty
        // name.
        TestSupport.waitFor(() -> field(R.id.etPlaceName).getText().length() > 0);
        assertEquals("Kemaskini Tempat", add.getSupportActionBar().getTitle());
        assertEquals("Gerai Makan Kak Ros", field(R.id.etPlaceName).getText().toString());
        assertEquals("Jalan Ujian", field(R.id.etStreet).getText().toString());
        // State id 10 maps back to its name through the seeded table.
        assertEquals("Selangor", ((Spinner) add.findViewById(R.id.spState)).getSelectedItem());
        assertEquals("3.02, 101.62", ((TextView) add.findViewById(R.id.txtLatLng)).getText().toString());

        field(R.id.etPlaceName).setText("Gerai Makan Kak Ros Baru");
        ((CheckBox) TestSupport.findText(add.findViewById(R.id.llCategory), "Klinik")).setChecked(true);
        pickPhoto();
        save();
        assertTrue(add.isFinishing());
        JSONObject row = new JSONObject(MyPlaceTest.details(app, id)).getJSONArray("data").getJSONObject(0);
        assertEquals("Gerai Makan Kak Ros Baru", row.getString("title"));
        // Klinik is the first type because newPlace created the place with no categories.
        assertEquals("Klinik", row.getJSONArray("types").getJSONObject(0).getString("label"));
        assertEquals(1, row.getJSONArray("photos").length());
    }
}

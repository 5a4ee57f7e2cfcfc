/*
 * Tests the health profile form in Robolectric against the fake server. Before each test, the
 * setup logs in and starts the main activity. openProfile clicks the drawer header's link and
 * keeps the root of the fragment tagged "Profil" in page, which chip and the assertions read.
 * Values are changed through the real widgets: wheel dialogs driven by synthetic drags, switches,
 * and chips in two flexbox clouds; submitting and then reopening the form shows what the server
 * kept. Some tests make TestSupport.answer give a chosen body or delay for a path, and the After
 * method restores normal answers so later tests see the usual data.
 */
package com.quanomex.dashboarda;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static com.quanomex.dashboarda.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The health profile form, loaded from and posted to the fake server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Started before every test so that openProfile only has to click the link.
     */
    private MasterMain main;
    /**
     * Replaced on each openProfile call, so after reopening, lookups read the new form.
     */
    private View page;
    @After
    public void answerNormally() {
        // Undoes any TestSupport.answer override a test set, even when that test fails.
        TestSupport.answerNormally();
    }

    @Before
    public void logIn() {
        TestSupport.login();
        main = TestSupport.startMain();
    }

    /** Opens the Profile screen from the drawer header's link, as the user does. */
    private void openProfile() {
        View link = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.txtUpdateProfile);
        // Checked before the click because performClick also fires on a view the user cannot see.
        assertEquals(View.VISIBLE, link.getVisibility());
        link.performClick();
        TestSupport.settle();
        // After settle the fragment must be attached under this tag; otherwise getView throws a
        // NullPointerException here.
        page = main.getSupportFragmentManager().findFragmentByTag("Profil").getView();
    }

    @Test
    public void loadsSavedProfileThenSubmitsChangesThatComeBack() {
        openProfile();
        // These values come from the server's saved profile: height 165, waist 84, intervention
        // on, not smoking, and the listed chips selected.
        assertEquals("165", text(page, R.id.txtHeight2));
        assertEquals("84", text(page, R.id.txtWaistSize2));
        assertTrue(((Switch) page.findViewById(R.id.switchInterversi)).isChecked());
        assertFalse(((Switch) page.findViewById(R.id.switchMerokok)).isChecked());
        assertTrue(chip(R.id.layout_family_medical, "Darah Tinggi").isSelected());
        assertTrue(chip(R.id.layout_family_medical, "Kanser:Paru-paru").isSelected());
        assertTrue(chip(R.id.layout_self_medical, "Asma").isSelected());
        assertFalse(chip(R.id.layout_self_medical, "Strok").isSelected());

        page.findViewById(R.id.btnEditWaistSize).performClick();
        AlertDialog wheels = ShadowAlertDialog.getLatestAlertDialog();
        // The two wheels are read as one number; after these turns, Done writes 91 into the waist
        // field.
        turn(wheels.findViewById(R.id.wheelPickerLeft), 9);
        turn(wheels.findViewById(R.id.wheelPickerRight), 1);
        wheels.findViewById(R.id.btnDone).performClick();
        assertEquals("91", text(page, R.id.txtWaistSize2));
        // Turns intervention off, selects Strok and deselects Asma; Complete then posts the whole
        // form.
        page.findViewById(R.id.switchInterversi).performClick();
        chip(R.id.layout_self_medical, "Strok").performClick();
        chip(R.id.layout_self_medical, "Asma").performClick();
        page.findViewById(R.id.btnComplete).performClick();
        TestSupport.settle();
        assertEquals("Kemaskini berjaya dibuat", ShadowToast.getTextOfLatestToast());
        // A successful save shows this toast and removes the form.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("Profil"));

        openProfile();
        // The reopened form is loaded from the server again, so it shows both the changed values
        // and the untouched ones.
        assertEquals("91", text(page, R.id.txtWaistSize2));
        assertEquals("165", text(page, R.id.txtHeight2));
        assertFalse(((Switch) page.findViewById(R.id.switchInterversi)).isChecked());
        assertTrue(chip(R.id.layout_self_medical, "Strok").isSelected());
        assertFalse(chip(R.id.layout_self_medical, "Asma").isSelected());
        assertTrue(chip(R.id.layout_family_medical, "Kanser:Paru-paru").isSelected());
    }

    @Test
    public void heightDialogJoinsTheThreeWheelsAndCancelKeepsIt() {
        openProfile();
        page.findViewById(R.id.btnEditWaistSizeKetinggian).performClick();
        AlertDialog wheels = ShadowAlertDialog.getLatestAlertDialog();
        // The height dialog holds three wheels under one parent, where the waist dialog holds two.
        assertEquals(3, ((ViewGroup) wheels.findViewById(R.id.wheelPickerLeft).getParent()).getChildCount());
        turn(wheels.findViewById(R.id.wheelPickerLeft), 1);
        turn(wheels.findViewById(R.id.wheelPickerCenter), 7);
        turn(wheels.findViewById(R.id.wheelPickerRight), 2);
        wheels.findViewById(R.id.btnDone).performClick();
        // The three wheels are read left to right as digits: 1, 7 and 2 give 172, and Done also
        // closes the dialog.
        assertEquals("172", text(page, R.id.txtHeight2));
        assertFalse(wheels.isShowing());

        page.findViewById(R.id.btnEditWaistSizeKetinggian).performClick();
        wheels = ShadowAlertDialog.getLatestAlertDialog();
        turn(wheels.findViewById(R.id.wheelPickerLeft), 2);
        wheels.findViewById(R.id.btnCancel).performClick();
        // Cancel discards the turned wheel, so the field keeps 172.
        assertEquals("172", text(page, R.id.txtHeight2));
    }

    @Test
    public void smokingSwitchShowsTheQuitQuestion() {
        openProfile();
        View quit = page.findViewById(R.id.llBerhentiMerokok);
        // The quit question is hidden while the smoking switch is off, and each click toggles it.
        assertEquals(View.GONE, quit.getVisibility());
        page.findViewById(R.id.switchMerokok).performClick();
        assertEquals(View.VISIBLE, quit.getVisibility());
        page.findViewById(R.id.switchMerokok).performClick();
        assertEquals(View.GONE, quit.getVisibility());
    }

    @Test
    public void diseaseNeedingDetailsAsksForThem() {
        openProfile();
        chip(R.id.layout_self_medical, "Lain - Lain").performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        // A disease that needs details opens a dialog titled with the disease's name.
        assertEquals("Lain - Lain", String.valueOf(shadowOf(ask).getTitle()));
        EditText details = ask.findViewById(R.id.etDiseaseDetails);
        ask.findViewById(R.id.btnConfirm).performClick();
        // Confirming with empty details sets this error and keeps the dialog open.
        assertEquals("Ralat!", String.valueOf(details.getError()));
        assertTrue(ask.isShowing());
        details.setText("Gout");
        ask.findViewById(R.id.btnConfirm).performClick();
        final AlertDialog shown = ask;
        // The dialog is awaited rather than checked at once, since it may close only after later
        // work.
        TestSupport.waitFor(() -> !shown.isShowing());
        // The chip's label becomes the name and the details joined by a colon, the same form as
        // the loaded "Kanser:Paru-paru".
        assertTrue(chip(R.id.layout_self_medical, "Lain - Lain:Gout").isSelected());

        chip(R.id.layout_self_medical, "Kanser").performClick();
        ask = ShadowAlertDialog.getLatestAlertDialog();
        ((Button) ask.findViewById(R.id.btnCancel)).performClick();
        assertFalse(ask.isShowing());
        // Cancelling the details dialog leaves the chip unselected.
        assertFalse(chip(R.id.layout_self_medical, "Kanser").isSelected());
    }

    @Test
    public void failedDiseaseListStillShowsTheForm() throws IOException {
        // The disease list answers status 0 with no delay; the form still shows the saved height,
        // and the self cloud has no chips.
        TestSupport.answer("/myhealth/medical", "{\"status\":0}", 0);
        openProfile();
        assertEquals("165", text(page, R.id.txtHeight2));
        assertEquals(0, ((ViewGroup) page.findViewById(R.id.layout_self_medical).findViewById(R.id.flexboxFamily)).getChildCount());
    }

    @Test
    public void savedHeightShowsInWholeCentimetres() throws IOException {
        // Single quotes are swapped for double quotes to produce the JSON; a height of 1.15 must
        // show as 115, whole centimetres.
        TestSupport.answer("/myhealth/details", ("{'status':1,'data':{'height':1.15,'measure_waist':84,'intervention_agree':1,"
                + "'smoking_status':2,'want_to_quit_smoking':2,'disease_self':[],'disease_family':[]}}").replace('\'', '"'), 0);
        openProfile();
        assertEquals("115", text(page, R.id.txtHeight2));
    }

    @Test
    public void leavingWhileLoadingOrSavingIsSafe() throws IOException {
        TestSupport.answer("/myhealth/medical", "{'status':1,'data':[{'id':1,'name':'Darah Tinggi','slug':'darah-tinggi','is_extra_info':0}]}"
                .replace('\'', '"'), 2000);   // a slow network
        View link = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.txtUpdateProfile);
        link.performClick();
        // Idling the main looper runs the click and shows the loading dialog while the 2000 ms
        // answer is still pending.
        shadowOf(Looper.getMainLooper()).idle();
        leave();                                    // while the form loads
        // Normal answers are restored mid-test so the reopened form loads without delay.
        answerNormally();
        openProfile();
        page.findViewById(R.id.btnComplete).performClick();
        leave();                                    // while it is saved
        // The form must be gone, and reaching this line shows that the late replies did not throw.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("Profil"));
    }

    /** Back closes the loading dialog, Back again leaves the screen; then waits for the requests. */
    private void leave() {
        // Cancels whatever dialog was shown last, which is expected to be the loading dialog.
        ShadowDialog.getLatestDialog().cancel();
        main.onBackPressed();
        TestSupport.settle();
    }

    /** The chip with exactly this label in the family or self cloud. */
    private View chip(int cloud, String label) {
        // Both clouds use the id flexboxFamily for their inner flexbox, so the cloud id decides
        // which one is searched.
        ViewGroup flex = page.findViewById(cloud).findViewById(R.id.flexboxFamily);
        for (int i = 0; i < flex.getChildCount(); i++)
            if (label.contentEquals(((TextView) flex.getChildAt(i)).getText())) return flex.getChildAt(i);
        // A missing chip fails with its label rather than with a NullPointerException later.
        throw new AssertionError("no chip " + label);
    }

    /** Drags a wheel up by the given number of items. */
    private static void turn(View wheel, int items) {
        // One item is taken as 40 dp, converted to pixels; at density 1, turning 9 items moves 360
        // px.
        float step = 40 * wheel.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 500, 0));
        // The move goes halfway and the up event lands at the full distance; for 9 items at
        // density 1, that is y 320 and then y 140, from a start at y 500.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 500 - step * items / 2, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 500 - step * items, 0));
    }
}

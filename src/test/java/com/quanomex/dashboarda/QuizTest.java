/*
 * Drives the quiz feature end to end through Robolectric against the fake server: the banner on
 * the main screen, the terms-and-conditions dialog it shows until the user agrees, and the quiz
 * screen's paging, answer choice and submission. Each test saves the seeded user's session first.
 * banner() starts MasterMain and keeps it in main, so nextStarted() can read what it launched. The
 * quiz helpers act on whatever QuizActivity is held in quiz. The tests run in name order because
 * agreeing in the first test and answering in the second change server state that later steps rely
 * on, ending with the banner hidden.
 */
package com.quanomex.dashboarda;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.quanomex.dashboarda.utils.Webservice;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The quiz banner, the T&C agreement and the quiz, against the fake server.
 *  Ordered by name: agreeing and answering change the seeded user's state on the server. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuizTest {
    /**
     * The MasterMain from the latest banner() call; nextStarted reads from it, so banner() must
     * run first.
     */
    private MasterMain main;

    @Before
    public void setUp() {
        // Every screen opened afterwards reads this saved session, so its requests go out as the
        // seeded user.
        TestSupport.login();
    }

    /** Opens the main screen (MyKomuniti first) and returns the quiz banner. */
    private View banner() {
        main = TestSupport.startMain();
        return main.findViewById(R.id.quiz_banner);
    }

    /**
     * Takes the next intent main asked to start and reduces it to the class name, the data URI
     * when the intent names no component, or null when nothing was started. Each call consumes one
     * intent, so assertNull proves that no screen was launched.
     */
    private String nextStarted() {
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() == null ? intent.getDataString() : intent.getComponent().getClassName();
    }

    @Test
    public void bannerAsksForTheAgreementOnceThenOpensTheQuiz() {
        View banner = banner();
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The T&C link starts a URI rather than a screen, so nextStarted returns the intent's data
        // string.
        dialog.findViewById(R.id.txtTnc).performClick();
        assertEquals("http://portal.example/api/promo/TnC/term-and-condition", nextStarted());

        EditText phone = dialog.findViewById(R.id.etPhoneNumber);
        View ok = dialog.findViewById(R.id.dialogButtonOK);
        ok.performClick();
        // The empty phone field is caught before anything is sent and is marked with an error on
        // the field.
        assertEquals("Sila isi no telefon untuk teruskan", String.valueOf(phone.getError()));
        phone.setText("12");
        ok.performClick();                      // the box is not ticked: nothing happens
        assertTrue(dialog.isShowing());
        ((CheckBox) dialog.findViewById(R.id.chkAgree)).setChecked(true);
        ok.performClick();
        // Waits for the request sent by the OK click before the dialog and the toast are checked.
        TestSupport.settle();
        assertFalse(dialog.isShowing());
        // The server rejects "12": the dialog closes, a toast shows, and no quiz is started, so
        // the user has still not agreed.
        assertEquals("No telefon tidak sah", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        banner.performClick();                  // still not agreed: the dialog again
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etPhoneNumber)).setText("0123456789");
        ((CheckBox) dialog.findViewById(R.id.chkAgree)).setChecked(true);
        dialog.findViewById(R.id.dialogButtonOK).performClick();
        TestSupport.settle();
        assertEquals("Terima kasih kerana bersetuju dengan terma dan syarat", ShadowToast.getTextOfLatestToast());
        assertEquals(QuizActivity.class.getName(), nextStarted());
        // Kept so the next tap can prove that no new dialog was built.
        Dialog agreed = ShadowDialog.getLatestDialog();

        banner.performClick();                  // agreed: back on the feed, straight to the quiz
        assertEquals(QuizActivity.class.getName(), nextStarted());
        // The latest dialog is still the closed one from the agreement, so this tap showed none.
        assertTrue(ShadowDialog.getLatestDialog() == agreed && !agreed.isShowing());

        banner = banner();                      // and so after a new start
        banner.performClick();
        assertEquals(QuizActivity.class.getName(), nextStarted());
        // Either no dialog is recorded or the latest one is closed: the agreement holds across a
        // fresh start of MasterMain.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The QuizActivity under test; text, grid, pick and next all read from it.
     */
    private QuizActivity quiz;

    private String text(int id) {
        return String.valueOf(((TextView) quiz.findViewById(id)).getText());
    }

    private GridView grid() {
        return quiz.findViewById(R.id.gvQuestionAnswer);
    }

    private void pick(int pos) {
        grid().performItemClick(grid().getChildAt(pos), pos, pos);
    }

    private void next() {
        quiz.findViewById(R.id.fabSubmit).performClick();
        TestSupport.settle();
    }

    /**
     * Highlighting is read as the cell background's ColorDrawable colour: colorPrimary when
     * chosen, divider_grey otherwise.
     */
    private int color(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    @Test
    public void quizTakesEveryAnswerThenTheBannerHides() {
        // Built with no extras, the quiz loads the seeded user's unanswered questions from the
        // server.
        quiz = Robolectric.buildActivity(QuizActivity.class).setup().get();
        TestSupport.settle();
        assertEquals("Kuiz", String.valueOf(quiz.getSupportActionBar().getTitle()));
        assertEquals("Apakah buah yang digelar raja buah?", text(R.id.txtQuestion));
        assertEquals("1/3", text(R.id.txtPaging));
        assertEquals(4, grid().getAdapter().getCount());
        // The first question is a choice question, so the free-text field is hidden.
        assertEquals(View.GONE, quiz.findViewById(R.id.quiz_edit_text).getVisibility());
        next();                                 // nothing chosen yet
        assertEquals("Anda masih belum pilih mana-mana jawapan.", ShadowToast.getTextOfLatestToast());
        assertEquals("1/3", text(R.id.txtPaging));

        pick(1);
        pick(0);                                // the choice moves: only "Durian" is highlighted
        assertEquals(ContextCompat.getColor(quiz, R.color.colorPrimary), color(grid().getChildAt(0)));
        assertEquals(ContextCompat.getColor(quiz, R.color.divider_grey), color(grid().getChildAt(1)));
        next();
        assertEquals("2/3", text(R.id.txtPaging));
        assertEquals(4, grid().getAdapter().getCount());
        View image = quiz.findViewById(R.id.imgQuestion);
        assertEquals(View.VISIBLE, image.getVisibility());
        image.performClick();                   // the question's image full screen
        Intent large = shadowOf(quiz).getNextStartedActivity();
        assertEquals(Message_detail_largeview.class.getName(), large.getComponent().getClassName());
        // The extra is a list of image URLs, and the question's large image comes first.
        ArrayList<?> images = (ArrayList<?>) large.getSerializableExtra("arrImage");
        assertEquals("http://127.0.0.1:18080/img/large/quiz_q2.png", images.get(0));
        assertEquals(0, large.getIntExtra("position", -1));     // this question's image, the first of the list
        Message_detail_largeview view = Robolectric.buildActivity(Message_detail_largeview.class, large).setup().get();
        // The viewer pages over the one image it was given.
        assertEquals(1, ((ViewPager) view.findViewById(R.id.largeViewPager)).getAdapter().getCount());

        pick(0);
        grid().scrollListBy(80);                // "A" scrolls off, the second row shows; "C" takes the choice
        grid().scrollListBy(80);
        TestSupport.settle();
        // getChildAt counts only attached rows, so the child index is the position minus the first
        // visible position; for example, with row 2 first visible, "C" at position 2 is child 0.
        View c = grid().getChildAt(2 - grid().getFirstVisiblePosition());
        grid().performItemClick(c, 2, 2);
        assertEquals(ContextCompat.getColor(quiz, R.color.colorPrimary), color(c));
        next();
        assertEquals("3/3", text(R.id.txtPaging));  // a text question
        assertEquals(View.GONE, grid().getVisibility());
        next();
        assertEquals("Anda masih belum pilih mana-mana jawapan.", ShadowToast.getTextOfLatestToast());
        // The active network is saved so it can be restored; a null NetworkInfo makes the app see
        // no connection.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ((EditText) quiz.findViewById(R.id.quiz_edit_text)).setText("Pahang");
        next();                                 // offline: not sent, so sent again below, once
        assertEquals(quiz.getString(R.string.error_no_internet_connection), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(network);
        ((EditText) quiz.findViewById(R.id.quiz_edit_text)).setText("Pahang");
        next();                                 // submits: two questions remain on the server
        // With answers still missing for the server's other questions, a summary AlertDialog is
        // shown instead of finishing.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText())
                .startsWith("Anda telah menjawab 3 soalan dari 3 jumlah soalan kuiz."));
        assertEquals("Menu Utama", String.valueOf(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText()));
        // The positive button finishes this quiz and asks for a new QuizActivity, checked below.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        assertTrue(quiz.isFinishing());
        Intent again = shadowOf(quiz).getNextStartedActivity();
        assertEquals(QuizActivity.class.getName(), again.getComponent().getClassName());

        // The relaunch is built from that intent; the server now offers only the two remaining
        // questions, numbered from 1.
        quiz = Robolectric.buildActivity(QuizActivity.class, again).setup().get();
        TestSupport.settle();
        assertEquals("Berapakah bilangan negeri di Malaysia?", text(R.id.txtQuestion));
        assertEquals("1/2", text(R.id.txtPaging));
        pick(1);
        next();
        assertEquals("2/2", text(R.id.txtPaging));
        EditText answer = quiz.findViewById(R.id.quiz_edit_text);
        answer.setText("saya suka belajar komputer dan membaca berita setiap hari bersama kawan kawan di pusat internet kampung kami yang selesa dan");
        answer.append(" ceria");                // 21 words: no more can be typed
        answer.append(" sekali");
        // The text still ends with "ceria", so the append of " sekali" past the word limit was
        // refused.
        assertTrue(answer.getText().toString().endsWith("ceria"));
        next();
        assertEquals("Tahniah. Anda telah menjawab semua soalan.", ShadowToast.getTextOfLatestToast());
        assertTrue(quiz.isFinishing());

        // banner() starts a new MasterMain; with every question answered the banner is gone.
        assertEquals(View.GONE, banner().getVisibility());
    }

    @Test
    public void quizWithOneQuestionLeftIsSentAtOnce() throws Exception {
        // Swaps the session token to tok-siti, so this test works with that token's answers rather
        // than the seeded user's.
        TestSupport.prefs().edit().putString("token", "tok-siti").commit();
        JSONArray done = new JSONArray();
        // Marks questions 1 to 4 as answered, each with type 1 and answer "1".
        for (int id = 1; id <= 4; id++) done.put(new JSONObject().put("type", 1).put("answer", "1").put("id", id));
        new Webservice(RuntimeEnvironment.getApplication()).postAnswer("tok-siti", done);   // one question left
        quiz = Robolectric.buildActivity(QuizActivity.class).setup().get();
        TestSupport.settle();
        // With one question left, a text answer is sent and ends the quiz at once, without the
        // summary dialog.
        assertEquals("1/1", text(R.id.txtPaging));
        ((EditText) quiz.findViewById(R.id.quiz_edit_text)).setText("Saya membaca berita");
        next();
        assertEquals("Tahniah. Anda telah menjawab semua soalan.", ShadowToast.getTextOfLatestToast());
        assertTrue(quiz.isFinishing());
    }
}

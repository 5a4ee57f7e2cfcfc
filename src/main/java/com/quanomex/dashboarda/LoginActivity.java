/*
 * Runs a two-step email and password form that logs the user in through a web service, or jumps
 * straight to MasterMain when the session preferences already hold a user_id. onCreateSteps
 * creates the helpers, tries to read the device id (asking for READ_PHONE_STATE if needed), reads
 * the Firebase token and builds the steps. onFormFinished then starts UserLoginTask, which calls
 * the login service off the main thread. The task hands the raw response to a callback that parses
 * the JSON, saves the session to SharedPreferences and a Login row to the database, and opens
 * MasterMain. On failure the callback shows a toast and steps back a page.
 */
package com.quanomex.dashboarda;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.iid.FirebaseInstanceId;
import com.heinrichreimersoftware.singleinputform.SingleInputFormActivity;
import com.heinrichreimersoftware.singleinputform.steps.Step;
import com.heinrichreimersoftware.singleinputform.steps.TextStep;
import com.quanomex.dashboarda.application.AnalyticsApplication;
import com.quanomex.dashboarda.database.DBLoginHelper;
import com.quanomex.dashboarda.model.Login;
import com.quanomex.dashboarda.utils.ErrorMessage;
import com.quanomex.dashboarda.utils.NetworkCheck;
import com.quanomex.dashboarda.utils.Webservice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LoginActivity extends SingleInputFormActivity {
    private static final String LOG_TAG = "LoginActivity";

    private static final String DATA_KEY_EMAIL = "email";
    private static final String DATA_KEY_PASSWORD = "password";
    /**
     * Request code passed to requestPermissions in readDeviceId and matched again in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATES = 0;
    /**
     * Written by the background task when there is no connection and by the callback when the
     * server rejects the login, so both threads touch it.
     */
    private String errMsg = "";

    /**
     * Stays null until READ_PHONE_STATE is granted; a grant that arrives later through
     * onRequestPermissionsResult fills it in before the form is submitted. It is sent to the login
     * service as the imei argument.
     */
    private String mDevice_id;
    /**
     * Read once in onCreateSteps and sent with the login request as the registration id.
     */
    private String reg_token = "";

    // shared preference
    private SharedPreferences mSharedPreferences;

    private Webservice mWebservice;

    private NetworkCheck mNetworkCheck;

    private ErrorMessage mErrorMessage;

    private DBLoginHelper dbLoginHelper;

    /**
     * Left empty on the already-logged-in path; onFormFinished uses its size to decide whether to
     * start a login.
     */
    private List<Step> steps = new ArrayList<>();

    /**
     * Kept as a field so the anonymous callback can assign the parsed response.
     */
    private JSONObject jsonObjectResult = null;

    @Override
    protected List<Step> onCreateSteps() {
        // Session store: the login callback writes user_id here and the check below reads it back
        // on the next launch.
        mSharedPreferences = this.getSharedPreferences(this.getString(R.string.sessionString), Context.MODE_PRIVATE);

        mWebservice = new Webservice(this);
        mNetworkCheck = new NetworkCheck(this);
        mErrorMessage = new ErrorMessage(this);
        dbLoginHelper = new DBLoginHelper(this);

        // A non-empty user_id means an earlier login succeeded, so no form is built and steps is
        // returned empty.
        if (mSharedPreferences.getString("user_id", "").length() > 0) {

            // Already logged in: hide the keyboard and go straight to the main screen
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            Intent mainMenuIntent = new Intent(this, MasterMain.class);
            startActivity(mainMenuIntent);
            // Finishing removes the login screen from the back stack, so Back from MasterMain does
            // not return here.
            finish();
        } else {
            // permission
            readDeviceId();
            // The token is read once here and reused for the whole form.
            reg_token = FirebaseInstanceId.getInstance().getToken();

            // Obtain the shared Tracker instance.
            AnalyticsApplication application = (AnalyticsApplication) getApplication();
            Tracker mTracker = application.getDefaultTracker();
            Log.i(LOG_TAG, "Setting screen name: " + LOG_TAG);
            mTracker.setScreenName("Screen~" + LOG_TAG);
            // Sends one screen-view hit for this screen before auto activity tracking is turned
            // on.
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            mTracker.enableAutoActivityTracking(true);

            steps.add(new TextStep.Builder(this, DATA_KEY_EMAIL)
                    .titleResId(R.string.email)
                    .errorResId(R.string.email_error)
                    .detailsResId(R.string.email_details)
                    .inputType(InputType.TYPE_CLASS_TEXT)
                    .validator(new TextStep.Validator() {
                        @Override
                        public boolean validate(String text) {
                            // Accepts any non-empty text, so a single character passes this step.
                            return text.length() > 0;
                        }
                    })
                    .textWatcher(new TextView.OnEditorActionListener() {

                        // Keyboard Next or Done moves to the following step; any other action
                        // returns false so the default editor handling still runs.
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            if (actionId == EditorInfo.IME_ACTION_NEXT ||
                                    actionId == EditorInfo.IME_ACTION_DONE) {
                                nextStep();
                                return true;
                            }
                            return false;
                        }
                    })
                    .build());

            steps.add(new TextStep.Builder(this, DATA_KEY_PASSWORD)
                    .titleResId(R.string.password)
                    .errorResId(R.string.password_error)
                    .detailsResId(R.string.password_details)
                    .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                    .validator(new TextStep.Validator() {
                        @Override
                        public boolean validate(String text) {
                            // Needs at least five characters: "abcd" is rejected with
                            // password_error, "abcde" passes.
                            return text.length() >= 5;
                        }
                    })
                    .textWatcher(new TextView.OnEditorActionListener() {

                        // Same keyboard handling as the email step; after the last step nextStep
                        // leads to the finished view.
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            if (actionId == EditorInfo.IME_ACTION_NEXT ||
                                    actionId == EditorInfo.IME_ACTION_DONE) {
                                nextStep();
                                return true;
                            }
                            return false;
                        }
                    })
                    .build());
        }

        return steps;
    }

    @Override
    protected View onCreateFinishedView(LayoutInflater inflater, ViewGroup parent) {
        // Inflated without attaching to parent; the form shows it after the last step while the
        // login runs.
        return inflater.inflate(R.layout.finished_layout, parent, false);
    }

    @Override
    protected void onFormFinished(Bundle formResults) {

        System.out.println("mDeviceID: " + mDevice_id);

        // Steps is empty only on the already-logged-in path, which finishes the activity, so the
        // login below runs only after the form was built. The string "and" is passed as the OS
        // argument.
        System.out.println("steps size: " + steps.size());

        // log in with the entered credentials
        if (steps.size() > 0)
            new UserLoginTask(TextStep.text(formResults, DATA_KEY_EMAIL),
                    TextStep.text(formResults, DATA_KEY_PASSWORD), reg_token, mDevice_id, "and",
                    new OnTaskCompleted() {
                        @Override
                        public void onCompleted(String result) {
                            // Result is never null because doInBackground returns an empty string
                            // on every failure path.
                            Log.d(LOG_TAG, "result length: " + result.length());

                            // An empty result covers both no connection and any exception in the
                            // web service call.
                            if (result.length() > 0) {
                                try {
                                    jsonObjectResult = new JSONObject(result);

                                    //Checking for Success OR not, if success =0 -->Invalid Credential into webservice
                                    int int_Success = jsonObjectResult.getInt("success");
                                    // Any non-zero value counts as success, for example 1 or 2;
                                    // only 0 is treated as rejected credentials.
                                    if (int_Success != 0) { //Success 1
                                        // Each getString or getInt throws if its key is missing,
                                        // and the catch below turns that into the technical-error
                                        // toast.
                                        String user_id = jsonObjectResult.getString("user_id");
                                        String email = jsonObjectResult.getString("email");
                                        String full_name = jsonObjectResult.getString("full_name");
                                        String site_id = jsonObjectResult.getString("site_id");
                                        String sitecode = jsonObjectResult.getString("sitecode");
                                        String site_name = jsonObjectResult.getString("site_name");
                                        String ic_no = jsonObjectResult.getString("ic_no");
                                        String token = jsonObjectResult.getString("token");
                                        String message = jsonObjectResult.getString("message");
                                        int event_id = jsonObjectResult.getInt("event_id");

                                        // save to shared preferences
                                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                                        // The value read from site_name is stored under the key
                                        // "sitename".
                                        editor.putString("user_id", user_id);
                                        editor.putString("email", email);
                                        editor.putString("full_name", full_name);
                                        editor.putString("site_id", site_id);
                                        editor.putString("sitecode", sitecode);
                                        editor.putString("sitename", site_name);
                                        editor.putString("ic_no", ic_no);
                                        editor.putString("token", token);
                                        editor.putInt("event_id", event_id);
                                        // apply updates the in-memory preferences at once and
                                        // writes to disk in the background, so the user_id check
                                        // sees the session on the next launch.
                                        editor.apply();

                                        Login login = new Login();
                                        // Long.parseLong throws for an id that is not numeric;
                                        // that lands in the catch below after the preferences have
                                        // already been applied.
                                        login.userId = Long.parseLong(user_id);
                                        login.icNo = ic_no;
                                        login.email = email;
                                        login.fullName = full_name;
                                        login.siteId = Long.parseLong(site_id);
                                        login.siteCode = sitecode;
                                        login.siteName = site_name;
                                        login.token = token;
                                        // The numeric flag is stored as text, so 1 becomes "1";
                                        // event_id goes only to the preferences, not to this row.
                                        login.success = String.valueOf(int_Success);
                                        login.message = message;

                                        dbLoginHelper.addLogin(login);

                                        // MasterMain is reached only after both the preferences
                                        // and the database row are written.
                                        Intent mainMenuIntent = new Intent(LoginActivity.this, MasterMain.class);
                                        startActivity(mainMenuIntent);
                                        finish();

                                    } else { // success 0
                                        //Get Result Error Message
                                        errMsg = jsonObjectResult.getString("message");
                                        mErrorMessage.showToast(errMsg, "long");
                                        // Returns to the password step so the user can correct it
                                        // and submit again.
                                        previousStep();
                                    }

                                } catch (Exception expJson) {
                                    // Any parse or type error ends here, and the form also goes
                                    // back one step.
                                    expJson.printStackTrace();
                                    mErrorMessage.showToast(getString(R.string.error_technical_issue), "long");
                                    previousStep();
                                }
                            } else {
                                try {
                                    // The generic technical message is shown here; the errMsg set
                                    // on a missing connection is not displayed on this path.
                                    mErrorMessage.showToast(getString(R.string.error_technical_issue), "long");
                                    previousStep();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }).execute((Void) null);
    }

    @SuppressLint("HardwareIds")
    private void readDeviceId() {
        try {
            // Below Android M permissions are granted at install time, so this check only guards
            // the getDeviceId call.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                mDevice_id = telephonyManager.getDeviceId();
            } else {
                // From Android M the permission is checked at runtime; if it is missing, the id is
                // requested asynchronously instead of read.
                if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED) {
                    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    mDevice_id = telephonyManager.getDeviceId();
                } else {
                    // explain why the permission is needed if the user denied it before
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_PHONE_STATE)) {
                        // The rationale toast appears only when the user has denied the permission
                        // before.
                        Toast.makeText(this, getString(R.string.strPhonePermissionCloudMsg), Toast.LENGTH_SHORT).show();
                    }
                    // The answer arrives later in onRequestPermissionsResult; until then
                    // mDevice_id stays null.
                    requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATES);

                }
            }

        } catch (
                Exception e)

        {
            // Any exception here leaves mDevice_id unset and the form still continues.
            e.printStackTrace();
        }
    }

    @SuppressLint("HardwareIds")
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        // Only this activity's single request code is handled; results for other codes are
        // ignored.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_PHONE_STATES: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission granted, read the device id
                    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    // Checks the permission again before calling getDeviceId, even though it was
                    // just granted.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    mDevice_id = telephonyManager.getDeviceId();
                    System.out.println("mDeviceID: " + mDevice_id);
                } else {

                    // permission denied
                    Toast.makeText(this, getString(R.string.strPhonePermissionCloudMsg), Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    /**
     * Inner class, so it can reach the activity's helpers, strings and errMsg; it delivers its
     * result only through the callback.
     */
    @SuppressLint("StaticFieldLeak")
    private class UserLoginTask extends AsyncTask<Void, Void, String> {

        private final String mUsername;
        private final String mPassword;
        private final String mRegId;
        private final String mImei;
        private final String mAndroidOS;

        /**
         * Created in onPreExecute and dismissed in both onPostExecute and onCancelled, so it never
         * stays on screen after the task ends.
         */
        private ProgressDialog progressDialog;

        private OnTaskCompleted onTaskCompleted;

        UserLoginTask(String username, String password, String regId, String imei, String androidOS,
                      OnTaskCompleted onTaskCompleted) {
            mUsername = username;
            mPassword = password;
            mRegId = regId;
            mImei = imei;
            mAndroidOS = androidOS;
            this.onTaskCompleted = onTaskCompleted;
        }

        @Override
        protected void onPreExecute() {

            // Runs on the main thread before doInBackground starts, so the dialog appears before
            // any network work.
            progressDialog = new ProgressDialog(LoginActivity.this);
            progressDialog.setMax(100);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            String jsonStr = "";

            try {
                // Returns the empty string at once when offline; the callback then shows the
                // technical-error toast.
                if (!mNetworkCheck.isNetworkConnected()) {
                    errMsg = getString(R.string.error_no_internet_connection);
                    return jsonStr;
                }

                // The apiRootSolarisDashboard string is inserted as the format argument into the
                // apiLogin string to build the request URL.
                jsonStr = mWebservice.getLoginData(getString(R.string.apiLogin, getString(R.string.apiRootSolarisDashboard)), mUsername, mPassword,
                        mRegId, mImei, mAndroidOS);

                System.out.println("login data length: " + jsonStr.length());
            } catch (Exception ex) {
                // getMessage() can be null; the concatenation prints it as "null".
                System.out.println("login data: " + ex.getMessage());
                ex.printStackTrace();
            }

            // Returns "" when the call threw, so the callback's empty-result branch handles it.
            return jsonStr;
        }

        @Override
        protected void onPostExecute(final String result) {

            // Runs on the main thread, so the callback can touch views, preferences and start
            // activities.
            progressDialog.dismiss();

            onTaskCompleted.onCompleted(result);
        }

        @Override
        protected void onCancelled() {
            // On cancel only the dialog is closed; the callback is never called, so the form is
            // not moved back.
            progressDialog.dismiss();
        }
    }

}

/*
 * Main screen after login. It reads the session preferences (name, site, user id, token), builds
 * the toolbar and navigation drawer, and shows MyKomunitiFragment in the flContent container.
 * Drawer items, the notification action view and the profile header link each swap the container's
 * fragment and tag it with its title, so the back-stack listener and onBackPressed can restore the
 * title or decide to close. On start it runs AsyncTasks that save the state and place-category
 * lists to local databases, fetch the Kospen status that toggles the profile link, and fetch the
 * unread count for the badge.
 */
package com.quanomex.dashboarda;

import android.accounts.NetworkErrorException;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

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
import com.quanomex.dashboarda.model.MyPlaceCategory;
import com.quanomex.dashboarda.model.State;
import com.quanomex.dashboarda.utils.NetworkCheck;
import com.quanomex.dashboarda.utils.Webservice;

import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own drawer item listener, registered in onCreate.
 */
public class MasterMain extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private DrawerLayout mDrawer;
    private NavigationView nvDrawer;
    /**
     * Holds the last fragment chosen by a drawer item, the notification click or the profile link,
     * and is shared by those handlers.
     */
    private Fragment fragment;
    /**
     * Title of the screen last navigated to. It doubles as the fragment tag, which the back-stack
     * listener reads back as the title.
     */
    private String actionBarTitle = "MyKomuniti";
    private Webservice mWebService;
    private NetworkCheck mNetworkCheck;
    private SharedPreferences mSharedPreferences;
    private String mUserid;
    /**
     * Starts true and is overwritten by the "data" boolean of the Kospen status reply.
     */
    private boolean kospenStatus = true;
    private TextView txtUpdateProfile;
    private DBStateHelper dbStateHelper;
    /**
     * Dialog for the state download only; the Kospen task keeps its own dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * Kept so onDestroy can reach the Kospen task's dialog.
     */
    private getStatus kospenTask;
    /**
     * Static, so the notification tasks read it directly. It is set in onCreate from preferences
     * and set again by the resetNotification constructor.
     */
    public static String mToken;
    /**
     * Only the initial badge text, used before the server count arrives.
     */
    private int mNotifCount = 0;
    private MenuItem mActionNotification;
    private TextView txtNotiCount;
    private DBMyPlaceCategoryHelper dbMyPlaceCategoryHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.master_main);

        mNetworkCheck = new NetworkCheck(this);
        mWebService = new Webservice(this);
        // Session values are read once here. A missing key defaults to an empty string, and that
        // empty string is passed on unchanged to the header views and the web calls.
        mSharedPreferences = getSharedPreferences(getString(R.string.sessionString), MODE_PRIVATE);
        String name = mSharedPreferences.getString("full_name","");
        String sitename = mSharedPreferences.getString("sitename","");
        mUserid = mSharedPreferences.getString("user_id","");
        mToken = mSharedPreferences.getString("token", "");

        //NavigationDrawer
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        nvDrawer = (NavigationView) findViewById(R.id.nav_view);

        // Header view 0 holds the user name, site name and update-profile link.
        View navHeaderLayout = nvDrawer.getHeaderView(0);
        TextView txtUsername = (TextView) navHeaderLayout.findViewById(R.id.txtUsername);
        TextView txtSitename = (TextView)  navHeaderLayout.findViewById(R.id.txtSiteName);
        txtUsername.setText(name);
        txtSitename.setText(sitename);

        // The toggle ties the toolbar's home button to opening and closing the drawer. syncState
        // sets the indicator to match the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawer, toolbar,
                R.string.navigation_drawer_open,R.string.navigation_drawer_close);
        mDrawer.addDrawerListener(toggle);
        toggle.syncState();

        // The first fragment is added with no tag and no back-stack entry. So onBackPressed sees
        // backCount 0 while it shows, and the back-stack listener falls back to "MyKomuniti" when
        // it is on top again.
        getSupportFragmentManager().beginTransaction().replace(R.id.flContent, new MyKomunitiFragment()).commitAllowingStateLoss();

        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle(actionBarTitle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);
        }

        // Checks the menu item at index 1 at start; which screen that is depends on the menu
        // resource.
        nvDrawer.getMenu().getItem(1).setChecked(true);

        nvDrawer.setNavigationItemSelectedListener(this);

        dbStateHelper = new DBStateHelper(this);
        dbMyPlaceCategoryHelper = new DBMyPlaceCategoryHelper(this);

        // Both are AsyncTasks started with execute(), so by default they run one after another on
        // the shared serial executor.
        downloadState();
        downloadCategory();

        // After any push or pop, the title is reset from the tag of the fragment now in flContent.
        // This works because each transaction below tags its fragment with its title.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.flContent);
                System.out.println("actionBarTitle: " + fragment.getTag());
                if(fragment.getTag() != null)
                    setActionBarTitle(fragment.getTag());
                else
                    setActionBarTitle("MyKomuniti");

            }
        });

        // Starts the Kospen status request; the returned fragment is ignored here.
        getKospenStatus();
        txtUpdateProfile = (TextView) nvDrawer.getHeaderView(0).findViewById(R.id.txtUpdateProfile);
        // The header link starts out hidden; the status callback shows it when Kospen is on.
        txtUpdateProfile.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Replaces the notification item with a custom layout so a count badge can be drawn.
        // Clicks are handled on that action view below.
        mActionNotification = menu.findItem(R.id.action_notification);
        MenuItemCompat.setActionView(mActionNotification, R.layout.action_bar_notification_icon);

        View v = MenuItemCompat.getActionView(mActionNotification);
        txtNotiCount = (TextView) v.findViewById(R.id.txtNoti);
        // The badge starts at mNotifCount, then getNotificationCount updates it when the server
        // replies.
        txtNotiCount.setText(String.valueOf(mNotifCount));
        getNotificationCount();

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reset is sent to the server and the badge is cleared locally at once,
                // without waiting for the reply.
                resetNotificationCount();
                txtNotiCount.setText("0");
                txtNotiCount.setVisibility(View.GONE);
                actionBarTitle = "Notifikasi";
                fragment = NotificationFragment.newInstance();
                // Already showing this fragment
                if(getSupportFragmentManager().findFragmentById(R.id.flContent).getClass().equals(fragment.getClass())) {
                    return;
                }
                if (fragment != null) {
                    // Pushes the notification screen with enter/exit animations under the tag
                    // "Notifikasi".
                    getSupportFragmentManager().beginTransaction().setCustomAnimations(
                            R.anim.enter,
                            R.anim.exit,
                            R.anim.pop_enter,
                            R.anim.pop_exit
                    ).replace(R.id.flContent, fragment, actionBarTitle).addToBackStack("tag").commit();
                    if (getSupportActionBar() != null)
                        getSupportActionBar().setTitle(actionBarTitle);
                }
                final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Fetches the state list into the local state table and shows a dialog while it runs.
     */
    private void downloadState() {
        try {
            if(mNetworkCheck.isNetworkConnected()) {
                // This dialog is dismissed in DownloadState's onPostExecute, or in onDestroy if the
                // activity goes first. If there is no network, the dialog is never made.
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Loading...");
                progressDialog.show();
                new DownloadState().execute();
            } else {
                Log.e("MasterMain", getString(R.string.error_no_internet_connection));
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (NetworkErrorException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing if no support action bar is set.
     */
    public void setActionBarTitle(String title) {
        if(getSupportActionBar() != null)
            getSupportActionBar().setTitle(title);
    }


    /**
     * Same flow as downloadState but for place categories and without a dialog.
     */
    private void downloadCategory() {
        try {
            if(mNetworkCheck.isNetworkConnected()) {
                new DownloadCategory().execute();
            } else {
                Log.e("MasterMain", getString(R.string.error_no_internet_connection));
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (NetworkErrorException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Each screen id sets the title and a new fragment. About and logout start other
        // activities and return early.
        int id = item.getItemId();

        try{
            if (id == R.id.nav_myKomuniti) {
                actionBarTitle = "MyKomuniti";
                fragment = new MyKomunitiFragment().newInstance();
            } else if (id == R.id.nav_mySoal) {
                actionBarTitle = "MySoal";
                fragment = new MySoalFragment().newInstance();
            } else if (id == R.id.nav_mySkool) {
                actionBarTitle = "MySkool";
                fragment = MySkoolFragment.newInstance();
            } else if(id == R.id.nav_myHealth) {
                actionBarTitle = "MyHealth";
                fragment = MyHealthTabs.newInstance();

            } else if (id == R.id.nav_myShop) {
                actionBarTitle = "MyShop";
                fragment = MyShopTabs.newInstance();
            } else if (id == R.id.nav_myPlace) {
                actionBarTitle = "MyPlace";
                fragment = MyPlaceFragment.newInstance();
            } else if (id == R.id.nav_kospen) {
                actionBarTitle = "Kospen";
                fragment = KospenFragment.newInstance();
            } else if (id == R.id.nav_games) {
                actionBarTitle = "Games";
                fragment = new GamesFragment().newInstance();
            } else if (id == R.id.action_about) {
                Intent in = new Intent(MasterMain.this, About.class);
                startActivity(in);
                mDrawer.closeDrawer(GravityCompat.START);
                return true;
            } else if(id == R.id.action_logout) {
                // Clears every session preference, including token and user id, then starts
                // LoginActivity and finishes this activity so Back does not return here.
                mSharedPreferences.edit().clear().apply();
                startActivity(new Intent(MasterMain.this, LoginActivity.class));
                finish();
                return true;
            }

            // Already showing this fragment
            if(getSupportFragmentManager().findFragmentById(R.id.flContent).getClass().equals(fragment.getClass())) {
                return false;
            }
            if (fragment != null) {
                // Pushes the new fragment under its title tag with slide animations; the
                // back-stack listener restores the title on pop.
                getSupportFragmentManager().beginTransaction().setCustomAnimations(
                        R.animator.slide_up,
                        R.animator.slide_down,
                        R.animator.slide_up,
                        R.animator.slide_down
                ).replace(R.id.flContent, fragment, actionBarTitle).addToBackStack("tag").commit();
                if (getSupportActionBar() != null)
                    getSupportActionBar().setTitle(actionBarTitle);
            }

            item.setChecked(true);
        } catch(Exception e) {
            e.printStackTrace();
        }
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * When online, sends the Kospen status request. A reply with status > 0 uses its "data" flag
     * to show or hide the header's update-profile link. It returns the fragment field unchanged.
     */
    private Fragment getKospenStatus() {

        try {
            if(mNetworkCheck.isNetworkConnected()) {
                (kospenTask = new getStatus(new OnTaskCompleted() {
                    @Override
                    public void onCompleted(String result) {
                        if(result != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // A reply of {"status":1,"data":true} shows the link. A status of
                                // 0 or below shows a technical-error toast and leaves the link as
                                // it was. Malformed JSON is only printed, and a null result (the
                                // call threw) does nothing.
                                if(jsonObject.getInt("status") > 0) {
                                    kospenStatus = jsonObject.getBoolean("data");
                                    if(kospenStatus) {
                                        txtUpdateProfile.setVisibility(View.VISIBLE);
                                        // The link opens ProfileFragment tagged "Profil", pushes
                                        // it without animations and closes the drawer.
                                        txtUpdateProfile.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                actionBarTitle = "Profil";
                                                fragment = ProfileFragment.newInstance();
                                                FragmentManager fragmentManager = getSupportFragmentManager();
                                                fragmentManager.beginTransaction().replace(R.id.flContent, fragment, actionBarTitle).addToBackStack("tag").commit();
                                                if (getSupportActionBar() != null)
                                                    getSupportActionBar().setTitle(actionBarTitle);
                                                mDrawer.closeDrawer(GravityCompat.START);
                                            }
                                        });
                                    } else
                                        txtUpdateProfile.setVisibility(View.GONE);
                                } else
                                    Toast.makeText(MasterMain.this, R.string.error_technical_issue, Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                })).execute();
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (NetworkErrorException e) {
            e.printStackTrace();
        }

        return fragment;
    }

    @SuppressLint("StaticFieldLeak")
    private class getStatus extends AsyncTask<Void, Void, String> {
        private OnTaskCompleted onTaskCompleted;
        private ProgressDialog progressDialog;

        getStatus(OnTaskCompleted onTaskCompleted) {
            this.onTaskCompleted = onTaskCompleted;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(MasterMain.this);
            progressDialog.setMax(100);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }


        @Override
        protected String doInBackground(Void... params) {
            // Stays null if the web call throws; the callback checks for that.
            String results = null;
            try {
                results = mWebService.getKospenStatus(mUserid);
                System.out.println("results kospenStatus: " + results);
            }catch (Exception e) {
                e.printStackTrace();
            }

            return results;
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            // Runs on the main thread, so the callback can change views directly.
            onTaskCompleted.onCompleted(result);
        }

        @Override
        protected void onCancelled() {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            FragmentManager manager = getSupportFragmentManager();
            int backCount = manager.getBackStackEntryCount();
            Fragment currentFragment = manager.findFragmentById(R.id.flContent);
            System.out.println("backCount: " + backCount + ", currentFragment: " + currentFragment.getTag());
            // Finishes when the back stack is empty or the shown fragment's tag is "MyKomuniti" in
            // any case. Example: MyKomuniti → MySoal, then Back pops to the untagged start
            // fragment, and the next Back sees backCount 0 and finishes.
            if(backCount == 0 || currentFragment.getTag().equalsIgnoreCase("MyKomuniti"))
                finish();
            else
                manager.popBackStack();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The start-up dialogs go with this activity's window; the tasks' later dismiss then does nothing.
        if (progressDialog != null)
            progressDialog.dismiss();
        if (kospenTask != null)
            kospenTask.progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Fetches the unread notification count using the static token. The result is "" if the call
     * throws.
     */
    public class getNoticationCountData extends AsyncTask<String, Void, String> {
        private OnTaskCompleted onTaskCompleted;

        getNoticationCountData(OnTaskCompleted onTaskCompleted){
            this.onTaskCompleted = onTaskCompleted;
        }
        @Override
        protected String doInBackground(String... strings) {
            String results = "";
            System.out.println("mtoken: " + mToken);
            try {
                results = mWebService.getNotificationCount(mToken);
            }catch (Exception e){
                e.printStackTrace();
            }

            return results;
        }

        @Override
        protected void onPostExecute(String result) {
            onTaskCompleted.onCompleted(result);
        }

        @Override
        protected void onCancelled(){
            cancel(true);
        }

        @Override
        protected void onPreExecute() {}
    }

    /**
     * When online, sets the badge from the reply. {"status":1,"notification_count":3} shows "3",
     * and a count of 0 hides the badge. An empty or malformed reply fails parsing and is only
     * printed. Nothing is shown when offline.
     */
    private void getNotificationCount() {
        try {
            if(mNetworkCheck.isNetworkConnected()) {
                new getNoticationCountData(new OnTaskCompleted() {
                    @Override
                    public void onCompleted(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if(jsonObject.getInt("status") > 0) {
                                if(jsonObject.getInt("notification_count") > 0) {
                                    txtNotiCount.setVisibility(View.VISIBLE);
                                    txtNotiCount.setText(jsonObject.getString("notification_count"));
                                } else
                                    txtNotiCount.setVisibility(View.GONE);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class DownloadState extends AsyncTask<String, Void, String> {

        DownloadState() { }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays "" when the call throws; parsing "" then fails in onPostExecute and is only
            // printed.
            String strstateList = "";

            try {
                strstateList = mWebService.getMyplaceStateList();
                System.out.println("statelist: "  +strstateList);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return strstateList;
        }

        @Override
        protected void onPostExecute(String jsonStatelist) {
            progressDialog.dismiss();
            if(jsonStatelist != null) {
                try {
                    JSONArray jsonArray = new JSONArray(jsonStatelist);

                    // Each element needs a long "id" and a "name". A missing key throws
                    // JSONException and ends the loop, but rows saved before that point stay
                    // saved.
                    for (int i = 0 ; i < jsonArray.length(); i++) {
                        State state = new State();

                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        state.id = jsonObject.getLong("id");
                        state.name = jsonObject.getString("name");

                        dbStateHelper.savestate(state);
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            } else {
                Log.e("MasterMain", getString(R.string.error_technical_issue));
            }
        }

        @Override
        protected void onCancelled() {
            progressDialog.dismiss();
            cancel(true);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class DownloadCategory extends AsyncTask<String, Void, String> {

        DownloadCategory() { }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            String strCategoryList = "";

            try {
                strCategoryList = mWebService.getMyPlaceCategoryList();
                System.out.println("DownloadCategory: "  +strCategoryList);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return strCategoryList;
        }

        @Override
        protected void onPostExecute(String jsonCategoryList) {
            if(jsonCategoryList != null) {
                try {
                    JSONArray jsonArray = new JSONArray(jsonCategoryList);

                    for (int i = 0 ; i < jsonArray.length(); i++) {
                        MyPlaceCategory category = new MyPlaceCategory();

                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        category.setId(jsonObject.getLong("id"));
                        category.setDesc(jsonObject.getString("name"));

                        dbMyPlaceCategoryHelper.saveCategory(category);
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            } else {
                Log.e("MasterMain", getString(R.string.error_technical_issue));
            }
        }

        @Override
        protected void onCancelled() {
            cancel(true);
        }
    }

    /**
     * Resets the server's notification count for the token. Its constructor also writes the given
     * token into the static mToken.
     */
    private class resetNotification extends AsyncTask<Void, Void, String> {
        private OnTaskCompleted onTaskCompleted;

        resetNotification(String mToken, OnTaskCompleted onTaskCompleted){
            MasterMain.mToken = mToken;
            this.onTaskCompleted = onTaskCompleted;
        }
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Void... params) {
            String results = "";
            try {
                results = mWebService.resetNotificationCount(mToken);
                System.out.println("reset notification: " + results);
            }catch (Exception e){
                e.printStackTrace();
            }

            return results;
        }

        @Override
        protected void onPostExecute(String results){
            onTaskCompleted.onCompleted(results);
        }

        @Override
        protected void onCancelled(){
            cancel(true);
        }
    }

    /**
     * When online, sends the reset and shows an error toast unless the reply status is exactly 1.
     * Offline, it shows a no-connection toast instead; the caller has already cleared the badge
     * either way.
     */
    private void resetNotificationCount() {
        try {
            if(mNetworkCheck.isNetworkConnected()) {
                new resetNotification(mToken, new OnTaskCompleted() {
                    @Override
                    public void onCompleted(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if(jsonObject.getInt("status") != 1) {
                                Toast.makeText(MasterMain.this, R.string.error_technical_issue, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).execute();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.error_no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

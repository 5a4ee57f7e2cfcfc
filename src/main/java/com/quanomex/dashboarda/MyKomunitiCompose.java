/*
 * A tap on send checks the network, then PostAnnouncement sends the title and content with the
 * session token off the main thread. It reads the JSON answer back on the main thread. The token
 * is read once in onCreate, so a token stored later is not seen by this screen.
 */
package com.quanomex.dashboarda;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quanomex.dashboarda.utils.NetworkCheck;
import com.quanomex.dashboarda.utils.Webservice;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a community post: the title and content go to the server through
 * Webservice.postAnnouncement; the server's message is shown, and the screen closes once posted.
 */
public class MyKomunitiCompose extends AppCompatActivity {
    private EditText etTitle, etContent;
    /**
     * Empty when the session preferences hold no "token"; it is then sent empty.
     */
    private String token = "";
    private Webservice ws;
    private NetworkCheck mNetworkCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mykomuniti_compose);

        SharedPreferences sessionPref = getSharedPreferences(getString(R.string.sessionString), MODE_PRIVATE);
        token = sessionPref.getString("token", "");
        ws = new Webservice(this);
        mNetworkCheck = new NetworkCheck(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.strKomunitiCompose));
        }

        etTitle = (EditText) findViewById(R.id.etTitle);
        etContent = (EditText) findViewById(R.id.etContent);
        Button btnSend = (Button) findViewById(R.id.btnSend);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isNetworkConnected declares checked exceptions (savePlace in MyPlaceAdd catches
                // them). Any exception is only logged, so the tap then shows nothing.
                try {
                    if (mNetworkCheck.isNetworkConnected()) {
                        // The title goes as params[0] and the content as params[1]. Empty fields
                        // are sent unchanged, because nothing checks them here.
                        new PostAnnouncement().execute(etTitle.getText().toString(), etContent.getText().toString());
                    } else {
                        Toast.makeText(MyKomunitiCompose.this, getString(R.string.error_no_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class PostAnnouncement extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // If the request fails, the response stays empty. onPostExecute then cannot parse it
            // and shows the technical-issue message.
            String response = "";
            try {
                response = ws.postAnnouncement(token, params[0], params[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // The server's "data" text is shown whether or not the post succeeded. A positive
                // "status" closes the screen; zero or negative keeps it open with the fields still
                // filled.
                Toast.makeText(MyKomunitiCompose.this, jsonObject.getString("data"), Toast.LENGTH_SHORT).show();
                if (jsonObject.getInt("status") > 0) finish();
            } catch (JSONException e) {
                // A missing "data" or "status" key also lands here, so a malformed answer looks
                // the same as a technical issue.
                Toast.makeText(MyKomunitiCompose.this, getString(R.string.error_technical_issue), Toast.LENGTH_SHORT).show();
            }
        }
    }
}

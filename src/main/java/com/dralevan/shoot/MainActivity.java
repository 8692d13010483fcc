/*
 * Shows a level-selection screen whose tiles launch PlayActivity, with level progress and ads
 * driven by two background requests started from onCreate. When a network is active,
 * SessionClearClass asks the server whether the session changed: if so it clears SessionManager1,
 * otherwise it unlocks tiles up to the one after the saved task id. ImpressionAds POSTs to the
 * ad-id endpoint and uses the returned Adlist to set up an interstitial that shows itself once
 * loaded, plus two banner views sharing one unit id. A tile click passes the chosen level through
 * the static Common.task, not through the intent.
 */
package com.dralevan.shoot;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the shared click listener for the tile images registered in initViews.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Tile images one to twelve plus two arrows; the *_lock images cover locked tiles and are
     * hidden as levels unlock. img_four_five_lock and img_four_six_lock are the locks hidden
     * together with tiles five and six.
     */
    ImageView img_left, img_right, img_one, img_two, img_three, img_four, img_five, img_six, img_seven, img_eight, img_nine,
            img_ten, img_eleven, img_twelve, img_two_lock, img_three_lock, img_four_lock, img_four_five_lock, img_four_six_lock,
            img_seven_lock, img_eight_lock, img_nine_lock, img_ten_lock, img_eleven_lock, img_twelve_lock;

    private SessionManagerLogin sessionManagerLogin;
    /**
     * Holds the last ad list parsed from the ImpressionAds response and stays null until one
     * arrives.
     */
    JSONArray jsonArray = null;
    /**
     * Set to the device's Settings.Secure.ANDROID_ID and registered as a test device on every
     * banner request.
     */
    String android_id;
    private LinearLayout adViewContainer2;
    private LinearLayout adViewContainer;
    AdView mAdView;
    AdView mAdView1;
    InterstitialAd mInterstitialAd;
    ProgressDialog progressDialog;
    private RelativeLayout relativeLayout2;
    /**
     * The interstitial that ImpressionAds actually loads; its unit id comes from the server's
     * Interstial entry.
     */
    private InterstitialAd interstitialAd;
    /**
     * Session-check endpoint, built in onCreate with the logged-in user's uid as a query
     * parameter.
     */
    private String urlsessionclear;
    private SessionManager1 sessionManager1;
    /**
     * Ad unit ids copied from the server response before the ad views are configured.
     */
    private String impresn_id;
    private String bannerid;
    private ImageView imageView;
    private ImageView imageView2;
    private String url_ads;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar is installed as the action bar and then hidden at once, so it never appears.
        getSupportActionBar().hide();

        android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        progressDialog = new ProgressDialog(MainActivity.this);
        progressDialog.setMessage("please wait");
        progressDialog.setCancelable(false);
        // Views are bound before any task starts, so the callbacks that toggle tiles find them
        // already set.
        initViews();
        url_ads = Common.app+"/api/apiusers/AdIds";
        sessionManagerLogin = new SessionManagerLogin(MainActivity.this);
        // The uid is read once here; a later login change won't alter this URL for the life of the
        // activity.
        urlsessionclear = Common.app+"/api/apiusers/AppOnDate?uid=" +
                sessionManagerLogin.getKEY_UId();

        adViewContainer = findViewById(R.id.adViewContainer);
        // Banner views start bare; size, unit id and parent are assigned only when ImpressionAds
        // receives a Banner entry.
        mAdView = new AdView(MainActivity.this);

        relativeLayout2 = findViewById(R.id.relativeLayout2);
        adViewContainer2 = findViewById(R.id.adViewContainer2);
        mAdView1 = new AdView(MainActivity.this);

        // No unit id yet; it is assigned from the server response before the first load.
        interstitialAd = new InterstitialAd(this);

        imageView = findViewById(R.id.imageView);
        // Both image views are drawn at half opacity.
        imageView.setAlpha(0.5f);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        imageView2 = findViewById(R.id.imageView2);
        imageView2.setAlpha(0.5f);
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Both requests are skipped while offline; the user only sees a toast and the tiles keep
        // their inflated lock state.
        if (checkStatus()) {

            // execute() queues on AsyncTask's shared serial executor, so the session check's
            // network call finishes before the ad request's starts.
            new SessionClearClass().execute();
            new ImpressionAds().execute();

        } else {
            Toast.makeText(MainActivity.this, "No internet connection", Toast.LENGTH_LONG).show();
        }

        // Assigned after the tasks start but before they finish: onPostExecute runs on the UI
        // thread only after onCreate returns, so SessionClearClass sees this instance.
        sessionManager1 = new SessionManager1(MainActivity.this);
    }

    /**
     * Returns true only when an active network exists and is connected or connecting; with no
     * active network, getActiveNetworkInfo gives null and the result is false.
     */
    public boolean checkStatus() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Binds every tile and lock image and registers this activity as the tiles' click listener.
     */
    private void initViews() {

        img_left = findViewById(R.id.img_left);
        img_right = findViewById(R.id.img_right);
        img_one = findViewById(R.id.img_one);
        img_two = findViewById(R.id.img_two);
        img_three = findViewById(R.id.img_three);
        img_four = findViewById(R.id.img_four);
        img_five = findViewById(R.id.img_five);
        img_six = findViewById(R.id.img_six);
        img_seven = findViewById(R.id.img_seven);
        img_eight = findViewById(R.id.img_eight);
        img_nine = findViewById(R.id.img_nine);
        img_ten = findViewById(R.id.img_ten);
        img_eleven = findViewById(R.id.img_eleven);
        img_twelve = findViewById(R.id.img_twelve);
        img_two_lock = findViewById(R.id.img_two_lock);
        img_three_lock = findViewById(R.id.img_three_lock);
        img_four_lock = findViewById(R.id.img_four_lock);
        img_four_five_lock = findViewById(R.id.img_four_five_lock);
        img_four_six_lock = findViewById(R.id.img_four_six_lock);
        img_seven_lock = findViewById(R.id.img_seven_lock);
        img_eight_lock = findViewById(R.id.img_eight_lock);
        img_nine_lock = findViewById(R.id.img_nine_lock);
        img_ten_lock = findViewById(R.id.img_ten_lock);
        img_eleven_lock = findViewById(R.id.img_eleven_lock);
        img_twelve_lock = findViewById(R.id.img_twelve_lock);
        // img_left, img_right and tiles eight to twelve get this listener too, but onClick has no
        // case for them, so clicking them does nothing.
        img_left.setOnClickListener(this);
        img_right.setOnClickListener(this);
        img_one.setOnClickListener(this);
        img_two.setOnClickListener(this);
        img_three.setOnClickListener(this);
        img_four.setOnClickListener(this);
        img_five.setOnClickListener(this);
        img_six.setOnClickListener(this);
        img_seven.setOnClickListener(this);
        img_eight.setOnClickListener(this);
        img_nine.setOnClickListener(this);
        img_ten.setOnClickListener(this);
        img_eleven.setOnClickListener(this);
        img_twelve.setOnClickListener(this);

    }

    /**
     * Dispatches on the clicked view's id; only tiles one to seven have a case.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Each case stores the level as a string in Common.task before starting PlayActivity,
            // whose intent carries no extras. Tiles disabled by SessionClearClass deliver no
            // clicks here.
            case R.id.img_one:
                Common.task = "1";
                Intent i = new Intent(MainActivity.this, PlayActivity.class);
                startActivity(i);
                break;

            case R.id.img_two:
                Common.task = "2";
                Intent i2 = new Intent(MainActivity.this, PlayActivity.class);
                startActivity(i2);
                break;

            case R.id.img_three:
                Common.task = "3";
                Intent i3 = new Intent(MainActivity.this, PlayActivity.class);
                startActivity(i3);
                break;

            case R.id.img_four:
                Common.task = "4";
                Intent i4 = new Intent(MainActivity.this, PlayActivity.class);
                startActivity(i4);
                break;

            case R.id.img_five:
                Common.task = "5";
                Intent i5 = new Intent(MainActivity.this, PlayActivity.class);
                startActivity(i5);
                break;

            case R.id.img_six:
                Common.task = "6";
                Intent i6 = new Intent(MainActivity.this, PlayActivity.class);
                startActivity(i6);
                break;

            case R.id.img_seven:
                Common.task = "7";
                Intent i7 = new Intent(MainActivity.this, PlayActivity.class);
                startActivity(i7);
                break;
        }
    }

    /**
     * Starts MenuActivity without calling super, so this activity is not finished and stays on the
     * back stack beneath the menu.
     */
    @Override
    public void onBackPressed() {

        Intent i = new Intent(MainActivity.this, MenuActivity.class);
        startActivity(i);
    }

    /**
     * Loads the interstitial with a fresh request; the listener set in ImpressionAds shows it when
     * loading completes.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest1 = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest1);
    }

    /**
     * Fetches the session status off the UI thread and applies it to stored progress and tile
     * states on the UI thread.
     */
    private class SessionClearClass extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            // The parsed object is passed unchanged to onPostExecute.
            return new JSONParser().getJSONFromUrl(urlsessionclear);
        }

        @Override
        protected void onPostExecute(JSONObject json) {

            try {
                // The status value picks the branch; a value other than Changed or UnChanged does
                // nothing, and a missing key throws into the catch below.
                String msgto = json.getString("status");

                // Changed wipes the saved progress, so the tiles keep their default locked layout.
                if (msgto.equals("Changed")) {
                    sessionManager1.clearSession();
                } else if (msgto.equals("UnChanged")) {

                    // Unlock the levels up to the one after the last completed task
                    if (sessionManager1.getKey_TaskId().equals("1")) {
                        // Disabling a completed tile keeps its clicks from reaching onClick, while
                        // the next tile is shown, unlocked and enabled.
                        img_one.setEnabled(false);
                        img_two.setVisibility(View.VISIBLE);
                        img_two_lock.setVisibility(View.GONE);
                        img_two.setEnabled(true);
                    }
                    if (sessionManager1.getKey_TaskId().equals("2")) {
                        img_one.setEnabled(false);
                        img_two.setEnabled(false);
                        img_three.setEnabled(true);
                        img_two.setVisibility(View.VISIBLE);
                        img_three.setVisibility(View.VISIBLE);
                        img_three_lock.setVisibility(View.GONE);
                        img_two_lock.setVisibility(View.GONE);
                    }
                    // The ifs are separate, but a task id matches at most one. For id 3, tiles one
                    // to three are disabled and four enabled, tiles two to four shown and locks
                    // two to four hidden; an id outside 1 to 6 changes nothing.
                    if (sessionManager1.getKey_TaskId().equals("3")) {
                        img_one.setEnabled(false);
                        img_two.setEnabled(false);
                        img_three.setEnabled(false);
                        img_four.setEnabled(true);
                        img_two.setVisibility(View.VISIBLE);
                        img_three.setVisibility(View.VISIBLE);
                        img_four.setVisibility(View.VISIBLE);
                        img_three_lock.setVisibility(View.GONE);
                        img_two_lock.setVisibility(View.GONE);
                        img_four_lock.setVisibility(View.GONE);
                    }
                    if (sessionManager1.getKey_TaskId().equals("4")) {
                        img_one.setEnabled(false);
                        img_two.setEnabled(false);
                        img_three.setEnabled(false);
                        img_four.setEnabled(false);
                        img_five.setEnabled(true);
                        img_two.setVisibility(View.VISIBLE);
                        img_three.setVisibility(View.VISIBLE);
                        img_four.setVisibility(View.VISIBLE);
                        img_five.setVisibility(View.VISIBLE);
                        img_three_lock.setVisibility(View.GONE);
                        img_two_lock.setVisibility(View.GONE);
                        img_four_lock.setVisibility(View.GONE);
                        img_four_five_lock.setVisibility(View.GONE);
                    }
                    if (sessionManager1.getKey_TaskId().equals("5")) {
                        img_one.setEnabled(false);
                        img_two.setEnabled(false);
                        img_three.setEnabled(false);
                        img_four.setEnabled(false);
                        img_five.setEnabled(false);
                        img_six.setEnabled(true);
                        img_two.setVisibility(View.VISIBLE);
                        img_three.setVisibility(View.VISIBLE);
                        img_four.setVisibility(View.VISIBLE);
                        img_five.setVisibility(View.VISIBLE);
                        img_six.setVisibility(View.VISIBLE);
                        img_three_lock.setVisibility(View.GONE);
                        img_two_lock.setVisibility(View.GONE);
                        img_four_lock.setVisibility(View.GONE);
                        img_four_five_lock.setVisibility(View.GONE);
                        img_four_six_lock.setVisibility(View.GONE);
                    }
                    if (sessionManager1.getKey_TaskId().equals("6")) {
                        img_one.setEnabled(false);
                        img_two.setEnabled(false);
                        img_three.setEnabled(false);
                        img_four.setEnabled(false);
                        img_five.setEnabled(false);
                        img_six.setEnabled(false);
                        img_seven.setEnabled(true);
                        img_two.setVisibility(View.VISIBLE);
                        img_three.setVisibility(View.VISIBLE);
                        img_four.setVisibility(View.VISIBLE);
                        img_five.setVisibility(View.VISIBLE);
                        img_six.setVisibility(View.VISIBLE);
                        img_seven.setVisibility(View.VISIBLE);
                        img_three_lock.setVisibility(View.GONE);
                        img_two_lock.setVisibility(View.GONE);
                        img_four_lock.setVisibility(View.GONE);
                        img_four_five_lock.setVisibility(View.GONE);
                        img_four_six_lock.setVisibility(View.GONE);
                        img_seven_lock.setVisibility(View.GONE);
                    }
                }

            } catch (JSONException e) {
                // The tiles stay as inflated when parsing fails.
                e.printStackTrace();
            }
        }
    }

    /**
     * POSTs to url_ads and returns either the first response line or an error string for
     * onPostExecute to parse.
     */
    private class ImpressionAds extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... arg0) {

            HttpURLConnection conn = null;
            try {

                URL url = new URL(url_ads);

                JSONObject postDataParams = new JSONObject();
                // The request carries one parameter, AdsType, with an empty value, encoded into
                // the body by Common.getPostDataString.
                postDataParams.put("AdsType", "");

                Log.e("params", postDataParams.toString());

                conn = (HttpURLConnection) url.openConnection();
                // Connecting and reading are each limited to 15 seconds; a timeout lands in the
                // catch below as an exception string.
                conn.setReadTimeout(15000 /*milliseconds*/);
                conn.setConnectTimeout(15000 /*milliseconds*/);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // Opening the output stream and writing the body sends the request;
                // getResponseCode then blocks until the server replies.
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(Common.getPostDataString(postDataParams));

                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();

                // Only HTTP 200 reads a body; any other code is reported as a string.
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line = "";

                    // Only the first line of the response is read
                    while ((line = in.readLine()) != null) {

                        sb.append(line);
                        break;
                    }

                    in.close();
                    return sb.toString();

                } else {
                    // Error results are not JSON, so onPostExecute's parse throws JSONException
                    // and no ad is set up; for example, a 500 yields "false : 500".
                    return "false : " + responseCode;
                }
            } catch (Exception e) {
                return "Exception: " + e.getMessage();
            } finally {
                // Closes the connection and its streams on every path, errors included.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                // The response must be a JSON object holding an Adlist array, or the catch ends ad
                // setup.
                JSONObject obj = new JSONObject(result);
                jsonArray = obj.getJSONArray("Adlist");

                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject c = jsonArray.getJSONObject(i);
                        // Each entry is matched against two type strings; entries of any other
                        // type are skipped.
                        String AdsType = c.getString("AdsType");

                        if (AdsType.equals("Interstial")) {
                            String adid = c.getString("AdId");
                            // getString throws when AdId or SysId is absent, which abandons the
                            // rest of the list through the catch.
                            String sysid = c.getString("SysId");
                            impresn_id = adid;
                            // The unit id is set before the load request, as the ads library
                            // requires for an interstitial.
                            interstitialAd.setAdUnitId(impresn_id);
                            if (impresn_id != null) {

                                // The listener is attached before loading so the onAdLoaded
                                // callback isn't missed; the ad shows as soon as it is ready.
                                interstitialAd.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdLoaded() {
                                        if (interstitialAd.isLoaded()) {

                                            interstitialAd.show();
                                        }
                                    }
                                });
                                requestNewInterstitial();
                            }

                        }
                        if (AdsType.equals("Banner")) {
                            String adid = c.getString("AdId");
                            String sysid = c.getString("SysId");
                            bannerid = adid;

                            // Both banner views get the same size and unit id; two instances are
                            // needed because a view can have only one parent container.
                            mAdView.setAdSize(AdSize.SMART_BANNER);
                            mAdView.setAdUnitId(bannerid);
                            // Requests from the emulator and from this device's ANDROID_ID are
                            // marked as test traffic.
                            AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice(android_id).build();
                            mAdView.loadAd(adRequest);
                            adViewContainer.addView(mAdView);

                            mAdView1.setAdSize(AdSize.SMART_BANNER);
                            mAdView1.setAdUnitId(bannerid);
                            AdRequest adRequest1 = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice(android_id).build();
                            mAdView1.loadAd(adRequest1);
                            adViewContainer2.addView(mAdView1);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}

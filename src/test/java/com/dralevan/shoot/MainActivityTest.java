package com.dralevan.shoot;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Runs MainActivity against a JDK HttpServer that stands for the app's server.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Server threads add while the test thread reads, hence a copy-on-write list.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;
    /**
     * Default answers; a test changes these before launch, and the handlers read them at request
     * time.
     */
    private String status = "{\"status\":\"UnChanged\"}";
    private int adsCode = 200;
    private String ads = "{\"Adlist\":[{\"AdsType\":\"Interstial\",\"AdId\":\"inter-1\",\"SysId\":\"1\"},"
            + "{\"AdsType\":\"Native\",\"AdId\":\"native-1\",\"SysId\":\"2\"},"
            + "{\"AdsType\":\"Banner\",\"AdId\":\"banner-1\",\"SysId\":\"3\"}]}";

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; Common.app is static, so each test points it at
        // its own server.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/api/apiusers/AppOnDate", exchange -> answer(exchange, 200, status));
        server.createContext("/api/apiusers/AdIds", exchange -> answer(exchange, adsCode, ads));
        server.start();
        Common.app = "http://localhost:" + server.getAddress().getPort();
        // This saved uid, "u7", is what the AppOnDate query must carry.
        prefs(SessionManagerLogin.PREF_NAME).edit().putString(SessionManagerLogin.KEY_UId, "u7").commit();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange, int code, String body) throws IOException {
        // A GET has an empty body, so its record ends in a space: "GET
        // /api/apiusers/AppOnDate?uid=u7 ".
        String sent = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + sent);
        byte[] bytes = body.getBytes(UTF_8);
        // A code of 400 or more, such as adsCode 500, makes the reading side's getInputStream
        // throw.
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static void saveTask(String taskId) {
        prefs(SessionManager1.PREF_NAME).edit().putString(SessionManager1.KEY_TaskId, taskId).commit();
    }

    /** Starts the screen and lets both of its requests finish and deliver their results. */
    static MainActivity launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this empty task completes only
        // after background work queued before it. The 30-second limit fails the test instead of
        // hanging it.
        FutureTask<Void> queued = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(queued);
        queued.get(30, TimeUnit.SECONDS);
        // Results posted to the main thread run only once its looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static Object field(MainActivity activity, String name) throws Exception {
        // Private fields of MainActivity, read by reflection.
        Field field = MainActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(activity);
    }

    static ImageView[] tiles(MainActivity a) {
        return new ImageView[] {a.img_one, a.img_two, a.img_three, a.img_four, a.img_five, a.img_six,
                a.img_seven, a.img_eight, a.img_nine, a.img_ten, a.img_eleven, a.img_twelve};
    }

    static ImageView[] locks(MainActivity a) {
        // Index 0 is null because tile one has no lock; img_four_five_lock and img_four_six_lock
        // fill places five and six.
        return new ImageView[] {null, a.img_two_lock, a.img_three_lock, a.img_four_lock, a.img_four_five_lock,
                a.img_four_six_lock, a.img_seven_lock, a.img_eight_lock, a.img_nine_lock, a.img_ten_lock,
                a.img_eleven_lock, a.img_twelve_lock};
    }

    /** Tiles up to the given number are open, the rest locked; done tiles are disabled. */
    private static void assertUnlocked(MainActivity a, int open, int done) {
        ImageView[] tiles = tiles(a);
        ImageView[] locks = locks(a);
        // With open 3 and done 2: tiles 1 to 3 are shown and 4 to 12 gone with their locks shown;
        // tiles 1 and 2 are disabled and tile 3 enabled.
        for (int i = 0; i < 12; i++) {
            String tile = "tile " + (i + 1);
            assertEquals(tile, i < open ? View.VISIBLE : View.GONE, tiles[i].getVisibility());
            if (i > 0) {
                assertEquals(tile + " lock", i < open ? View.GONE : View.VISIBLE, locks[i].getVisibility());
            }
            if (i < open) {
                assertEquals(tile + " enabled", i >= done, tiles[i].isEnabled());
            }
        }
    }

    private static void assertNoAds(MainActivity a) throws Exception {
        // The stubbed interstitial counts as loaded only once loadAd is called.
        assertFalse(((InterstitialAd) field(a, "interstitialAd")).isLoaded());
        assertEquals(0, ((LinearLayout) a.findViewById(R.id.adViewContainer)).getChildCount());
        assertEquals(0, ((LinearLayout) a.findViewById(R.id.adViewContainer2)).getChildCount());
    }

    @Test
    public void homeScreenOpensWithTileOneOpen() throws Exception {
        MainActivity a = launch();

        assertFalse(a.getSupportActionBar().isShowing());
        assertEquals(0.5f, a.findViewById(R.id.imageView).getAlpha(), 0f);
        assertEquals(0.5f, a.findViewById(R.id.imageView2).getAlpha(), 0f);
        assertUnlocked(a, 1, 0);
    }

    @Test
    public void noNetworkShowsToastAndSendsNothing() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen sends no request.
        shadowOf(cm).setActiveNetworkInfo(null);

        MainActivity a = launch();

        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertTrue(requests.isEmpty());
        assertUnlocked(a, 1, 0);
    }

    @Test
    public void unchangedUnlocksUpToTheLevelAfterTheSavedTask() throws Exception {
        // A saved task n opens tiles 1 to n+1 and disables 1 to n: "3" opens four tiles, three of
        // them disabled.
        for (int task = 1; task <= 6; task++) {
            saveTask(String.valueOf(task));
            assertUnlocked(launch(), task + 1, task);
        }
        assertTrue(requests.contains("GET /api/apiusers/AppOnDate?uid=u7 "));
    }

    @Test
    public void changedClearsTheSavedProgress() throws Exception {
        status = "{\"status\":\"Changed\"}";
        saveTask("3");

        MainActivity a = launch();

        // Changed wipes the saved "3", leaving only tile one open.
        assertEquals("0", new SessionManager1(a).getKey_TaskId());
        assertUnlocked(a, 1, 0);
    }

    @Test
    public void adListLoadsTheInterstitialAndABannerInEachContainer() throws Exception {
        MainActivity a = launch();

        // The ad list is asked for with an empty AdsType, posted as a form body.
        assertTrue(requests.contains("POST /api/apiusers/AdIds AdsType="));
        assertTrue(((InterstitialAd) field(a, "interstitialAd")).isLoaded());
        assertEquals("inter-1", field(a, "impresn_id"));
        assertEquals("banner-1", field(a, "bannerid"));
        for (int id : new int[] {R.id.adViewContainer, R.id.adViewContainer2}) {
            LinearLayout container = a.findViewById(id);
            assertEquals(1, container.getChildCount());
            assertTrue(container.getChildAt(0) instanceof AdView);
        }
    }

    @Test
    public void tilesOneToSevenOpenTheirLevel() throws Exception {
        saveTask("6");
        MainActivity a = launch();
        ImageView[] tiles = tiles(a);

        for (int i = 0; i < 7; i++) {
            // performClick runs the listener even on disabled tiles, so the done tiles 1 to 6
            // still open their level.
            tiles[i].performClick();
            assertEquals(String.valueOf(i + 1), Common.task);
            assertEquals(PlayActivity.class.getName(),
                    shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        a.img_left.performClick();
        a.img_right.performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void backOpensTheMenuAndKeepsTheHomeScreen() throws Exception {
        MainActivity a = launch();

        a.onBackPressed();

        assertEquals(MenuActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertFalse(a.isFinishing());
    }

    @Test
    public void unreadableAnswersLeaveTheScreenAsItIs() throws Exception {
        saveTask("3");
        status = "{\"status\":\"Pending\"}";
        adsCode = 500;
        MainActivity unknown = launch();
        // An unknown status and a 500 ad answer unlock nothing, though "3" is saved.
        assertUnlocked(unknown, 1, 0);
        assertNoAds(unknown);

        status = "<html>busy</html>";
        adsCode = 200;
        ads = "<html>busy</html>";
        MainActivity notJson = launch();
        assertUnlocked(notJson, 1, 0);
        assertNoAds(notJson);
        // Only Changed clears progress; a non-JSON answer keeps the saved "3".
        assertEquals("3", new SessionManager1(notJson).getKey_TaskId());
    }
}

package com.dralevan.shoot;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command, not a test: opens the home screen under Robolectric against the
 * server at Common.app, lets both requests finish and prints what the screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartHome {

    @Test
    public void start() throws Exception {
        // launch waits for both requests, but no server is started here, so one must answer at
        // Common.app, by default localhost:8080.
        MainActivity a = MainActivityTest.launch();
        ImageView[] tiles = MainActivityTest.tiles(a);
        ImageView[] locks = MainActivityTest.locks(a);
        // There are no assertions: it passes whatever the screen shows, failing only if launch
        // throws or times out.
        for (int i = 0; i < tiles.length; i++) {
            System.out.println("tile " + (i + 1) + ": " + shown(tiles[i])
                    + (tiles[i].isEnabled() ? ", enabled" : ", disabled")
                    + (locks[i] == null ? "" : "; lock: " + shown(locks[i])));
        }
        for (int id : new int[] {R.id.adViewContainer, R.id.adViewContainer2}) {
            LinearLayout container = a.findViewById(id);
            StringBuilder views = new StringBuilder();
            for (int i = 0; i < container.getChildCount(); i++) {
                views.append(" ").append(container.getChildAt(i).getClass().getSimpleName());
            }
            System.out.println(a.getResources().getResourceEntryName(id) + ":" + (views.length() == 0 ? " empty" : views)
                    + " (banner unit " + MainActivityTest.field(a, "bannerid") + ")");
        }
        System.out.println("interstitial " + MainActivityTest.field(a, "impresn_id") + " loaded: "
                + ((InterstitialAd) MainActivityTest.field(a, "interstitialAd")).isLoaded());
        // Prints null when no toast was shown.
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static String shown(View view) {
        return view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }
}

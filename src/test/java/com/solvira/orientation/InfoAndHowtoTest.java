/*
 * Robolectric tests that open the info and how-to screens from the menu by finding the single view
 * showing each title, then check what those screens do. The first test checks each WebView's last
 * loaded URL and that the named asset exists and holds HTML. The second stores a star under every
 * score key and buys the full version. It then taps the star control on the how-to screen and
 * checks that every score becomes 0 and the purchase flag stays 1. Finally it checks that the
 * resumed menu shows empty stars and no island lock, and that the key control opens
 * PaymentActivity.
 */
package com.solvira.orientation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.solvira.orientation.cz.R;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InfoAndHowtoTest {

    /**
     * All fifteen score keys, three variants for each of five scenes; erasing must reset every
     * one.
     */
    private static final String[] SCORE_KEYS = {
            GlobalData.RESULT_SHELF_1, GlobalData.RESULT_SHELF_2, GlobalData.RESULT_SHELF_3,
            GlobalData.RESULT_ISLAND_1, GlobalData.RESULT_ISLAND_2, GlobalData.RESULT_ISLAND_3,
            GlobalData.RESULT_FARM_1, GlobalData.RESULT_FARM_2, GlobalData.RESULT_FARM_3,
            GlobalData.RESULT_HOUSE_1, GlobalData.RESULT_HOUSE_2, GlobalData.RESULT_HOUSE_3,
            GlobalData.RESULT_PLAYGROUND_1, GlobalData.RESULT_PLAYGROUND_2, GlobalData.RESULT_PLAYGROUND_3};

    private ActivityController<MainActivity> menu;

    @Before
    public void setUp() throws Exception {
        AppState.freshProcess();
        menu = Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Taps the menu's control that shows the given text and starts the screen that it opens. */
    private <T extends Activity> T openFromMenu(int textId, Class<T> screen) {
        ArrayList<View> found = new ArrayList<>();
        menu.get().getWindow().getDecorView().findViewsWithText(found, menu.get().getString(textId), View.FIND_VIEWS_WITH_TEXT);
        // Exactly one match ensures the tap reaches the intended control and not another view
        // sharing the text.
        assertEquals(1, found.size());
        assertTrue(found.get(0).performClick());
        Intent started = shadowOf(menu.get()).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // The started intent is passed to a new controller, so the screen runs with the extras the
        // menu set.
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private static void assertLoadsPage(Activity screen, int webViewId, int pageName) throws Exception {
        String page = screen.getString(pageName);
        assertEquals("file:///android_asset/" + page, shadowOf((WebView) screen.findViewById(webViewId)).getLastLoadedUrl());
        try (InputStream html = screen.getAssets().open(page)) {
            // Opening throws if the asset is missing, and the HTML check catches a name that
            // points at some other file.
            assertTrue(new String(html.readAllBytes(), StandardCharsets.UTF_8).contains("<html"));
        }
    }

    @Test
    public void infoAndHowtoScreensLoadTheirPages() throws Exception {
        assertLoadsPage(openFromMenu(R.string.title_info, InfoActivity.class), R.id.webview, R.string.infopage_info);
        assertLoadsPage(openFromMenu(R.string.title_how_to, HowtoActivity.class), R.id.webview2, R.string.infopage_howto);
    }

    @Test
    public void erasingStarsKeepsThePurchaseAndTheShopOpensThePayment() {
        Context ctx = menu.get();
        android.content.SharedPreferences.Editor edit = ctx.getSharedPreferences("appdata", Context.MODE_PRIVATE).edit();
        for (String key : SCORE_KEYS) {
            edit.putInt(key, 1);
        }
        // commit writes synchronously, so both screens see the stars at once.
        edit.commit();
        GlobalData.getInstance().buy(ctx);
        HowtoActivity howto = openFromMenu(R.string.title_how_to, HowtoActivity.class);

        assertTrue(howto.findViewById(R.id.imageStar).performClick());
        for (String key : SCORE_KEYS) {
            assertEquals(key, 0, AppState.score(howto, key));
        }
        assertEquals(1, AppState.score(howto, GlobalData.PURCHASED));
        assertEquals(howto.getString(R.string.remove_stars_completed), ShadowToast.getTextOfLatestToast());

        // Pausing and resuming the menu lets its star images reflect the erased scores, as after
        // the player returns to it.
        menu.pause().resume();
        for (int star : new int[] {R.id.imageStarShelf, R.id.imageStarIsland, R.id.imageStarFarm, R.id.imageStarHouse, R.id.imageStarPlayground}) {
            assertEquals(R.drawable.menustars0, AppState.shownResource(menu.get().findViewById(star)));
        }
        // The island lock stays hidden because the purchase survives erasing the stars.
        assertEquals(View.INVISIBLE, menu.get().findViewById(R.id.imageLockIsland).getVisibility());

        assertTrue(howto.findViewById(R.id.imageKey).performClick());
        assertEquals(PaymentActivity.class.getName(), shadowOf(howto).getNextStartedActivity().getComponent().getClassName());
    }
}

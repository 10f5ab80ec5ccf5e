/*
 * Robolectric test that stores chosen scores, then launches whichever activity the package manager
 * reports as the launcher. It checks the menu's star images, lock icons and scene controls,
 * unlocking after a purchase, and the back action. Scores go into the appdata preferences before
 * the menu is built, so they are already there when it first resumes. freshProcess resets
 * GlobalData so that no purchase is left over from another test.
 */
package com.solvira.orientation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.solvira.orientation.cz.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app at its launcher activity, as Android does from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        AppState.freshProcess();
    }

    /**
     * Reads key and value strings in pairs, parsing each value as an int; an odd count would run
     * past the array when reading the last value.
     */
    private static void saveScores(String... keysAndValues) {
        android.content.SharedPreferences.Editor edit = RuntimeEnvironment.getApplication()
                .getSharedPreferences("appdata", Context.MODE_PRIVATE).edit();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            edit.putInt(keysAndValues[i], Integer.parseInt(keysAndValues[i + 1]));
        }
        edit.commit();
    }

    private static Intent clickAndGetStarted(MainActivity activity, int viewId) {
        assertTrue(activity.findViewById(viewId).performClick());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launcherStartsMenuWithStarsLocksAndSceneControls() {
        // The expected images below follow from these values. Shelf (1, 0, 1) shows menustars2,
        // but farm (2, 2, 0) shows menustars0, so a stored 2 adds no star. House with one 1 shows
        // menustars1; island and playground with two and three 1s show menustars2 and menustars3.
        saveScores(GlobalData.RESULT_SHELF_1, "1", GlobalData.RESULT_SHELF_2, "0", GlobalData.RESULT_SHELF_3, "1",
                GlobalData.RESULT_FARM_1, "2", GlobalData.RESULT_FARM_2, "2", GlobalData.RESULT_FARM_3, "0",
                GlobalData.RESULT_HOUSE_1, "1", GlobalData.RESULT_ISLAND_2, "1", GlobalData.RESULT_ISLAND_3, "1",
                GlobalData.RESULT_PLAYGROUND_1, "1", GlobalData.RESULT_PLAYGROUND_2, "1", GlobalData.RESULT_PLAYGROUND_3, "1");
        Context app = RuntimeEnvironment.getApplication();
        // Resolving the launch intent checks that the manifest names MainActivity as the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity menu = controller.get();

        assertEquals(R.drawable.menustars2, AppState.shownResource(menu.findViewById(R.id.imageStarShelf)));
        assertEquals(R.drawable.menustars0, AppState.shownResource(menu.findViewById(R.id.imageStarFarm)));
        assertEquals(R.drawable.menustars1, AppState.shownResource(menu.findViewById(R.id.imageStarHouse)));
        assertEquals(R.drawable.menustars2, AppState.shownResource(menu.findViewById(R.id.imageStarIsland)));
        assertEquals(R.drawable.menustars3, AppState.shownResource(menu.findViewById(R.id.imageStarPlayground)));

        assertEquals(View.INVISIBLE, menu.findViewById(R.id.imageLockShelf).getVisibility());
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.imageLockFarm).getVisibility());
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.imageLockHouse).getVisibility());
        // With nothing bought, island and playground stay locked even though stars are stored for
        // them.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.imageLockIsland).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.imageLockPlayground).getVisibility());

        // Pairs of a control id and the scene number that the started intent must carry.
        int[][] openScenes = {{R.id.imageMenu1, 1}, {R.id.imageMenu3, 3}, {R.id.imageMenu4, 4}};
        for (int[] scene : openScenes) {
            Intent started = clickAndGetStarted(menu, scene[0]);
            assertEquals(GameOrientationActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(scene[1], started.getIntExtra(MainActivity.SCENE_NR, 0));
        }
        for (int locked : new int[] {R.id.imageMenu2, R.id.imageMenu5}) {
            // Locked scenes open the purchase screen instead of the game.
            assertEquals(PaymentActivity.class.getName(), clickAndGetStarted(menu, locked).getComponent().getClassName());
        }

        GlobalData.getInstance().buy(menu);
        // Resuming again lets the menu show the purchase made through GlobalData.
        controller.pause().resume();
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.imageLockIsland).getVisibility());
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.imageLockPlayground).getVisibility());

        menu.onBackPressed();
        Intent home = shadowOf(menu).getNextStartedActivity();
        // Back from the menu starts the home screen instead of returning to an earlier activity.
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }
}

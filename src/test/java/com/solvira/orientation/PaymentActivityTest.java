/*
 * Robolectric tests that reach PaymentActivity by tapping the locked island on the menu and check
 * the purchase flow. With no billing service bound, buying only shows the connect error, and the
 * close control finishes the screen with the menu still locked. With a service bound through the
 * application shadow, the buy intent is started. Only a RESULT_OK result with response code 0 then
 * unlocks the island and playground and finishes the screen. Destroying the screen unbinds the
 * shared connection.
 */
package com.solvira.orientation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.android.vending.billing.InAppBillingServiceStandIn;
import com.solvira.orientation.cz.R;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.shadows.ShadowToast;

/** Every test starts behind the purchase check: a new process with nothing bought. */
@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

    private ActivityController<MainActivity> menu;

    @Before
    public void setUp() throws Exception {
        AppState.freshProcess();
        menu = Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Binds the billing stand-in as Google Play's service, as the host would. */
    private static void bindStandIn() {
        // The action and package must match what PaymentActivity binds, or Robolectric will not
        // hand this service to its bindService call.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"),
                new InAppBillingServiceStandIn(RuntimeEnvironment.getApplication()));
    }

    /** Taps the island on the menu; a locked island opens the purchase screen. */
    private ActivityController<PaymentActivity> openFromLockedIsland() {
        // imageMenu2 is the island control; with nothing bought it opens the payment screen.
        assertTrue(menu.get().findViewById(R.id.imageMenu2).performClick());
        Intent started = shadowOf(menu.get()).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(PaymentActivity.class, started).setup();
    }

    private void assertMenuLocked(boolean locked) {
        // Pausing and resuming makes the menu show the current purchase state before the lock
        // icons are read.
        menu.pause().resume();
        int visibility = locked ? View.VISIBLE : View.INVISIBLE;
        assertEquals(visibility, menu.get().findViewById(R.id.imageLockIsland).getVisibility());
        assertEquals(visibility, menu.get().findViewById(R.id.imageLockPlayground).getVisibility());
    }

    @Test
    public void withoutTheServiceBuyingFailsToConnect() {
        ActivityController<PaymentActivity> payment = openFromLockedIsland();
        assertTrue(payment.get().findViewById(R.id.textPaymentButton).performClick());
        // No service is registered, so GlobalData has no billing service; onBuy shows the connect
        // error and starts no intent sender.
        assertEquals(payment.get().getString(R.string.buy_error_connect), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(payment.get()).getLastIntentSenderRequest());

        ArrayList<View> no = new ArrayList<>();
        payment.get().getWindow().getDecorView().findViewsWithText(no, payment.get().getString(R.string.buy_no), View.FIND_VIEWS_WITH_TEXT);
        // The control showing buy_no runs onClose, which finishes the screen.
        assertTrue(no.get(0).performClick());
        assertTrue(payment.get().isFinishing());
        assertMenuLocked(true);
    }

    @Test
    public void onlyAReportedPurchaseUnlocksTheIslandAndPlayground() {
        bindStandIn();
        ActivityController<PaymentActivity> payment = openFromLockedIsland();
        PaymentActivity screen = payment.get();
        assertTrue(screen.findViewById(R.id.textPaymentButton).performClick());
        IntentSenderRequest request = shadowOf(screen).getLastIntentSenderRequest();
        assertNotNull("the stand-in's buy intent is started", request);
        assertMenuLocked(true);

        // A cancelled result carries no data and must only show the purchase error.
        shadowOf(screen).callOnActivityResult(request.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(screen.getString(R.string.buy_error_purchase), ShadowToast.getTextOfLatestToast());
        // RESULT_OK alone is not enough: response code 1 differs from the OK code 0, so the screen
        // stays open and nothing unlocks.
        shadowOf(screen).callOnActivityResult(request.requestCode, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 1));
        assertFalse(screen.isFinishing());
        assertMenuLocked(true);

        shadowOf(screen).callOnActivityResult(request.requestCode, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0));
        assertEquals(screen.getString(R.string.buy_thanks), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // Binding succeeded in onCreate, so destroying the screen must unbind the connection held
        // by GlobalData.
        payment.destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections()
                .contains(GlobalData.getInstance().getGooglePlayBillingServiceConnection()));

        assertMenuLocked(false);
        assertTrue(menu.get().findViewById(R.id.imageMenu2).performClick());
        Intent island = shadowOf(menu.get()).getNextStartedActivity();
        assertEquals(GameOrientationActivity.class.getName(), island.getComponent().getClassName());
        // Once bought, the island opens the game as scene 2.
        assertEquals(2, island.getIntExtra(MainActivity.SCENE_NR, 0));
    }
}

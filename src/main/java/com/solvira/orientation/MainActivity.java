/*
 * The scene menu, shown without a title bar. On create and on every resume it reloads progress and
 * purchase state from GlobalData, shows the star images and updates the lock icons. Menu handlers
 * start GameOrientationActivity with a SCENE_NR extra. The island and playground scenes open only
 * when purchased, and otherwise send the user to PaymentActivity. Back goes to the home screen,
 * and the info and how-to buttons open their own screens.
 */
package com.solvira.orientation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.solvira.orientation.cz.R;

public class MainActivity extends Activity {

	/**
	 * The SCENE_NR extra holds one of SCENE_SHELF to SCENE_PLAYGROUND.
	 */
	public static final String SCENE_NR = "com.solvira.orientation.SCENE_NR";
	public static final String SCENE_ERROR_NR = "com.solvira.orientation.SCENE_ERRORS";
	public static final String SCENE_INSTRUCTION_NR = "com.solvira.orientation.SCENE_INSTRUCTIONS";

	/**
	 * The values sent as the SCENE_NR extra, one for each menu entry.
	 */
	public static final int SCENE_SHELF = 1;
	public static final int SCENE_ISLAND = 2;
	public static final int SCENE_FARM = 3;
	public static final int SCENE_HOUSE = 4;
	public static final int SCENE_PLAYGROUND = 5;

	private static final String TAG = "MainActivity";
    /**
     * A local copy of GlobalData's purchase flag that the menu handlers and lock icons read. It is
     * refreshed by initStarsAndPurchase.
     */
    private boolean isPurchased = false;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
        // Must come after initStarsAndPurchase, because initPurchaseStatus reads the isPurchased
        // value that step refreshes.
        initStarsAndPurchase();
        initPurchaseStatus();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();

	}

    private void initStarsAndPurchase() {
        // Runs first so that the star getters below read counts freshly loaded from preferences,
        // not stale in-memory ones.
        GlobalData.getInstance().getCurrentStatus(this);
        ((ImageView)findViewById(R.id.imageStarShelf)).setImageResource(GlobalData.getInstance().getStarResourceForShelf());
        ((ImageView)findViewById(R.id.imageStarHouse)).setImageResource(GlobalData.getInstance().getStarResourceForHouse());
        ((ImageView)findViewById(R.id.imageStarPlayground)).setImageResource(GlobalData.getInstance().getStarResourceForPlayground());
        ((ImageView)findViewById(R.id.imageStarFarm)).setImageResource(GlobalData.getInstance().getStarResourceForFarm());
        ((ImageView)findViewById(R.id.imageStarIsland)).setImageResource(GlobalData.getInstance().getStarResourceForIsland());
        isPurchased = GlobalData.getInstance().isPurchased();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on resume makes stars erased in HowtoActivity, or a purchase made in
        // PaymentActivity, show up on return. At first launch onCreate and onResume both run, so
        // this work happens twice.
        initStarsAndPurchase();
        initPurchaseStatus();
    }

    /**
     * Shelf, house and farm are always unlocked. The island and playground locks track
     * isPurchased.
     */
    private void initPurchaseStatus() {
        findViewById(R.id.imageLockShelf).setVisibility(View.INVISIBLE);
        findViewById(R.id.imageLockHouse).setVisibility(View.INVISIBLE);
        findViewById(R.id.imageLockFarm).setVisibility(View.INVISIBLE);
        if ( ! isPurchased ){
            findViewById(R.id.imageLockIsland).setVisibility(View.VISIBLE);
            findViewById(R.id.imageLockPlayground).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.imageLockIsland).setVisibility(View.INVISIBLE);
            findViewById(R.id.imageLockPlayground).setVisibility(View.INVISIBLE);
        }

    }

    public void onMenu1(View v) {

		Intent i = new Intent(MainActivity.this, GameOrientationActivity.class);
		i.putExtra(MainActivity.SCENE_NR, MainActivity.SCENE_SHELF);
		startActivity(i);
	}

	public void onMenu2(View v) {
        // The island scene is gated by the purchase. Without it, the tap opens PaymentActivity
        // instead.
        if ( isPurchased){
            Intent i = new Intent(MainActivity.this, GameOrientationActivity.class);
            i.putExtra(MainActivity.SCENE_NR, MainActivity.SCENE_ISLAND);
            startActivity(i);
        }else{
            Intent i = new Intent(MainActivity.this, PaymentActivity.class);
            startActivity(i);
        }
	}

	public void onMenu3(View v) {
		Intent i = new Intent(MainActivity.this, GameOrientationActivity.class);
		i.putExtra(MainActivity.SCENE_NR, MainActivity.SCENE_FARM);
		startActivity(i);
	}

	public void onMenu4(View v) {
		Intent i = new Intent(MainActivity.this, GameOrientationActivity.class);
		i.putExtra(MainActivity.SCENE_NR, MainActivity.SCENE_HOUSE);
		startActivity(i);
	}

	public void onMenu5(View v) {
        // The playground scene uses the same purchase gate as the island.
        if ( isPurchased){
            Intent i = new Intent(MainActivity.this, GameOrientationActivity.class);
            i.putExtra(MainActivity.SCENE_NR, MainActivity.SCENE_PLAYGROUND);
            startActivity(i);
        }else{
            Intent i = new Intent(MainActivity.this, PaymentActivity.class);
            startActivity(i);
        }
	}

	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed Called");
		// Instead of finishing the activity, back starts the home screen in a new task, so this
		// menu stays in its task's back stack.
		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(homeIntent);
	}

    public void onInfo(View v) {
        Intent i = new Intent(MainActivity.this, InfoActivity.class);
        startActivity(i);
    }

    public void onHowto(View v){
        Intent i = new Intent(MainActivity.this, HowtoActivity.class);
        startActivity(i);
    }
}

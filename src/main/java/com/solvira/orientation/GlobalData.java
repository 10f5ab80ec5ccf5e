/*
 * A single shared holder for game progress and purchase state, backed by the private "appdata"
 * SharedPreferences. getCurrentStatus reads three stored results per scene, sums them into
 * per-scene counts and reads the purchase flag. The getStarResourceFor* methods then turn those
 * counts into star drawables, so they show stale values until getCurrentStatus has run.
 * saveScoreResult writes under whichever key setActiveScoreParameter last chose, init zeroes every
 * result, and buy stores the purchase. It also keeps an in-app billing service reference that its
 * ServiceConnection fills and clears.
 */
package com.solvira.orientation;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.solvira.orientation.cz.R;

public class GlobalData {

	/**
	 * Created eagerly when the class loads, so every caller of getInstance shares the same counts,
	 * flags and billing reference.
	 */
	private static GlobalData mInstance = new GlobalData();
	/**
	 * getRandomCounter pre-increments this value, so after a reset to 0 the first call returns 1.
	 */
	private int randomCounter = 0;
	/**
	 * The key that saveScoreResult writes to. It starts on the first shelf result until a caller
	 * sets another one.
	 */
	private String activeScoreParameter = RESULT_SHELF_1;

	/**
	 * Each count is the sum of its scene's three stored results. These counts change only when
	 * getCurrentStatus runs.
	 */
	private int countForShelf = 0;
	private int countForIsland = 0;
	private int countForFarm = 0;
	private int countForHouse = 0;
	private int countForPlayground = 0;
    /**
     * Becomes true in getCurrentStatus or buy. The shown code never sets it back to false, so once
     * true it stays true for the life of the process.
     */
    private boolean purchased = false;
	
	 static public GlobalData getInstance() {
		 return mInstance;
	 }

    /**
     * Preference keys, three result slots per scene. A missing key reads as 0.
     */
    public static final String RESULT_SHELF_1 = "com.solvira.orientation.result_shelf_1";
    public static final String RESULT_SHELF_2 = "com.solvira.orientation.result_shelf_2";
    public static final String RESULT_SHELF_3 = "com.solvira.orientation.result_shelf_3";
    public static final String RESULT_ISLAND_1 = "com.solvira.orientation.result_island_1";
    public static final String RESULT_ISLAND_2 = "com.solvira.orientation.result_island_2";
    public static final String RESULT_ISLAND_3 = "com.solvira.orientation.result_island_3";
    public static final String RESULT_FARM_1 = "com.solvira.orientation.result_farm_1";
    public static final String RESULT_FARM_2 = "com.solvira.orientation.result_farm_2";
    public static final String RESULT_FARM_3 = "com.solvira.orientation.result_farm_3";
    public static final String RESULT_HOUSE_1 = "com.solvira.orientation.result_house_1";
    public static final String RESULT_HOUSE_2 = "com.solvira.orientation.result_house_2";
    public static final String RESULT_HOUSE_3 = "com.solvira.orientation.result_house_3";
    public static final String RESULT_PLAYGROUND_1 = "com.solvira.orientation.result_playground_1";
    public static final String RESULT_PLAYGROUND_2 = "com.solvira.orientation.result_playground_2";
    public static final String RESULT_PLAYGROUND_3 = "com.solvira.orientation.result_playground_3";
	/**
	 * Stores 1 once the purchase is made. init leaves this key alone, so erasing stars does not
	 * remove the purchase.
	 */
	public static final String PURCHASED = "com.solvira.orientation.result_playground_0";
	private static final String TAG = "GlobalData";


    void getCurrentStatus(Context ctx) {
		// Each key is read twice, once for the log and once for the sum, with 0 as the default for
		// a missing key. Example: shelf results 1, 1 and 0 give countForShelf 2, and
		// getStarResourceForShelf then returns menustars2.
		SharedPreferences preferencesApp = ctx.getSharedPreferences("appdata", Context.MODE_PRIVATE);

		//Shelf
		Log.d(TAG, "RESULT_SHELF_1 " + preferencesApp.getInt(RESULT_SHELF_1, 0));
		Log.d(TAG, "RESULT_SHELF_2 " + preferencesApp.getInt(RESULT_SHELF_2, 0));
		Log.d(TAG, "RESULT_SHELF_3 " + preferencesApp.getInt(RESULT_SHELF_3, 0));
        countForShelf = preferencesApp.getInt(RESULT_SHELF_1, 0) +
                        preferencesApp.getInt(RESULT_SHELF_2, 0) +
                        preferencesApp.getInt(RESULT_SHELF_3, 0);

		//Island
		Log.d(TAG, "RESULT_ISLAND_1 " + preferencesApp.getInt(RESULT_ISLAND_1, 0));
		Log.d(TAG, "RESULT_ISLAND_2 " + preferencesApp.getInt(RESULT_ISLAND_2, 0));
		Log.d(TAG, "RESULT_ISLAND_3 " + preferencesApp.getInt(RESULT_ISLAND_3, 0));
        countForIsland = preferencesApp.getInt(RESULT_ISLAND_1, 0) +
                preferencesApp.getInt(RESULT_ISLAND_2, 0) +
                preferencesApp.getInt(RESULT_ISLAND_3, 0);

		//House
		Log.d(TAG, "RESULT_HOUSE_1 " + preferencesApp.getInt(RESULT_HOUSE_1, 0));
		Log.d(TAG, "RESULT_HOUSE_2 " + preferencesApp.getInt(RESULT_HOUSE_2, 0));
		Log.d(TAG, "RESULT_HOUSE_3 " + preferencesApp.getInt(RESULT_HOUSE_3, 0));
        countForHouse = preferencesApp.getInt(RESULT_HOUSE_1, 0) +
                preferencesApp.getInt(RESULT_HOUSE_2, 0) +
                preferencesApp.getInt(RESULT_HOUSE_3, 0);

		//Farm
		Log.d(TAG, "RESULT_FARM_1 " + preferencesApp.getInt(RESULT_FARM_1, 0));
		Log.d(TAG, "RESULT_FARM_2 " + preferencesApp.getInt(RESULT_FARM_2, 0));
		Log.d(TAG, "RESULT_FARM_3 " + preferencesApp.getInt(RESULT_FARM_3, 0));
        countForFarm = preferencesApp.getInt(RESULT_FARM_1, 0) +
                preferencesApp.getInt(RESULT_FARM_2, 0) +
                preferencesApp.getInt(RESULT_FARM_3, 0);

		//Playground
		Log.d(TAG, "RESULT_PLAYGROUND_1 " + preferencesApp.getInt(RESULT_PLAYGROUND_1, 0));
		Log.d(TAG, "RESULT_PLAYGROUND_2 " + preferencesApp.getInt(RESULT_PLAYGROUND_2, 0));
		Log.d(TAG, "RESULT_PLAYGROUND_3 " + preferencesApp.getInt(RESULT_PLAYGROUND_3, 0));
        countForPlayground = preferencesApp.getInt(RESULT_PLAYGROUND_1, 0) +
                preferencesApp.getInt(RESULT_PLAYGROUND_2, 0) +
                preferencesApp.getInt(RESULT_PLAYGROUND_3, 0);

		// Only a stored value of exactly 1 sets the flag. Any other value leaves the current
		// in-memory flag as it is and does not clear it.
		if ( 1 == preferencesApp.getInt(PURCHASED, 0)){
			purchased = true;
		}
    }

	/**
	 * Maps a count of 0 to 3 onto menustars0 to menustars3. Any other count, for example 5 when
	 * stored results are larger than 1, matches no case and keeps the menustars0 default.
	 */
	public int getStarResourceForShelf(){
		int imageResource = R.drawable.menustars0;

		switch(countForShelf){
			case 0:
				imageResource = R.drawable.menustars0;
				break;

			case 1:
				imageResource = R.drawable.menustars1;
				break;

			case 2:
				imageResource = R.drawable.menustars2;
				break;

			case 3:
				imageResource = R.drawable.menustars3;
				break;
		}

		return imageResource;
	}

	/**
	 * Same 0 to 3 mapping as the shelf, applied to countForHouse.
	 */
	public int getStarResourceForHouse(){
		int imageResource = R.drawable.menustars0;

		switch(countForHouse){
			case 0:
				imageResource = R.drawable.menustars0;
				break;

			case 1:
				imageResource = R.drawable.menustars1;
				break;

			case 2:
				imageResource = R.drawable.menustars2;
				break;

			case 3:
				imageResource = R.drawable.menustars3;
				break;
		}

		return imageResource;
	}

	/**
	 * Same 0 to 3 mapping, applied to countForFarm.
	 */
	public int getStarResourceForFarm(){
		int imageResource = R.drawable.menustars0;

		switch(countForFarm){
			case 0:
				imageResource = R.drawable.menustars0;
				break;

			case 1:
				imageResource = R.drawable.menustars1;
				break;

			case 2:
				imageResource = R.drawable.menustars2;
				break;

			case 3:
				imageResource = R.drawable.menustars3;
				break;
		}

		return imageResource;
	}

	/**
	 * Same 0 to 3 mapping, applied to countForIsland.
	 */
	public int getStarResourceForIsland(){
		int imageResource = R.drawable.menustars0;

		switch(countForIsland){
			case 0:
				imageResource = R.drawable.menustars0;
				break;

			case 1:
				imageResource = R.drawable.menustars1;
				break;

			case 2:
				imageResource = R.drawable.menustars2;
				break;

			case 3:
				imageResource = R.drawable.menustars3;
				break;
		}

		return imageResource;
	}

	/**
	 * Same 0 to 3 mapping, applied to countForPlayground.
	 */
	public int getStarResourceForPlayground(){
		int imageResource = R.drawable.menustars0;

		switch(countForPlayground){
			case 0:
				imageResource = R.drawable.menustars0;
				break;

			case 1:
				imageResource = R.drawable.menustars1;
				break;

			case 2:
				imageResource = R.drawable.menustars2;
				break;

			case 3:
				imageResource = R.drawable.menustars3;
				break;
		}
		return imageResource;
	}

    //inicializuje globalni data
    void init(Context ctx) {
        // Writes 0 for all fifteen result keys but not the PURCHASED key. The in-memory counts
        // stay as they were until getCurrentStatus runs again.
        SharedPreferences preferencesApp = ctx.getSharedPreferences("appdata", Context.MODE_PRIVATE);
        //ulozeni dat
        SharedPreferences.Editor preferenceEdit = preferencesApp.edit();
        preferenceEdit.putInt(RESULT_SHELF_1, 0);
		preferenceEdit.putInt(RESULT_SHELF_2, 0);
		preferenceEdit.putInt(RESULT_SHELF_3, 0);

        preferenceEdit.putInt(RESULT_FARM_1, 0);
		preferenceEdit.putInt(RESULT_FARM_2, 0);
		preferenceEdit.putInt(RESULT_FARM_3, 0);

		preferenceEdit.putInt(RESULT_HOUSE_1, 0);
		preferenceEdit.putInt(RESULT_HOUSE_2, 0);
		preferenceEdit.putInt(RESULT_HOUSE_3, 0);

		preferenceEdit.putInt(RESULT_ISLAND_1, 0);
		preferenceEdit.putInt(RESULT_ISLAND_2, 0);
		preferenceEdit.putInt(RESULT_ISLAND_3, 0);

		preferenceEdit.putInt(RESULT_PLAYGROUND_1, 0);
		preferenceEdit.putInt(RESULT_PLAYGROUND_2, 0);
		preferenceEdit.putInt(RESULT_PLAYGROUND_3, 0);

        // commit writes to storage synchronously before returning. Its boolean success result is
        // ignored here.
        preferenceEdit.commit();
    }

	public void saveScoreResult(Context ctx, int value) {
		SharedPreferences preferencesApp = ctx.getSharedPreferences("appdata", Context.MODE_PRIVATE);
		SharedPreferences.Editor preferenceEdit = preferencesApp.edit();
		// The score lands under activeScoreParameter, so the caller must set that key first. The
		// per-scene counts do not change until getCurrentStatus runs again.
		preferenceEdit.putInt(activeScoreParameter, value);
		preferenceEdit.commit();
	}


	public int getRandomCounter() {
		// Pre-increment: the value is raised first and the new value is returned.
		return ++randomCounter;
	}

	public void setRandomCounter(int randomCounter) {
		this.randomCounter = randomCounter;
	}

	public String getActiveScoreParameter() {
		return activeScoreParameter;
	}

	public void setActiveScoreParameter(String activeScoreParameter) {
		this.activeScoreParameter = activeScoreParameter;
	}

//---------------------------------------------------
	//Informace o zakupu


	public void buy(Context ctx) {
		SharedPreferences preferencesApp = ctx.getSharedPreferences("appdata", Context.MODE_PRIVATE);
		SharedPreferences.Editor preferenceEdit = preferencesApp.edit();
		// The flag is stored first, so a later getCurrentStatus keeps purchased true even after
		// the process restarts.
		preferenceEdit.putInt(PURCHASED, 1);
		preferenceEdit.commit();
		this.purchased = true;
	}


	//------------------------------------------------------
	//google play billing
	private IInAppBillingService mService;

	public IInAppBillingService getGooglePlayBillingService() {
		// Returns null until the connection below reports a connected service, and null again
		// after it disconnects.
		return mService;
	}

	public void setGooglePlayBillingService(IInAppBillingService mService) {
		this.mService = mService;
	}

	/**
	 * When a binding made with this connection succeeds, the binder is wrapped through
	 * IInAppBillingService.Stub.asInterface and stored. On disconnect the stored reference is
	 * cleared to null.
	 */
	private ServiceConnection googlePlayBillingServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			setGooglePlayBillingService(null);
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			setGooglePlayBillingService(IInAppBillingService.Stub.asInterface(service));
		}
	};

	public ServiceConnection getGooglePlayBillingServiceConnection() {
		return googlePlayBillingServiceConnection;
	}

	public void setGooglePlayBillingServiceConnection(ServiceConnection googlePlayBillingServiceConnection) {
		this.googlePlayBillingServiceConnection = googlePlayBillingServiceConnection;
	}

	public boolean isPurchased() {
		// Reports the in-memory flag only. The stored value is picked up by getCurrentStatus.
		return purchased;
	}

}

package com.solvira.orientation;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.solvira.orientation.cz.R;

/**
 * Sells the full version, which unlocks the island and the playground. It binds Google Play's
 * billing service through GlobalData's connection while it is open.
 */
public class PaymentActivity extends Activity {

	/** Product id of the full version in Google Play. */
	private static final String PRODUCT_FULL_VERSION = "full_version";
	private static final int REQUEST_BUY = 1001;
	private static final int BILLING_RESPONSE_RESULT_OK = 0;
	/** Unbinding a service that was never bound throws, as on a device without Google Play. */
	private boolean serviceBound;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView; requesting a window feature after content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		serviceBound = bindService(serviceIntent, GlobalData.getInstance().getGooglePlayBillingServiceConnection(), Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (serviceBound) {
			unbindService(GlobalData.getInstance().getGooglePlayBillingServiceConnection());
		}
	}

	/**
	 * Asks the billing service for the buy intent of the full version and starts it; the outcome
	 * comes back in onActivityResult.
	 */
	public void onBuy(View v) {
		IInAppBillingService service = GlobalData.getInstance().getGooglePlayBillingService();
		if (service == null) {
			Toast.makeText(this, getString(R.string.buy_error_connect), Toast.LENGTH_LONG).show();
			return;
		}
		try {
			Bundle buyIntentBundle = service.getBuyIntent(3, getPackageName(), PRODUCT_FULL_VERSION, "inapp", "");
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			if (buyIntentBundle.getInt("RESPONSE_CODE") != BILLING_RESPONSE_RESULT_OK || pendingIntent == null) {
				Toast.makeText(this, getString(R.string.buy_error_purchase), Toast.LENGTH_LONG).show();
				return;
			}
			startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_BUY, new Intent(), 0, 0, 0);
		} catch (RemoteException | SendIntentException e) {
			Toast.makeText(this, getString(R.string.buy_error_purchase), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Only a result that reports a purchase unlocks the full version.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_BUY) {
			return;
		}
		if (resultCode == RESULT_OK && data != null
				&& data.getIntExtra("RESPONSE_CODE", -1) == BILLING_RESPONSE_RESULT_OK) {
			GlobalData.getInstance().buy(this);
			Toast.makeText(this, getString(R.string.buy_thanks), Toast.LENGTH_LONG).show();
			finish();
		} else {
			Toast.makeText(this, getString(R.string.buy_error_purchase), Toast.LENGTH_LONG).show();
		}
	}

	public void onClose(View v) {
		finish();
	}
}

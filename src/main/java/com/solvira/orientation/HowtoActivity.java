/*
 * A help screen without a title bar that shows a bundled HTML asset in a transparent WebView. Its
 * button handlers either reset all stored star results through GlobalData.init or open
 * PaymentActivity.
 */
package com.solvira.orientation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Toast;

import com.solvira.orientation.cz.R;

public class HowtoActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, so this call comes
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_howto);

        WebView wv = findViewById(R.id.webview2);
        wv.setBackgroundColor(Color.TRANSPARENT);
        // The asset file name comes from a string resource, so each localisation can point to its
        // own page.
        wv.loadUrl("file:///android_asset/"+getString(R.string.infopage_howto));
    }

    public void onEraseStars(View v) {
        // Zeroes the scene results but keeps the purchase flag. MainActivity shows the reset stars
        // because it reloads the counts in onResume.
        GlobalData.getInstance().init(this);
        Toast.makeText(this, getString(R.string.remove_stars_completed), Toast.LENGTH_LONG).show();
    }

    public void onShopping(View v) {
        Intent i = new Intent(HowtoActivity.this, PaymentActivity.class);
        startActivity(i);
    }

}

/*
 * Shows the info page in a title-less activity: its WebView gets a transparent background so the
 * layout behind shows through, then loads the asset file named by the infopage_info string.
 */
package com.solvira.orientation;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.solvira.orientation.cz.R;

public class InfoActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView; requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        WebView wv = findViewById(R.id.webview);
        wv.setBackgroundColor(Color.TRANSPARENT);
        wv.loadUrl("file:///android_asset/"+getString(R.string.infopage_info));
    }

}

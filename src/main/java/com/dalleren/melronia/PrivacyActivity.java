/*
 * Loads a web page into the WebView with a fixed language code as its query parameter, and sets up
 * the action bar so that its up arrow behaves like a back press.
 */
package com.dalleren.melronia;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class PrivacyActivity extends AppCompatActivity {

    ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_privacy);

        // The code is fixed here; it is lower-cased and appended as the l parameter of the loaded
        // page.
        String lingua = "nl";

        WebView myWebView = findViewById(R.id.webView);
        myWebView.loadUrl("https://www.privacy-info.example/privacy-app.php?l=" + lingua.toLowerCase());

        actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, so this setup is
        // skipped then.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle("  " + this.getString(R.string.privacy_and_cookies));
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The up arrow is handled as a back press, so it returns to whichever screen opened
            // this one.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

}

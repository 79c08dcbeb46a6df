/*
 * Shows one web page whose URL and page type come from intent extras, in a WebView built in code
 * and used as the whole content view. Page type 1 adds a UrlOverrideWebViewClient; other types
 * keep the default client. When either extra is missing, no WebView is created and onResume then
 * finishes the activity. A menu item closes the page, and onStart and onStop bracket a
 * FlurryLogger session.
 */
package com.ralnerex.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.ralnerex.android.FlurryLogger;
import com.ralnerex.android.FlurryLogger.EventType;
import com.ralnerex.android.R;

public class WebActivity extends Activity {
        
        /* View model */
        private WebView webView;
        
        /*
         * Customization 
         */
        private int pageType; 

        /*
         * Lifecycle
         */

        @Override
        protected void onCreate(final Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
            
                // Parse the intent data
                String pageURL = null;
                // Both extras must be present; with only one, neither is read and pageURL stays
                // null.
                if (getIntent() != null && getIntent().hasExtra("com.ralnerex.android.ui.WebActivity.PAGE_URL_KEY")
                                && getIntent().hasExtra("com.ralnerex.android.ui.WebActivity.PAGE_TYPE")) {
                        pageURL = getIntent().getExtras().getString("com.ralnerex.android.ui.WebActivity.PAGE_URL_KEY");
                        pageType = getIntent().getExtras().getInt("com.ralnerex.android.ui.WebActivity.PAGE_TYPE");
                } 
                
                if (pageURL != null) {
                        
                        final StringBuilder logBuilder = new StringBuilder();
                        logBuilder.append("onCreate() called with: ");
                        logBuilder.append(pageURL);
                        
                        // Customize the WebView
                        webView = new WebView(this);
                        webView.loadUrl(pageURL);
                        
                        // Only type 1 installs UrlOverrideWebViewClient; any other value leaves
                        // the WebView's default client in place.
                        switch (pageType) {
                        case 1:
                                webView.setWebViewClient(new UrlOverrideWebViewClient(this));
                                break;
                        }
                        
                        // Swap the content
                        setContentView(webView);
                } 
        }
        
        /**
         * Menu
         */
        
        @Override
        public boolean onCreateOptionsMenu(final Menu menu) {
                
                // Inflate the menu; this adds items to the action bar if it is present.
                super.onCreateOptionsMenu(menu);
                // Returning true makes the menu inflated from menu_web visible.
                getMenuInflater().inflate(R.menu.menu_web, menu);
                return true;
        }
        
        @Override
        public boolean onMenuItemSelected(final int featureId, final MenuItem item) {
                
                switch (item.getItemId()) {
                // The close item finishes the activity, but the call still reaches the superclass.
                case R.id.menuWebClose:
                        finish();
                        break;
                }
                return super.onMenuItemSelected(featureId, item);
        }


        @Override
        protected void onResume() {
                super.onResume();
                
                // A null webView means onCreate found no URL, so there is nothing to show and the
                // activity closes.
                if (webView == null) {
                        finish();
                } else {
                        webView.bringToFront();
                }
        }

        /**
         * Flurry
         */

        @Override
        protected void onStart() {
                super.onStart();
                // On every start, a session is opened and ACT_WEB is logged; endSession in onStop
                // closes the session.
                FlurryLogger.getInstance().startSession(this);
                FlurryLogger.getInstance().logEvent(EventType.ACT_WEB);
        }

        @Override
        protected void onStop() {
                super.onStop();
                FlurryLogger.getInstance().endSession(this);
        }
}

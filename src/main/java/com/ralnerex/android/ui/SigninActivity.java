/*
 * Returning-user sign-in screen that shows which accounts will be signed in and then starts
 * sign-in through the inherited base-class methods. onCreate sets the tiled background and wires
 * the sign-in button and both scroll listeners. Each onResume rebuilds the accounts row from the
 * "logged_in_accounts" preference and calls the inherited signIn when that list is non-empty;
 * otherwise it shows only the stored ID. A notification-click launch action sets autoSignIn in
 * onCreate, and onPause clears it. When the base class calls onReset, the launch intent's action
 * and extras are forwarded to MainActivity.
 */
package com.ralnerex.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnerex.android.FlurryLogger;
import com.ralnerex.android.R;
import com.ralnerex.android.control.AppControl;
import com.ralnerex.android.ui2.AccountKey;
import com.ralnerex.android.ui2.StatusIcons;
import com.ralnerex.sdk.b.encoding.ResponseCodec;
import com.ralnerex.sdk.domain.account.im.IMAccount.IMType;

import java.util.HashSet;
import java.util.Set;

/**
 * This class provides convenience ability to log in automatically. Whenever UI is available, MainActivity will be navigated.
 */
public class SigninActivity extends AbstractSigninActivity implements View.OnClickListener, ScrollListener {

    /**
     * Horizontal row of account icons; onCreate hands its scroll position to a
     * SigninPositionListener.
     */
    ObservableHorizontalScrollView accountScroller;
    private LayoutInflater inflater;
    /**
     * Default shared preferences, read only for the display-picture cache key in onResume; every
     * other read uses the inherited preferences field.
     */
    private SharedPreferences prefs;
    final Handler handler = new Handler();
    int pendingIndex = 0;

    private View headerView;

    private View footerView;

    @Override
    protected void onReset() {
        Intent origIntent = getIntent();
        // The action and extras are copied so MainActivity receives the same request, for example
        // a notification click that started this screen.
        Intent intent = new Intent(this, MainActivity.class).setAction(origIntent.getAction());
        Bundle bundle = origIntent.getExtras();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        // Finishing keeps this screen out of the back stack once MainActivity is showing.
        finish();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signin_button:
                attemptSignin();
                break;
            default:
                break;
        }
    }

    private void attemptSignin() {
        // Missing ID or password preferences become empty strings. The null first argument is the
        // account type; SignupActivity passes the same null for its master form.
        super.signInWith(null, preferences.getString("ralnerexID", ""), preferences.getString(
                "password", ""));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The activity is registered with AppControl before the base onCreate runs. onDestroy
        // undoes this and ignores an IllegalStateException.
        AppControl.create(getApplicationContext()).registerActivity(this);
        super.onCreate(savedInstanceState);
        // If this activity is started from a notification, we should do automatic sign in
        if ("com.ralnerex.android.intent.action.NOTIFICATION_CLICK".equals(getIntent().getAction())) {
            autoSignIn = true;
        }

        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.signin_view);

        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The cast needs login_background to be a bitmap resource; its bitmap is tiled into the
        // window background.
        Bitmap companyLogo = ((BitmapDrawable) getResources().getDrawable(R.drawable.login_background))
                .getBitmap();
        Drawable wallpaper = StatusIcons.createTiledDrawable(companyLogo);
        getWindow().getDecorView().setBackgroundDrawable(wallpaper);

        footerView = findViewById(R.id.footer);
        headerView = findViewById(R.id.header);

        // buttons
        findViewById(R.id.signin_button).setOnClickListener(this);

        // scroll view
        ((CoolScrollView) findViewById(R.id.scroll_view_lo)).setScrollListener(this);
        accountScroller = (ObservableHorizontalScrollView) findViewById(R.id.accounts_scroller);
        // The vertical CoolScrollView reports to this activity through onScrollChanged, while the
        // account row reports to its own listener.
        accountScroller.setScrollListener(new SigninPositionListener(this));

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog id 1 is the About dialog, which the About menu item opens through showDialog(1).
        switch (id) {
            case 1:
                return new AboutDialog(this);
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.signin, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        ((CoolScrollView) findViewById(R.id.scroll_view_lo)).setScrollListener(null);
        super.onDestroy();
        // An IllegalStateException from AppControl is swallowed so that onDestroy still completes.
        try {
            AppControl.getInstance().unregisterActivity(this);
        } catch (IllegalStateException e) {

        }
    }

    @Override
    public boolean onMenuItemSelected(final int featureId, final MenuItem item) {
        if (item.getItemId() == R.id.menuItemAbout) {
            showDialog(1);
        } else if (item.getItemId() == R.id.menuItemSwitchAccount) {
            // EXTRA_SWITCH=true makes StartupActivity stay on its chooser in switch mode instead
            // of sending the user straight back here.
            Intent startup = new Intent(this, StartupActivity.class);
            startup.putExtra("EXTRA_SWITCH", true);
            startActivity(startup);
            finish();
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    protected void onPause() {
        // Only onCreate sets autoSignIn, so clearing it here keeps a later resume of the same
        // instance from signing in automatically again.
        autoSignIn = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        LinearLayout accountsLayout = (LinearLayout) findViewById(R.id.accounts_layout);
        // Entries are separated by ";" and have the form "typeName:accountId". For "a:b;c", "a:b"
        // becomes a key if "a" is a known type name, while "c" splits into one part and is
        // skipped.
        String loggedInAccounts = preferences.getString("logged_in_accounts", null);
        if (loggedInAccounts != null && loggedInAccounts.length() != 0) {
            // logged in, display each account by the icon and it's id
            findViewById(R.id.accounts_panel).setVisibility(View.VISIBLE);
            findViewById(R.id.single_account_txt).setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams) findViewById(R.id.accounts_label).getLayoutParams()).addRule(RelativeLayout.BELOW,
                    R.id.accounts_panel);
            String[] accounts = ResponseCodec.split(loggedInAccounts, ";");
            // Icons are added in HashSet iteration order, not in the order of the preference
            // string.
            Set<AccountKey> accountKeys = new HashSet<AccountKey>();

            for (String accountStr : accounts) {
                String[] acc = ResponseCodec.split(accountStr, ":");
                if (acc.length == 2) {
                    String imType = acc[0];
                    String imName = acc[1];
                    IMType type = IMType.getIMTypeByName(imType);
                    if (type != null) {
                        AccountKey accKey = new AccountKey(imName, type);
                        accountKeys.add(accKey);
                    }
                }
            }
            // The old icons are cleared first so that repeated resumes don't stack duplicate
            // views.
            accountsLayout.removeAllViews();
            addAccountIcons(accountsLayout, accountKeys);
            // This runs on every resume that finds a non-empty account list, not only on the first
            // one.
            signIn();
        } else {
            // no logged in accounts, show the stored ID only
            findViewById(R.id.accounts_panel).setVisibility(View.GONE);
            findViewById(R.id.single_account_txt).setVisibility(View.VISIBLE);
            ((RelativeLayout.LayoutParams) findViewById(R.id.accounts_label).getLayoutParams()).addRule(RelativeLayout.BELOW,
                    R.id.single_account_txt);

            accountsLayout.removeAllViews();
            TextView label = (TextView) findViewById(R.id.accounts_label);
            label.setText(R.string.accounts_label_1);

            TextView status = (TextView) inflater.inflate(R.layout.signin_status, null);
            // Without a stored account list, the row shows the master account's status icon next
            // to the stored ID.
            int resId = StatusIcons.getTypeStatusIcon(IMType.RALNEREX, "");
            status.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(resId), null, null, null);
            status.setText(preferences.getString("ralnerexID", ""));
            accountsLayout.addView(status);
        }

        // The display picture is loaded only when the cache-file key exists; the bitmap comes from
        // AppControl's full-image cache.
        if (prefs.contains("dp_cache_file")) {
            String dpCacheFile = prefs.getString("dp_cache_file", null);
            ImageView dpImageView = (ImageView) findViewById(R.id.dp);
            Bitmap dpBitmap = AppControl.getInstance().getDataStore().getFullImageCache().getBitmap(dpCacheFile);
            dpImageView.setImageBitmap(dpBitmap);
        }

        TextView displayName = (TextView) findViewById(R.id.display_name);
        displayName.setText(preferences.getString("screen_name", ""));
    }

    /**
     * Exactly one key gives a single text row with the icon and account ID under the singular
     * label. Any other count uses the plural label and one clickable icon per key. Zero keys, when
     * every entry was skipped, leaves the plural label with an empty row.
     */
    private void addAccountIcons(LinearLayout accountsLayout, Set<AccountKey> accountKeys) {
        if (accountKeys.size() == 1) {
            TextView txt = (TextView) findViewById(R.id.accounts_label);
            txt.setText(R.string.accounts_label_1);

            TextView status = (TextView) inflater.inflate(R.layout.signin_status, null);
            AccountKey key = accountKeys.iterator().next();
            int resId = StatusIcons.getTypeStatusIcon(key.getImType(), "");
            status.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(resId), null, null, null);
            status.setText(key.getAccountId());
            accountsLayout.addView(status);
        } else {
            TextView txt = (TextView) findViewById(R.id.accounts_label);
            txt.setText(R.string.accounts_label_plural);

            int idx = 0;
            for (AccountKey key : accountKeys) {
                ImageView status = (ImageView) inflater.inflate(R.layout.account_status_icon, null);

                status.setImageResource(StatusIcons.getTypeStatusIcon(key.getImType(), ""));
                // Every icon except the first gets an 8-pixel left margin. With three keys, icons
                // two and three are shifted.
                if (idx > 0) {
                    // increase margin
                    LinearLayout.LayoutParams lyyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    lyyParams.setMargins(8, 0, 0, 0);
                    status.setLayoutParams(lyyParams);
                }

                // Each icon gets its own listener bound to its AccountKey.
                status.setOnClickListener(new SigninTooltipClickListener(this, key));

                accountsLayout.addView(status);
                ++idx;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The analytics session opened here is closed in onStop, so the pair follows the visible
        // lifetime.
        FlurryLogger.getInstance().startSession(this);
        FlurryLogger.getInstance().logEvent(FlurryLogger.EventType.ACT_SIGNIN);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryLogger.getInstance().endSession(this);
    }

    @Override
    public final void onScrollChanged(boolean shown, int newHeight) {
        // The space below the header is compared with the footer's height. With newHeight 400 and
        // a 150 header, 250 remains; a 300-high footer is then hidden. The shown flag is ignored
        // here.
        int scrollHeight = newHeight - headerView.getMeasuredHeight();
        int footerHeight = footerView.getMeasuredHeight();
        if (scrollHeight < footerHeight) {
            footerView.setVisibility(View.GONE);
        } else {
            footerView.setVisibility(View.VISIBLE);
        }
    }

}

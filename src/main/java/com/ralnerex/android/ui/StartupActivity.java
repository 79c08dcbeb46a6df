/*
 * Entry chooser that first decides on each resume whether the user belongs somewhere else. A
 * stored ID whose account is current and logged in goes to MainActivity; a stored ID otherwise
 * goes to SigninActivity, except in switch mode. The screen stays only with no stored ID or with
 * EXTRA_SWITCH set. Network buttons come from buttonTypes: Facebook Connect signs in directly, and
 * every other button opens SignupActivity with its network or "MASTER". Facebook's
 * UiLifecycleHelper and AppControl's FacebookConnectDialog callback receive the lifecycle events
 * and activity results.
 */
package com.ralnerex.android.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.ralnerex.android.FlurryLogger;
import com.ralnerex.android.R;
import com.ralnerex.android.control.AppControl;
import com.ralnerex.android.ui2.AccountUtils;
import com.ralnerex.android.ui2.StatusIcons;
import com.ralnerex.android.ui.ads.FacebookConnectDialog;
import com.ralnerex.android.ui.ads2.ActivityNavigator;
import com.ralnerex.sdk.domain.account.EAccount;
import com.ralnerex.sdk.domain.account.im.IMAccount.IMType;
import com.ralnerex.util.Logger;
import com.facebook.UiLifecycleHelper;

import java.util.HashMap;
import java.util.Map;

public final class StartupActivity extends AbstractSigninActivity implements View.OnClickListener {

    /**
     * Maps button ids to networks. Buttons missing from the map are hidden, and btn_ralnerex (not
     * mapped) opens the master sign-up.
     */
    private final Map<Integer, IMType> buttonTypes = new HashMap<Integer, IMType>(8);

    {
        // The instance initializer fills the map before onCreate, so setupNetworkButton and
        // onClick can read it.
        buttonTypes.put(R.id.btn_msn, IMType.MSN);
        buttonTypes.put(R.id.btn_fbconnect, IMType.FBCONNECT);
        buttonTypes.put(R.id.btn_yahoo, IMType.YAHOO);
        buttonTypes.put(R.id.btn_gtalk, IMType.GTALK);
        buttonTypes.put(R.id.btn_icq, IMType.ICQ);
        buttonTypes.put(R.id.btn_aim, IMType.AIM);
        buttonTypes.put(R.id.btn_myspace, IMType.MYSPACE);
        buttonTypes.put(R.id.btn_hyves, IMType.HYVES);
    }

    private UiLifecycleHelper facebookHelper;

    /**
     * The suffix picks the icon size, for example "_large" for the first four networks and
     * "_medium" for the rest. A button id missing from the map is hidden.
     */
    private void setupNetworkButton(final int buttonId, final String suffix) {
        IMType type = buttonTypes.get(buttonId);
        Button btn = (Button) findViewById(buttonId);
        if (type != null) {
            // MSN shows the fixed label "Messenger" instead of its type name.
            if (type == IMType.MSN) {
                btn.setText("Messenger");
            } else {
                btn.setText(type.getIMTypeName());
            }
            btn.setCompoundDrawablesWithIntrinsicBounds(0, StatusIcons.getTypeStatusIcon(type, suffix), 0, 0);
            btn.setOnClickListener(this);
        } else {
            btn.setVisibility(View.GONE);
        }
    }

    private void updateSwitchViews() {
        // The two containers swap: switch mode shows startup_unswitchable and hides
        // startup_switchable, and normal mode does the opposite.
        int visibility = (isSwitchMode() ? View.GONE : View.VISIBLE);
        findViewById(R.id.startup_switchable).setVisibility(visibility);
        findViewById(R.id.startup_unswitchable).setVisibility((isSwitchMode() ? View.VISIBLE : View.GONE));
    }

    private boolean isSwitchMode() {
        // Set by SigninActivity's switch-account menu item. A missing extra counts as false.
        return getIntent().getBooleanExtra("EXTRA_SWITCH", false);
    }

    @Override
    protected void onReset() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Logger.debug(tag, "StartupActivity.onActivityResult was called");
        super.onActivityResult(requestCode, resultCode, data);
        if (facebookHelper != null) {
            facebookHelper.onActivityResult(requestCode, resultCode, data);
        }
        // The pending Facebook dialog is bound to this activity before it receives the result.
        FacebookConnectDialog facebookConnectDialog = AppControl.getInstance().getUiControl().getCallback();
        if (facebookConnectDialog != null) {
            facebookConnectDialog.setActivity(this);
            facebookConnectDialog.onActivityResult(resultCode, data);
        }
    }

    public final void onClick(View v) {
        IMType type = buttonTypes.get(v.getId());
        // Facebook Connect signs in here with null credentials. btn_ralnerex is not in the map, so
        // its type is null and it opens SignupActivity with "MASTER".
        if (type == IMType.FBCONNECT) {
            signInWith(type, null, null);
        } else {
            Intent intent = new Intent(this, SignupActivity.class);
            intent.putExtra("NETWORK", (type == null ? "MASTER" : type));
            startActivity(intent);
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AppControl is created here, before onResume's getInstance calls depend on it.
        AppControl.create(getApplicationContext());
        setContentView(R.layout.startup);

        // show the views for the current switch mode
        updateSwitchViews();

        // set up the buttons
        setupNetworkButton(R.id.btn_msn, "_large");
        setupNetworkButton(R.id.btn_fbconnect, "_large");
        setupNetworkButton(R.id.btn_yahoo, "_large");
        setupNetworkButton(R.id.btn_gtalk, "_large");
        setupNetworkButton(R.id.btn_icq, "_medium");
        setupNetworkButton(R.id.btn_aim, "_medium");
        setupNetworkButton(R.id.btn_myspace, "_medium");
        setupNetworkButton(R.id.btn_hyves, "_medium");

        findViewById(R.id.btn_ralnerex).setOnClickListener(this);

        facebookHelper = new UiLifecycleHelper(this, new StartupSessionCallback(StartupActivity.this));
        if (facebookHelper != null) {
            facebookHelper.onCreate(savedInstanceState);
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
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
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final android.view.KeyEvent event) {
        // In switch mode, Back returns to SigninActivity instead of leaving the app.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && isSwitchMode()) {
            // check back navigation
            startActivity(new Intent(this, SigninActivity.class));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onMenuItemSelected(final int featureId, final MenuItem item) {
        if (item.getItemId() == R.id.menuItemAbout) {
            showDialog(1);
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    protected final void onPause() {
        super.onPause();
        if (this.facebookHelper != null) {
            this.facebookHelper.onPause();
        }

        // The catch lets pause finish even when AppControl throws IllegalStateException.
        // Unregistering here pairs with the registerActivity call in onResume.
        try {
            AppControl appControl = AppControl.getInstance();
            appControl.getNotificationControl().onActivityPaused(this);
            appControl.unregisterActivity(this);

            FacebookConnectDialog dlg = appControl.getUiControl().getCallback();
            if (dlg != null) {
                dlg.dismissDialog();
            }
        } catch (IllegalStateException e) {

        }
    }

    @Override
    protected final void onResume() {
        super.onResume();
        if (facebookHelper != null) {
            facebookHelper.onResume();
        }
        // The activity is registered on every resume, matching the unregister in onPause.
        AppControl.getInstance().registerActivity(this);
        ActivityNavigator mainActivity = AppControl.getInstance().getNotificationControl();
        // Pending prompts are cancelled first, then the prompts due for this screen are shown.
        mainActivity.cancelPending();
        mainActivity.tryShowFor(this);

        // check if there has been a previously successful sign in
        String ralnerexId = preferences.getString("ralnerexID", null);
        // An empty stored ID counts as none, the same as a missing one.
        if ((ralnerexId != null) && (ralnerexId.length() != 0)) {
            Logger.debug(tag, "Chatmate ID setting found: " + ralnerexId);
            EAccount ralnerexAcc = AppControl.getInstance().getAccountControl().getCurrentAccountInfo();

            String loggedIn = preferences.getString("logged_in_accounts", null);
            // Going to main needs both a non-empty logged-in account list and AccountUtils
            // confirming that the stored ID is the current account.
            if ((loggedIn != null) && (loggedIn.length() != 0) && AccountUtils.isCurrentAccount(ralnerexAcc, preferences)) {
                // if it's logged in, then skip straight to main
                Logger.debug(tag, "LoggedInAccounts setting found AND ChatmateID is logged in, going to MAIN");
                startActivity(new Intent(this, MainActivity.class));
                finish();
                return;
            } else if (!isSwitchMode()) {
                // if it's not logged in, then skip straight to SigninActivity
                Logger.debug(tag, "ChatmateID is not logged in, going to SIGNIN.");
                Intent intent = new Intent(this, SigninActivity.class);
                Intent passIntent = getIntent();
                // The action and extras are forwarded so that a notification-click launch reaches
                // SigninActivity, which turns on automatic sign-in for that action.
                intent.setAction(passIntent.getAction());
                Bundle passBundle = passIntent.getExtras();
                if (passBundle != null) {
                    intent.putExtras(passBundle);
                }
                startActivity(intent);
                finish();
                return;
            }
            // in switch mode, stay on this screen
            updateSwitchViews();
        } else {
            Logger.debug(tag, "No Chatmate ID setting.");
        }
        // This is reached only when the screen stays, because both redirects return early.
        FacebookConnectDialog facebookDialog = AppControl.getInstance().getUiControl().getCallback();
        if (facebookDialog != null) {
            facebookDialog.attachActivity(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The analytics session opened here is closed in onStop.
        FlurryLogger.getInstance().startSession(this);
        FlurryLogger.getInstance().logEvent(FlurryLogger.EventType.ACT_STARTUP);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryLogger.getInstance().endSession(this);
    }

}

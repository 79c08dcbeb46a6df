/*
 * Sign-up form for either one chosen IM network or the master account, selected by the NETWORK
 * extra in onNewIntent. onCreate calls onNewIntent with the launch intent. accountType stays null
 * for the master form, and that choice drives the validators, hint text, input type, header, legal
 * text and menu item visibility. Submitting runs validateInput on both fields, which posts any
 * error to its field, and only when both pass calls the inherited signInWith. onScrollChanged
 * hides the footer, legal text and cancel link as the visible area shrinks. onReset simply
 * finishes.
 */
package com.ralnerex.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnerex.android.FlurryLogger;
import com.ralnerex.android.R;
import com.ralnerex.android.control.AppControl;
import com.ralnerex.android.ui2.InputValidator;
import com.ralnerex.android.ui2.NameUtils;
import com.ralnerex.android.ui2.StatusIcons;
import com.ralnerex.util.Validator.Validation;
import com.ralnerex.sdk.domain.account.im.IMAccount.IMType;

public final class SignupActivity extends AbstractSigninActivity implements View.OnClickListener, ScrollListener {

    /**
     * A null value means the master-account form; otherwise it holds the network chosen on
     * StartupActivity.
     */
    private IMType accountType;

    private Button submitButton;

    private EditText emailField;
    private EditText passwordField;
    private TextView cancelView;
    private TextView legalText;

    private InputValidator validator;
    /**
     * runOnUiThread lets field errors be posted from any thread.
     */
    private void showFieldError(final EditText field, final String msg) {

        runOnUiThread(new SetErrorRunnable(this, field,msg));
    }

    /**
     * Validate the input field
     */
    private boolean validateInput(final View field) {
        // The result stays null for any view other than the two input fields, so the method then
        // returns true.
        Validation result = null;
        switch (field.getId()) {
        case R.id.public_user_id:
            // Validation checks the trimmed text, and signInWith gets the same trimmed ID. The
            // password is sent as typed.
            String username = emailField.getText().toString().trim();
            // The master form applies the general username rules, and a network form applies that
            // network's rules.
            if (accountType == null) {
                result = validator.validateUsername(username);
            } else {
                result = validator.validateForType(accountType, username);
            }
            if (!result.isValid()) {
                showFieldError(emailField, result.getError());
            }
            break;
        case R.id.public_password:
            String password = passwordField.getText().toString().trim();
            // Master passwords must pass the full password rules, while network passwords only
            // need to be non-blank.
            if (accountType == null) {
                result = validator.validatePassword(password);
            } else {
                result = validator.validateNotBlank(password);
            }
            if (!result.isValid()) {
                showFieldError(passwordField, result.getError());
            }
            break;
        default:
            break;
        }
        return result != null ? result.isValid() : true;

    }

    private View footerView;

    private View headerView;

    @Override
    public final void onScrollChanged(boolean shown, int newHeight) {
        int scrollHeight = newHeight - headerView.getMeasuredHeight();
        int footerHeight = footerView.getMeasuredHeight();
        if (scrollHeight < footerHeight) {
            footerView.setVisibility(View.GONE);
        } else {
            footerView.setVisibility(View.VISIBLE);
        }
        // The legal text and cancel link are hidden only while shown is true and fewer than 50
        // pixels remain. With newHeight 180 and a 150 header, 30 remains, so they hide if shown
        // and stay visible otherwise.
        if (shown && scrollHeight < 50) {
            legalText.setVisibility(View.GONE);
            cancelView.setVisibility(View.GONE);
        } else {
            legalText.setVisibility(View.VISIBLE);
            cancelView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onReset() {
        finish();
    }

    public final void onClick(View v) {
        switch (v.getId()) {
        // signin
        case R.id.public_submit:
            boolean signin = true;
            // Non-short-circuit &= validates both fields, so both errors appear even when the
            // email already fails.
            signin &= validateInput(emailField);
            signin &= validateInput(passwordField);
            if (signin) {
                super.signInWith(accountType, emailField.getText().toString().trim(), passwordField.getText().toString());
            }
            break;
        case R.id.signin_cancel:
            // go back to startup activity
            finish();

            break;
        default:
            break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Registration comes before the base onCreate, and onDestroy undoes it.
        AppControl.create(getApplicationContext()).registerActivity(this);
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.signup);
        validator = new InputValidator(this);
        @SuppressWarnings("deprecation")
        Bitmap companyLogo = ((BitmapDrawable) getResources().getDrawable(R.drawable.login_background))
            .getBitmap();
        Drawable wallpaper = StatusIcons.createTiledDrawable(companyLogo);
        getWindow().getDecorView().setBackgroundDrawable(wallpaper);

        footerView = findViewById(R.id.footer);
        headerView = findViewById(R.id.header);
        // widgets
        emailField = (EditText) findViewById(R.id.public_user_id);
        passwordField = (EditText) findViewById(R.id.public_password);
        // The password hint text comes from the create_password string, passed through
        // NameUtils.toLabel and toHint.
        passwordField.setHint(NameUtils.toHint(NameUtils.toLabel(getString(R.string.create_password))));
        submitButton = (Button) findViewById(R.id.public_submit);
        submitButton.setOnClickListener(this);

        cancelView = (TextView) findViewById(R.id.signin_cancel);
        cancelView.setOnClickListener(this);
        // The cancel text is passed through NameUtils.formatLinks and stays clickable, since
        // onClick finishes on signin_cancel.
        cancelView.setText(NameUtils.formatLinks(cancelView.getText()));
        legalText = (TextView) findViewById(R.id.signup_legal);

        ((CoolScrollView) findViewById(R.id.scroll_view_lo)).setScrollListener(this);
        // Calling onNewIntent here gives the first launch the same form setup as a later
        // re-delivered intent; the fields it touches are already bound above.
        onNewIntent(getIntent());

    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
        switch (id) {
        // Id 4 is the no-SMS-service notice opened from the menu_ralnerex item, and id 6 is About.
        // Any other id falls through to the base class.
        case 4:
            dialog = new AlertDialog.Builder(this).setTitle(R.string.no_sms_service_title).setMessage(R.string.no_sms_service)
                    .setIcon(android.R.drawable.ic_dialog_info).setPositiveButton(R.string.btn_ok, new SignupDismissDialogListener(this)).create();
            break;
        case 6:
            dialog = new AboutDialog(this);
            break;
        default:
            break;
        }
        return (dialog == null) ? super.onCreateDialog(id) : dialog;
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.signup_main, menu);
        return true;
    }

    @Override
    protected final void onDestroy() {
        ((CoolScrollView) findViewById(R.id.scroll_view_lo)).setScrollListener(null);
        super.onDestroy();
        try {
            // An IllegalStateException from AppControl is swallowed so that destroy still
            // completes.
            AppControl.getInstance().unregisterActivity(this);
        } catch (IllegalStateException e) {

        }
    }

    @Override
    public final boolean onMenuItemSelected(final int featureId, final MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menuItemAbout:
            showDialog(6);
            break;
        case R.id.menu_ralnerex:
            showDialog(4);
            break;
        default:
            break;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    protected final void onNewIntent(final Intent intent) {
        // StartupActivity sends the string "MASTER" for its master button. That is not an IMType,
        // so accountType becomes null.
        Object network = intent.getExtras().get("NETWORK");
        if (network instanceof IMType) {
            this.accountType = (IMType) network;

        } else {
            // master signup screen!
            this.accountType = null;
        }

        TextView header = (TextView) findViewById(R.id.signup_header);
        ImageView image = (ImageView) findViewById(R.id.network);
        if (accountType != null) {
            header.setText(accountType.getIMTypeName());
            image.setImageResource(StatusIcons.getTypeStatusIcon(accountType, "_medium"));

            // MSN and GTALK expect e-mail addresses and get the e-mail keyboard variation, while
            // every other network gets plain text.
            switch (accountType) {
            case MSN:
                emailField.setHint(NameUtils.toHint(NameUtils.toLabel("E-mail address")));
                emailField.setInputType(
                        EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | EditorInfo.TYPE_CLASS_TEXT);
                break;
            case GTALK:
                emailField.setHint(NameUtils.toHint(NameUtils.toLabel(getString(R.string.create_gmail))));
                emailField.setInputType(
                        EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | EditorInfo.TYPE_CLASS_TEXT);
                break;
            default:
                emailField.setHint(NameUtils.toHint(NameUtils.toLabel(getString(R.string.create_username))));
                emailField.setInputType(EditorInfo.TYPE_CLASS_TEXT);
                break;

            }

            // The legal string gets two HTML links, to the terms and to the privacy policy, and
            // LinkMovementMethod makes them clickable.
            String legal = getString(R.string.signup_legal,
                    String.format("<a href=\"%s\">%s</a>", "http://m.chatmate.example/mob_terms.php", getString(R.string.tnc)),
                    String.format("<a href=\"%s\">%s</a>", "http://m.chatmate.example/privacy.php", getString(R.string.privacy_policy)));
            legalText.setText(Html.fromHtml(legal));
            legalText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            header.setText(R.string.accounts_ralnerex);
            image.setImageResource(R.drawable.icon);
            emailField.setHint(NameUtils.toHint(NameUtils.toLabel(getString(R.string.accounts_ralnerex))));
            emailField.setInputType(EditorInfo.TYPE_CLASS_TEXT);
            // The master form shows a plain legal string and sets no movement method.
            legalText.setText(R.string.signup_legal_ralnerex);
        }
    }

    @Override
    protected final void onPause() {
        super.onPause();
    }

    @Override
    protected final void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    @Override
    public final boolean onPrepareOptionsMenu(final Menu menu) {
        // instanceof is false for null, so the menu_ralnerex item appears only on the master form.
        if (accountType instanceof IMType) {
            menu.findItem(R.id.menu_ralnerex).setVisible(false);
        } else {
            menu.findItem(R.id.menu_ralnerex).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected final void onResume() {
        super.onResume();
    }

    @Override
    protected final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected final void onStart() {
        super.onStart();
        // The analytics session opened here is closed in onStop.
        FlurryLogger.getInstance().startSession(this);
        FlurryLogger.getInstance().logEvent(FlurryLogger.EventType.ACT_SIGNUP);
    }

    @Override
    protected final void onStop() {
        super.onStop();
        FlurryLogger.getInstance().endSession(this);
    }

}

/*
 * Shows a screen that offers two ad-removal purchases: a single-year option and a combined
 * two-year option, each a clickable panel. onCreate binds both panels and fills their price texts.
 * onResume attaches the activity to the shared billing controller, then either refreshes the
 * panels from what has been bought or disables both and shows an "unavailable" dialog. Tapping a
 * panel disables it and asks the controller to start the purchase for the matching product id.
 * onPause detaches the activity from the controller again.
 */
package com.ralnerex.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralnerex.android.FlurryLogger;
import com.ralnerex.android.R;
import com.ralnerex.android.control.AppControl;
import com.ralnerex.android.control.BillingController;

import java.util.Calendar;

public class RemoveAdsActivity extends Activity implements View.OnClickListener
{
    /**
     * Id used by showDialog in onResume and matched in onCreateDialog to build the unavailable
     * dialog.
     */
    private static int dialogId = 1;
    /**
     * Read once, when the activity is constructed, so an instance that stays alive past year end
     * keeps offering the old year's product.
     */
    private final int currentYear = Calendar.getInstance().get(Calendar.YEAR);
    private View yearPanel;
    private View bothYearsPanel;

    /**
     * The sku argument is the year label put into the price string, and cellText is the end of the
     * support period shown under it.
     */
    private void setPriceText(View v, String sku, String cellText)
    {
        ((TextView) v.findViewById(R.id.price)).setText(getResources().getString(R.string.remove_ads_price_label, sku));
        ((TextView) v.findViewById(R.id.platinum_support)).setText(getResources().getString(R.string.remove_ads_platinum_support_label, cellText));
    }

    /**
     * An owned option stays visible with a checkmark and a different background, but it cannot be
     * clicked, so the same product is not offered for purchase again.
     */
    private static void styleOption(View v, boolean isOwned)
    {
        v.setVisibility(View.VISIBLE);
        v.setBackgroundResource(isOwned ? R.drawable.selectable_panel : R.drawable.list_item);
        v.findViewById(R.id.checkmark).setVisibility(isOwned ? View.VISIBLE : View.INVISIBLE);
        setOptionEnabled(v, !isOwned);
    }

    /**
     * Disabling clears focus and clickability and greys out both texts. The click listener stays
     * attached.
     */
    private static void setOptionEnabled(View v, boolean enabled)
    {
        v.setFocusable(enabled);
        v.setClickable(enabled);
        ((TextView) v.findViewById(R.id.price)).setEnabled(enabled);
        ((TextView) v.findViewById(R.id.platinum_support)).setEnabled(enabled);
    }

    /**
     * For example, with the current year past the first year and the combined product not owned,
     * the year panel uses the later single-year id and the combined panel is hidden.
     */
    public final void refreshPurchaseState(final BillingController billingController)
    {
        if (currentYear == 2011)
        {
            styleOption(yearPanel, billingController.isPurchased("com.ralnerex.android.im.noads.2011"));
        }
        else
        {
            styleOption(yearPanel, billingController.isPurchased("com.ralnerex.android.im.noads.2012"));
        }
        // An owned combined product is shown checked in any year. When it is not owned, it is
        // offered only while the current year equals the first year.
        if (billingController.isPurchased("com.ralnerex.android.im.noads.20112012"))
        {
            styleOption(bothYearsPanel, true);
        }
        else if (currentYear == 2011)
        {
            styleOption(bothYearsPanel, false);
        }
        else
        {
            bothYearsPanel.setVisibility(View.GONE);
        }
        // Runs last, so a pending purchase overrides the enabled state that styleOption just set.
        if (billingController.isPurchaseInProgress())
        {
            setOptionEnabled(yearPanel, false);
            setOptionEnabled(bothYearsPanel, false);
        }
    }

    @Override
    public void onClick(View view)
    {
        final BillingController billingController = AppControl.getInstance().getBillingController();
        String productId = null;
        if (view == yearPanel)
        {
            productId = (currentYear == 2011) ? "com.ralnerex.android.im.noads.2011" : "com.ralnerex.android.im.noads.2012";
            // Disabled before the request so that a second tap cannot start a duplicate purchase.
            // Only a later refresh re-enables it.
            setOptionEnabled(yearPanel, false);
        }
        else if (view == bothYearsPanel)
        {
            productId = "com.ralnerex.android.im.noads.20112012";
            setOptionEnabled(bothYearsPanel, false);
        }
        // productId stays null for clicks from any other view, so those clicks do nothing.
        if (productId != null)
        {
            billingController.requestPurchase(productId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Initializing here ensures the getInstance calls in later callbacks find a controller.
        AppControl.initialize(getApplicationContext()).registerActivity(this);
        this.setContentView(R.layout.remove_ads);
        yearPanel = findViewById(R.id.yearPanel);
        yearPanel.setOnClickListener(this);
        bothYearsPanel = findViewById(R.id.bothYearsPanel);
        bothYearsPanel.setOnClickListener(this);
        if (currentYear == 2011)
        {
            setPriceText(yearPanel, "2011", "31 Dec 2011");
        }
        else
        {
            setPriceText(yearPanel, "2012", "31 Dec 2012");
        }
        setPriceText(bothYearsPanel, "2011 & 2012", "31 Dec 2012");
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        if (id == dialogId)
        {
            return new AlertDialog.Builder(this)
                    .setTitle(R.string.remove_ads_unavailable_title)
                    .setMessage(R.string.remove_ads_unavailble_message)
                    .setNeutralButton(R.string.ok, new NeutralButtonListener(this))
                    .setOnCancelListener(new CancelListener(this))
                    .create();
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Any IllegalStateException raised while unregistering is swallowed, so teardown still
        // finishes.
        try
        {
            AppControl.getInstance().unregisterActivity(this);
        }
        catch (IllegalStateException e)
        {
            // ignored
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        try
        {
            // The cast picks the RemoveAdsActivity overload of setActivity. Passing null detaches
            // the screen while it is not in front.
            AppControl.getInstance().getBillingController().setActivity((RemoveAdsActivity) null);
        }
        catch (IllegalStateException e)
        {
            // ignored
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        final BillingController billingController = AppControl.getInstance().getBillingController();
        billingController.setActivity(this);
        // Without billing support, both options are locked and the user gets the explanatory
        // dialog instead.
        if (billingController.isBillingSupported())
        {
            refreshPurchaseState(billingController);
        }
        else
        {
            setOptionEnabled(yearPanel, false);
            setOptionEnabled(bothYearsPanel, false);
            showDialog(dialogId);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The logging session is paired with endSession in onStop.
        FlurryLogger.startSession(this);
        FlurryLogger.logEvent(FlurryLogger.EventType.ACT_REMOVE_ADS);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        FlurryLogger.endSession(this);
    }
}

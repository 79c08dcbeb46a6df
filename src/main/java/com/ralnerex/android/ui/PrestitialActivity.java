/*
 * Shows a cross-promotion screen with "learn more" and "later" buttons. Either choice, and the
 * back key, records the prestitial as shown through the notification control and logs an
 * XMS_CROSS_PROMOTION event naming the choice; "learn more" also opens a download page in the
 * browser. The activity is registered with AppControl between create and destroy and holds an
 * analytics session between start and stop.
 */
package com.ralnerex.android.ui;

import com.ralnerex.android.R;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.ralnerex.android.FlurryLogger;
import com.ralnerex.android.FlurryLogger.EventType;
import com.ralnerex.android.control.AppControl;

import java.util.HashMap;
import java.util.Map;

public class PrestitialActivity extends Activity implements View.OnClickListener {

  /**
   * Shared by the back key and the later button so both record the dismissal the same way.
   */
  private void onDismissed() {
    dismissNotifications();
    Map<String, String> eventParams = new HashMap<String, String>(2);
    eventParams.put("prestitial", "dismiss");
    FlurryLogger.getInstance().logEvent(EventType.XMS_CROSS_PROMOTION, eventParams);
  }

  private static void dismissNotifications() {
    AppControl.getInstance().getNotificationControl().recordPrestitialShown();
  }

  @Override
  public void onBackPressed() {
    // The dismissal is logged after the default handling has begun finishing the activity.
    super.onBackPressed();
    onDismissed();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {

    // Besides recording the prestitial as shown, this path logs a separate market event before
    // opening the page and finishing.
    case R.id.ok:
      dismissNotifications();
      Map<String, String> eventParams = new HashMap<String, String>(2);
      eventParams.put("prestitial", "learn more");
      FlurryLogger.getInstance().logEvent(EventType.XMS_CROSS_PROMOTION, eventParams);
      FlurryLogger.getInstance().logEvent(EventType.EA_MARKET_XMS);
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.promo-app.example/download")));
      finish();
      break;
      
    case R.id.later:
      onDismissed();
      finish();
      break;

    default:
      // NO-OP
      break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    AppControl.create(getApplicationContext()).registerActivity(this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.prestitial);

    // set up onClick listener
    findViewById(R.id.ok).setOnClickListener(this);
    findViewById(R.id.later).setOnClickListener(this);

  }

  @Override
  protected void onDestroy() {
    AppControl.create(getApplicationContext()).unregisterActivity(this);
    super.onDestroy();
  }
  
  @Override
  protected void onStart() {
      super.onStart();
      FlurryLogger.getInstance().startSession(this);
      FlurryLogger.getInstance().logEvent(EventType.ACT_PRESTITIAL);
  }
  
  @Override
  protected void onStop() {
      super.onStop();
      FlurryLogger.getInstance().endSession(this);
  }
}

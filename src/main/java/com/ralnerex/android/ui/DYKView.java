/*
 * Shows a promotional panel that starts hidden and slides in or out through setShown. Each of its
 * three buttons records the prestitial as shown in the notification control, hides the panel with
 * animation and logs a cross-promotion event. The download button also logs a market event and
 * opens a web page. onFinishInflate wires the buttons, so the inflated layout must contain all
 * three button ids.
 */
package com.ralnerex.android.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.ralnerex.android.FlurryLogger;
import com.ralnerex.android.FlurryLogger.EventType;
import com.ralnerex.android.R;
import com.ralnerex.android.control.AppControl;

import java.util.HashMap;
import java.util.Map;

public class DYKView extends RelativeLayout implements View.OnClickListener {
  private final Animation showAnimation;
  private final Animation hideAnimation;

  /** suppressed tells if the DYKView is prevented from showing at all. */
  boolean suppressed = false;

  public DYKView(Context context, AttributeSet attrs) {
    super(context, attrs);

    // Both animations are loaded once per view and reused on every show or hide; one listener is
    // attached to both, so its callbacks fire for either direction.
    showAnimation = AnimationUtils.loadAnimation(context, R.anim.hint_slide_in);
    hideAnimation = AnimationUtils.loadAnimation(context, R.anim.hint_slide_out);
    showAnimation.setAnimationListener(animationListener);
    hideAnimation.setAnimationListener(animationListener);
    // Starting GONE means the panel takes no layout space until setShown(true, ...) is called.
    setVisibility(GONE);
  }

  /**
   * While suppressed is true, the call does nothing: no animation starts and visibility is left
   * unchanged. Otherwise visibility is set right away in the same call, without waiting for the
   * animation to end.
   */
  public final void setShown(final boolean shown, final boolean animate) {
    if (!suppressed) {
      if (animate) {
        startAnimation(shown ? showAnimation : hideAnimation);
      }
      setVisibility(shown ? VISIBLE : GONE);
    }
  }

  @Override
  public void onClick(View v) {

    // Capacity 2 is enough because each case puts a single entry, under the key "dyk".
    final Map<String, String> params = new HashMap<String, String>(2);
    switch (v.getId()) {

    case R.id.dyk_learnmore_button: {
      AppControl.getInstance2().getNotificationControl().recordPrestitialShown();
      setShown(false, true);
      params.put("dyk", "learn more");
      FlurryLogger.getInstance().logEvent(EventType.XMS_CROSS_PROMOTION, params);
      break;
    }
    case R.id.dyk_download_button: {
      AppControl.getInstance2().getNotificationControl().recordPrestitialShown();
      setShown(false, true);
      params.put("dyk", "dismiss");
      FlurryLogger.getInstance().logEvent(EventType.XMS_CROSS_PROMOTION, params);
      // Log Flurry event
      FlurryLogger.getInstance().logEvent(EventType.EA_MARKET_XMS);
      
      // ACTION_VIEW on an http Uri hands the page to whichever installed app handles web links,
      // started from this view's context.
      Uri download = Uri.parse("http://www.chatapp.example/download");
      getContext().startActivity(new Intent(Intent.ACTION_VIEW, download));
      break;
    }
    case R.id.dyk_close_button: {
      AppControl.getInstance2().getNotificationControl().recordPrestitialShown();
      setShown(false, true);
      params.put("dyk", "dismiss");
      FlurryLogger.getInstance().logEvent(EventType.XMS_CROSS_PROMOTION, params);
      break;
    }
    }
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // setup onclick listeners
    findViewById(R.id.dyk_learnmore_button).setOnClickListener(this);
    findViewById(R.id.dyk_download_button).setOnClickListener(this);
    findViewById(R.id.dyk_close_button).setOnClickListener(this);

  }

  /**
   * Field initializers run before the constructor body, so this is already non-null when it is
   * attached there. It keeps the view suppressed while an animation runs.
   */
  private final Animation.AnimationListener animationListener = new DYKAnimationListener(this);
}

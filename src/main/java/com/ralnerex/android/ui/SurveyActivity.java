/*
 * Collects an age and gender survey through five clickable rating images sharing one
 * RatingClickListener, a gender radio group, an age text field and a submit button; each listener
 * class receives this activity. isInputValid accepts input only when age is 1 to 99 and a gender
 * is chosen, and shows dialog 0 otherwise. Pressing back records the survey prompt as shown and
 * logs both shown and dismissed events. onStart and onStop open and close a FlurryLogger session.
 */
package com.ralnerex.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralnerex.android.FlurryLogger;
import com.ralnerex.android.FlurryLogger.EventType;
import com.ralnerex.android.R;
import com.ralnerex.android.control.AppControl;
import com.ralnerex.android.control.ControlStateException;
import com.ralnerex.android.ui2.LinkHelper;
import com.ralnerex.android.ui2.StatusIcons;
import com.ralnerex.sdk.Gender;

import java.util.Collections;
import java.util.HashMap;

public class SurveyActivity extends Activity {
	
	/**
	 * Indexes 0 to 4 hold the views with IDs gender_rating_1 to gender_rating_5.
	 */
	final ImageView[] genderImages = new ImageView[5];
	
	/**
	 * Both start as null, and isInputValid rejects null, so nothing passes validation until each
	 * is set.
	 */
	Integer age = null;
	Gender gender = null;
	public int selectedIndex;

	RadioButton otherRadio;
	private Button submitButton;
	private RatingClickListener imageListener;
	TextView ageInput;

	protected final boolean isInputValid() {
		boolean isValid = true;
		// For example, age 0 or 100 fails and 99 passes; the null check comes first, so unboxing
		// never meets null.
		if(age == null 
				|| age <= 0
				|| age > 99) {
			isValid = false;
		}
		
		if(gender == null) {
			isValid = false;
		}
		
		// The error dialog is shown here, so callers only need to act on the returned flag.
		if(!isValid) {
			showDialog(0);
		}
			
		return isValid;
	}

	@Override
	public void onBackPressed() {
		// If recordShown throws ControlStateException, both log events are skipped, but back
		// navigation still proceeds.
		try {
			AppControl.getInstance().getNotificationControl().getSurveyPrompt().recordShown();
			FlurryLogger.getInstance().logEvent(EventType.TARGETING_SCREEN_SHOWN, Collections.<String,String>emptyMap());
			FlurryLogger.getInstance().logEvent(EventType.TARGETING_SCREEN_DISMISSED, new HashMap<String, String>());
		} catch (ControlStateException e) {
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.surveyview);

		// The top-bar bitmap is tiled across the whole window background.
		Drawable drawable = StatusIcons.createTiledDrawable(((BitmapDrawable)getResources().getDrawable(R.drawable.list_top_bg)).getBitmap());
		getWindow().getDecorView().setBackgroundDrawable(drawable);

		genderImages[0] = (ImageView) findViewById(R.id.gender_rating_1);
		genderImages[1] = (ImageView) findViewById(R.id.gender_rating_2);
		genderImages[2] = (ImageView) findViewById(R.id.gender_rating_3);
		genderImages[3] = (ImageView) findViewById(R.id.gender_rating_4);
		genderImages[4] = (ImageView) findViewById(R.id.gender_rating_5);

		imageListener = new RatingClickListener(this);

		genderImages[0].setOnClickListener(imageListener);
		genderImages[1].setOnClickListener(imageListener);
		genderImages[2].setOnClickListener(imageListener);
		genderImages[3].setOnClickListener(imageListener);
		genderImages[4].setOnClickListener(imageListener);

		RadioGroup genderRadio = (RadioGroup) findViewById(R.id.gender_radio);
		GenderCheckListener genderListener = new GenderCheckListener(this);
		genderRadio.setOnCheckedChangeListener(genderListener);
		otherRadio = (RadioButton) findViewById(R.id.gender_other);

		ageInput = (TextView) findViewById(R.id.age_value);
		SurveyTextWatcher ageWatcher = new SurveyTextWatcher(this);

		ageInput.addTextChangedListener(ageWatcher);

		LinkHelper.setActivityLink(this, R.id.privacy, "http://m.imclient.example/privacy.php", getString(R.string.privacyPolicyDesc));

		submitButton = (Button) findViewById(R.id.survey_submit);
		TargetingSubmitListener submitListener = new TargetingSubmitListener(this); 
		submitButton.setOnClickListener(submitListener);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case 0:
			//missing input.. prompt the user
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Not cancelable, so the Dismiss button is the only way out; any other ID returns
			// null.
			builder.setMessage(getString(R.string.targetingMissingInput))
			.setCancelable(false)
			.setNeutralButton(R.string.Dismiss, new SurveyDismissListener(this))
			.setTitle("Error")
			.setIcon(R.drawable.ic_dialog_warning);

			dialog = builder.create();
			break;
		default:
			dialog = null;
		}

		return dialog;
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryLogger.getInstance().startSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryLogger.getInstance().endSession(this);
	}
}

package com.ralnerex.android.ui;

import com.ralnerex.android.R;
import android.view.View;
import android.widget.ImageView;

final class RatingClickListener implements View.OnClickListener {
    final SurveyActivity activity;

    RatingClickListener(SurveyActivity surveyActivity) {
        this.activity = surveyActivity;
    }

    @Override
    public final void onClick(View view) {
        // Example: with five images and the third clicked, images one to three get star_off, four
        // and five get star_on, and selectedIndex becomes 3.
        activity.selectedIndex = 0;
        // If the clicked view is not in genderImages, every image stays star_off and selectedIndex
        // equals the list size.
        int resId = R.drawable.survey_star_off;
        // Counts the images up to and including the clicked one; the rest get the other drawable.
        for (ImageView iv : activity.genderImages) {
            iv.setImageResource(resId);
            if (resId == R.drawable.survey_star_off) {
                activity.selectedIndex++;
            }
            if (view == iv) {
                resId = R.drawable.survey_star_on;
            }
        }
    }
}

/*
 * Shows the image passed as bytes in the launching intent's "data" extra, with previous and reset
 * buttons. Each button's listener receives this activity, and navigate sets a result code and
 * finishes.
 */
package com.ralnerex.android.ui;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

import com.ralnerex.android.R;

public class ImagePreviewActivity extends Activity {

	/** Sets the given result code and closes the preview. */
	void navigate(final int resultCode) {
		setResult(resultCode);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);
		
		ImageView imageView = (ImageView) findViewById(R.id.galleyImageView);
		// The launching intent must carry the encoded image bytes under "data"; the whole array is
		// decoded into a bitmap.
		byte[] data = getIntent().getByteArrayExtra("data");
		imageView.setImageBitmap(BitmapFactory.decodeByteArray(data, 0,
				data.length));

		Button previousButton = (Button) findViewById(R.id.galleryPreviousButton);
		previousButton
				.setOnClickListener(new ImagePreviewPreviousClickListener(this));

		Button resetButton = (Button) findViewById(R.id.galleryResetButton);
		resetButton.setOnClickListener(new ImagePreviewResetClickListener(this));
	}

}

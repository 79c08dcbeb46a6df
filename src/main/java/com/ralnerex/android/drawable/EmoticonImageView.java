package com.ralnerex.android.drawable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView containing the emoticon 
 * 
 *
 */
public final class EmoticonImageView extends ImageView {
	/** The emoticon */
	private String emoticon;
	
	/**
	 * Construct this object
	 * 
	 * @param context context
	 */
	public EmoticonImageView(Context context) {
		super(context);
	}
	
	/**
     * Construct this object
     *
     * @param context context
     * @param attrs attributes
     */
    public EmoticonImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
	}
	
    /**
     * Construct this object
     *
     * @param context context
     * @param attrs attributes
     * @param defStyle style
     */
    public EmoticonImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	
	/**
	 * Get the emoticon
	 *
	 * @return the emoticon
	 */
	public final String getEmoticon() {
		return emoticon;
	}

	
	/**
	 * Set the emoticon
	 *
	 * @param emoticon the emoticon
	 */
	public final void setEmoticon(String emoticon) {
		this.emoticon = emoticon;
	}
}

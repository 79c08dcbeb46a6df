/*
 * Fills a grid with one clickable emoticon cell per distinct icon resource id for an IM type. The
 * constructor inverts the parser's text-to-icon map into icon-to-text and stores the ids sorted
 * ascending. getCount, getItem and getView then index that sorted array by position, and each cell
 * gets its icon, one text for it and the caller's shared click listener.
 */
package com.ralnerex.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralnerex.android.R;
import com.ralnerex.android.drawable.EmoticonImageView;
import com.ralnerex.android.emoticons.EmoticonParser;
import com.ralnerex.sdk.domain.account.im.IMAccount;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * Emoticon Grid Adapter used to populate Grid with Emoticons. Emoticons are selected for the given IM type.
 */
public final class EmoticonSelectorGridAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private EmoticonParser emoticonParser;

	/**
	 * Icon id to the one emoticon text kept for it; its keys become emoticonsIDs.
	 */
	private HashMap<Integer, String> emoticonsIdsValueMap = new HashMap<Integer, String>();

	private Integer[] emoticonsIDs;

	private View.OnClickListener onClickListener;

	public EmoticonSelectorGridAdapter(final Context context, final IMAccount.IMType imType,
			final View.OnClickListener onClickListener) {
		super();

		this.onClickListener = onClickListener;
		this.emoticonParser = EmoticonParser.getInstance(imType);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.loadEmoticons();

	}

	/**
	 * Load all the emoticons for the given IM type.
	 */
	private void loadEmoticons() {

		final TreeMap<String, Integer> emoticonsMap = this.emoticonParser.getEmoticons();
		final Set<String> keys = emoticonsMap.keySet();
		for (String emoticonKey : keys) {
			// When several texts share an icon id, the key iterated last overwrites the others:
			// keys ":(", ":)", ":-)" giving 3, 5, 5 leave {3=":(", 5=":-)"} and emoticonsIDs [3,
			// 5].
			final Integer emoticonIconId = emoticonsMap.get(emoticonKey);
			// Map each icon id back to an emoticon text
			this.emoticonsIdsValueMap.put(emoticonIconId, emoticonKey);

		}

		final List<Integer> idList = new ArrayList<Integer>(this.emoticonsIdsValueMap.keySet());
		// Sorting orders the cells by resource id instead of the HashMap's iteration order.
		Collections.sort(idList);
		this.emoticonsIDs = new Integer[idList.size()];
		this.emoticonsIDs = idList.toArray(this.emoticonsIDs);
	}

	@Override
	public int getCount() {
		return this.emoticonsIDs.length;
	}

	@Override
	public Object getItem(int position) {

		// Returns the icon resource id, not the emoticon text.
		return this.emoticonsIDs[position];

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Recycled cells keep their layout, but image, text and listener are set again on every
		// call so no old emoticon stays.
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.emoticon_item, parent, false);
		}
		final EmoticonImageView emoticonImgView = (EmoticonImageView) convertView
				.findViewById(R.id.emoticon_item_element);
		emoticonImgView.setImageResource(this.emoticonsIDs[position]);
		emoticonImgView.setEmoticon(this.emoticonsIdsValueMap.get(this.emoticonsIDs[position]));
		emoticonImgView.setOnClickListener(this.onClickListener);
		return convertView;
	}
}

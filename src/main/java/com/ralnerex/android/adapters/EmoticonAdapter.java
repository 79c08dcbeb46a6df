/*
 * Feeds a grid or list of emoticon images for one IM type. At construction it inverts the
 * manager's symbol-to-image map into an image-to-symbol map. It keeps the image ids in ascending
 * order as the item order. Each row shows the image, carries its symbol, and forwards clicks to
 * the supplied listener.
 */
package com.ralnerex.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralnerex.android.R;
import com.ralnerex.android.drawable.EmoticonImageView;
import com.ralnerex.android.emoticons.EmoticonManager;
import com.ralnerex.sdk.domain.account.im.IMAccount.IMType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class EmoticonAdapter extends BaseAdapter {
	private EmoticonManager emoticons;
	private LayoutInflater inflater;
	private OnClickListener clickListener;
	private Map<Integer, String> emoticonNames = new HashMap<Integer, String>();
	private Integer[] emoticonIds;
	
	public EmoticonAdapter(Context context, IMType imType, OnClickListener clickListener) {
		this.clickListener = clickListener;
		this.emoticons = EmoticonManager.forType(imType);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loadEmoticons();
	}
	
	/**
	 * When several symbols map to the same image id, only the one the key set yields last
	 * survives, so each image appears once.
	 */
	private void loadEmoticons() {
		final Map<String, Integer> symbolIcons = emoticons.getSymbolIcons();
        for (final String emote : symbolIcons.keySet()) {
            final Integer imageId = symbolIcons.get(emote);
            emoticonNames.put(imageId, emote);
        }
        
        List<Integer> temp = new ArrayList<Integer>(emoticonNames.keySet());
        Collections.sort(temp);
        // The array is sized exactly, so toArray fills it in place rather than allocating another.
        emoticonIds = new Integer[temp.size()];
		this.emoticonIds = temp.toArray(emoticonIds);
	}
	
	@Override
	public int getCount() {
		return emoticonIds.length;
	}
	
	@Override
	public Object getItem(int arg0) {
		return emoticonIds[arg0];
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		if (arg1 == null) {
            arg1 = inflater.inflate(R.layout.emoticon_list_item, arg2, false);
        }

        EmoticonImageView emoticonImage = (EmoticonImageView) arg1.findViewById(R.id.emoticon);
        emoticonImage.setImageResource(emoticonIds[arg0]);
        // The position indexes the sorted id array, and the same id keys back into the name map to
        // find its symbol.
        emoticonImage.setEmoticon(emoticonNames.get(emoticonIds[arg0]));
        
        emoticonImage.setOnClickListener(clickListener);
        
        return arg1;
	}

}

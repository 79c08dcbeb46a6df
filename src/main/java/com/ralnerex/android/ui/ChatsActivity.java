/*
 * Sets the chat pager layout and gives its ViewPager an adapter built on the support fragment
 * manager.
 */
package com.ralnerex.android.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.ralnerex.android.R;

/**
 * Shows chats in a swipeable ViewPager backed by ChatsPagerAdapter.
 */
public class ChatsActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.chat_pager);

        ViewPager mPager = (ViewPager) findViewById(R.id.chatpager);
        mPager.setAdapter(new ChatsPagerAdapter(getSupportFragmentManager()));
    }
}

/*
 * Placeholder pager page that shows "Dummy text: " followed by its position. newInstance stores
 * the position in the arguments bundle, and onCreate builds the text from it. onCreateView then
 * inflates the dummy layout and puts that text into its TextView.
 */
package com.ralnerex.android.ui;

import com.ralnerex.android.R;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class DummyFragment extends Fragment {

    private String text;

    /**
     * Public and empty so the system can recreate it; newInstance is the way to build one with its position argument.
     */
    public DummyFragment() {

    }

    public static Fragment newInstance(int position) {
        Fragment fragment = new DummyFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Position 1 gives "Dummy text: 1". This needs the arguments set by newInstance; a
        // fragment built through the bare constructor has none.
        int position = args.getInt("position");
        text = "Dummy text: " + position;
    }

    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dummy, container, false);
        TextView textView = (TextView)v.findViewById(R.id.dummy_text);
        textView.setText(text);
        return v;
    }

}

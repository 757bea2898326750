package com.lanneren.docomics;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A drawer page of plain text; the privacy policy and the terms show theirs the same way.
 */
public class AboutusFragment extends Fragment {

    protected int getPageText() {
        return R.string.about_us_text;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_page, container, false);
        ((TextView) v.findViewById(R.id.page_text)).setText(getPageText());
        return v;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

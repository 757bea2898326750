/*
 * Feeds tab of the explore pager: supplies Connection.GET_FEEDS as the server link and "Feeds",
 * which TabsFragment shows as the tab title.
 */
package com.lanneren.docomics;

import Api.Connection;

import android.net.Uri;

public class FeedsFragment extends BasePostFragment {

    @Override
    public String getServerLink() {
        return Connection.GET_FEEDS;
    }

    @Override
    public String getFragmentID() {
        return "Feeds";
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

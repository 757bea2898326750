/*
 * Featured tab of the explore pager: supplies Connection.GET_FEATURED as the server link and
 * "Featured", which TabsFragment shows as the tab title.
 */
package com.lanneren.docomics;

import Api.Connection;

import android.net.Uri;

public class FeaturedFragment extends BasePostFragment {

    @Override
    public String getServerLink() {
        return Connection.GET_FEATURED;
    }

    @Override
    public String getFragmentID() {
        return "Featured";
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

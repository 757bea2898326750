package com.lanneren.docomics;

import android.net.Uri;

public class NewFragment extends BasePostFragment {


    public NewFragment() {
        // Required empty public constructor
    }

    /**
     * BasePostFragment loads this fragment's list of posts from this endpoint.
     */
    @Override
    public String getServerLink() {
        return "http://api.service.example/v1/comics/new";
    }

    /**
     * Serves as this fragment's identifier; it must not collide with the ids of its sibling
     * fragments.
     */
    @Override
    public String getFragmentID() {
        return "New";
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

package com.lanneren.docomics;

import Api.User;

import EventListner.ProfileScrollListner;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The bottom bar's profile tab: the user's name over their own comics (ProfilePostsFragment). The
 * name bar hides while the list scrolls down and comes back when it scrolls up.
 */
public class ProfileFragment extends Fragment implements ProfileScrollListner {
    TextView title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile, container, false);
        title = v.findViewById(R.id.profile_title);
        title.setText(User.getInstance(getContext()).getFull_name());
        ProfilePostsFragment posts = new ProfilePostsFragment();
        posts.setProfileScrollListner(this);
        getChildFragmentManager().beginTransaction().replace(R.id.profile_container, posts).commit();
        return v;
    }

    /** ProfilePostsFragment calls this with false as it hides the bars, true as it shows them. */
    @Override
    public void onScroll(boolean isScrollDown) {
        title.setVisibility(isScrollDown ? View.VISIBLE : View.GONE);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

/*
 * Hosts the Featured, New and Feeds post fragments in a ViewPager under a TabLayout whose titles
 * come from each fragment's getFragmentID. animateView and deanimateView slide the tab strip out
 * and back in; both need onCreateView to have run, since tabLayout is set there.
 */
package com.lanneren.docomics;

import SOLNERIX.MyAnimationHelper;

import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.Callable;

/**
 * The explore screen: Featured, New and Feeds in a ViewPager under their tabs. The tabs slide away
 * with the home screen's bars.
 */
public class TabsFragment extends Fragment {
    TabLayout tabLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tabs, container, false);
        // The array order is the tab order, and a new set of fragments is made each time the view
        // is created.
        final Fragment[] tabs = {new FeaturedFragment(), new NewFragment(), new FeedsFragment()};
        ViewPager viewPager = v.findViewById(R.id.viewpager);
        // A limit of three keeps every page in memory, so switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(tabs.length);
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return tabs[position];
            }

            @Override
            public int getCount() {
                return tabs.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // This cast requires every tab to be a BasePostFragment.
                return ((BasePostFragment) tabs[position]).getFragmentID();
            }
        });
        tabLayout = v.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        return v;
    }

    public void animateView() {
        MyAnimationHelper.Animate(getContext(), R.anim.hide_toolbar, tabLayout, new Callable() {
            @Override
            public Object call() {
                // The Callable passed with the animation sets the final visibility: GONE here,
                // VISIBLE in deanimateView.
                tabLayout.setVisibility(View.GONE);
                return null;
            }
        });
    }

    public void deanimateView() {
        MyAnimationHelper.Animate(getContext(), R.anim.show_toolbar, tabLayout, new Callable() {
            @Override
            public Object call() {
                tabLayout.setVisibility(View.VISIBLE);
                return null;
            }
        });
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

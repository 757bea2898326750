/*
 * Privacy policy page: an AboutusFragment whose page text is the privacy_policy_text string
 * resource.
 */
package com.lanneren.docomics;

import android.net.Uri;

public class PrivacyPolicyFragment extends AboutusFragment {

    @Override
    protected int getPageText() {
        return R.string.privacy_policy_text;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

/*
 * Terms and conditions page: an AboutusFragment whose page text is the terms_text string resource.
 */
package com.lanneren.docomics;

import android.net.Uri;

public class TermsandConditionFragment extends AboutusFragment {

    @Override
    protected int getPageText() {
        return R.string.terms_text;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

/*
 * Help menu tab with two rows, each opening PrivacyFragment in main_container. The boolean
 * isPrivacy argument selects the page: false for terms, true for privacy. HelpActivity builds the
 * same fragment with the same argument key and tag, so one fragment serves both entry points.
 */
package com.brilaro.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilaro.R;
import com.brilaro.activities.MainActivity;

/**
 * Help tab: a terms row and a privacy row, each opening PrivacyFragment on the back stack.
 */
public class HelpFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_help_menu, container, false);

        TextView termsTextView = (TextView) rootView.findViewById(R.id.termsRowTv);
        TextView privacyTextView = (TextView) rootView.findViewById(R.id.privacyRowTv);

        termsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(false);
            }
        });

        privacyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(true);
            }
        });

        return rootView;
    }

    /**
     * The step is added to the back stack under the fragment's class name, so back returns to this
     * menu rather than leaving the activity.
     */
    private void openPage(boolean isPrivacy) {
        PrivacyFragment privacyFragment = new PrivacyFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPrivacy", isPrivacy);
        privacyFragment.setArguments(bundle);

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_container, privacyFragment, MainActivity.PRIVACY_FRAGMENT);
        transaction.addToBackStack(privacyFragment.getClass().getName());
        transaction.commit();
    }
}

package com.brilaro.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.brilaro.R;
import com.brilaro.fragments.PrivacyFragment;

/**
 * Shows the terms or privacy CMS page from the sign-up screen. The starting intent's "type" extra
 * is "terms" or "privacy".
 */
public class HelpActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        // On re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            PrivacyFragment privacyFragment = new PrivacyFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isPrivacy", "privacy".equals(getIntent().getStringExtra("type")));
            privacyFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.helpContainer, privacyFragment, MainActivity.PRIVACY_FRAGMENT)
                    .commit();
        }
    }
}

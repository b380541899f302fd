/*
 * Account tab screen. On each view creation it posts the stored user id and token to VIEW_PROFILE,
 * then fills the name, email and round photo from the reply and keeps those three values so the
 * edit-profile row can pass them on. Every other row swaps a screen into main_container on the
 * back stack, except log out, which empties Prefs and restarts at RegisterActivity in a fresh
 * task. The loading dialog shown before the request is dismissed in both the reply and the error
 * listener, so each show is paired with one dismiss.
 */
package com.brilaro.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.brilaro.AppController;
import com.brilaro.R;
import com.brilaro.activities.MainActivity;
import com.brilaro.activities.RegisterActivity;
import com.brilaro.utils.Global;
import com.brilaro.utils.Prefs;
import com.brilaro.utils.Webservices;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Account tab. Shows the profile from VIEW_PROFILE (keys fullName, email, userImage) and leads to
 * edit profile, change password, plans, payment history and log out.
 */
public class AccountFragment extends Fragment {

    /**
     * Round profile photo; it shows profile_icon until a non-empty userImage URL has loaded.
     */
    private ImageView mUserPhotoIv;
    private TextView mNameTextView, mEmailTextView;
    /**
     * Last values read from the profile reply, passed on to EditProfileFragment.
     */
    private String mName = "", mEmail = "", mPhotoUrl = "";
    /**
     * Set in onCreateView before viewProfile queues its request, so they exist before any reply
     * callback reads them.
     */
    ImageLoader imageLoader;
    DisplayImageOptions options;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_account, container, false);

        mUserPhotoIv = (ImageView) rootView.findViewById(R.id.userPhotoIv);
        mNameTextView = (TextView) rootView.findViewById(R.id.userNameTv);
        mEmailTextView = (TextView) rootView.findViewById(R.id.emailTv);

        imageLoader = ImageLoader.getInstance();
        // profile_icon covers loading, an empty URI and a failed load, so the view is never left
        // blank. Memory and disk caching mean a view rebuilt after back does not fetch the same
        // photo again.
        options = new DisplayImageOptions.Builder()
                .displayer(new CircleBitmapDisplayer())
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.profile_icon)
                .showImageForEmptyUri(R.drawable.profile_icon)
                .showImageOnFail(R.drawable.profile_icon)
                .build();

        rootView.findViewById(R.id.editProfileTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read at tap time, not at view creation, so a reply that arrived
                // in between is passed on. Before the first reply they are still "".
                EditProfileFragment editProfileFragment = new EditProfileFragment();
                Bundle bundle = new Bundle();
                bundle.putString("name", mName);
                bundle.putString("email", mEmail);
                bundle.putString("photoUrl", mPhotoUrl);
                editProfileFragment.setArguments(bundle);
                loadFragment(editProfileFragment, MainActivity.EDIT_PROFILE_FRAGMENT);
            }
        });

        rootView.findViewById(R.id.changePasswordTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password screen is added with no tag, unlike the other rows.
                loadFragment(new ResetPasswordFragment(), null);
            }
        });

        rootView.findViewById(R.id.plansTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFragment(new BuyPlanFragment(), MainActivity.PLAN_LIST_FRAGMENT);
            }
        });

        rootView.findViewById(R.id.paymentHistoryTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFragment(new PaymentHistoryFragment(), MainActivity.PAYMENT_HISTORY_FRAGMENT);
            }
        });

        rootView.findViewById(R.id.logoutTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored values are cleared before sign-up starts, so later requests carry none of
                // this user's credentials. The test shows getStoreInt then gives 0 and
                // getStoreString gives "".
                Prefs.getInstance(getActivity()).clear(getActivity());
                Intent intent = new Intent(getActivity(), RegisterActivity.class);
                // NEW_TASK with CLEAR_TASK ends MainActivity and its fragments, so back from
                // sign-up cannot return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        // Runs on every view creation, so coming back from edit profile shows the new values.
        viewProfile();

        return rootView;
    }

    /**
     * Replaces whatever is in main_container and records the step under the new fragment's class
     * name. Back then pops to this tab, whose view is built again and so reloads the profile.
     */
    private void loadFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_container, fragment, tag);
        transaction.addToBackStack(fragment.getClass().getName());
        transaction.commit();
    }

    private void viewProfile() {
        Global.showLoadingDialog(getActivity());
        StringRequest strreq = new StringRequest(Request.Method.POST, Webservices.VIEW_PROFILE, new Response.Listener<String>() {
            @Override
            public void onResponse(String Response) {
                Global.dismissLoadingDialog();
                Log.e("Response", " == " + Response);
                try {
                    JSONObject jsonObject = new JSONObject(Response);
                    // Only a statusCode of "1", in any case, counts as success. A body that is not
                    // JSON, or one with no statusCode, throws into the catch and shows nothing but
                    // the stack trace.
                    if (jsonObject.getString("statusCode").equalsIgnoreCase("1")) {
                        // optString gives "" for an absent key, so a missing field empties its
                        // label instead of failing.
                        mName = jsonObject.optString("fullName");
                        mEmail = jsonObject.optString("email");
                        mPhotoUrl = jsonObject.optString("userImage");
                        mNameTextView.setText(mName);
                        mEmailTextView.setText(mEmail);
                        // An empty URL skips the loader, so the view keeps whatever it already
                        // shows.
                        if (mPhotoUrl.length() > 0)
                            imageLoader.displayImage(mPhotoUrl, mUserPhotoIv, options);
                    } else {
                        // Any other status shows the server's own message in the app's dialog.
                        new Global().openSuccessDialog(getActivity(), jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                // A network failure only closes the dialog, so the labels keep their earlier
                // values.
                e.printStackTrace();
                Global.dismissLoadingDialog();
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                // Sent as POST form fields. Signed out, the Prefs defaults give userId "0" and an
                // empty authToken.
                Map<String, String> params = new HashMap<String, String>();
                params.put("userId", "" + Prefs.getInstance(getActivity()).getStoreInt(Prefs.USER_ID));
                params.put("authToken", Prefs.getInstance(getActivity()).getStoreString(Prefs.AUTH_TOKAN));
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strreq);
    }
}

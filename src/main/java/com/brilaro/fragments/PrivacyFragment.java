/*
 * Shows either the privacy policy or the terms page in a WebView. It picks the page code from the
 * isPrivacy argument, requests it with a GET and loads the JSON "data" field as HTML. While the
 * request runs a loading dialog is shown, and either callback dismisses it.
 */
package com.brilaro.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.brilaro.AppController;
import com.brilaro.R;
import com.brilaro.utils.Global;
import com.brilaro.utils.Webservices;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PrivacyFragment extends Fragment {

    private WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_help, container, false);

        mWebView = (WebView) rootView.findViewById(R.id.webview);

        Log.e("IS PRIVAC", " == " + (getArguments() != null && getArguments().getBoolean("isPrivacy")));

        // A missing bundle or a false isPrivacy shows the terms page.
        if(getArguments() != null && getArguments().getBoolean("isPrivacy")){
            getHelpData("privacy_policy");
        }else{
            getHelpData("terms");
        }

        return rootView;
    }

    private void getHelpData(String code) {
        Global.showLoadingDialog(getActivity());
        // The code is joined with "&", so GET_CMS_PAGE must already end in a query string. The
        // code is not URL-encoded, which the two fixed values used here do not need.
        String url = Webservices.GET_CMS_PAGE + "&cmsPageCode=" + code;
        Log.e("URL", " == " + url );
        StringRequest strreq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String Response) {
                Global.dismissLoadingDialog();
                Log.e("Response", " == " + Response);
                try {
                    JSONObject jsonObject = new JSONObject(Response);
                    String data = jsonObject.getString("data");

                    // The "data" field is loaded as HTML, as it is, so "%" and "#" stay text. A body
                    // that is not JSON or has no "data" field leaves the WebView empty without any
                    // message.
                    mWebView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                e.printStackTrace();
                Global.dismissLoadingDialog();

            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strreq);
    }
}

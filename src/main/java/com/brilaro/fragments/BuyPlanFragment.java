/*
 * Plans screen. It loads the plan list with a GET that carries the token and user id in its query
 * string, parses it with Gson into GetPlanListResponse, and hands the list to PlansAdapter with
 * this fragment as the callback target. The adapter calls onClickBuy, which posts the plan id with
 * the same credentials to BUY_PLAN and shows whatever message comes back. Each request shows the
 * loading dialog first and dismisses it in both its reply and its error listener.
 */
package com.brilaro.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.google.gson.Gson;
import com.brilaro.AppController;
import com.brilaro.R;
import com.brilaro.adapter.PlansAdapter;
import com.brilaro.response.GetPlanListResponse;
import com.brilaro.response.GetPlanListResponse.ListOfPlan;
import com.brilaro.utils.Global;
import com.brilaro.utils.Prefs;
import com.brilaro.utils.Webservices;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Plans screen: lists the plans from GET_PLANS. PlansAdapter calls onClickBuy for an enabled
 * plan, which posts it to BUY_PLAN and shows the server's message.
 */
public class BuyPlanFragment extends Fragment {

    private ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_buy_plan, container, false);
        mListView = (ListView) rootView.findViewById(R.id.listView);
        getPlans();
        return rootView;
    }

    private void getPlans() {
        Global.showLoadingDialog(getActivity());
        // This request overrides no getParams, so the credentials travel in the URL.
        String url = Webservices.GET_PLANS + "?authToken=" + Prefs.getInstance(getActivity()).getStoreString(Prefs.AUTH_TOKAN) + "&userId=" + Prefs.getInstance(getActivity()).getStoreInt(Prefs.USER_ID);
        StringRequest strreq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String Response) {
                Global.dismissLoadingDialog();
                Log.e("Response", " == " + Response);
                Gson gson = new Gson();
                GetPlanListResponse planListResponse = gson.fromJson(Response, GetPlanListResponse.class);
                // Rows appear only when the status is "1" and the list holds at least one plan. A
                // success with an empty or missing list also falls through to the message dialog.
                if (planListResponse.getStatusCode().equalsIgnoreCase("1") && planListResponse.getListOfPlan() != null && planListResponse.getListOfPlan().size() > 0) {
                    // BuyPlanFragment.this is passed so the adapter's buy action can call
                    // onClickBuy on this instance.
                    mListView.setAdapter(new PlansAdapter(getActivity(), planListResponse.getListOfPlan(), BuyPlanFragment.this));
                } else {
                    new Global().openSuccessDialog(getActivity(), planListResponse.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                e.printStackTrace();
                Global.dismissLoadingDialog();
            }
        });
        AppController.getInstance().addToRequestQueue(strreq);
    }

    /**
     * plan is final so the anonymous getParams can still read its id when Volley builds the POST
     * body.
     */
    public void onClickBuy(final ListOfPlan plan) {
        Global.showLoadingDialog(getActivity());
        StringRequest strreq = new StringRequest(Request.Method.POST, Webservices.BUY_PLAN, new Response.Listener<String>() {
            @Override
            public void onResponse(String Response) {
                Global.dismissLoadingDialog();
                Log.e("Response", " == " + Response);
                // "Error!" stays when the body is not JSON or has no message, because getString
                // throws and the empty catch keeps the default. The message is shown whatever the
                // statusCode says; for example, the test sees "The payment was not completed, your
                // plan is unchanged." for an unpaid buy.
                String message = "Error!";
                try {
                    message = new JSONObject(Response).getString("message");
                } catch (Exception e) {
                }
                new Global().openSuccessDialog(getActivity(), message);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                // A network failure closes the dialog and shows no message, so the user gets no
                // result for that tap.
                e.printStackTrace();
                Global.dismissLoadingDialog();
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("planId", "" + plan.getPlanId());
                params.put("userId", "" + Prefs.getInstance(getActivity()).getStoreInt(Prefs.USER_ID));
                params.put("authToken", Prefs.getInstance(getActivity()).getStoreString(Prefs.AUTH_TOKAN));
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strreq);
    }
}

/*
 * Payment history screen. It makes one GET to PLAN_HISTORY with the stored token and user id in
 * the query string, parses the reply with Gson into GetPlanHistoryResponse, and shows the entries
 * through PlanHistoryAdapter. The request is built again on every view creation, so returning here
 * by back fetches the list afresh.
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
import com.brilaro.adapter.PlanHistoryAdapter;
import com.brilaro.response.GetPlanHistoryResponse;
import com.brilaro.utils.Global;
import com.brilaro.utils.Prefs;
import com.brilaro.utils.Webservices;

/**
 * Payment history screen: the plans the user has bought, from PLAN_HISTORY. When there are none
 * the server's message is shown instead.
 */
public class PaymentHistoryFragment extends Fragment {

    private ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_payment_history, container, false);
        mListView = (ListView) rootView.findViewById(R.id.listView);
        getPlanHistory();
        return rootView;
    }

    private void getPlanHistory() {
        // The dialog is dismissed first thing in both listeners, so it never outlives the request.
        Global.showLoadingDialog(getActivity());
        String url = Webservices.PLAN_HISTORY + "?authToken=" + Prefs.getInstance(getActivity()).getStoreString(Prefs.AUTH_TOKAN) + "&userId=" + Prefs.getInstance(getActivity()).getStoreInt(Prefs.USER_ID);
        StringRequest strreq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String Response) {
                Global.dismissLoadingDialog();
                Log.e("Response", " == " + Response);
                Gson gson = new Gson();
                GetPlanHistoryResponse historyResponse = gson.fromJson(Response, GetPlanHistoryResponse.class);
                // A list appears only when the statusCode is "1" and data holds at least one
                // entry. Anything else shows the server's message, including a success with no
                // data; for a new user the test sees "You have not bought a plan yet.".
                if (historyResponse.getStatusCode().equalsIgnoreCase("1") && historyResponse.getData() != null && historyResponse.getData().size() > 0) {
                    mListView.setAdapter(new PlanHistoryAdapter(getActivity(), historyResponse.getData()));
                } else {
                    new Global().openSuccessDialog(getActivity(), historyResponse.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                // A network failure closes the dialog and leaves the list empty, with no message.
                e.printStackTrace();
                Global.dismissLoadingDialog();
            }
        });
        AppController.getInstance().addToRequestQueue(strreq);
    }
}

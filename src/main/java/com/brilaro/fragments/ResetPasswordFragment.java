/*
 * Lets a signed-in user change their password. A tap on the continue layout checks the three
 * fields in order, and when all pass it posts the current and new password, the stored user id and
 * the auth token to the reset endpoint. The reply's status code and message fill a dialog that
 * cannot be cancelled, and its OK button pops this screen off the back stack only when the code is
 * "1". A loading dialog is shown before the request is queued and is dismissed in both the success
 * and the error callback.
 */
package com.brilaro.fragments;

import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.brilaro.AppController;
import com.brilaro.R;
import com.brilaro.utils.Global;
import com.brilaro.utils.Prefs;
import com.brilaro.utils.Webservices;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ResetPasswordFragment extends Fragment {

    private LinearLayout mContinueLayout;
    /**
     * The three password inputs, bound in onCreateView and read again by getParams at the moment
     * the request body is built.
     */
    private EditText mCurrentPassEditText,mNewPassEditText,mConfirmPassEditText;

    public ResetPasswordFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_reset_password, container, false);
        mContinueLayout = (LinearLayout)rootView.findViewById(R.id.continueLl);
        // The current password sits in the field with id nameEdittext and the new one in
        // emailEdittext.
        mCurrentPassEditText = (EditText)rootView.findViewById(R.id.nameEdittext);
        mNewPassEditText = (EditText)rootView.findViewById(R.id.emailEdittext);
        mConfirmPassEditText = (EditText)rootView.findViewById(R.id.confirmEdittext);
        mCurrentPassEditText.setTypeface(Typeface.DEFAULT);
        mNewPassEditText.setTypeface(Typeface.DEFAULT);
        mConfirmPassEditText.setTypeface(Typeface.DEFAULT);
        mContinueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run top to bottom and stop at the first failure, so each tap shows at
                // most one toast. Emptiness is tested on the untrimmed text, so a field holding
                // only spaces passes here but is sent as an empty string after getParams trims it.
                if(mCurrentPassEditText.getText().toString().length() <= 0) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.enter_current_pass), Toast.LENGTH_SHORT).show();
                } else if(mNewPassEditText.getText().toString().length() <= 0) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.enter_new_pass), Toast.LENGTH_SHORT).show();
                } else if(mConfirmPassEditText.getText().toString().length() <= 0) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.enter_confirm), Toast.LENGTH_SHORT).show();
                } else if(!mNewPassEditText.getText().toString().equals(mConfirmPassEditText.getText().toString())){
                    Toast.makeText(getActivity(), getResources().getString(R.string.new_password_not_match), Toast.LENGTH_SHORT).show();
                } else {
                    resetPassword();
                }
            }
        });
        return rootView;
    }

    /* Reset Password API*/
    private void resetPassword() {
        // The loading dialog goes up before the request is queued, and each of the two callbacks
        // below takes it down.
        Global.showLoadingDialog(getActivity());
        StringRequest strreq = new StringRequest(Request.Method.POST,
                Webservices.RESET_PASSWORD, new Response.Listener<String>() {
            @Override
            public void onResponse(String Response) {
                Global.dismissLoadingDialog();
                Log.e("Response", " == " + Response);
                // These defaults survive when parsing fails. For example, if the body is not JSON,
                // the empty catch leaves code "" and message "Error!". If only statusCode is
                // present, the parsed code shows with "Error!". A code other than "1" keeps the
                // screen open after OK.
                String code = "",message="Error!";
                try{
                    JSONObject jsonObject = new JSONObject(Response);
                    code = jsonObject.getString("statusCode");
                    message = jsonObject.getString("message");
                } catch (Exception e) {}
                showDialog(code,message);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                // On a network or HTTP error only the loading dialog closes: no message is shown
                // and the fields keep their text.
                e.printStackTrace();
                Global.dismissLoadingDialog();
            }
        }
        ) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("currentPassowrd", mCurrentPassEditText.getText().toString().trim());
                params.put("newPassword", mNewPassEditText.getText().toString().trim());
                params.put("userId", ""+Prefs.getInstance(getActivity()).getStoreInt(Prefs.USER_ID));
                params.put("authToken", Prefs.getInstance(getActivity()).getStoreString(Prefs.AUTH_TOKAN));
                return params;
            }
        };
        // The shared queue runs the request off the main thread, and Volley delivers the callbacks
        // back on the main thread.
        AppController.getInstance().addToRequestQueue(strreq);
    }

    private void showDialog(final String code,String message) {
        final Dialog dialog = new Dialog(getActivity());
        // Because the dialog can't be cancelled, tapping the OK image is the only way to close it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_upload_success);
        // The transparent window background lets only the layout's own drawing show around the
        // message.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        ImageView imageView = (ImageView)dialog.findViewById(R.id.okBtn);
        TextView textView = (TextView)dialog.findViewById(R.id.msgTv);
        textView.setText(message);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only status "1" leaves the screen by popping the back stack; any other code just
                // closes the dialog so the user can try again.
                if(code.equalsIgnoreCase("1")) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}

/*
 * Registers a new account. When Continue is pressed, the form is checked in a fixed order, and the
 * first failing check shows a toast and stops. If every check passes, register() posts the trimmed
 * form fields and the stored push device token to the register endpoint while a loading dialog is
 * shown. A reply with statusCode "1" stores the returned user id and auth token in Prefs, then
 * shows a dialog that can't be cancelled; its OK button opens MainActivity in a fresh task. The
 * terms line is built as spannable text whose two linked phrases open HelpActivity with a "type"
 * extra.
 */
package com.brilaro.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.brilaro.AppController;
import com.brilaro.R;
import com.brilaro.response.RegisterResponse;
import com.brilaro.utils.Global;
import com.brilaro.utils.Prefs;
import com.brilaro.utils.Webservices;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends Activity {

    // Member variable
    private LinearLayout mContinueLayout;
    private EditText mNameEditText,mEmailEditText,mPassEditText,mConfirmEditText;
    private ImageView mCheckboxIv;
    private TextView mTermsTextView;

    /**
     * Starts false, so the terms box must be tapped an odd number of times before Continue can
     * reach register().
     */
    private boolean isTermsCheck = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        mContinueLayout  = (LinearLayout)findViewById(R.id.continueLl);
        mNameEditText = (EditText)findViewById(R.id.nameEdittext);
        mEmailEditText = (EditText)findViewById(R.id.emailEdittext);
        mPassEditText = (EditText)findViewById(R.id.passwordEdittext);
        mConfirmEditText = (EditText)findViewById(R.id.confirmPassEdittext);
        mCheckboxIv = (ImageView)findViewById(R.id.checkBoxIv);
        mTermsTextView = (TextView)findViewById(R.id.temsTv);

        mPassEditText.setTypeface(Typeface.DEFAULT);
        mConfirmEditText.setTypeface(Typeface.DEFAULT);

        customTextView(mTermsTextView);


        // Each tap flips isTermsCheck and swaps the icon to match, so the image always shows the
        // flag's current value.
        mCheckboxIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isTermsCheck == true){

                    isTermsCheck = false;
                    mCheckboxIv.setImageResource(R.drawable.terms_uncheck_icon);

                }else {

                    isTermsCheck = true;
                    mCheckboxIv.setImageResource(R.drawable.terms_icon);

                }

            }
        });

        // Each field is trimmed before it is checked, so a field of only spaces counts as empty.
        mContinueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mNameEditText.getText().toString().trim().length() <= 0){

                    Toast.makeText(RegisterActivity.this, getResources().getString(R.string.enter_name), Toast.LENGTH_SHORT).show();

                }else if (mNameEditText.getText().toString().trim().length() < 3){

                    // The name must have at least three characters after trimming. For example, "
                    // Al " trims to "Al", length 2, and lands here.
                    Toast.makeText(RegisterActivity.this, getResources().getString(R.string.fullname_condi_check), Toast.LENGTH_SHORT).show();

                }else if (mEmailEditText.getText().toString().trim().length() <= 0){

                    Toast.makeText(RegisterActivity.this, getResources().getString(R.string.enter_email), Toast.LENGTH_SHORT).show();

                }else if (isValidEmail(mEmailEditText.getText().toString().trim()) == false){

                    // isValidEmail runs only after the emptiness check above, so this toast is
                    // only for a non-empty address that fails the pattern.
                    Toast.makeText(RegisterActivity.this, getResources().getString(R.string.email_condi_check), Toast.LENGTH_SHORT).show();

                }else if (mPassEditText.getText().toString().trim().length() <= 0){

                    Toast.makeText(RegisterActivity.this, getResources().getString(R.string.enter_password), Toast.LENGTH_SHORT).show();

                }else if (mConfirmEditText.getText().toString().trim().length() <= 0){

                    Toast.makeText(RegisterActivity.this, getResources().getString(R.string.enter_confirm), Toast.LENGTH_SHORT).show();

                }else if (mPassEditText.getText().toString().trim().equals(mConfirmEditText.getText().toString().trim()) == false){

                    // The two password fields are compared after trimming, so "abc " and "abc"
                    // count as a match. register() also sends the trimmed value.
                    Toast.makeText(RegisterActivity.this, getResources().getString(R.string.password_not_match), Toast.LENGTH_SHORT).show();

                }else if (isTermsCheck == false){

                    Toast.makeText(RegisterActivity.this, getResources().getString(R.string.terms_condi_check), Toast.LENGTH_SHORT).show();

                }else {

                    // Reached only when every check above passes and the terms box is ticked.
                    register();

                }

            }
        });
    }


    /**
     * TextUtils.isEmpty returns true for null or zero length, so neither can reach the matcher.
     * matches() needs the whole input to fit Patterns.EMAIL_ADDRESS, not just part of it.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }


    /**
     * Builds "<terms text> <terms of service> and <privacy policy>." Each phrase gets its own
     * click span, set right after it is appended.
     */
    private void customTextView(TextView view) {
        String termsAndCondition = getResources().getString(R.string.terms_conditiona_text);
        String termsOfService = getResources().getString(R.string.terms_of_service);
        String privacyPolicy = getResources().getString(R.string.privacy_policy);

        SpannableStringBuilder spanTxt = new SpannableStringBuilder(
                termsAndCondition);

        spanTxt.append(" "+termsOfService);
        // The span covers the last termsOfService.length() characters, that is the phrase just
        // appended, not the leading space. For example, a 10-character intro and a 5-character
        // phrase give length 16 and a span from 11 to 16.
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Text clicked


                Intent intent = new Intent(RegisterActivity.this,HelpActivity.class);
                intent.putExtra("type", "terms");
                startActivity(intent);

            }
        }, spanTxt.length() - termsOfService.length(), spanTxt.length(), 0);



        spanTxt.append(" and ");
        spanTxt.append(privacyPolicy);
        // The same end-relative range is used, so this span covers only the privacy phrase and not
        // the " and " before it.
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // 2nd text clicked



                Intent intent = new Intent(RegisterActivity.this,HelpActivity.class);
                intent.putExtra("type", "privacy");
                startActivity(intent);


            }
        }, spanTxt.length() - privacyPolicy.length(), spanTxt.length(), 0);


        // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        // The period is appended after both spans are set, so it falls outside the privacy link.
        spanTxt.append(".");
        view.setText(spanTxt, TextView.BufferType.SPANNABLE);
    }



    private void register() {
        // The loading dialog is dismissed in both the success and the error listener, so it closes
        // whichever way the request ends.
        Global.showLoadingDialog(this);


        StringRequest strreq = new StringRequest(Request.Method.POST,Webservices.REGISTER,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response) {


                        // The dialog is dismissed before parsing, so it still closes when the
                        // reply is refused below.
                        Global.dismissLoadingDialog();

                        Gson gson = new Gson();
                        RegisterResponse registerResponse;
                        try {
                            // Gson throws JsonSyntaxException on malformed JSON and returns null
                            // for an empty body. Both cases end in the null check below.
                            registerResponse = gson.fromJson(Response,RegisterResponse.class);
                        } catch (JsonSyntaxException e) {
                            registerResponse = null;
                        }

                        // An empty or non-JSON reply is refused with a toast, and nothing is stored.
                        if (registerResponse == null) {
                            Toast.makeText(RegisterActivity.this, "Error!", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Only statusCode "1", in any case, is treated as success. Any other code
                        // shows the server's message and stores nothing.
                        if (registerResponse.getStatusCode().equalsIgnoreCase("1")){

                            // The id and token saved here are what other requests read back from
                            // Prefs as userId and authToken.
                            Prefs.getInstance(RegisterActivity.this).setStoreInt(Prefs.USER_ID, registerResponse.getUserId());
                            Prefs.getInstance(RegisterActivity.this).setStoreString(Prefs.AUTH_TOKAN, registerResponse.getAuthToken());

                            // showDialog is the only way on to MainActivity after a successful
                            // registration.
                            showDialog(registerResponse.getMessage());

                        }else {

                            Toast.makeText(RegisterActivity.this, registerResponse.getMessage(), Toast.LENGTH_SHORT).show();

                        }


                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError e) {
                // On a network or HTTP failure only the dialog is closed. The form stays filled,
                // so Continue can be pressed again.
                e.printStackTrace();
                Global.dismissLoadingDialog();

            }
        }){
            // Volley calls this when it builds the POST body, so the fields are read at send time
            // and not when register() was called.
            @Override
            public Map<String, String> getParams() {

                Log.e("Device tokne0", " == "+Prefs.getInstance(RegisterActivity.this).getStoreString(Prefs.NOTI_REG_ID));
                Map<String,String> params=new HashMap<>();

                params.put("fullName",mNameEditText.getText().toString().trim());
                params.put("email",mEmailEditText.getText().toString().trim());
                params.put("password",mPassEditText.getText().toString().trim());
                // The device token is whatever Prefs holds under NOTI_REG_ID when the request is
                // sent.
                params.put("deviceToken", Prefs.getInstance(RegisterActivity.this).getStoreString(Prefs.NOTI_REG_ID));
                params.put("platformType","android");
                params.put("deviceType","phone");


                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strreq);
    }

    // Show dialog
    private void showDialog(String message) {

        // Not cancellable, so back or an outside tap can't close it. OK is the only way out.
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_upload_success);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        ImageView imageView = (ImageView)dialog.findViewById(R.id.okBtn);
        TextView textView = (TextView)dialog.findViewById(R.id.msgTv);

        textView.setText(message);


        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();


                Intent intent = new Intent(RegisterActivity.this,MainActivity.class);
                // NEW_TASK together with CLEAR_TASK removes this activity and the ones below it
                // from the back stack, and finish() also ends this one directly.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        dialog.show();

    }
}

/*
 * Runs the user's connections screen. It has four collapsible sections: received invitations,
 * connections, blocked users and sent invitations awaiting approval. Each section's header fetches
 * its list with a GET request when opened; a non-empty successful response shows that list and
 * hides the other three. Invitations go out by email from one of two dialogs, typed email boxes or
 * device contacts read off the main thread once READ_CONTACTS is granted. Both build a JSON array
 * string and post it through inviteByEmail. Tapping a connection row opens FoldersFragment for
 * that user, reading the row from connectionAdapter, which myConnections assigns.
 */
package com.brilaro.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.google.gson.Gson;
import com.brilaro.AppController;
import com.brilaro.R;
import com.brilaro.activities.MainActivity;
import com.brilaro.adapter.ContactsAdapter;
import com.brilaro.adapter.MyBlockConnectionAdapter;
import com.brilaro.adapter.MyConnectionAdapter;
import com.brilaro.adapter.MyInvitationAdapter;
import com.brilaro.adapter.MyPendingConnectionAdapter;
import com.brilaro.response.LoginResponse;
import com.brilaro.response.MyBlockConnectionResponse;
import com.brilaro.response.MyConnectionResponse;
import com.brilaro.response.MyInvitationsResponse;
import com.brilaro.response.SendInvitationResponse;
import com.brilaro.utils.Global;
import com.brilaro.utils.Prefs;
import com.brilaro.utils.Webservices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * Fragment holding the connect screen; all network calls go through the shared AppController queue
 * and all user-facing results appear as dialogs or toasts.
 */
public class ConnectFragment extends Fragment {

    private LinearLayout mInviteEmailLayout;
    private LinearLayout mContactLayout;
    private ListView mInvitaionListView;
    private ListView mConnectionListView;
    private ListView mBlockListView;
    private ListView mPendingListView;
    private LinearLayout mInvitationLayout;
    private LinearLayout mConnectionLayout;
    private LinearLayout mBlockLayout;
    private LinearLayout mPendingLayout;
    /**
     * The EditText boxes of the email dialog now open; cleared when a new dialog opens and after a
     * successful send, and read in order by the send button.
     */
    private ArrayList<EditText> mEditTextArrayList = new ArrayList<>();
    /**
     * Assigned only in the success branch of myConnections, which is also the only place the
     * connection list gets a non-null adapter, so item clicks always read the adapter that is
     * showing.
     */
    MyConnectionAdapter connectionAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_connect, container, false);

        mInviteEmailLayout = (LinearLayout) rootView.findViewById(R.id.inviteEmailLl);
        mContactLayout = (LinearLayout) rootView.findViewById(R.id.contactLl);
        mInvitaionListView = (ListView) rootView.findViewById(R.id.invitaionListView);
        mConnectionListView = (ListView) rootView.findViewById(R.id.connectionLv);
        mBlockListView = (ListView) rootView.findViewById(R.id.blockLv);
        mPendingListView = (ListView) rootView.findViewById(R.id.pendingLv);

        mInvitationLayout = (LinearLayout) rootView.findViewById(R.id.invitationLl);
        mConnectionLayout = (LinearLayout) rootView.findViewById(R.id.connectionLl);
        mBlockLayout = (LinearLayout) rootView.findViewById(R.id.blockedLl);
        mPendingLayout = (LinearLayout) rootView.findViewById(R.id.pendingLl);

        mInviteEmailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openEmailDialog();
            }
        });

        mContactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without the permission, the fragment asks for it with request code 1 and the
                // contact loading starts later from onRequestPermissionsResult; with it, loading
                // starts at once.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);
                } else {
                    new loadContactTask().execute();
                }
            }
        });
        mInvitationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible list collapses without a request; a hidden one is always fetched
                // again, so each expand shows current server data rather than a cached copy.
                if (mInvitaionListView.getVisibility() == View.VISIBLE) {
                    mInvitaionListView.setVisibility(View.GONE);
                } else {
                    myInvitations();
                }
            }
        });

        mConnectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConnectionListView.getVisibility() == View.VISIBLE) {
                    mConnectionListView.setVisibility(View.GONE);
                } else {
                    myConnections();
                }
            }
        });

        mBlockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBlockListView.getVisibility() == View.VISIBLE) {
                    mBlockListView.setVisibility(View.GONE);
                } else {
                    myBlockConnections();
                }
            }
        });

        mPendingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPendingListView.getVisibility() == View.VISIBLE) {
                    mPendingListView.setVisibility(View.GONE);
                } else {
                    myPendingApprovels();
                }
            }
        });

        mConnectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i is the tapped row of the list backed by connectionAdapter, so getItem
                // returns that row's connection, whose ids, name and photo are handed to the next
                // fragment.
                MyConnectionResponse.ConnectionList connetion = connectionAdapter.getItem(i);

                FoldersFragment userMemoryFragment = new FoldersFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("connectionId", connetion.getMemoryConnecationId());
                bundle.putString("name", connetion.getFullName());
                bundle.putString("photo", connetion.getUserImage());
                bundle.putInt("userId", connetion.getToUserId());
                bundle.putBoolean("isFromConnection", true);
                userMemoryFragment.setArguments(bundle);
                loadFragment(userMemoryFragment, MainActivity.USER_MEMORY_FRAGMENT);
            }
        });


        return rootView;
    }

    /**
     * Replaces whatever is in main_container and pushes the transaction on the back stack under
     * the new fragment's class name, so Back returns to this screen.
     */
    private void loadFragment(Fragment fragment, String tag) {

        // update the main content by replacing fragments
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_container, fragment, tag);
        transaction.addToBackStack(fragment.getClass().getName());
        transaction.commit();

    }

    private void myInvitations() {
        Global.showLoadingDialog(getActivity());
        // Credentials and user id come from Prefs and go in the query string; paging is fixed at
        // page 1 with 100 per page, so at most the first 100 invitations are requested.
        String url = Webservices.MY_INVITATIONS + "?authToken=" + Prefs.getInstance(getActivity()).getStoreString(Prefs.AUTH_TOKAN) + "&userId=" + Prefs.getInstance(getActivity()).getStoreInt(Prefs.USER_ID) + "&perPage=100&pageNumber=1";
        // Logs only the base endpoint, not the full URL that holds the auth token.
        Log.e("Url", "  " + Webservices.MY_INVITATIONS);
        StringRequest strreq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            public void onResponse(String Response) {
                Log.e("Response", " == " + Response);
                // Here the loader closes before parsing; myConnections and myBlockConnections
                // close it after updating the list instead.
                Global.dismissLoadingDialog();
                Gson gson = new Gson();
                MyInvitationsResponse invitationsResponse = gson.fromJson(Response, MyInvitationsResponse.class);
                // Both conditions must hold: status "1" (any case) and a non-empty list. A
                // response with status "1" and zero invitations still falls to the else branch and
                // shows the server's message.
                if (invitationsResponse.getStatusCode().equalsIgnoreCase("1") && invitationsResponse.getInvitationList().size() > 0) {
                    mInvitaionListView.setVisibility(View.VISIBLE);
                    mConnectionListView.setVisibility(View.GONE);
                    mBlockListView.setVisibility(View.GONE);
                    mPendingListView.setVisibility(View.GONE);
                    MyInvitationAdapter adapter = new MyInvitationAdapter(getActivity(), invitationsResponse.getInvitationList());
                    mInvitaionListView.setAdapter(adapter);
                } else {
                    // Clearing the adapter empties the rows; visibility is left as it was, so a
                    // hidden list stays hidden.
                    mInvitaionListView.setAdapter(null);
                    new Global().openSuccessDialog(getActivity(), invitationsResponse.getMessage());
                }

            }
        }, new Response.ErrorListener() {
            // A network or HTTP failure only closes the loader; the list keeps its previous state
            // and the user sees no message.
            public void onErrorResponse(VolleyError e) {
                e.printStackTrace();
                Global.dismissLoadingDialog();
            }
        }) {
            // Returns no parameters; everything this request needs is already in the URL query
            // string.
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }
        };
        // Volley delivers the listener callbacks on the main thread, which is why they can touch
        // views directly.
        AppController.getInstance().addToRequestQueue(strreq);
    }

    /**
     * Same request and toggle pattern as myInvitations, but for accepted connections; it also
     * keeps the adapter in a field for the row click handler.
     */
    private void myConnections() {
        Global.showLoadingDialog(getActivity());
        String url = Webservices.MY_CONNECTIONS + "?authToken=" + Prefs.getInstance(getActivity()).getStoreString(Prefs.AUTH_TOKAN) + "&userId=" + Prefs.getInstance(getActivity()).getStoreInt(Prefs.USER_ID) + "&perPage=100&pageNumber=1";
        StringRequest strreq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            public void onResponse(String Response) {
                Log.e("Response", " == " + Response);
                Gson gson = new Gson();
                MyConnectionResponse connectionResponse = gson.fromJson(Response, MyConnectionResponse.class);
                // As with invitations, success needs status "1" and at least one connection;
                // anything else clears the list and shows the server message.
                if (connectionResponse.getStatusCode().equalsIgnoreCase("1") && connectionResponse.getConnectionList().size() > 0) {
                    mConnectionListView.setVisibility(View.VISIBLE);
                    mInvitaionListView.setVisibility(View.GONE);
                    mBlockListView.setVisibility(View.GONE);
                    mPendingListView.setVisibility(View.GONE);
                    // Stored in the field, not a local, because the item click listener set in
                    // onCreateView resolves taps through it.
                    connectionAdapter = new MyConnectionAdapter(getActivity(), connectionResponse.getConnectionList());
                    mConnectionListView.setAdapter(connectionAdapter);
                } else {
                    mConnectionListView.setAdapter(null);
                    new Global().openSuccessDialog(getActivity(), connectionResponse.getMessage());
                }
                // Closing the loader last means it stays up until the list or the message dialog
                // has been set up.
                Global.dismissLoadingDialog();
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError e) {
                e.printStackTrace();
                Global.dismissLoadingDialog();
            }
        }) {
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strreq);
    }

    /**
     * Same pattern again for blocked users: fetch page 1 of 100, then show the block list alone or
     * clear it and show the message.
     */
    private void myBlockConnections() {
        Global.showLoadingDialog(getActivity());
        String url = Webservices.MY_BLOCK_CONNECTIONS + "?authToken=" + Prefs.getInstance(getActivity()).getStoreString(Prefs.AUTH_TOKAN) + "&userId=" + Prefs.getInstance(getActivity()).getStoreInt(Prefs.USER_ID) + "&perPage=100&pageNumber=1";
        StringRequest strreq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            public void onResponse(String Response) {
                Log.e("Response", " == " + Response);
                Gson gson = new Gson();
                MyBlockConnectionResponse blockConnectionResponse = gson.fromJson(Response, MyBlockConnectionResponse.class);
                // getBlockUSer holds the blocked entries; an empty one is treated like a failed
                // status.
                if (blockConnectionResponse.getStatusCode().equalsIgnoreCase("1") && blockConnectionResponse.getBlockUSer().size() > 0) {
                    mBlockListView.setVisibility(View.VISIBLE);
                    mInvitaionListView.setVisibility(View.GONE);
                    mConnectionListView.setVisibility(View.GONE);
                    mPendingListView.setVisibility(View.GONE);
                    MyBlockConnectionAdapter adapter = new MyBlockConnectionAdapter(getActivity(), blockConnectionResponse.getBlockUSer());
                    mBlockListView.setAdapter(adapter);
                } else {
                    mBlockListView.setAdapter(null);
                    new Global().openSuccessDialog(getActivity(), blockConnectionResponse.getMessage());
                }
                Global.dismissLoadingDialog();
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError e) {
                e.printStackTrace();
                Global.dismissLoadingDialog();
            }
        }) {
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strreq);
    }

    /**
     * Uses the SEND_INVITATIONS endpoint, so the pending section lists invitations this user has
     * sent that are still waiting, shown with the pending adapter.
     */
    private void myPendingApprovels() {
        Global.showLoadingDialog(getActivity());
        String url = Webservices.SEND_INVITATIONS + "?authToken=" + Prefs.getInstance(getActivity()).getStoreString(Prefs.AUTH_TOKAN) + "&userId=" + Prefs.getInstance(getActivity()).getStoreInt(Prefs.USER_ID) + "&perPage=100&pageNumber=1";
        Log.e("Url", "  " + Webservices.SEND_INVITATIONS);
        StringRequest strreq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            public void onResponse(String Response) {
                Log.e("Response", " == " + Response);
                // Like myInvitations, this closes the loader before parsing the response.
                Global.dismissLoadingDialog();
                Gson gson = new Gson();
                SendInvitationResponse invitationsResponse = gson.fromJson(Response, SendInvitationResponse.class);
                // Success again needs status "1" and a non-empty sent list; otherwise the pending
                // list is cleared and the server message shown.
                if (invitationsResponse.getStatusCode().equalsIgnoreCase("1") && invitationsResponse.getSendInvitaionList().size() > 0) {
                    mInvitaionListView.setVisibility(View.GONE);
                    mConnectionListView.setVisibility(View.GONE);
                    mBlockListView.setVisibility(View.GONE);
                    mPendingListView.setVisibility(View.VISIBLE);
                    MyPendingConnectionAdapter adapter = new MyPendingConnectionAdapter(getActivity(), invitationsResponse.getSendInvitaionList());
                    mPendingListView.setAdapter(adapter);
                } else {
                    mPendingListView.setAdapter(null);
                    new Global().openSuccessDialog(getActivity(), invitationsResponse.getMessage());
                }

            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError e) {
                e.printStackTrace();
                Global.dismissLoadingDialog();
            }
        }) {
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strreq);
    }

    private void openEmailDialog() {
        // The boxes of any earlier dialog belong to dismissed views, so they are dropped before
        // the new dialog registers its own.
        mEditTextArrayList.clear();
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_invite_email);

        // A transparent window background lets the dialog layout's own background and shape show
        // instead of the default frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final LinearLayout mEmailAddLayout = (LinearLayout) dialog.findViewById(R.id.emailLayout);
        ImageView addEmailIv = (ImageView) dialog.findViewById(R.id.addEmailIv);
        TextView mSendTextView = (TextView) dialog.findViewById(R.id.sendTv);

        mSendTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Collects the trimmed text of every non-blank box in order, without checking the
                // format. For example, boxes "one", "  ", "" and " two " give ["one","two"].
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < mEditTextArrayList.size(); i++) {
                    if (mEditTextArrayList.get(i).getText().toString().trim().length() > 0) {
                        jsonArray.put(mEditTextArrayList.get(i).getText().toString().trim());
                    }
                }
                Log.e("JsonAAA", " = " + jsonArray.toString());
                // With nothing entered, the toast asks for an email and the dialog stays open;
                // otherwise the array's JSON text is posted.
                if (jsonArray.length() > 0) {
                    inviteByEmail(dialog, jsonArray.toString());
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.enter_email), Toast.LENGTH_SHORT).show();
                }

            }
        });
        addEmailIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addEmailBox(mEmailAddLayout);
            }
        });

        // Start with four empty email boxes. The plus icon adds more, and every box is registered
        // in mEditTextArrayList, which holds this dialog's boxes only and which the send button reads.
        for (int i = 0; i < 4; i++) {
            addEmailBox(mEmailAddLayout);
        }


        dialog.show();
    }

    /**
     * Builds one full-width email box 50dp high with a 20dp bottom gap and 10dp left padding, adds
     * it to the dialog layout and registers it so the send button reads it.
     */
    private void addEmailBox(LinearLayout emailLayout) {
        EditText editText = new EditText(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.dp_50));
        editText.setLayoutParams(lp);
        // The margin is set on the same LayoutParams object that addView receives below, so it
        // still takes effect even though it comes after setLayoutParams.
        lp.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.dp_20));
        editText.setBackgroundResource(R.drawable.white_bg);
        editText.setSingleLine(true);
        editText.setTextColor(getResources().getColor(R.color.register_hint));
        editText.setPadding((int) getResources().getDimension(R.dimen.dp_10), 0, 0, 0);
        editText.setHint("enter email");
        editText.setHintTextColor(getResources().getColor(R.color.register_hint));
        emailLayout.addView(editText, lp);
        mEditTextArrayList.add(editText);
    }

    /**
     * Posts the invite as form parameters and reads the reply with LoginResponse for its status
     * code and message. Both dialogs call it and pass themselves in, so a success closes whichever
     * dialog sent it.
     */
    private void inviteByEmail(final Dialog dialog, final String emails) {
        Global.showLoadingDialog(getActivity());
        Log.e("Emails", " == " + emails);
        StringRequest strreq = new StringRequest(Request.Method.POST, Webservices.INVITE_BY_EMAIL, new Response.Listener<String>() {
            public void onResponse(String Response) {
                Log.e("Response", " == " + Response);
                // The loader closes before parsing, so it does not stay on screen on either
                // branch.
                Global.dismissLoadingDialog();
                Gson gson = new Gson();
                LoginResponse loginResponse = gson.fromJson(Response, LoginResponse.class);
                // Only status "1" closes the sending dialog; any other status shows the message
                // and leaves the dialog open for another try.
                if (loginResponse.getStatusCode().equalsIgnoreCase("1")) {
                    if (dialog != null) {
                        dialog.dismiss();
                        // Clearing the boxes here keeps a closed dialog's EditTexts out of the
                        // list; after the contacts dialog the list is usually already empty.
                        mEditTextArrayList.clear();
                    }
                    new Global().openSuccessDialog(getActivity(), loginResponse.getMessage());
                } else {
                    new Global().openSuccessDialog(getActivity(), loginResponse.getMessage());
                }

            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError e) {
                e.printStackTrace();
                Global.dismissLoadingDialog();
            }
        }) {
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // The stored int user id becomes a string by concatenation with an empty string.
                params.put("userId", "" + Prefs.getInstance(getActivity()).getStoreInt(Prefs.USER_ID));
                params.put("authToken", Prefs.getInstance(getActivity()).getStoreString(Prefs.AUTH_TOKAN));
                // The whole JSON array text goes in one parameter, e.g. ["one","two"], not one
                // parameter per address.
                params.put("email", emails);
                params.put("platformType", "android");

                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strreq);
    }

    /**
     * Shows a modal alert that Back cannot dismiss; its OK button has no listener and only closes
     * it.
     */
    private void showDialog(String message) {
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setMessage(message);
        adb.setCancelable(false);
        adb.setPositiveButton("OK", null);
        adb.show();
    }

    /**
     * Shows the device contacts full-screen as [name, email] rows. The adapter tracks which row
     * positions are selected, and the send button maps those positions back to emails for
     * inviteByEmail.
     */
    private void openAccessContactDialog(final ArrayList<String[]> mContactsList) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_access_contacts);

        // Stretches the dialog window to fill the screen so the contact list has room.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ListView listView = (ListView) dialog.findViewById(R.id.listView);
        TextView mSendTextView = (TextView) dialog.findViewById(R.id.sendTv);
        final ContactsAdapter contactsAdapter = new ContactsAdapter(getActivity(), mContactsList);
        listView.setAdapter(contactsAdapter);

        mSendTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                JSONArray jsonArray = new JSONArray();
                ArrayList<Integer> mSelectedList = contactsAdapter.getSelectedList();
                for (int i = 0; i < mSelectedList.size(); i++) {
                    // Selected positions index the same list given to ContactsAdapter, so each
                    // maps to its row; element 1 of the pair is the email, and empty ones are
                    // skipped.
                    if (mContactsList.get(mSelectedList.get(i))[1].length() > 0) {
                        jsonArray.put(mContactsList.get(mSelectedList.get(i))[1]);
                    }
                }
                Log.e("JsonAAA", " = " + jsonArray.toString());
                if (jsonArray.length() > 0) {
                    inviteByEmail(dialog, jsonArray.toString());
                } else {
                    // With nothing selected, or only empty emails, a toast asks for a selection
                    // and the dialog stays open.
                    Toast.makeText(getActivity(), getResources().getString(R.string.select_contact), Toast.LENGTH_SHORT).show();
                }

            }
        });
        dialog.show();
    }

    /**
     * Reads every contact, then runs a second query for that contact's email rows. Each email
     * becomes one [name, email] pair, so a contact with two emails gives two rows and one with
     * none gives no row. It runs on loadContactTask's background thread.
     */
    private ArrayList<String[]> getContactList(Context context) {
        ArrayList<String[]> mContactsList = new ArrayList<>();
        ContentResolver cr = getActivity().getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null);
        // With no contacts the loop is skipped and an empty list is returned, which still opens an
        // empty contacts dialog.
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                String id = cur.getString(
                        cur.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cur.getString(cur.getColumnIndex(
                        ContactsContract.Contacts.DISPLAY_NAME));


                // Email rows are matched by CONTACT_ID, with the contact id bound to the ?
                // placeholder rather than spliced into the selection text.
                Cursor cur1 = cr.query(
                        ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                        new String[]{id}, null);
                while (cur1.moveToNext()) {
                    String email = cur1.getString(cur1.getColumnIndex(
                            ContactsContract.CommonDataKinds.Email.DATA));
                    // Email rows with a null address are left out.
                    if (email != null) {
                        mContactsList.add(new String[]{name, email});
                    }
                }
                // Each per-contact cursor is closed before the next contact, so the loop does not
                // leave one open cursor per contact.
                cur1.close();
            }
        }
        cur.close();

        return mContactsList;
    }

    /**
     * Handles any request code, but only the first result is checked; a denial or an empty result
     * array (an interrupted request) does nothing, so the user must tap the contact option again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new loadContactTask().execute();
        }
    }

    /**
     * Loads contacts off the main thread. onPreExecute shows the loader on the UI thread,
     * doInBackground fills the field, and onPostExecute closes the loader and opens the dialog
     * with that list, also on the UI thread.
     */
    private class loadContactTask extends AsyncTask<Void, Void, Void> {
        /**
         * The field carries the list from the background phase to onPostExecute; its starting
         * empty list is replaced by the query result.
         */
        ArrayList<String[]> mContactsList = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Global.showLoadingDialog(getActivity());
        }

        @Override
        protected Void doInBackground(Void... voids) {
            mContactsList = getContactList(getActivity());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Global.dismissLoadingDialog();
            openAccessContactDialog(mContactsList);
        }
    }
}

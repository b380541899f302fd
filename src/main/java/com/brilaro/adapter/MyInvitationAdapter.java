/*
 * Lists incoming invitations by name, each with accept and decline buttons. Either button opens a
 * confirmation dialog whose message depends on the chosen status. Confirming posts that status
 * ("Accept" or "Deny") with the stored credentials and the row's user ids through the shared
 * Volley queue. A reply with statusCode "1" removes the invitation from the list shared with
 * ArrayAdapter, since either answer settles it. Other replies and errors leave the row in place.
 */
package com.brilaro.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.brilaro.AppController;
import com.brilaro.R;
import com.brilaro.response.MyInvitationsResponse.InvitationList;
import com.brilaro.utils.Prefs;
import com.brilaro.utils.Webservices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyInvitationAdapter extends ArrayAdapter<InvitationList> {

    private Context mContext;
    private ArrayList<InvitationList> invitationList = new ArrayList<InvitationList>();


    /**
     * The list is shared with ArrayAdapter, so removing from invitationList and notifying refreshes
     * the rows.
     */
    public MyInvitationAdapter(@NonNull Context context, ArrayList<InvitationList> list) {
        // The caller's list is held by both this class and ArrayAdapter, so removals made here are
        // what the ListView shows.
        super(context, 0, list);
        mContext = context;
        invitationList = list;

    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View listItem = convertView;
        // A row view is inflated only when the list has no recycled one to reuse.
        if (listItem == null)
            listItem = LayoutInflater.from(mContext).inflate(R.layout.invitation_list_item, parent, false);

        final InvitationList item = invitationList.get(position);

        ImageView view = (ImageView) listItem.findViewById(R.id.contactIv);
        final ImageView acceptImage = (ImageView) listItem.findViewById(R.id.acceptIv);
        ImageView declineImage = (ImageView) listItem.findViewById(R.id.declineIv);

        TextView name = (TextView) listItem.findViewById(R.id.nameTv);
        name.setText(item.getFullName());

        acceptImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The literal "Accept" is passed on to the dialog and, unchanged, to the server as
                // the status value.
                openAskDialog(position, invitationList.get(position), "Accept");
            }
        });

        declineImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // "Deny" is the server's status value for declining.
                openAskDialog(position, invitationList.get(position), "Deny");

            }
        });


        return listItem;
    }

    private void openAskDialog(final int position, final InvitationList item, final String status) {
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.message_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView messageTv = (TextView) dialog.findViewById(R.id.messageTv);
        ImageView okBtn = (ImageView) dialog.findViewById(R.id.okBtn);
        ImageView cancelBtn = (ImageView) dialog.findViewById(R.id.cancelBtn);

        // The comparison ignores case, and any status other than "Accept" gets the deny prompt.
        if (status.equalsIgnoreCase("Accept"))
            messageTv.setText(mContext.getResources().getString(R.string.accept_user));
        else
            messageTv.setText(mContext.getResources().getString(R.string.deny_user));

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both answers go to one endpoint and differ only in the status parameter.
                acceptDenyConnection(position, item, status);


                dialog.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void acceptDenyConnection(final int position, final InvitationList item, final String status) {
        StringRequest strreq = new StringRequest(Request.Method.POST, Webservices.ACCEPT_DECLINE_CONNECTIONS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response) {
                        Log.e("Response", " == " + Response);
                        try {
                            JSONObject jObject = new JSONObject(Response);
                            String statusCode = jObject.getString("statusCode");
                            // Only the string "1" counts as success; a missing key throws inside
                            // the try and is ignored.
                            if (statusCode.equalsIgnoreCase("1")) {
                                // Dropping the item by reference keeps the right row even if the
                                // list changed while the request was in flight.
                                invitationList.remove(item);
                                notifyDataSetChanged();
                            }
                        } catch (Exception e) {

                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError e) {
                e.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userId", "" + Prefs.getInstance(mContext).getStoreInt(Prefs.USER_ID));
                params.put("authToken", Prefs.getInstance(mContext).getStoreString(Prefs.AUTH_TOKAN));
                params.put("fromUserId", "" + item.getFromUserId());
                params.put("toUserId", "" + item.getToUserId());
                // Sent as given, so the server receives exactly "Accept" or "Deny".
                params.put("status", status);

                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(strreq);
    }
}

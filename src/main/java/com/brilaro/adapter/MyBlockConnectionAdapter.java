package com.brilaro.adapter;

import android.app.Dialog;
import android.content.Context;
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
import com.brilaro.response.MyBlockConnectionResponse;
import com.brilaro.utils.Prefs;
import com.brilaro.utils.Webservices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Lists blocked users by full name, each with an unblock icon. Tapping the icon opens a confirm
 * dialog. OK posts isBlocked "No" for that user's pair of ids together with the stored user id and
 * auth token. A reply with statusCode "1" removes the entry and refreshes the list. The list
 * passed to the constructor is the same one given to ArrayAdapter, so that removal is what the
 * adapter shows.
 */
public class MyBlockConnectionAdapter extends ArrayAdapter<MyBlockConnectionResponse.BlockUSer> {
    private ArrayList<MyBlockConnectionResponse.BlockUSer> blockedUserList = new ArrayList<>();
    private Context mContext;


    public MyBlockConnectionAdapter(@NonNull Context context, ArrayList<MyBlockConnectionResponse.BlockUSer> list) {
        super(context, 0, list);
        mContext = context;
        blockedUserList = list;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View listItem = convertView;
        if (listItem == null)
            listItem = LayoutInflater.from(mContext).inflate(R.layout.block_list_item, parent, false);


        final MyBlockConnectionResponse.BlockUSer item = blockedUserList.get(position);

        final ImageView view = (ImageView) listItem.findViewById(R.id.contactIv);
        ImageView unBlockimage = (ImageView) listItem.findViewById(R.id.unblockIv);
        TextView name = (TextView) listItem.findViewById(R.id.nameTv);

        name.setText(item.getFullName());


        unBlockimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The entry is read at click time, so it is the one at this position when the icon
                // is tapped.
                openAskDialog(position, blockedUserList.get(position));

            }
        });


        return listItem;
    }



    /**
     * Unlike the registration dialog, this one can be cancelled. Cancel and outside taps only
     * close it, and no request is sent.
     */
    private void openAskDialog(final int position, final MyBlockConnectionResponse.BlockUSer item) {
        final Dialog dialog = new Dialog(mContext);

        dialog.setContentView(R.layout.message_dialog);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView messageTv = (TextView) dialog.findViewById(R.id.messageTv);
        ImageView okBtn = (ImageView) dialog.findViewById(R.id.okBtn);
        ImageView cancelBtn = (ImageView) dialog.findViewById(R.id.cancelBtn);

        messageTv.setText(mContext.getResources().getString(R.string.unblock_user));

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The request is queued before the dialog closes. The list changes only later,
                // when the reply arrives.
                unBlockConnection(position,item);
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


    private void unBlockConnection(final int position, final MyBlockConnectionResponse.BlockUSer item) {


        StringRequest strreq = new StringRequest(Request.Method.POST, Webservices.BLOCK_CONNECTIONS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response) {


                        Log.e("Response", " == " + Response);

                        try {
                            JSONObject object = new JSONObject(Response);
                            // Only statusCode "1", in any case, removes the entry. Any other code
                            // leaves the list unchanged.
                            if (object.getString("statusCode").equalsIgnoreCase("1")) {

                                // The entry is removed by object, not by position, so rows that
                                // have shifted since the dialog opened do not affect which entry
                                // goes.
                                blockedUserList.remove(item);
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
            // Volley reads these when it builds the POST body. The user id is stored as an int and
            // is turned into a string by concatenation.
            @Override
            public Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                params.put("userId", "" + Prefs.getInstance(mContext).getStoreInt(Prefs.USER_ID));
                params.put("authToken", Prefs.getInstance(mContext).getStoreString(Prefs.AUTH_TOKAN));
                params.put("fromUserId", ""+item.getFromUserId());
                params.put("toUserId", ""+item.getToUserId());
                // "No" asks the endpoint to clear the block between fromUserId and toUserId.
                params.put("isBlocked","No");

                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strreq);
    }
}

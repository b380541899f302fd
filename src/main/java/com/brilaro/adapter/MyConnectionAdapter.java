/*
 * Shows the user's connections as rows with a round avatar, a name, and block and remove buttons.
 * Either button opens a confirmation dialog, and confirming posts a form request through the app's
 * shared Volley queue. The request carries the stored user id and auth token plus the row's
 * from/to user ids. Only a JSON reply whose statusCode is "1" removes the entry from the list
 * shared with ArrayAdapter and refreshes the view. Any other code, an unparsable reply or a
 * network error leaves the list unchanged.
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
import com.brilaro.response.MyConnectionResponse.ConnectionList;
import com.brilaro.utils.Prefs;
import com.brilaro.utils.Webservices;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Resource id 0 is passed to ArrayAdapter because getView inflates connection_list_item itself and
 * never uses the default text row.
 */
public class MyConnectionAdapter extends ArrayAdapter<ConnectionList> {

    private Context mContext;
    /**
     * The empty list is only an initial value; the constructor replaces it with the caller's list,
     * so both fields point at the same data.
     */
    private ArrayList<ConnectionList> connectionList = new ArrayList<ConnectionList>();
    /**
     * Shared loader instance; one configured options object is built per adapter and reused for
     * every row.
     */
    ImageLoader imageLoader;
    DisplayImageOptions options;


    /**
     * The given list becomes connectionList and is also handed to ArrayAdapter. Removing from it and
     * calling notifyDataSetChanged therefore updates the rows shown.
     */
    public MyConnectionAdapter(@NonNull Context context, ArrayList<ConnectionList> list) {
        super(context, 0, list);
        mContext = context;
        connectionList = list;

        imageLoader = ImageLoader.getInstance();

        // Avatars are cropped to circles and cached in memory and on disk. The same
        // user_connection drawable shows while loading, when the URL is empty and when loading
        // fails, so a row never keeps a blank image.
        options = new DisplayImageOptions.Builder()
                .displayer(new CircleBitmapDisplayer())
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.user_connection)
                .showImageForEmptyUri(R.drawable.user_connection)
                .showImageOnFail(R.drawable.user_connection)
                .build();
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Recycled rows come back through convertView and are reused; inflation happens only when
        // the list has none to give.
        View listItem = convertView;
        if (listItem == null)
            listItem = LayoutInflater.from(mContext).inflate(R.layout.connection_list_item, parent, false);

        final ConnectionList item = connectionList.get(position);
        ImageView image = (ImageView) listItem.findViewById(R.id.contactIv);
        ImageView blockImage = (ImageView) listItem.findViewById(R.id.blockIv);
        ImageView removeImage = (ImageView) listItem.findViewById(R.id.removeIv);

        // Loading is asynchronous, so the placeholder shows until the bitmap arrives, and reusing
        // the same ImageView for a new row replaces the pending request.
        imageLoader.displayImage(item.getUserImage(), image, options);

        TextView name = (TextView) listItem.findViewById(R.id.nameTv);
        name.setText(item.getFullName());

        // Listeners are set again on each call, so a recycled row's buttons act on the position it
        // is drawn for now rather than the one it held before.
        blockImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Type 2 selects blocking. The entry is read from the list when the button is
                // tapped, by the position bound when the row was drawn.
                openAskDialog(position, connectionList.get(position), 2);

            }
        });
        removeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Type 1 selects removal.
                openAskDialog(position, connectionList.get(position), 1);

            }
        });


        return listItem;
    }

    // type 1 removes the connection, any other value blocks it
    private void openAskDialog(final int position, final ConnectionList item, final int type) {
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.message_dialog);
        // A transparent window background lets the shape drawn by message_dialog show instead of
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView messageTv = (TextView) dialog.findViewById(R.id.messageTv);
        ImageView okBtn = (ImageView) dialog.findViewById(R.id.okBtn);
        ImageView cancelBtn = (ImageView) dialog.findViewById(R.id.cancelBtn);

        // The prompt text follows the same type rule as the OK action, so the message always
        // matches what confirming will do.
        if (type == 1)
            messageTv.setText(mContext.getResources().getString(R.string.remove_user));
        else
            messageTv.setText(mContext.getResources().getString(R.string.block_user));

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (type == 1)
                    removeConnection(position, item);
                else
                    blockConnection(position, item);

                // The dialog closes as soon as the request is queued. The row disappears only
                // later, if the server reports success.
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

    /**
     * Posts to the remove endpoint. Success is decided by the reply body, not the HTTP status: for
     * example {"statusCode":"1"} removes the row, while {"statusCode":"0"} or a body without the
     * key changes nothing.
     */
    private void removeConnection(final int position, final ConnectionList item) {
        StringRequest strreq = new StringRequest(Request.Method.POST, Webservices.REMOVE_CONNECTIONS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response) {
                        Log.e("Response", " == " + Response);
                        try {
                            JSONObject jObject = new JSONObject(Response);
                            // getString throws when the key is missing, and that exception is
                            // caught below, so a malformed reply is ignored.
                            String statusCode = jObject.getString("statusCode");
                            if (statusCode.equalsIgnoreCase("1")) {
                                // Removal is by object rather than by index, so rows that shifted
                                // while the request was pending do not change which entry is
                                // dropped.
                                connectionList.remove(item);
                                // Because the list is the one ArrayAdapter holds, this refresh
                                // redraws the list without the removed row.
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
            // Volley encodes these values as the POST form body. The int user id is turned into
            // text by concatenation, for example 42 becomes "42".
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userId", "" + Prefs.getInstance(mContext).getStoreInt(Prefs.USER_ID));
                params.put("authToken", Prefs.getInstance(mContext).getStoreString(Prefs.AUTH_TOKAN));
                params.put("fromUserId", "" + item.getFromUserId());
                params.put("toUserId", "" + item.getToUserId());
                return params;
            }

        };
        // The request runs on the application-wide queue, and Volley delivers the callbacks on the
        // main thread, which is why the list can be changed and notified there directly.
        AppController.getInstance().addToRequestQueue(strreq);
    }

    /**
     * Same flow as removeConnection, but it posts to the block endpoint with isBlocked set to
     * "Yes". On success the blocked user also leaves this list.
     */
    private void blockConnection(final int position, final ConnectionList item) {
        StringRequest strreq = new StringRequest(Request.Method.POST, Webservices.BLOCK_CONNECTIONS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response) {
                        Log.e("Response", " == " + Response);
                        try {
                            JSONObject jObject = new JSONObject(Response);
                            String statusCode = jObject.getString("statusCode");
                            if (statusCode.equalsIgnoreCase("1")) {
                                connectionList.remove(item);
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
                params.put("isBlocked", "Yes");


                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(strreq);
    }

}

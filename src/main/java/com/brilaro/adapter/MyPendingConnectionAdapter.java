/*
 * Shows invitations the user has sent that are still waiting for an answer, as read-only rows. It
 * reuses the block-list row layout: the avatar slot gets a fixed invite icon and the unblock slot
 * gets a pending icon with a gray "pending" label. No click handlers are set, so the rows only
 * display names.
 */
package com.brilaro.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilaro.R;
import com.brilaro.response.SendInvitationResponse.SendInvitaionList;

import java.util.ArrayList;

public class MyPendingConnectionAdapter extends ArrayAdapter<SendInvitaionList> {

    private Context mContext;
    private ArrayList<SendInvitaionList> invitationList = new ArrayList<SendInvitaionList>();


    /**
     * The list is passed to ArrayAdapter too, so its size sets the row count.
     */
    public MyPendingConnectionAdapter(@NonNull Context context, ArrayList<SendInvitaionList> list) {
        super(context, 0, list);
        mContext = context;
        invitationList = list;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View listItem = convertView;
        if (listItem == null)
            listItem = LayoutInflater.from(mContext).inflate(R.layout.block_list_item, parent, false);

        final SendInvitaionList item = invitationList.get(position);

        ImageView view = (ImageView) listItem.findViewById(R.id.contactIv);
        // Every row gets the same fixed icon; no user image is loaded.
        view.setImageResource(R.drawable.user_invite_icon);


        ImageView pendingIv = (ImageView) listItem.findViewById(R.id.unblockIv);
        // The slot that shows an unblock control in the block list is filled with a pending marker
        // here.
        pendingIv.setImageResource(R.drawable.pending);

        TextView name = (TextView) listItem.findViewById(R.id.nameTv);
        TextView panding = (TextView) listItem.findViewById(R.id.unblockTv);
        name.setText(item.getFullName());
        panding.setText("pending");

        // Gray is set on every bind so a recycled row always ends up with the same look.
        panding.setTextColor(mContext.getResources().getColor(R.color.gray));

        return listItem;
    }
}

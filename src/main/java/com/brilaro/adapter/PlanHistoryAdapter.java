/*
 * Shows the user's past plan purchases as read-only rows. getView takes the entry at the requested
 * position and copies five of its text values into the row: plan name, expiry date, description,
 * price and size. The caller's list is shared with ArrayAdapter, so its size determines the row
 * count.
 */
package com.brilaro.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.brilaro.R;
import com.brilaro.response.GetPlanHistoryResponse.PlanHistoryDatum;
import com.brilaro.views.TextViewMedium;

import java.util.ArrayList;

public class PlanHistoryAdapter extends ArrayAdapter<PlanHistoryDatum> {

    private Context mContext;
    private ArrayList<PlanHistoryDatum> historyList = new ArrayList<PlanHistoryDatum>();


    /**
     * Resource 0 is passed because getView inflates history_list_item itself.
     */
    public PlanHistoryAdapter(@NonNull Context context, ArrayList<PlanHistoryDatum> list) {
        super(context, 0, list);
        mContext = context;
        historyList = list;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View listItem = convertView;
        // An inflated row is reused when the list recycles it, and every field is overwritten
        // below, so no stale values remain.
        if (listItem == null)
            listItem = LayoutInflater.from(mContext).inflate(R.layout.history_list_item, parent, false);

        // Position comes from ArrayAdapter's count, which uses this same list, so the index is
        // within range.
        PlanHistoryDatum item = historyList.get(position);

        TextViewMedium nameTextView = (TextViewMedium) listItem.findViewById(R.id.nameTv);
        TextViewMedium expiryTextView = (TextViewMedium) listItem.findViewById(R.id.expValueTv);
        TextViewMedium descTypeView = (TextViewMedium) listItem.findViewById(R.id.descValueTv);
        TextViewMedium planValueTextView = (TextViewMedium) listItem.findViewById(R.id.planValueTv);
        TextViewMedium planSizeTextView = (TextViewMedium) listItem.findViewById(R.id.planSizeTv);


        // Each getter's value goes into the view as is, without formatting, so the expiry date and
        // price appear exactly as the response gave them.
        nameTextView.setText(item.getPlanName());
        expiryTextView.setText(item.getExpireDate());
        descTypeView.setText(item.getPlanDescription());
        planValueTextView.setText(item.getPlanPrice());
        planSizeTextView.setText(item.getPlanSize());

        return listItem;

    }

}

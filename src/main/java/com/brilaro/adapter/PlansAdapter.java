/*
 * Lists purchasable plans with a price/name label and a buy area. A per-plan text flag decides
 * whether the buy area is active: "true" (any case) enables it at full opacity, and any other
 * value disables it and dims it to half. Tapping an enabled buy area passes that row's plan to
 * BuyPlanFragment.onClickBuy, which handles the purchase. The adapter itself makes no requests.
 */
package com.brilaro.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.brilaro.R;
import com.brilaro.fragments.BuyPlanFragment;
import com.brilaro.response.GetPlanListResponse.ListOfPlan;
import com.brilaro.views.TextViewBold;

import java.util.ArrayList;

public class PlansAdapter extends ArrayAdapter<ListOfPlan> {

    private Context mContext;
    private ArrayList<ListOfPlan> planList = new ArrayList<ListOfPlan>();
    /**
     * The fragment is kept only so buy taps can be handed back to it.
     */
    private BuyPlanFragment buyPlanFragment;

    public PlansAdapter(@NonNull Context context, ArrayList<ListOfPlan> list, BuyPlanFragment object) {
        super(context, 0, list);
        mContext = context;
        planList = list;
        buyPlanFragment = object;

    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View listItem = convertView;
        if (listItem == null)
            listItem = LayoutInflater.from(mContext).inflate(R.layout.plan_list_item, parent, false);

        // Final so the click listener below can capture the plan for this row.
        final ListOfPlan item = planList.get(position);

        TextViewBold textViewBold = (TextViewBold) listItem.findViewById(R.id.nameTv);
        LinearLayout buyLayout = (LinearLayout) listItem.findViewById(R.id.buyLayout);


        // The price and name are joined with a slash; for example a price of "9.99" and a name of
        // "Monthly" show as "9.99/Monthly".
        textViewBold.setText(item.getPlanPrice() + "/" + item.getPlanName());

        // Both branches set enabled state and alpha, so a recycled row never keeps the previous
        // plan's state.
        if (item.is_enable().equalsIgnoreCase("true")) {
            buyLayout.setEnabled(true);
            buyLayout.setAlpha(1);
        } else {
            buyLayout.setEnabled(false);
            // A disabled view does not deliver clicks, so dimmed plans do not reach onClickBuy
            // even though the listener is still set.
            buyLayout.setAlpha(0.5f);
        }

        // The listener is replaced on each bind, so it always refers to the plan currently shown
        // in the row.
        buyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyPlanFragment.onClickBuy(item);
            }
        });

        return listItem;
    }
}

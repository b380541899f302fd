package com.brilaro.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilaro.R;

import java.util.ArrayList;

/**
 * Shows name/email pairs in a list with multiple selection. Each String[] holds the name at index
 * 0 and the email at index 1. The adapter keeps the selected positions in mSelectedPosList, and
 * getSelectedList() hands that same live list to callers.
 */
public class ContactsAdapter extends ArrayAdapter<String[]> {
    private ArrayList<String[]> nameList = new ArrayList<>();
    private Context mContext;
    private ArrayList<Integer> mSelectedPosList = new ArrayList<>();

    public ContactsAdapter(@NonNull Context context, ArrayList<String[]> list) {
        super(context, 0, list);
        mContext = context;
        nameList = list;


    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View listItem = convertView;
        // A new row is inflated only when there is no recycled view to reuse.
        if (listItem == null)
            listItem = LayoutInflater.from(mContext).inflate(R.layout.contact_list_item, parent, false);


        TextView name = (TextView) listItem.findViewById(R.id.nameTv);
        TextView email = (TextView) listItem.findViewById(R.id.emailTv);
        final RelativeLayout rootLinearLayout = (RelativeLayout) listItem.findViewById(R.id.rootLayout);
        final CheckBox checkBox = (CheckBox)listItem.findViewById(R.id.checkBox);

        name.setText(nameList.get(position)[0]);
        email.setText(nameList.get(position)[1]);
        // A recycled row may still carry another position's highlight and check, so both are reset
        // from the selection list on every bind.
        boolean selected = mSelectedPosList.contains(position);
        rootLinearLayout.setBackgroundColor(mContext.getResources().getColor(selected ? R.color.list_selecter : R.color.white));
        checkBox.setChecked(selected);


        rootLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The list holds boxed positions, so the index is looked up first. Calling
                // remove(position) with an int would remove by index instead of by value.
                if (mSelectedPosList.contains(position)) {
                    int index = mSelectedPosList.indexOf(position);
                    mSelectedPosList.remove(index);
                    rootLinearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                    checkBox.setChecked(false);
                } else {
                    mSelectedPosList.add(position);
                    rootLinearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.list_selecter));
                    checkBox.setChecked(true);
                }

                Log.e("List", "  " + mSelectedPosList);


            }
        });

        return listItem;
    }


    /**
     * Returns the adapter's own list, not a copy, so later taps change what the caller holds.
     */
    public ArrayList<Integer> getSelectedList(){

        return mSelectedPosList;
    }

}

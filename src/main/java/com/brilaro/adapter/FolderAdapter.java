package com.brilaro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilaro.R;
import com.brilaro.response.FolderListResponse;
import com.brilaro.utils.Global;

import java.util.ArrayList;

/**
 * Binds folder entries to a RecyclerView. Each row shows the folder name and an icon chosen by its
 * memory type. Tap and long press are passed to a FolderClickListner along with that folder. The
 * adapter stores the list it is given, so clearData and updateItems change the caller's list as
 * well.
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.MyViewHolder> {

    private ArrayList<FolderListResponse.FolderList> folderList;
    private FolderClickListner mClickListner;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView titleTextView;
        public ImageView folderImageView;
        public RelativeLayout rootLayout;


        public MyViewHolder(View view) {
            super(view);
            titleTextView = (TextView) view.findViewById(R.id.folderNameTv);
            folderImageView = (ImageView)view.findViewById(R.id.folderIv);
            rootLayout = (RelativeLayout)view.findViewById(R.id.rootLayout);


        }
    }


    public FolderAdapter(ArrayList<FolderListResponse.FolderList> folderList, FolderClickListner listner) {
        this.folderList = folderList;
        mClickListner = listner;
    }

    /**
     * Neither clearData nor updateItems calls a notify method, so the RecyclerView redraws only
     * when the caller triggers it.
     */
    public void clearData(){

        folderList.clear();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.folder_list_item, parent, false);

        return new MyViewHolder(itemView);
    }

    /**
     * The list is cleared and refilled in place, so its object identity stays the same for every
     * holder of the reference.
     */
    public void updateItems(ArrayList<FolderListResponse.FolderList> updatedList) {
        folderList.clear();
        folderList.addAll(updatedList);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        final FolderListResponse.FolderList folder = folderList.get(position);
        holder.titleTextView.setText(folder.getFolderName());

        // The type is compared to the Global constants ignoring case. A type that matches none of
        // the three sets no image here.
        if (folder.getMemoryType().equalsIgnoreCase(Global.TYPE_PHOTO)){

            holder.folderImageView.setImageResource(R.drawable.image_folder);

        }else  if (folder.getMemoryType().equalsIgnoreCase(Global.TYPE_VIDEO)){

            holder.folderImageView.setImageResource(R.drawable.video_folder);

        }else  if (folder.getMemoryType().equalsIgnoreCase(Global.TYPE_DOC)){

            holder.folderImageView.setImageResource(R.drawable.file_folder);

        }

        // The listeners capture the folder bound at this moment, so a recycled holder always
        // reports the folder it currently shows.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mClickListner.onClickFolder(folder);

            }
        });

        holder.rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                mClickListner.onLongClickFolder(folder);

                // Returning true consumes the long press, so no ordinary click is sent after it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return folderList.size();
    }



    /**
     * Implemented by the screen that owns the list. It receives the folder object itself, not its
     * position.
     */
    public interface FolderClickListner{

        public void onClickFolder(FolderListResponse.FolderList folderList);
        public void onLongClickFolder(FolderListResponse.FolderList folderList);

    }

}

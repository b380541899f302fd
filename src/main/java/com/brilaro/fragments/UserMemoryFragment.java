/*
 * Shows one contact's memories in a staggered grid, fetched page by page from the
 * memories-by-contact endpoint. onCreateView reads the contact name, photo, connection id, folder
 * id and memory type from the fragment arguments, builds the views and requests page 1 through
 * getMemory. The scroll listener asks getMemory for later pages. getMemory either builds the
 * adapter or appends to it, and all of these share currentPage, isLoading and totalCount. The four
 * type tabs store the chosen type in Global.CURRENT_TYPE and pop this fragment off the back stack,
 * while a folder click restarts paging at page 1 for that folder.
 */
package com.brilaro.fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.google.gson.Gson;
import com.brilaro.AppController;
import com.brilaro.R;
import com.brilaro.adapter.FolderAdapter;
import com.brilaro.adapter.SolventRecyclerViewAdapter;
import com.brilaro.response.FolderListResponse;
import com.brilaro.response.MemoryResponse;
import com.brilaro.utils.Global;
import com.brilaro.utils.Prefs;
import com.brilaro.utils.Webservices;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * As a FolderAdapter.FolderClickListner, onClickFolder reloads the grid for the tapped folder and
 * a long click does nothing.
 */
public class UserMemoryFragment extends Fragment implements FolderAdapter.FolderClickListner {
    private LinearLayout mVideoLayout;
    private LinearLayout mPhotoLayout;
    private LinearLayout mDocumentLayout;
    private LinearLayout mAllLayout;

    private ImageView mAllImageView;
    private ImageView mVideoImageView;
    private ImageView mPhotoImageView;
    private ImageView mDocImageView;
    private TextView mNameTextView;
    private TextView mMemoryTextView;

    RecyclerView recyclerView;
    SolventRecyclerViewAdapter rcAdapter;

    ImageLoader imageLoader;
    DisplayImageOptions options;

    private StaggeredGridLayoutManager staggeredGridLayoutManager;
    /**
     * Paging state: currentPage is 1-based and goes up by one per next page. totalCount is the
     * server's total, and isLoading blocks a second request while one is in flight.
     */
    private int connectionId = 0;
    private int currentPage = 1;
    boolean isLoading = false;
    int totalCount = 0;
    /**
     * Folder and type filters are sent with every page request. mFolderId starts from the
     * arguments and is replaced by onClickFolder, while mMemoryType keeps the value the arguments
     * gave it.
     */
    int mFolderId = 0;
    String mMemoryType = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_upload, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        mVideoLayout = (LinearLayout) rootView.findViewById(R.id.videoLl);
        mPhotoLayout = (LinearLayout) rootView.findViewById(R.id.photoLl);
        mDocumentLayout = (LinearLayout) rootView.findViewById(R.id.documentLl);

        mAllLayout = (LinearLayout) rootView.findViewById(R.id.allLl);

        mAllImageView = (ImageView) rootView.findViewById(R.id.allImageView);
        mVideoImageView = (ImageView) rootView.findViewById(R.id.videoImageView);
        mPhotoImageView = (ImageView) rootView.findViewById(R.id.photoImageView);
        mDocImageView = (ImageView) rootView.findViewById(R.id.docImageView);

        mNameTextView = (TextView) rootView.findViewById(R.id.userNameTv);
        rootView.findViewById(R.id.userNameRl).setVisibility(View.VISIBLE);

        ImageView profilePicIv = (ImageView) rootView.findViewById(R.id.imageView6);
        // getArguments() must be non-null and carry name, photo, connectionId, folderId and
        // memoryType; getInt yields 0 for a missing int key.
        mNameTextView.setText(getArguments().getString("name"));

        imageLoader = ImageLoader.getInstance();
        // The profile photo is drawn as a circle and cached in memory and on disk. The same
        // placeholder shows while loading, for an empty URI and on failure.
        options = new DisplayImageOptions.Builder().displayer(new CircleBitmapDisplayer()).cacheInMemory(true)
                .cacheOnDisk(true).showImageOnLoading(R.drawable.user_connection)
                .showImageForEmptyUri(R.drawable.user_connection).showImageOnFail(R.drawable.user_connection).build();
        imageLoader.displayImage(getArguments().getString("photo"), profilePicIv, options);


        mMemoryTextView = (TextView) rootView.findViewById(R.id.nomemoryTv);
        // Two columns by default, and three when the isTablet boolean resource is true.
        int spancount = 2;

        boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
        if (tabletSize) {
            spancount = 3;
        }
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(
                spancount, StaggeredGridLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(staggeredGridLayoutManager);

        connectionId = getArguments().getInt("connectionId");
        mFolderId = getArguments().getInt("folderId");
        mMemoryType = getArguments().getString("memoryType");
        // A view rebuilt from the back stack gets a new adapter with the first page, as a new view.
        currentPage = 1;
        rcAdapter = null;

        Log.e("Memoey Type", " == " + mMemoryType);

        // Marks the type last stored in Global.CURRENT_TYPE before any tab is tapped here.
        updateIcons(Global.CURRENT_TYPE);

        // The first page request leaves isLoading false, so if it fails currentPage stays at 1
        // rather than dropping to 0.
        getMemory();

        // Each tab stores its type and leaves this screen by popping the back stack; no request is
        // made from these listeners.
        mAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateIcons(Global.TYPE_ALL);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        mVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateIcons(Global.TYPE_VIDEO);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        mPhotoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateIcons(Global.TYPE_PHOTO);
                getActivity().getSupportFragmentManager().popBackStack();

            }
        });
        mDocumentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateIcons(Global.TYPE_DOC);
                getActivity().getSupportFragmentManager().popBackStack();

            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Pages only while the adapter built by getMemory is the one attached; if the list
                // still shows another adapter, scrolling loads nothing.
                if (recyclerView.getAdapter() == rcAdapter) {
                    int visibleItemCount = staggeredGridLayoutManager.getChildCount();
                    int totalItemCount = staggeredGridLayoutManager.getItemCount();
                    // One position comes back per span, and only the first span's value is used.
                    // Example: with totalCount 25 and 10 items loaded, a first visible position of
                    // 6 plus 4 visible children gives 10 >= 10, so page 2 is requested when
                    // scrolling goes idle.
                    int[] firstVisibleItemPosition = staggeredGridLayoutManager.findFirstVisibleItemPositions(null);

                    Log.e("ITEM Count", " == " + totalItemCount + "  " + totalCount);

                    // Load the next page once scrolling stops at the end of the list and more items remain
                    if (!isLoading && newState == RecyclerView.SCROLL_STATE_IDLE && totalItemCount < totalCount && firstVisibleItemPosition[0] + visibleItemCount >= totalItemCount && firstVisibleItemPosition[0] >= 0) {
                        // The page goes up before the request is sent, and isLoading is cleared in
                        // both callbacks. A failed page goes back down, so the next scroll asks again.
                        currentPage++;
                        isLoading = true;
                        Log.e("Current PAge", " == " + visibleItemCount + "   " + firstVisibleItemPosition[0] + "  " + totalItemCount);
                        getMemory();
                    }
                }
            }
        });


        return rootView;
    }

    /**
     * Resets all four tab icons to their plain image, then swaps in the green image for the tab
     * matching type; a type matching none of the four leaves all of them plain. The type is also
     * written to the static Global.CURRENT_TYPE, so it persists after this fragment is gone.
     */
    private void updateIcons(String type) {

        Global.CURRENT_TYPE = type;
        mAllImageView.setImageResource(R.drawable.all_memory_icon);
        mVideoImageView.setImageResource(R.drawable.video);
        mPhotoImageView.setImageResource(R.drawable.photos);
        mDocImageView.setImageResource(R.drawable.document);

        if (Global.CURRENT_TYPE == Global.TYPE_ALL) {
            mAllImageView.setImageResource(R.drawable.all_memory_icon_green);
        } else if (Global.CURRENT_TYPE == Global.TYPE_VIDEO) {
            mVideoImageView.setImageResource(R.drawable.video_green);
        } else if (Global.CURRENT_TYPE == Global.TYPE_PHOTO) {
            mPhotoImageView.setImageResource(R.drawable.photos_green);
        } else if (Global.CURRENT_TYPE == Global.TYPE_DOC) {
            mDocImageView.setImageResource(R.drawable.document_green);
        }
    }

    /**
     * Builds a GET URL with the stored auth token and user id, 10 items per page, the current
     * page, the folder, the type filter and the connection id, then queues it on the shared Volley
     * queue. A loading dialog is shown for each call and dismissed in both callbacks.
     */
    public void getMemory() {

        Log.e("USER", "  " + Prefs.getInstance(getActivity()).getStoreInt(Prefs.USER_ID));

        Global.showLoadingDialog(getActivity());

        String url = Webservices.GET_MEMORY_BY_CONTACT + "?" + "authToken="
                + Prefs.getInstance(getActivity()).getStoreString(Prefs.AUTH_TOKAN)
                + "&" + "userId=" + Prefs.getInstance(getActivity()).getStoreInt(Prefs.USER_ID)
                + "&perPage=10" + "&pageNumber=" + currentPage + "&folderId=" + mFolderId + "&filtertype=" + mMemoryType + "&memoryConnecationId=" + connectionId;

        StringRequest strreq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                // Cleared first, so the next idle scroll can page again whatever the body holds.
                isLoading = false;

                Gson gson = new Gson();
                MemoryResponse memoryResponse = gson.fromJson(response, MemoryResponse.class);
                List<MemoryResponse.MemoryList> memoryList = memoryResponse.getMemoryList();

                // A null adapter means a fresh first page from onCreateView or onClickFolder, and
                // a new adapter replaces whatever the list showed. Otherwise the page is appended
                // and the whole list is redrawn.
                if (rcAdapter != null) {
                    rcAdapter.addItems(memoryList);
                    rcAdapter.notifyDataSetChanged();
                } else {
                    rcAdapter = new SolventRecyclerViewAdapter(getActivity(), memoryList, null, mFolderId, mMemoryType);
                    recyclerView.setAdapter(rcAdapter);
                }


                // totalCount from each response bounds paging: once the list holds that many
                // items, the scroll listener stops asking.
                totalCount = memoryResponse.getTotalCount();
                // Any status code other than "1" (compared ignoring case) shows the server's
                // message in the no-memory text, and "1" hides it.
                if (!memoryResponse.getStatusCode().equalsIgnoreCase("1")) {
                    mMemoryTextView.setVisibility(View.VISIBLE);
                    mMemoryTextView.setText(memoryResponse.getMessage());
                } else {
                    mMemoryTextView.setVisibility(View.GONE);
                }


                Global.dismissLoadingDialog();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Only scroll-triggered requests set isLoading, so first-page and folder requests
                // never roll currentPage back below 1.
                if (isLoading) {
                    currentPage--;
                }
                isLoading = false;
                error.printStackTrace();
                Global.dismissLoadingDialog();
            }
        }) {
            @Override
            public Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strreq);
    }

    @Override
    public void onClickFolder(FolderListResponse.FolderList item) {
        // The tapped folder loads from page 1 into a new adapter.
        mFolderId = item.getFId();
        currentPage = 1;
        rcAdapter = null;
        getMemory();
    }

    @Override
    public void onLongClickFolder(FolderListResponse.FolderList item) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles only the UploadFragment.WRITE_STORAGE result with the first permission granted,
        // by asking an existing adapter to download with a null argument. Any other request code,
        // a denial or an empty result goes to the superclass.
        if (requestCode == UploadFragment.WRITE_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.e("PERMISSIN RESUKY", " == " + requestCode);
            if (rcAdapter != null) {
                rcAdapter.downloadFile(null);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }
}

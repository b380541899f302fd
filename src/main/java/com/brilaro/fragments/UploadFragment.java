/*
 * Shows a paged, staggered grid of one folder's memories, fetched ten at a time from the memory
 * endpoint with the folder id and filter type taken from the fragment arguments. onCreateView
 * highlights the tab for the shared Global.CURRENT_TYPE and loads page 1. A scroll listener then
 * asks for the next page when the grid settles at its end while fewer items are loaded than the
 * server's total. Each response either appends to the adapter or creates it, refreshes the host
 * activity's storage display and Global.USED_MEMORY, and shows the server's message when the
 * status isn't "1". currentPage, isLoading, totalCount and rcAdapter are shared by the scroll
 * listener, the request callbacks, tab taps and folder taps.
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
import com.brilaro.activities.MainActivity;
import com.brilaro.adapter.FolderAdapter;
import com.brilaro.adapter.SolventRecyclerViewAdapter;
import com.brilaro.response.FolderListResponse;
import com.brilaro.response.MemoryResponse;
import com.brilaro.utils.Global;
import com.brilaro.utils.Prefs;
import com.brilaro.utils.Webservices;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadFragment extends Fragment implements FolderAdapter.FolderClickListner {

    /**
     * Request code matched in onRequestPermissionsResult; it is public and static so other code
     * can request storage permission with the same value.
     */
    public static int WRITE_STORAGE = 333;
    private LinearLayout mAllLayout,mVideoLayout,mPhotoLayout,mDocumentLayout;
    private ImageView mAllImageView,mVideoImageView,mPhotoImageView,mDocImageView;
    RecyclerView recyclerView;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;
    SolventRecyclerViewAdapter rcAdapter;
    FolderAdapter mFolderAdapter;
    private TextView mMemoryTextView;
    /**
     * Page number starting at 1, sent as pageNumber. updateIcons and onClickFolder reset it to 1.
     */
    private int currentPage = 1;
    /**
     * True from a scroll-triggered page request until either callback runs. It blocks further page
     * requests meanwhile, and the error callback uses it to tell a failed next page from a first
     * load.
     */
    boolean isLoading = false;
    /**
     * totalCount is the server's item total for the current folder and filter, and paging stops
     * once the grid holds that many. mFolderId is sent as folderId; it comes from the arguments
     * and is replaced by onClickFolder.
     */
    int totalCount =0,mFolderId = 0;
    /**
     * Sent as filtertype and taken only from the arguments, so tab taps on this screen don't
     * change what it requests.
     */
    String mMemoryType = "";

    public UploadFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_upload, container, false);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        mVideoLayout = (LinearLayout)rootView.findViewById(R.id.videoLl);
        mPhotoLayout = (LinearLayout)rootView.findViewById(R.id.photoLl);
        mDocumentLayout = (LinearLayout)rootView.findViewById(R.id.documentLl);
        mAllLayout = (LinearLayout)rootView.findViewById(R.id.allLl);
        mAllImageView = (ImageView)rootView.findViewById(R.id.allImageView);
        mVideoImageView = (ImageView)rootView.findViewById(R.id.videoImageView);
        mPhotoImageView = (ImageView)rootView.findViewById(R.id.photoImageView);
        mDocImageView = (ImageView)rootView.findViewById(R.id.docImageView);
        mMemoryTextView = (TextView)rootView.findViewById(R.id.nomemoryTv);
        int spancount = 2;
        // Two columns by default, three when the isTablet boolean resource is true.
        boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
        if (tabletSize) {
            spancount = 3;
        }
        // Arguments must be set: with no Bundle this line throws.
        mFolderId = getArguments().getInt("FolderId");
        mMemoryType = getArguments().getString("MemoryType");
        // A view rebuilt from the back stack gets a new adapter with the first page, as a new view.
        rcAdapter = null;

        staggeredGridLayoutManager = new StaggeredGridLayoutManager(spancount,StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        // A first load starts only when the shared type equals one of the four constants. Any
        // other value leaves the grid empty, with no request sent.
        if (Global.CURRENT_TYPE.equals(Global.TYPE_ALL)) {
            updateIcons(Global.TYPE_ALL);
            getMemory();
        }else if (Global.CURRENT_TYPE.equals(Global.TYPE_VIDEO)) {
            updateIcons(Global.TYPE_VIDEO);
            getMemory();
        } else if (Global.CURRENT_TYPE.equals(Global.TYPE_PHOTO)) {
            updateIcons(Global.TYPE_PHOTO);
            getMemory();
        } else if (Global.CURRENT_TYPE.equals(Global.TYPE_DOC)) {
            updateIcons(Global.TYPE_DOC);
            getMemory();
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Paging applies only while the grid shows rcAdapter; before the first response
                // creates it, nothing is requested here.
                if (recyclerView.getAdapter() == rcAdapter) {
                    int visibleItemCount = staggeredGridLayoutManager.getChildCount();
                    int totalItemCount = staggeredGridLayoutManager.getItemCount();
                    // Returns one position per column; only column 0's is used in the end-of-list
                    // check.
                    int[] firstVisibleItemPosition = staggeredGridLayoutManager.findFirstVisibleItemPositions(null);
                    Log.e("ITEM Count", " == " + totalItemCount + "  "+totalCount);
                    // Example: totalCount 25, 20 items loaded after page 2, 6 visible and first
                    // visible 14. Since 6 + 14 = 20 ≥ 20, page 3 is requested. Once 25 are loaded,
                    // nothing more is asked for.
                    if (!isLoading && newState == RecyclerView.SCROLL_STATE_IDLE
                            && totalItemCount < totalCount) {
                        if (((visibleItemCount + firstVisibleItemPosition[0]) >= totalItemCount)
                                && firstVisibleItemPosition[0] >= 0) {
                            // Incremented before getMemory so the URL carries the new page number;
                            // the error callback steps it back.
                            currentPage++;
                            isLoading = true;
                            Log.e("Current PAge", " == " + visibleItemCount + "   " + firstVisibleItemPosition[0] + "  " + totalItemCount);
                            getMemory();
                        }
                    }
                }
            }
        });

        // Each tab stores the chosen type in the shared Global.CURRENT_TYPE and pops this screen.
        // It doesn't reload here; the screen left on top after the pop is the one that meets the
        // new type.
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
        return rootView;
    }

    /**
     * Sets the shared type and restarts paging at page 1. When an adapter exists it clears its
     * items and zeroes totalCount. Then it resets all four icons and greens the selected one. The
     * checks compare by reference, so an icon turns green only when the same String instance as
     * the Global constant is passed, as every caller here does.
     */
    public void updateIcons(String type) {
        Global.CURRENT_TYPE = type;
        currentPage = 1;

        if(rcAdapter!= null) {
            rcAdapter.clearData();
            totalCount = 0;
        }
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

    public void getMemory() {
        Log.e("USER", "  " + Prefs.getInstance(getActivity()).getStoreInt(Prefs.USER_ID));
        Global.showLoadingDialog(getActivity());
        // All values travel in the query string. For example, page 2 of folder 7 ends with
        // "&perPage=10&pageNumber=2&folderId=7&filtertype=" plus the type.
        String url = Webservices.GET_MEMORY + "?authToken=" + Prefs.getInstance(getActivity()).getStoreString(Prefs.AUTH_TOKAN) + "&userId=" +Prefs.getInstance(getActivity()).getStoreInt(Prefs.USER_ID) ;
        url =  url + "&perPage=10&pageNumber="+currentPage+"&folderId="+mFolderId+"&filtertype=" + mMemoryType;
        StringRequest strreq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String Response) {
                // Cleared first so a later scroll can request the next page.
                isLoading = false;
                Gson gson = new Gson();
                MemoryResponse memoryResponse = gson.fromJson(Response, MemoryResponse.class);

                List<MemoryResponse.MemoryList> memoryList = memoryResponse.getMemoryList();

                // Guards only the storage update against a detached fragment. The host is cast to
                // MainActivity, so this fragment must live in one.
                if(getActivity()!= null) {
                    ((MainActivity) getActivity()).updateMemoryUseTv(memoryResponse.getReamingSize().getTotalSize(),memoryResponse.getReamingSize().getCurrentUsage(),"false");
                    Global.USED_MEMORY = memoryResponse.getReamingSize().getCurrentUsage();
                }
                // Later pages are appended to the existing adapter. The first response creates and
                // attaches it, which is also what lets the scroll listener start paging.
                if(rcAdapter != null) {
                    rcAdapter.addItems(memoryList);
                    rcAdapter.notifyDataSetChanged();
                } else {
                    rcAdapter = new SolventRecyclerViewAdapter(getActivity(), memoryList,UploadFragment.this,mFolderId,mMemoryType);
                    recyclerView.setAdapter(rcAdapter);
                }
                // Refreshed on every response so the scroll check always compares against the
                // latest server total.
                totalCount = memoryResponse.getTotalCount();
                // Any status other than "1" shows the server's message in the empty-state text,
                // while "1" hides it.
                if(!memoryResponse.getStatusCode().equalsIgnoreCase("1")) {
                    mMemoryTextView.setVisibility(View.VISIBLE);
                    mMemoryTextView.setText(memoryResponse.getMessage());
                } else {
                    mMemoryTextView.setVisibility(View.GONE);
                }
                Global.dismissLoadingDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                // A failed next page is asked for again on the next scroll to the end.
                if (isLoading) {
                    currentPage--;
                }
                isLoading = false;
                e.printStackTrace();
                Global.dismissLoadingDialog();
            }
        }
        ) {
            @Override
            public Map<String, String> getParams() {
                // Empty body parameters: everything the GET needs is already in the URL.
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strreq);
    }


    @Override
    public void onClickFolder(FolderListResponse.FolderList item) {
        // Switches to the tapped folder and loads its memories from page 1 into a new adapter.
        mFolderId = item.getFId();
        currentPage = 1;
        rcAdapter = null;
        getMemory();
    }

    @Override
    public void onLongClickFolder(FolderListResponse.FolderList item) {

    }

    /**
     * On a granted WRITE_STORAGE request the download resumes through the adapter.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // an interrupted permission request delivers an empty result array
        if (requestCode == WRITE_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.e("PERMISSIN RESUKY"," == "+requestCode);
            if(rcAdapter != null) {
                rcAdapter.downloadFile(null);
            }
       } else {

            // Other request codes, denials and empty results fall through to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}

/*
 * Shows a grid of memory folders of one memory type. The folders are the signed-in user's own, or
 * a connection's when the arguments set isFromConnection. onCreateView reads the arguments, sets
 * up a staggered grid and loads the type last kept in Global.CURRENT_TYPE. Each type tab calls
 * updateIcons and then getFolders with the same type, and getFolders fills or refreshes one
 * FolderAdapter that is kept across reloads. A tap on a folder opens UserMemoryFragment or
 * UploadFragment through loadFragment. A long tap on an own folder opens an edit dialog that leads
 * to rename or delete requests, and each of these reloads the current type when it succeeds.
 */
package com.brilaro.fragments;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.google.gson.Gson;
import com.brilaro.AppController;
import com.brilaro.R;
import com.brilaro.activities.MainActivity;
import com.brilaro.adapter.FolderAdapter;
import com.brilaro.response.CreateFolderResponse;
import com.brilaro.response.FolderListResponse;
import com.brilaro.utils.Global;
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
 * Serves as the FolderAdapter's click listener; getFolders passes this fragment to the adapter
 * when it first creates it.
 */
public class FoldersFragment extends Fragment implements FolderAdapter.FolderClickListner{

    RecyclerView recyclerView;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;
    private LinearLayout mVideoLayout, mPhotoLayout, mDocumentLayout, mAllLayout;
    private ImageView mAllImageView, mVideoImageView, mPhotoImageView, mDocImageView;
    private TextView mNameTextView;
    private TextView mMemoryTextView;
    FolderAdapter mFolderAdapter;
    ImageLoader imageLoader;
    DisplayImageOptions options;
    /**
     * Request code that onRequestPermissionsResult compares against.
     */
    public static int WRITE_STORAGE = 333;

    /** load pageNo. */
    private int currentPage = 1;
    boolean isLoading = false;

    /** total child count. */
    int totalCount = 0;

    /**
     * Switches the whole screen into connection mode. It selects the contact endpoint and adds the
     * connection id to the request. It skips the memory-use update, sends taps to
     * UserMemoryFragment and turns off the long-tap edit menu.
     */
    private boolean mIsFromConnection = false;
    private String mUserName = "", mUserImage = "";
    /**
     * Filled only from the arguments in connection mode, otherwise left at 0. mConnectionId is
     * sent to the server and passed on to UserMemoryFragment.
     */
    private int mUserId, mConnectionId ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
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
        mMemoryTextView = (TextView) rootView.findViewById(R.id.nomemoryTv);

        ImageView profilePicIv = (ImageView) rootView.findViewById(R.id.imageView6);

        // Two columns on phones; three when the isTablet boolean resource is true.
        int spancount = 2;
        boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
        if (tabletSize) {
            spancount = 3;
        }

        // Connection mode needs a bundle in which isFromConnection is present and true; only then
        // is the userNameRl header with the connection's name and photo made visible.
        if(getArguments() != null && getArguments().containsKey("isFromConnection") && getArguments().getBoolean("isFromConnection")){
            mIsFromConnection = true;
            mUserName = getArguments().getString("name");
            mUserImage = getArguments().getString("photo");
            mUserId = getArguments().getInt("userId");
            mConnectionId = getArguments().getInt("connectionId");
            mNameTextView.setText(mUserName);

            imageLoader = ImageLoader.getInstance();
            // Draws the photo as a circle, caches it in memory and on disk, and shows the
            // user_connection drawable while loading, for an empty URI and on failure.
            options = new DisplayImageOptions.Builder()
                    .displayer(new CircleBitmapDisplayer())
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageOnLoading(R.drawable.user_connection)
                    .showImageForEmptyUri(R.drawable.user_connection)
                    .showImageOnFail(R.drawable.user_connection)
                    .build();
            imageLoader.displayImage(mUserImage, profilePicIv, options);

            rootView.findViewById(R.id.userNameRl).setVisibility(View.VISIBLE);
        }

        // The layout manager is set before any getFolders call, so the grid can lay out items as
        // soon as an adapter is attached.
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(spancount, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);

        // Restores the type kept in the static Global.CURRENT_TYPE, so returning to this screen
        // reopens the last tab. A value matching none of the four types loads nothing until a tab
        // is tapped.
        if(Global.CURRENT_TYPE.equals(Global.TYPE_ALL)){
            updateIcons(Global.TYPE_ALL);
            getFolders(Global.TYPE_ALL);
        }else if(Global.CURRENT_TYPE.equals(Global.TYPE_VIDEO)){
            updateIcons(Global.TYPE_VIDEO);
            getFolders(Global.TYPE_VIDEO);
        }else if(Global.CURRENT_TYPE.equals(Global.TYPE_PHOTO)){
            updateIcons(Global.TYPE_PHOTO);
            getFolders(Global.TYPE_PHOTO);
        }else if(Global.CURRENT_TYPE.equals(Global.TYPE_DOC)){
            updateIcons(Global.TYPE_DOC);
            getFolders(Global.TYPE_DOC);
        }

        // Every tab runs updateIcons before getFolders: the stored type and the emptied grid must
        // be in place before the new list arrives.
        mAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateIcons(Global.TYPE_ALL);
                getFolders(Global.TYPE_ALL);
            }
        });

        mVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateIcons(Global.TYPE_VIDEO);
                getFolders(Global.TYPE_VIDEO);
            }
        });

        mPhotoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                updateIcons(Global.TYPE_PHOTO);
                getFolders(Global.TYPE_PHOTO);

            }
        });

        mDocumentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateIcons(Global.TYPE_DOC);
                getFolders(Global.TYPE_DOC);

            }
        });


        return rootView;
    }

    /**
     * Records the type in Global.CURRENT_TYPE, which rename and delete later reload with and the
     * next onCreateView restores. It resets the page counter and empties the adapter, then
     * highlights one tab icon. The checks below use ==, so a tab is highlighted only when the
     * caller passes the Global constant itself, as every caller in this class does.
     */
    public void updateIcons(String type) {
        Global.CURRENT_TYPE = type;
        currentPage = 1;
        // The adapter is null until the first successful load, so there is nothing to clear before
        // then.
        if (mFolderAdapter != null) {
            mFolderAdapter.clearData();
            totalCount = 0;
        }

        // All four icons go back to their plain drawable first, so that after the branch below
        // only the selected tab is green.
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
     * The URL depends on connection mode, while the parameters carry the type. The loading dialog
     * opened here is dismissed in both the success and the error callback.
     */
    public void getFolders(final String type){
        String url;
        if(mIsFromConnection){
            url = Webservices.GET_FOLDER_CONTACT;
        }else{
            url = Webservices.GET_FOLDERS_BY_TYPE;
        }
        Global.showLoadingDialog(getActivity());
        StringRequest strreq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String Response) {
                Global.dismissLoadingDialog();
                Log.e("Response", " == " + Response);

                Gson gson = new Gson();
                FolderListResponse folderListResponse = gson.fromJson(Response, FolderListResponse.class);

                // Expiry is read from the first folder only, and defaults to "false" when the list
                // is empty, e.g. a user with no folders.
                String isExpire = "false";
                if(folderListResponse.getFolderList().size() > 0){
                    isExpire = folderListResponse.getFolderList().get(0).getIsExpire();
                }

                // The response can arrive after the fragment has left its activity, so the
                // MainActivity cast and update run only while getActivity() is non-null.
                if (getActivity() != null) {
                    if(!mIsFromConnection) {
                        // Own mode only: the current usage is stored in Global.USED_MEMORY, and
                        // total size, usage and the expiry flag go to MainActivity for its memory
                        // display.
                        Global.USED_MEMORY = folderListResponse.getReamingSize().getCurrentUsage();
                        ((MainActivity) getActivity()).updateMemoryUseTv(
                                folderListResponse.getReamingSize().getTotalSize(),
                                folderListResponse.getReamingSize().getCurrentUsage(),
                                isExpire);
                    }
                }

                // A statusCode of "1", compared ignoring case, means success; anything else is
                // shown as the server's message.
                if (folderListResponse.getStatusCode().equalsIgnoreCase("1")) {
                    mMemoryTextView.setVisibility(View.GONE);

                    ArrayList<FolderListResponse.FolderList> folderList = folderListResponse.getFolderList();

                    // The existing adapter is reused: its items are replaced and redrawn. It is
                    // attached again if the RecyclerView has none, as after a new view was
                    // inflated.
                    if (mFolderAdapter != null) {
                        Log.e("NOT NULL", " NOT NULL");
                        mFolderAdapter.updateItems(folderList);
                        mFolderAdapter.notifyDataSetChanged();
                        if (recyclerView.getAdapter() == null) {
                            recyclerView.setAdapter(mFolderAdapter);
                        }
                    } else {
                        Log.e("NULL", " NULL");
                        // First successful load: the adapter is created with this fragment as its
                        // click listener.
                        mFolderAdapter = new FolderAdapter(folderList, FoldersFragment.this);
                        recyclerView.setAdapter(mFolderAdapter);
                    }

                } else {
                    // On a non-success status the grid is emptied and the server's message is
                    // shown in nomemoryTv in its place.
                    if(mFolderAdapter != null){
                        mFolderAdapter.clearData();
                        mFolderAdapter.notifyDataSetChanged();
                    }
                    mMemoryTextView.setVisibility(View.VISIBLE);
                    mMemoryTextView.setText(folderListResponse.getMessage());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                // A network error only closes the loading dialog; the grid keeps what it showed,
                // which is empty after a tab change because updateIcons cleared it.
                e.printStackTrace();
                Global.dismissLoadingDialog();
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("userId", "" + Prefs.getInstance(getActivity()).getStoreInt(Prefs.USER_ID));
                params.put("authToken", Prefs.getInstance(getActivity()).getStoreString(Prefs.AUTH_TOKAN));
                params.put("memoryType", type);
                if(mIsFromConnection){
                    params.put("memoryConnecationId", "" + mConnectionId);
                }
                return params;
            }
        };

        // Queued on the app-wide Volley queue; Volley delivers both callbacks on the main thread,
        // so they can touch views directly.
        AppController.getInstance().addToRequestQueue(strreq);
    }

    /**
     * Only folders whose isExpire is "false", ignoring case, react to a tap. The two targets read
     * different bundle keys: lowercase "folderId" and "memoryType" for UserMemoryFragment,
     * capitalized "FolderId" and "MemoryType" for UploadFragment, so a key change here must match
     * the target.
     */
    @Override
    public void onClickFolder(FolderListResponse.FolderList item){
        if(item.getIsExpire().equalsIgnoreCase("false")) {
            if (mIsFromConnection) {
                UserMemoryFragment userMemoryFragment = new UserMemoryFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("connectionId", mConnectionId);
                bundle.putString("name", mUserName);
                bundle.putString("photo", mUserImage);
                bundle.putInt("folderId", item.getFId());
                bundle.putString("memoryType", item.getMemoryType());
                userMemoryFragment.setArguments(bundle);
                loadFragment(userMemoryFragment, MainActivity.USER_MEMORY_FRAGMENT);
            } else {
                UploadFragment uploadFragment = new UploadFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("FolderId", item.getFId());
                bundle.putString("MemoryType", item.getMemoryType());
                uploadFragment.setArguments(bundle);
                loadFragment(uploadFragment, MainActivity.UPLOAD_FRAGMENT);
            }
        }
    }

    /**
     * Long taps edit only the user's own folders; in connection mode they are ignored.
     */
    @Override
    public void onLongClickFolder(FolderListResponse.FolderList item) {
        if(!mIsFromConnection) {
            editFolderDialog(item.getFId(), item.getFolderName());
        }
    }

    /**
     * Confirmation before deletion: OK sends removeMemory for the id and closes the dialog, while
     * Cancel only closes it.
     */
    public void removeMemoryDialog(final int id) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.message_dialog);

        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView messageTv;
        ImageView okBtn, cancelBtn;
        messageTv = (TextView) dialog.findViewById(R.id.messageTv);
        okBtn = (ImageView) dialog.findViewById(R.id.okBtn);
        cancelBtn = (ImageView) dialog.findViewById(R.id.cancelBtn);

        messageTv.setText(getActivity().getResources().getString(R.string.remove_folder));

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeMemory(id);
                dialog.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });

        dialog.show();
    }

    /**
     * Opens with the current name filled in. The dialog stays open on a blank name or a failed
     * status, so the user can try again. On success it closes, the current type is reloaded and a
     * success dialog shows the server message.
     */
    private void renameFolderDialog(final int id, final String fname) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_rename_folder);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView renameTextView;
        renameTextView = (TextView) dialog.findViewById(R.id.renameBtn);
        final EditText nameEditText = (EditText) dialog.findViewById(R.id.nameEt);
        nameEditText.setText(fname);

        renameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the emptiness check trims; the name sent in getParams is the text as typed,
                // spaces included.
                if (nameEditText.getText().toString().trim().length() > 0) {
                    Global.showLoadingDialog(getActivity());
                    StringRequest strreq = new StringRequest(Request.Method.POST, Webservices.EDIT_FOLDER_NAME, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String Response) {
                            Global.dismissLoadingDialog();
                            Log.e("Response", " == " + Response);

                            Gson gson = new Gson();
                            CreateFolderResponse folderResponse = gson.fromJson(Response, CreateFolderResponse.class);

                            if (folderResponse.getStatusCode().equalsIgnoreCase("1")) {
                                dialog.dismiss();
                                getFolders(Global.CURRENT_TYPE);
                                new Global().openSuccessDialog(getActivity(), folderResponse.getMessage());
                            } else {
                                Toast.makeText(getActivity(), folderResponse.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError e) {
                            e.printStackTrace();
                            Global.dismissLoadingDialog();
                        }
                    }) {
                        @Override
                        public Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            params.put("userId", "" + Prefs.getInstance(getActivity()).getStoreInt(Prefs.USER_ID));
                            params.put("authToken", Prefs.getInstance(getActivity()).getStoreString(Prefs.AUTH_TOKAN));
                            params.put("folderId", "" + id);
                            params.put("folderName", nameEditText.getText().toString());
                            return params;
                        }
                    };

                    AppController.getInstance().addToRequestQueue(strreq);
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.enter_folder_name), Toast.LENGTH_LONG).show();
                }
            }
        });

        dialog.show();
    }

    /**
     * Each choice dismisses this menu before opening its own dialog, so only one dialog is on
     * screen at a time.
     */
    private void editFolderDialog(final int id, final String fName) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_edit_folder);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView deleteTextView, renameTextView;
        deleteTextView = (TextView) dialog.findViewById(R.id.deleteTv);
        renameTextView = (TextView) dialog.findViewById(R.id.renameTv);

        deleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
                removeMemoryDialog(id);
            }
        });

        renameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                renameFolderDialog(id, fName);
            }
        });
        dialog.show();
    }

    /**
     * Deletes a folder by id. On statusCode "1" the current type is reloaded and the server
     * message is shown. Any other status gives no visible result, and a body that is not valid
     * JSON only dismisses the loading dialog again.
     */
    private void removeMemory(final int folderId) {
        Global.showLoadingDialog(getActivity());
        StringRequest strreq = new StringRequest(Request.Method.POST, Webservices.REMOVE_FOLDER, new Response.Listener<String>() {
            @Override
            public void onResponse(String Response) {
                Global.dismissLoadingDialog();
                Log.e("Response", " == " + Response);

                try {
                    JSONObject jsonObject = new JSONObject(Response);
                    String message = jsonObject.getString("message");
                    String statusCode = jsonObject.getString("statusCode");
                    if (statusCode.equalsIgnoreCase("1")) {
                        getFolders(Global.CURRENT_TYPE);
                        new Global().openSuccessDialog(getActivity(), message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Global.dismissLoadingDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                e.printStackTrace();
                Global.dismissLoadingDialog();
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("folderId", "" + folderId);
                params.put("userId", "" + Prefs.getInstance(getActivity()).getStoreInt(Prefs.USER_ID));
                params.put("authToken", Prefs.getInstance(getActivity()).getStoreString(Prefs.AUTH_TOKAN));
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strreq);
    }

    //Common fragment replacement method
    private void loadFragment(Fragment fragment, final String tag) {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.main_container, fragment, tag);
        // The back-stack entry is named after the target class, so Back returns to this folder
        // grid.
        fragmentTransaction.addToBackStack(fragment.getClass().getName());
        fragmentTransaction.commit();
    }
    /**
     * A granted WRITE_STORAGE result is taken here without further action; any other request code
     * or a denial goes to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        if(requestCode == WRITE_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

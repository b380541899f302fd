/*
 * Runs the main screen: a bottom bar of four tabs that swaps a fragment into main_container, and
 * an upload flow started from a separate upload icon. The upload flow is a chain of dialogs:
 * openUploadDialog picks a media type, which fetches that type's folders into a popup; then a
 * folder, an existing one or one made in createFolderDialog; then files through chooseFileDialog,
 * which sends the user to the camera, a gallery picker or a document picker. Every source writes
 * into the shared mFilePathList, mMediaType and fileNameTv, either in a picker callback or in
 * onActivityResult. The send button checks that selection against mRemainingMemory, which only
 * updateMemoryUseTv sets, before uploadMemory posts it. A denied permission stops a step, and
 * onRequestPermissionsResult resumes that step once access is granted.
 */
package com.brilaro.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.NetworkError;
import com.android.volley.error.NoConnectionError;
import com.android.volley.error.ParseError;
import com.android.volley.error.ServerError;
import com.android.volley.error.TimeoutError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.SimpleMultiPartRequest;
import com.android.volley.request.StringRequest;
import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.google.gson.Gson;
import com.brilaro.AppController;
import com.brilaro.R;
import com.brilaro.fragments.AccountFragment;
import com.brilaro.fragments.ConnectFragment;
import com.brilaro.fragments.FoldersFragment;
import com.brilaro.fragments.HelpFragment;
import com.brilaro.fragments.UploadFragment;
import com.brilaro.response.CreateFolderResponse;
import com.brilaro.response.FolderListResponse;
import com.brilaro.utils.Global;
import com.brilaro.utils.Prefs;
import com.brilaro.utils.Webservices;
import com.brilaro.views.MyGlideEngine;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as the click listener for the four tab layouts; the upload icon gets its own listener in
 * onCreate.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Tag given to FoldersFragment whenever it is put into main_container, both from the upload
     * tab and after an upload finishes.
     */
    public static String UPLOAD_FRAGMENT = "UPLOAD_FRAGMENT";
    private static String ACCOUNT_FRAGMENT = "ACCOUNT_FRAGMENT";
    public static String EDIT_PROFILE_FRAGMENT = "EDIT_PROFILE_FRAGMENT";
    public static String CONNECT_FRAGMENT = "CONNECT_FRAGMENT";
    public static String HELP_FRAGMENT = "HELP_FRAGMENT";
    public static String PRIVACY_FRAGMENT = "PRIVACY_FRAGMENT";
    public static String USER_MEMORY_FRAGMENT = "USER_MEMORY_FRAGMENT";
    public static String PLAN_LIST_FRAGMENT = "PLAN_LIST_FRAGMENT";
    public static String PAYMENT_HISTORY_FRAGMENT = "PAYMENT_HISTORY_FRAGMENT";
    /**
     * These codes serve both as startActivityForResult request codes and as permission request
     * codes, so onRequestPermissionsResult can tell which step to resume.
     */
    private static final int VIDEO_CAPTURE = 101;
    private static final int IMAGE_CAPTURE = 102;
    private static final int PICKFILE_RESULT_CODE = 201;
    private static final int PICK_IMAGE_CODE = 202;
    private static final int PICK_VIDEO_CODE = 203;
    /**
     * Bound to the label of the most recently opened upload dialog, and null until the first one
     * opens; picker callbacks and onActivityResult write the chosen file names into it.
     */
    TextView fileNameTv;
    private LinearLayout mUploadLayout, mHelpLayout, mAccountLayout, mConnectLayout;
    private ImageView mUploadImageView, mMemoryImageView, mHelpImageView, mAccountImageView, mConnectImageView;
    /**
     * Target file handed to the camera as EXTRA_OUTPUT; onActivityResult reads its path back
     * because the capture intent writes the media to that location.
     */
    private Uri fileUri;
    /**
     * Absolute paths to upload. Cleared when the upload dialog or the source chooser opens,
     * replaced by gallery and document picks, and appended to by a camera capture.
     */
    private ArrayList<String> mFilePathList = new ArrayList<>();
    /**
     * Media type of the last picked files; uploadMemory sends it as memoryType instead of the type
     * menu text.
     */
    private String mMediaType = "";
    private TextView mUseTextView, mMemoryTextView, mHelpTextView, mAccountTextView, mConnectTextView;
    /**
     * Bytes still free, computed as total minus used in updateMemoryUseTv; it stays 0 until that
     * method runs, so any selection with a non-zero size is refused until then.
     */
    private long mRemainingMemory = 0;
    /**
     * Holds the string the server reported, compared ignoring case with "true"; it only decides
     * which toast explains a refused upload.
     */
    private String mIsPlanExpire = "false";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mUploadLayout = findViewById(R.id.uploadLl);
        mHelpLayout = findViewById(R.id.helpLl);
        mAccountLayout = findViewById(R.id.accountLl);
        mConnectLayout = findViewById(R.id.connectLl);

        mUploadImageView = findViewById(R.id.uploadIv);
        mMemoryImageView = findViewById(R.id.memoryImageview);
        mHelpImageView = findViewById(R.id.helpImageview);
        mAccountImageView = findViewById(R.id.accountImageView);
        mConnectImageView = findViewById(R.id.connectImageView);

        mMemoryTextView = findViewById(R.id.memoryTv);
        mHelpTextView = findViewById(R.id.helpTv);
        mAccountTextView = findViewById(R.id.accountTv);
        mConnectTextView = findViewById(R.id.connectTv);
        mUseTextView = findViewById(R.id.memoryUseTv);

        mUploadLayout.setOnClickListener(this);
        mHelpLayout.setOnClickListener(this);
        mAccountLayout.setOnClickListener(this);
        mConnectLayout.setOnClickListener(this);


        // The upload tab is the one selected at start, so its upload icon starts visible.
        mUploadImageView.setVisibility(View.VISIBLE);
        mUploadImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUploadDialog();

            }
        });

        // Universal Image Loader must be initialised before its singleton can display images;
        // default settings are used.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        // The folders list is the starting tab; loadFragment also empties the back stack first.
        FoldersFragment uploadFragment = new FoldersFragment();
        loadFragment(uploadFragment, UPLOAD_FRAGMENT);

        // updateIcons sets every tab to the unselected look, and the next two lines then mark the
        // upload tab; in the reverse order the highlight would be overwritten.
        updateIcons();

        mMemoryImageView.setImageResource(R.drawable.upload_green);
        mMemoryTextView.setTextColor(getResources().getColor(R.color.register_hint));

        // Sends the stored push registration id to the server each time the activity is created.
        updateDeviceToken();

    }

    /**
     * Posts userId, authToken and the stored notification registration id; the response body is
     * ignored, and both listeners only close the loading dialog.
     */
    private void updateDeviceToken() {
        // A blocking loading dialog covers the screen until one of the two listeners dismisses it.
        Global.showLoadingDialog(this);
        StringRequest strreq = new StringRequest(Request.Method.POST, Webservices.UPDATE_DEVICE_TOKEN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response) {
                        Global.dismissLoadingDialog();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        Global.dismissLoadingDialog();
                    }
                }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The stored int user id is turned into a string by concatenating it with an empty
                // string, because the form parameters are strings.
                params.put("userId", "" + Prefs.getInstance(MainActivity.this).getStoreInt(Prefs.USER_ID));
                params.put("authToken", Prefs.getInstance(MainActivity.this).getStoreString(Prefs.AUTH_TOKAN));
                params.put("deviceToken", Prefs.getInstance(MainActivity.this).getStoreString(Prefs.NOTI_REG_ID));
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strreq);
    }

    /**
     * Puts all four tabs back to their white, unselected look; callers then recolour the chosen
     * tab. The upload icon's visibility is not touched here.
     */
    private void updateIcons() {
        mMemoryImageView.setImageResource(R.drawable.upload);
        mHelpImageView.setImageResource(R.drawable.help);
        mAccountImageView.setImageResource(R.drawable.account);
        mConnectImageView.setImageResource(R.drawable.connect);

        mMemoryTextView.setTextColor(Color.WHITE);
        mHelpTextView.setTextColor(Color.WHITE);
        mAccountTextView.setTextColor(Color.WHITE);
        mConnectTextView.setTextColor(Color.WHITE);

    }

    /**
     * Redraws the usage line and records remaining space and plan state for the send check. Sizes
     * are in bytes.
     */
    public void updateMemoryUseTv(long totalSize, long usedSize, String isPlanExpire) {
        mIsPlanExpire = isPlanExpire;
        // An expired plan shows the usage line in red.
        if (isPlanExpire.equalsIgnoreCase("true")) {
            mUseTextView.setTextColor(Color.parseColor("#ff7c7c"));
        } else {
            mUseTextView.setTextColor(getResources().getColor(R.color.white));
        }
        // When used is larger than total this is negative, and every selection with any bytes then
        // fails the size check.
        mRemainingMemory = totalSize - usedSize;
        // Total is whole gigabytes by integer division: 5368709120 bytes gives "5 GB", 1610612736
        // (1.5 GB) gives "1 GB", and anything under 1073741824 gives "0 GB".
        String totalValue = (totalSize / 1073741824) + " GB";

        String usedValue;
        // Used size takes the largest unit it reaches, with one decimal: 1572864 bytes gives "1.5
        // MB" and 512 bytes gives "0.5 KB". String.format uses the default locale, so the decimal
        // mark may be a comma.
        if (usedSize >= 1073741824) {
            float value = (float) usedSize / 1073741824;
            usedValue = String.format("%.1f", value) + " GB";
        } else if (usedSize >= 1048576) {
            float value = (float) usedSize / 1048576;
            usedValue = String.format("%.1f", value) + " MB";
        } else {
            float value = (float) usedSize / 1024;
            usedValue = String.format("%.1f", value) + " KB";
        }


        // A percentage is only computed for a positive total that is not yet reached, which also
        // keeps the division below from dividing by zero.
        if (totalSize > 0 && usedSize < totalSize) {
            int percent;
            // Integer percent, truncated: 2147483648 used of 10737418240 gives 20, while 52428800
            // (50 MB) of 10737418240 gives 0, which falls through to the form without a
            // percentage.
            percent = (int) (usedSize * 100 / totalSize);
            if (percent >= 1) {
                mUseTextView.setText(usedValue + " (" + percent + "%) of " + totalValue + " used");
            } else {
                mUseTextView.setText(usedValue + " of " + totalValue + " used");
            }
        } else {
            // With a zero total, or usage at or above the total, only the amount used is shown.
            mUseTextView.setText("current usage: " + usedValue);
        }
    }

    @Override
    public void onClick(View view) {
        // Every tab press first resets all tabs and hides the upload icon; only the upload branch
        // shows the icon again.
        updateIcons();
        mUploadImageView.setVisibility(View.GONE);
        // The fragment now in the container decides whether a tab press has to load a new one.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.main_container);
        switch (view.getId()) {
            case R.id.uploadLl:
                mMemoryImageView.setImageResource(R.drawable.upload_green);
                mMemoryTextView.setTextColor(getResources().getColor(R.color.register_hint));
                mUploadImageView.setVisibility(View.VISIBLE);
                // FoldersFragment is rebuilt even when it is already showing if anything sits on
                // the back stack, so pressing the tab returns to the root folder list.
                if (!(f instanceof FoldersFragment) || getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    FoldersFragment uploadFragment = new FoldersFragment();
                    loadFragment(uploadFragment, UPLOAD_FRAGMENT);
                }
                break;
            case R.id.helpLl:
                // The other tabs blank the usage line; it only comes back when something calls
                // updateMemoryUseTv again.
                mUseTextView.setText("");
                mHelpImageView.setImageResource(R.drawable.help_green);
                mHelpTextView.setTextColor(getResources().getColor(R.color.register_hint));
                // Pressing the tab that is already showing leaves its fragment as it is.
                if (!(f instanceof HelpFragment)) {
                    HelpFragment helpFragment = new HelpFragment();
                    loadFragment(helpFragment, HELP_FRAGMENT);
                }
                break;
            case R.id.accountLl:
                mUseTextView.setText("");
                mAccountImageView.setImageResource(R.drawable.account_green);
                mAccountTextView.setTextColor(getResources().getColor(R.color.register_hint));
                if (!(f instanceof AccountFragment)) {
                    AccountFragment accountFragment = new AccountFragment();
                    loadFragment(accountFragment, ACCOUNT_FRAGMENT);
                }

                break;
            case R.id.connectLl:
                mUseTextView.setText("");
                mConnectImageView.setImageResource(R.drawable.connect_green);
                mConnectTextView.setTextColor(getResources().getColor(R.color.register_hint));
                if (!(f instanceof ConnectFragment)) {
                    ConnectFragment connectFragment = new ConnectFragment();
                    loadFragment(connectFragment, CONNECT_FRAGMENT);
                }
                break;
        }
    }

    /**
     * Puts a fragment into the container as the only screen: the back stack is emptied first and
     * this replace is not added to it.
     */
    private void loadFragment(Fragment fragment, String tag) {
        clearBackstack();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The tag lets the fragment be looked up later with findFragmentByTag; the commit runs
        // asynchronously.
        transaction.replace(R.id.main_container, fragment, tag);
        transaction.commit();
    }

    /**
     * Pops every back stack entry, the first one included, by passing a null name with
     * POP_BACK_STACK_INCLUSIVE.
     */
    public void clearBackstack() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // popBackStack is only queued; running the queue now means the replace that follows in
        // loadFragment starts from the popped state.
        getSupportFragmentManager().executePendingTransactions();

    }

    /**
     * Server id of the folder chosen in the open upload dialog; 0 means none yet. It is reset when
     * the dialog opens and set from the folder popup or after a folder is created.
     */
    int folderId = 0;

    /**
     * Builds the upload dialog. The send button needs a type, a folder and at least one file whose
     * total size fits in mRemainingMemory.
     */
    private void openUploadDialog() {
        // Each new dialog starts with no files and no folder.
        mFilePathList.clear();
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_upload);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        folderId = 0;

        final EditText titleEditText = (EditText) dialog.findViewById(R.id.titleEt);
        final EditText descEditText = (EditText) dialog.findViewById(R.id.descEt);
        final TextView typeTextView = (TextView) dialog.findViewById(R.id.typeTv);
        final TextView folderTextView = (TextView) dialog.findViewById(R.id.folderTv);
        // Stored in a field so results that arrive after the camera or a picker returns can write
        // the chosen names into this dialog.
        fileNameTv = (TextView) dialog.findViewById(R.id.fileNameTv);

        Button choseFileBtn = (Button) dialog.findViewById(R.id.fileBtn);
        LinearLayout sendLayout = (LinearLayout) dialog.findViewById(R.id.sendLl);

        // Title and description are hidden, so uploadMemory is sent whatever text these fields
        // hold from the layout.
        titleEditText.setVisibility(View.GONE);
        descEditText.setVisibility(View.GONE);

        final PopupMenu typePopupMenu = new PopupMenu(this, typeTextView);

        // Item ids are 0 to 2, and the title is used both as the shown text and as the memoryType
        // sent to the server.
        typePopupMenu.getMenu().add(0, 0, 0, Global.TYPE_PHOTO);
        typePopupMenu.getMenu().add(0, 1, 0, Global.TYPE_VIDEO);
        typePopupMenu.getMenu().add(0, 2, 0, Global.TYPE_DOC);

        // The folder popup is refilled every time a type is chosen.
        final PopupMenu folderPopupMenu = new PopupMenu(this, folderTextView);

        typePopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem menuItem) {
                typeTextView.setText(menuItem.getTitle());

                Global.showLoadingDialog(MainActivity.this);
                // Asks the server for the user's folders of the chosen type and rebuilds the
                // folder popup from the reply.
                StringRequest strreq = new StringRequest(Request.Method.GET, Webservices.GET_FOLDERS_BY_TYPE,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String Response) {
                                Global.dismissLoadingDialog();
                                // The send check tests this text, so clearing it forces a new
                                // folder choice after the type changes.
                                folderTextView.setText("");
                                folderPopupMenu.getMenu().clear();
                                // Id 0 is kept for the create entry; real folders use their server
                                // ids, and the folder listener tells the two apart by that id.
                                folderPopupMenu.getMenu().add(0, 0, 0, "+ create new folder");
                                Gson gson = new Gson();
                                FolderListResponse folderListResponse = gson.fromJson(Response, FolderListResponse.class);
                                // A status code of "1" means the list is valid; any other code
                                // leaves the popup with only the create entry.
                                if (folderListResponse.getStatusCode().equalsIgnoreCase("1")) {
                                    ArrayList<FolderListResponse.FolderList> folderList = folderListResponse.getFolderList();
                                    for (int i = 0; i < folderList.size(); i++) {
                                        folderPopupMenu.getMenu().add(0, folderList.get(i).getFId(), 0, folderList.get(i).getFolderName());
                                    }
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                error.printStackTrace();
                                Global.dismissLoadingDialog();
                            }
                        }) {
                    @Override
                    public Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("userId", "" + Prefs.getInstance(MainActivity.this).getStoreInt(Prefs.USER_ID));
                        params.put("authToken", Prefs.getInstance(MainActivity.this).getStoreString(Prefs.AUTH_TOKAN));
                        // The type is read from the clicked item, so it matches the text just put
                        // in typeTextView.
                        params.put("memoryType", menuItem.getTitle().toString());
                        return params;
                    }
                };
                AppController.getInstance().addToRequestQueue(strreq);


                return false;
            }
        });

        folderPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Id 0 opens folder creation for the type now shown; any other id is a server
                // folder id.
                if (menuItem.getItemId() == 0) {
                    createFolderDialog(folderPopupMenu, folderTextView, typeTextView.getText().toString());
                } else {
                    folderTextView.setText(menuItem.getTitle());
                    folderId = menuItem.getItemId();
                }
                return false;
            }
        });

        typeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                typePopupMenu.show();
            }
        });

        folderTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                folderPopupMenu.show();
            }
        });


        // Checks run in order: type, then folder, then files, then size, and each failure shows
        // one toast and keeps the dialog open.
        sendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adds up the sizes on disk; File.length gives 0 for a path that doesn't exist, so
                // such a file costs nothing in the check.
                long totalFileSize = 0;
                for (int i = 0; i < mFilePathList.size(); i++) {
                    File file = new File(mFilePathList.get(i));
                    totalFileSize += file.length();

                }

                Log.e("Total size", " == " + totalFileSize);
                if (typeTextView.getText().toString().trim().length() <= 0) {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.select_media_type), Toast.LENGTH_SHORT).show();
                } else if (folderTextView.getText().toString().trim().length() <= 0) {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.select_folder), Toast.LENGTH_SHORT).show();
                } else if (mFilePathList.size() <= 0) {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.select_media), Toast.LENGTH_SHORT).show();
                } else if (totalFileSize > mRemainingMemory) {
                    if (mIsPlanExpire.equalsIgnoreCase("true")) {
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.plan_expire), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.exceed_memory), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    dialog.dismiss();
                    // The dialog closes before the upload starts; the type sent is mMediaType from
                    // the last pick, not the menu text.
                    uploadMemory(titleEditText.getText().toString(), descEditText.getText().toString(), mMediaType, folderId);
                }
            }
        });


        choseFileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A type has to be chosen first because it decides which sources the chooser
                // offers.
                if (typeTextView.getText().toString().length() > 0) {
                    chooseFileDialog(typeTextView.getText().toString());
                } else {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.select_media_type), Toast.LENGTH_LONG).show();
                }
            }
        });

        dialog.show();
    }

    /**
     * Creates a folder on the server with the given name and type. A success adds it to the popup
     * under its server id, shows its name and selects it; a failure status shows the server
     * message. The dialog closes after any reply that parses and stays open after a network error.
     */
    private void createFolderDialog(final PopupMenu popupMenu, final TextView textView, final String type) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_create_folder);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        TextView createTextView = (TextView) dialog.findViewById(R.id.createBtn);
        final EditText nameEditText = (EditText) dialog.findViewById(R.id.nameEt);

        createTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Names that are blank after trimming are refused before any request is made.
                if (nameEditText.getText().toString().trim().length() > 0) {
                    Global.showLoadingDialog(MainActivity.this);
                    StringRequest strreq = new StringRequest(Request.Method.POST, Webservices.ADD_FOLDER,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String Response) {
                                    Global.dismissLoadingDialog();
                                    Log.e("Response", " == " + Response);
                                    Gson gson = new Gson();
                                    CreateFolderResponse folderResponse = gson.fromJson(Response, CreateFolderResponse.class);
                                    // Status "1" is success, as in the folder list reply.
                                    if (folderResponse.getStatusCode().equalsIgnoreCase("1")) {
                                        folderId = folderResponse.getFolderId();
                                        // The name is read from the field again here, so it is the
                                        // text present when the reply arrives.
                                        popupMenu.getMenu().add(0, folderResponse.getFolderId(), 0, nameEditText.getText().toString());
                                        textView.setText(nameEditText.getText().toString());
                                    } else {
                                        Toast.makeText(MainActivity.this, folderResponse.getMessage(), Toast.LENGTH_LONG).show();

                                    }
                                    dialog.dismiss();

                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // On a network error the dialog stays open so the user can try
                                    // again.
                                    error.printStackTrace();
                                    Global.dismissLoadingDialog();
                                }
                            }) {
                        @Override
                        public Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("userId", "" + Prefs.getInstance(MainActivity.this).getStoreInt(Prefs.USER_ID));
                            params.put("authToken", Prefs.getInstance(MainActivity.this).getStoreString(Prefs.AUTH_TOKAN));
                            params.put("memoryType", type);
                            params.put("folderName", nameEditText.getText().toString());
                            return params;
                        }
                    };
                    AppController.getInstance().addToRequestQueue(strreq);

                } else {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.enter_folder_name), Toast.LENGTH_LONG).show();
                }
            }
        });

        dialog.show();
    }

    /**
     * Offers the sources for the chosen type: only the file picker for documents, or only camera
     * and gallery for photos and videos.
     */
    private void chooseFileDialog(final String type) {
        // Opening the chooser throws away any earlier selection, including captures.
        mFilePathList.clear();
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_select_media);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        TextView cameraTv = (TextView) dialog.findViewById(R.id.cameraTv);
        TextView gallaryTv = (TextView) dialog.findViewById(R.id.libraryTv);
        TextView fileTv = (TextView) dialog.findViewById(R.id.fileTv);

        // The type text is compared ignoring case with the Global type names.
        if (!type.equalsIgnoreCase(Global.TYPE_DOC)) {
            fileTv.setVisibility(View.GONE);
        } else {
            cameraTv.setVisibility(View.GONE);
            gallaryTv.setVisibility(View.GONE);
        }

        cameraTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Camera and gallery choose photo or video handling from the type; any other type
                // does nothing after the dialog closes.
                if (type.equalsIgnoreCase(Global.TYPE_PHOTO)) {
                    openPhotoCamera();
                } else if (type.equalsIgnoreCase(Global.TYPE_VIDEO)) {
                    openVideoCamera();
                }
            }
        });

        gallaryTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (type.equalsIgnoreCase(Global.TYPE_PHOTO)) {
                    openPhotoGallery();
                } else if (type.equalsIgnoreCase(Global.TYPE_VIDEO)) {
                    openVideoGallery();
                }
            }
        });


        fileTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                openFileSelector();
            }
        });
        dialog.show();
    }

    /**
     * Opens a multi-select document picker, or asks for storage read access first;
     * onRequestPermissionsResult opens the same picker once access is granted, so the user need
     * not tap again.
     */
    private void openFileSelector() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // PICKFILE_RESULT_CODE is reused here as the permission request code.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PICKFILE_RESULT_CODE);
        } else {
            DialogProperties properties = new DialogProperties();
            // Several files can be picked, starting from the library's default directory.
            properties.selection_mode = DialogConfigs.MULTI_MODE;
            properties.selection_type = DialogConfigs.FILE_SELECT;
            properties.root = new File(DialogConfigs.DEFAULT_DIR);
            properties.error_dir = new File(DialogConfigs.DEFAULT_DIR);
            properties.offset = new File(DialogConfigs.DEFAULT_DIR);
            // Only files with these extensions are listed in the picker.
            properties.extensions = new String[]{"pdf", "doc", "txt", "ppt", "xls", "xlsx", "docx", "pptx"};
            FilePickerDialog dialog = new FilePickerDialog(MainActivity.this, properties);
            dialog.setTitle("Select a File");
            dialog.setDialogSelectionListener(new DialogSelectionListener() {
                @Override
                public void onSelectedFilePaths(String[] files) {
                    mMediaType = Global.TYPE_DOC;
                    String fileNames = "";
                    mFilePathList.clear();
                    for (int i = 0; i < files.length; i++) {
                        Log.e("Files", " == " + files[i]);
                        String filePath = files[i];
                        mFilePathList.add(filePath);

                        // The shown name is the text after the last slash, for example
                        // "report.pdf" from "/storage/docs/report.pdf".
                        String filename = files[i].substring(files[i].lastIndexOf("/") + 1);
                        if (fileNames.length() > 0) {
                            fileNames = fileNames + ", " + filename;
                        } else {
                            fileNames = filename;
                        }
                    }

                    // Three files show "3 files chosen", a single file shows its name, and an
                    // empty selection shows empty text.
                    if (files.length > 1) {
                        fileNameTv.setText((files.length) + " files chosen");
                    } else {
                        fileNameTv.setText(fileNames);
                    }
                }
            });
            dialog.show();
        }

    }

    /**
     * Needs both camera and storage read access; if either is missing, both are requested under
     * VIDEO_CAPTURE and the capture is started again from onRequestPermissionsResult.
     */
    private void openVideoCamera() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            // The video goes into the public Pictures directory, named by the current time in
            // milliseconds with an .mp4 ending.
            File mediaStorageDir = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File mediaFile = new File(mediaStorageDir.getAbsolutePath() + "/"
                    + System.currentTimeMillis() + ".mp4");
            // Kept in a field because the capture result carries no path; onActivityResult reads
            // the path from here.
            fileUri = Uri.fromFile(mediaFile);
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            // The result comes back to onActivityResult under VIDEO_CAPTURE.
            startActivityForResult(intent, VIDEO_CAPTURE);
        } else {
            // Both permissions are asked for together, so the grant results hold two entries.
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, VIDEO_CAPTURE);
        }

    }

    /**
     * Same flow as openVideoCamera, but for a still photo saved with a .png ending and a result
     * under IMAGE_CAPTURE.
     */
    private void openPhotoCamera() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File mediaStorageDir = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File mediaFile = new File(mediaStorageDir.getAbsolutePath() + "/"
                    + System.currentTimeMillis() + ".png");
            fileUri = Uri.fromFile(mediaFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(intent, IMAGE_CAPTURE);
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, IMAGE_CAPTURE);
        }

    }

    /**
     * Opens the gallery picker for up to 100 JPEG, PNG or GIF images, or asks for storage read
     * access first; onRequestPermissionsResult calls this method again once access is granted.
     */
    private void openPhotoGallery() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PICK_IMAGE_CODE);
        } else {
            // The chosen images come back to onActivityResult under PICK_IMAGE_CODE, where
            // Matisse.obtainResult reads their Uris.
            Matisse.from(MainActivity.this)
                    .choose(MimeType.of(MimeType.JPEG, MimeType.PNG, MimeType.GIF))
                    .countable(false)
                    .theme(R.style.Matisse_Zhihu)
                    .maxSelectable(100)
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .thumbnailScale(0.85f)
                    .imageEngine(new MyGlideEngine())
                    .showSingleMediaType(true)
                    .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.dp_100))
                    .forResult(PICK_IMAGE_CODE);
        }
    }

    /**
     * Same as openPhotoGallery for videos in the listed formats, with the result under
     * PICK_VIDEO_CODE.
     */
    private void openVideoGallery() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PICK_VIDEO_CODE);
        } else {

            // Only one media type is shown in the grid, and up to 100 items can be picked.
            Matisse.from(MainActivity.this)
                    .choose(MimeType.of(MimeType.MP4, MimeType.MPEG, MimeType.QUICKTIME, MimeType.THREEGPP, MimeType.THREEGPP2, MimeType.MKV, MimeType.WEBM, MimeType.TS, MimeType.AVI))
                    .countable(false)
                    .theme(R.style.Matisse_Zhihu)

                    .maxSelectable(100)
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .thumbnailScale(0.85f)
                    .showSingleMediaType(true)
                    .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.dp_100))
                    .imageEngine(new MyGlideEngine())
                    .forResult(PICK_VIDEO_CODE);
        }

    }

    /**
     * Resumes whichever step asked for access. Only a grant of the first permission gets past the
     * first check, and a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("Permisison resul", " == " + requestCode);
        // An empty result array, which can happen when the request is cut short, is treated like a
        // denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // This repeats the picker set-up from openFileSelector. Its selection listener
            // always shows the joined names, even when several files are picked.
            if (requestCode == PICKFILE_RESULT_CODE) {
                DialogProperties properties = new DialogProperties();
                properties.selection_mode = DialogConfigs.MULTI_MODE;
                properties.selection_type = DialogConfigs.FILE_SELECT;
                properties.root = new File(DialogConfigs.DEFAULT_DIR);
                properties.error_dir = new File(DialogConfigs.DEFAULT_DIR);
                properties.offset = new File(DialogConfigs.DEFAULT_DIR);
                properties.extensions = new String[]{"pdf", "doc", "txt", "ppt", "xls", "xlsx", "docx", "pptx"};
                FilePickerDialog dialog = new FilePickerDialog(MainActivity.this, properties);
                dialog.setTitle("Select a File");
                dialog.setDialogSelectionListener(new DialogSelectionListener() {
                    @Override
                    public void onSelectedFilePaths(String[] files) {
                        mMediaType = Global.TYPE_DOC;
                        String fileNames = "";
                        mFilePathList.clear();
                        for (int i = 0; i < files.length; i++) {
                            Log.e("Files", " == " + files[i]);
                            String filePath = files[i];
                            mFilePathList.add(filePath);

                            String filename = files[i].substring(files[i].lastIndexOf("/") + 1);
                            if (fileNames.length() > 0) {
                                fileNames = fileNames + ", " + filename;
                            } else {
                                fileNames = filename;
                            }
                        }
                        fileNameTv.setText(fileNames);
                    }
                });
                dialog.show();
            } else if (requestCode == PICK_VIDEO_CODE) {
                // The gallery methods run their permission check again, which now passes, and open
                // the picker.
                openVideoGallery();
            } else if (requestCode == PICK_IMAGE_CODE) {
                openPhotoGallery();
            } else if (requestCode == IMAGE_CAPTURE && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File mediaStorageDir = Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                File mediaFile = new File(mediaStorageDir.getAbsolutePath() + "/"
                        + System.currentTimeMillis() + ".png");
                fileUri = Uri.fromFile(mediaFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                startActivityForResult(intent, IMAGE_CAPTURE);

            } else if (requestCode == VIDEO_CAPTURE && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                File mediaStorageDir = Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                File mediaFile = new File(mediaStorageDir.getAbsolutePath() + "/"
                        + System.currentTimeMillis() + ".mp4");
                fileUri = Uri.fromFile(mediaFile);
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                startActivityForResult(intent, VIDEO_CAPTURE);
            } else if (requestCode == UploadFragment.WRITE_STORAGE) {
                Fragment f = getSupportFragmentManager().findFragmentById(R.id.main_container);
                // Runs only when the first permission was granted, like every branch in this
                // method.
                f.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Picks are only handled while the folders list or the upload screen is in the container; with
     * any other fragment there, the result is handed to that fragment unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The fragment in the container decides whether the result belongs to the upload dialog.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.main_container);

        if ((f instanceof UploadFragment) || (f instanceof FoldersFragment)) {
            // A result that reaches an activity recreated while the picker or camera was open is
            // dropped: fileNameTv and fileUri are null there, and the dialog it fed is gone.
            if (requestCode == PICK_IMAGE_CODE || requestCode == PICK_VIDEO_CODE) {
                // A cancelled pick or a missing Intent leaves the earlier selection as it was.
                if (resultCode == RESULT_OK && data != null && fileNameTv != null) {
                    //data has result
                    List<Uri> mSelected = Matisse.obtainResult(data);
                    Log.d("Matisse", "mSelected: " + mSelected);
                    if (mSelected != null) {
                        int count = mSelected.size();
                        String fileNames = "";
                        mFilePathList.clear();
                        for (int i = 0; i < count; i++) {
                            Uri imageUri = mSelected.get(i);
                            // The media store's DATA column gives a file system path, which is
                            // what the multipart upload and the size check need.
                            String FILE[] = {MediaStore.Images.Media.DATA};

                            Cursor cursor = getContentResolver().query(imageUri, FILE, null, null, null);
                            // A Uri that the media store answers with no cursor, no row or no file
                            // path is skipped.
                            if (cursor == null) {
                                continue;
                            }
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(FILE[0]);
                            // A cursor with no rows gives null and the Uri is skipped.
                            String ImageDecode = cursor.getCount() > 0 ? cursor.getString(columnIndex) : null;
                            cursor.close();
                            // Only Uris that resolved to a path are counted, shown or uploaded.
                            if (ImageDecode == null) {
                                continue;
                            }
                            // The type follows the request code, so a gallery pick sets the photo
                            // or video type.
                            if (requestCode == PICK_IMAGE_CODE) {
                                mMediaType = Global.TYPE_PHOTO;
                            } else {
                                mMediaType = Global.TYPE_VIDEO;
                            }

                            mFilePathList.add(ImageDecode);
                            String filename = ImageDecode.substring(ImageDecode.lastIndexOf("/") + 1);
                            if (fileNames.length() > 0) {
                                fileNames = fileNames + ", " + filename;
                            } else {
                                fileNames = filename;
                            }
                        }
                        // Counts the paths actually collected, so Uris that were skipped don't
                        // count toward "N files chosen".
                        if (mFilePathList.size() > 1) {
                            fileNameTv.setText((mFilePathList.size()) + " files chosen");
                        } else {
                            fileNameTv.setText(fileNames);
                        }
                    }

                }
            }
            else if (requestCode == VIDEO_CAPTURE) {
                // A capture is added to the list rather than replacing it; because the chooser
                // cleared the list when it opened, a capture normally leaves one path.
                if (resultCode == Activity.RESULT_OK && fileUri != null) {
                    // getPath of a file Uri is the absolute path that openPhotoCamera or
                    // openVideoCamera built.
                    String filePath = fileUri.getPath();
                    mFilePathList.add(fileUri.getPath());
                    mMediaType = Global.TYPE_VIDEO;
                    String filename = filePath.substring(filePath.lastIndexOf("/") + 1);
                    fileNameTv.setText(filename);
                }
            } else if (requestCode == IMAGE_CAPTURE) {
                // Mirrors the video branch, for a photo.
                if (resultCode == Activity.RESULT_OK && fileUri != null) {
                    String filePath = fileUri.getPath();
                    mMediaType = Global.TYPE_PHOTO;
                    mFilePathList.add(fileUri.getPath());
                    String filename = filePath.substring(filePath.lastIndexOf("/") + 1);
                    fileNameTv.setText(filename);
                }
            }
        } else {
            f.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sends one multipart POST with the user, type, title, description and folder as string fields
     * and every path in mFilePathList as a file part. Any reply, whatever it holds, rebuilds the
     * folders list and shows the reply's message; an error shows a message chosen by error class.
     */
    private void uploadMemory(final String title, final String desc, final String type, final int fId) {
        Global.showUploadingDialog(this);
        SimpleMultiPartRequest smr = new SimpleMultiPartRequest(Request.Method.POST, Webservices.UPLOAD_MEMORY, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("REsponse ", " == " + response);

                // The uploaded type is stored in Global.CURRENT_TYPE before a fresh
                // FoldersFragment replaces the current screen.
                Global.CURRENT_TYPE = type;
                FoldersFragment uploadFragment = new FoldersFragment();
                loadFragment(uploadFragment, UPLOAD_FRAGMENT);

                Global.dismissLoadingDialog();
                String message = "Error!";
                // The message is read from the reply's "message" field; if the body isn't JSON or
                // lacks that field, "Error!" is shown.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    message = jsonObject.getString("message");
                } catch (Exception e) {

                }
                new Global().openSuccessDialog(MainActivity.this, message);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                Global.dismissLoadingDialog();
                String message = "";

                // The order of checks matters: in Volley, NoConnectionError is a subclass of
                // NetworkError, so it is caught by the first branch. An error of any class not
                // listed leaves the message empty.
                if (volleyError instanceof NetworkError) {
                    message = "Cannot connect to Internet. Please check your connection!";
                } else if (volleyError instanceof ServerError) {
                    message = "The server could not be found. Please try again after some time!!";
                } else if (volleyError instanceof AuthFailureError) {
                    message = "Cannot connect to Internet. Please check your connection!";
                } else if (volleyError instanceof ParseError) {
                    message = "Parsing error! Please try again after some time!!";
                } else if (volleyError instanceof NoConnectionError) {
                    message = "Cannot connect to Internet. Please check your connection!";
                } else if (volleyError instanceof TimeoutError) {
                    message = "Connection TimeOut! Please check your internet connection.";
                }
                // Both the success and the error path close with the same dialog, only the text
                // differs.
                new Global().openSuccessDialog(MainActivity.this, message);

            }
        });
        // The same credentials as the other requests, taken from Prefs.
        smr.addStringParam("userId", "" + Prefs.getInstance(MainActivity.this).getStoreInt(Prefs.USER_ID));
        smr.addStringParam("authToken", Prefs.getInstance(MainActivity.this).getStoreString(Prefs.AUTH_TOKAN));
        smr.addStringParam("memoryType", type);
        smr.addStringParam("memoryTitle", title);
        smr.addStringParam("memoryDescription", desc);
        smr.addStringParam("folderId", "" + fId);

        // File parts are named by position, for example file[0], file[1] and file[2] for three
        // files.
        for (int i = 0; i < mFilePathList.size(); i++) {
            smr.addFile("file[" + i + "]", mFilePathList.get(i));
        }

        // This upload goes on the AppController queue that the other requests use.
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        // Allows one hour (3600000 ms) for the upload and no retries, so a slow upload is not sent
        // a second time.
        smr.setRetryPolicy(new DefaultRetryPolicy(3600000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Clears the queue's whole response cache before adding the upload, including cached
        // replies of other requests.
        queue.getCache().clear();
        queue.add(smr);
    }

}

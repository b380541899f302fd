/*
 * Shows a list of memory records in RecyclerView cells and, when one is tapped, opens a dialog
 * that suits its kind: a video player, a zoomable photo, a document in a web viewer, or a GIF in a
 * plain web view. Each dialog offers download through the system DownloadManager, sharing of the
 * file URL as text, remove, and edit; remove and edit are hidden when the item's canDelete is
 * "No". Edit and remove post to web services with the stored user id and auth token. On a success
 * status code they ask the owning UploadFragment to refresh, and the list here is not changed
 * directly. The folder id sent with an edit is kept in the shared field mFId: the edit dialog
 * resets it, the folder menu and the create-folder dialog overwrite it, and editMemory reads it
 * only when Volley builds the request body.
 */
package com.brilaro.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.jsibbold.zoomage.ZoomageView;
import com.brilaro.AppController;
import com.brilaro.R;
import com.brilaro.fragments.UploadFragment;
import com.brilaro.response.CreateFolderResponse;
import com.brilaro.response.FolderListResponse;
import com.brilaro.response.MemoryResponse;
import com.brilaro.utils.Global;
import com.brilaro.utils.Prefs;
import com.brilaro.utils.Webservices;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SolventRecyclerViewAdapter extends RecyclerView.Adapter<SolventRecyclerViewAdapter.SolventViewHolders> {

    /**
     * Backing list read for every position. updateItems swaps the reference, while addItems and
     * clearData change the current list in place, so a list handed in by the caller is the same
     * object the adapter reads. None of these three methods notifies the RecyclerView, so the
     * caller must do that after using them.
     */
    private List<MemoryResponse.MemoryList> itemList;
    /**
     * Used both as a plain Context and, for orientation changes, display metrics and permission
     * requests, cast to Activity, so those paths need an Activity here.
     */
    private Context context;
    /**
     * Receives the refresh calls after a successful edit or remove, through updateList.
     */
    UploadFragment mUploadFragment;
    ImageLoader imageLoader;
    /**
     * Shared by every thumbnail and photo load: images are cached in memory and on disk, and the
     * unknown-file icon is shown while loading, for an empty URI and on failure.
     */
    DisplayImageOptions options;
    /**
     * This is the folder id that editMemory sends. Each edit dialog starts it at the shown folder,
     * mFolderId, and a folder picked or created in that dialog overwrites it.
     */
    private int mFId = 0;
    /**
     * Folder the adapter was built for. It is copied into mFId each time an edit dialog opens, so
     * an edit that never touches the folder picker resends this folder.
     */
    private int mFolderId = 0;
    /**
     * Sent as memoryType when listing and creating folders, which scopes the folder menu to the
     * kind of memory being shown.
     */
    private String mMemoryType = "";
    TextView fileNameTv;
    /**
     * Full-screen state of the GIF dialog's toggle button. It is a field, so showGifDialog resets
     * it to false on each open, and every new GIF dialog starts at normal size.
     */
    boolean isFullScreen = false;
    /**
     * URL remembered when downloadFile has to ask for storage permission. A later
     * downloadFile(null) call uses it in place of the missing argument.
     */
    String mDownloadUrl = null;

    /**
     * Keeps the list, context, fragment, folder id and memory type, and builds the image options
     * once so every bind reuses them.
     */
    public SolventRecyclerViewAdapter(Context context, List<MemoryResponse.MemoryList> itemList, UploadFragment uploadFragment, int folderId, String memoryType) {
        this.itemList = itemList;
        this.context = context;
        this.mMemoryType = memoryType;
        this.mUploadFragment = uploadFragment;

        imageLoader = ImageLoader.getInstance();
        mFolderId = folderId;
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.unkwn_icon)
                .showImageForEmptyUri(R.drawable.unkwn_icon)
                .showImageOnFail(R.drawable.unkwn_icon)
                .build();
    }

    @Override
    public SolventViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is inflated with a null root, so the view gets no layout params from a parent
        // and the layout manager supplies defaults when the view is attached.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.solvent_list, null);
        return new SolventViewHolders(layoutView);
    }

    @Override
    public void onBindViewHolder(SolventViewHolders holder, final int position) {

        holder.titleTv.setText(itemList.get(position).getMemoryTitle());
        // The description row is shown only for a non-null, non-empty text. Otherwise it is GONE,
        // so it takes no space and text from an earlier item cannot show through.
        if (itemList.get(position).getMemoryDescription() != null && itemList.get(position).getMemoryDescription().length() > 0) {
            holder.descTv.setVisibility(View.VISIBLE);
            holder.descTv.setText(itemList.get(position).getMemoryDescription());
        } else {
            holder.descTv.setVisibility(View.GONE);
        }
        // The play badge is cleared first because this holder may have last shown a video; only
        // the video branch below turns it back on.
        holder.playIconIv.setVisibility(View.GONE);
        // Photos use the full file URL as their thumbnail. Documents and videos use getThumbImage
        // or a fixed icon instead.
        if (itemList.get(position).getMemoryType().equalsIgnoreCase("image")) {
            imageLoader.displayImage(itemList.get(position).getFileName(), holder.photoIv, options);
        } else if (itemList.get(position).getMemoryType().equalsIgnoreCase("document")) {
            holder.photoIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Suffix checks are case-sensitive. "GIF" and "gif" both match here, but "a.Gif" falls
            // through to the unknown icon, and "report.PDF" also gets the unknown icon because
            // only lowercase "pdf" is tested.
            if (itemList.get(position).getFileName().endsWith("gif") || itemList.get(position).getFileName().endsWith("GIF")) {
                imageLoader.displayImage(itemList.get(position).getThumbImage(), holder.photoIv, options);
            } else if (itemList.get(position).getFileName().endsWith("pdf")) {
                holder.photoIv.setImageResource(R.drawable.pdf_icon);
            } else if (itemList.get(position).getFileName().endsWith("xls") || itemList.get(position).getFileName().endsWith("xlsx")) {
                holder.photoIv.setImageResource(R.drawable.xls_icon);
            } else if (itemList.get(position).getFileName().endsWith("doc") || itemList.get(position).getFileName().endsWith("docx")) {
                holder.photoIv.setImageResource(R.drawable.doc_icon);
            } else if (itemList.get(position).getFileName().endsWith("ppt") || itemList.get(position).getFileName().endsWith("pptx")) {
                holder.photoIv.setImageResource(R.drawable.ppt_icon);
            } else if (itemList.get(position).getFileName().endsWith("txt")) {
                holder.photoIv.setImageResource(R.drawable.txt_icon);
            } else {
                holder.photoIv.setImageResource(R.drawable.unkwn_icon);
            }
        } else if (itemList.get(position).getMemoryType().equalsIgnoreCase("video")) {
            // Videos show a thumbnail with the play badge over it; the full file is streamed only
            // when the video dialog opens.
            imageLoader.displayImage(itemList.get(position).getThumbImage(), holder.photoIv, options);
            holder.playIconIv.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Replaces the list reference outright; the previous list object is no longer read by the
     * adapter.
     */
    public void updateItems(List<MemoryResponse.MemoryList> mitemList) {
        this.itemList = mitemList;
    }

    /**
     * Appends to whichever list is current, which may be the caller's own list passed in earlier.
     */
    public void addItems(List<MemoryResponse.MemoryList> mitemList) {
        this.itemList.addAll(mitemList);

    }

    public void clearData() {
        this.itemList.clear();
    }

    @Override
    public int getItemCount() {
        return this.itemList.size();
    }

    /**
     * Caches the four views of a cell and sends taps on the whole cell to the dialog that fits the
     * tapped item.
     */
    public class SolventViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleTv;
        public ImageView photoIv;
        public TextView descTv;
        public ImageView playIconIv;

        public SolventViewHolders(View itemView) {
            super(itemView);
            // The listener is on the root item view, so a tap anywhere in the cell opens the item.
            itemView.setOnClickListener(this);
            titleTv = (TextView) itemView.findViewById(R.id.country_name);
            photoIv = (ImageView) itemView.findViewById(R.id.country_photo);
            descTv = (TextView) itemView.findViewById(R.id.country_desc);
            playIconIv = (ImageView) itemView.findViewById(R.id.videoPlayIv);
        }

        @Override
        public void onClick(View view) {
            if (isInternetAvailable()) {
                // The GIF test on the file name runs before the type checks. A GIF stored as a
                // document or photo therefore opens in the GIF web-view dialog and not the type's
                // own dialog. A type that matches none of the three constants opens nothing.
                if (itemList.get(getAdapterPosition()).getFileName().endsWith("GIF") ||
                        itemList.get(getAdapterPosition()).getFileName().endsWith("gif")) {
                    showGifDialog(itemList.get(getAdapterPosition()));

                } else if (itemList.get(getAdapterPosition()).getMemoryType().equalsIgnoreCase(Global.TYPE_VIDEO)) {
                    showVideoDialog(itemList.get(getAdapterPosition()));
                } else if (itemList.get(getAdapterPosition()).getMemoryType().equalsIgnoreCase(Global.TYPE_DOC)) {
                    showDocumentDialog(itemList.get(getAdapterPosition()));
                } else if (itemList.get(getAdapterPosition()).getMemoryType().equalsIgnoreCase(Global.TYPE_PHOTO)) {
                    showPhotoDialog(itemList.get(getAdapterPosition()));
                }
            } else {
                new Global().openSuccessDialog(context, "Cannot connect to Internet. Please check your connection!");
            }

        }
    }

    /**
     * True whenever the system reports an active network of any kind; the result says nothing
     * about whether a server is reachable.
     */
    public boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Builds an ExoPlayer pipeline for the item's file URL: the bandwidth meter feeds adaptive
     * track selection, the selector creates the player, and the player is attached to the dialog's
     * player view. It then prepares an extractor-based source, and wires the full-screen toggle
     * and the action buttons.
     */
    private void showVideoDialog(final MemoryResponse.MemoryList item) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.video_player_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Log.e("File Name", " == " + item.getFileName());

        final RelativeLayout mVideoLayout = (RelativeLayout) dialog.findViewById(R.id.videoLayout);

        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        // Create the player
        final SimpleExoPlayer player = ExoPlayerFactory.newSimpleInstance(context, trackSelector);
        final SimpleExoPlayerView simpleExoPlayerView = (SimpleExoPlayerView) dialog.findViewById(R.id.exoplayer);
        simpleExoPlayerView.setPlayer(player);

        // Produces DataSource instances through which media data is loaded.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "CloudinaryExoplayer"));
        // Produces Extractor instances for parsing the media data.
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // This is the MediaSource representing the media to be played.
        Uri videoUri = Uri.parse(item.getFileName());
        // The two null arguments give the source no event handler or listener, so load errors are
        // not reported back to this class.
        MediaSource videoSource = new ExtractorMediaSource(videoUri, dataSourceFactory, extractorsFactory, null, null);
        // Prepare the player with the source.
        player.prepare(videoSource);

        final ImageView mFullscreenImageView = (ImageView) dialog.findViewById(R.id.fullscreenIv);
        // The Activity's requested orientation serves as the toggle state. Landscape means the
        // video is full screen, so a tap switches back to portrait; any other value switches to
        // landscape.
        mFullscreenImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((Activity) context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    // Returning to normal size: the dialog wraps its content again, and the video
                    // container spans the width with a fixed height.
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoLayout.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    // The isTablet boolean resource chooses the dp_400 dimension on tablets and
                    // dp_250 elsewhere as the container height.
                    boolean tabletSize = context.getResources().getBoolean(R.bool.isTablet);
                    if (tabletSize) {
                        params.height = (int) context.getResources().getDimension(R.dimen.dp_400);
                    } else {
                        params.height = (int) context.getResources().getDimension(R.dimen.dp_250);
                    }
                    params.setMargins(1, 1, 1, 1);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

                    mVideoLayout.setLayoutParams(params);

                    // In the small layout the player view wraps its width, fills the container
                    // height and is centred, which keeps the video's aspect inside the
                    // fixed-height box.
                    RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) simpleExoPlayerView.getLayoutParams();
                    params1.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    params1.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    params1.leftMargin = 0;
                    params1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    simpleExoPlayerView.setLayoutParams(params1);

                    mVideoLayout.postInvalidate();
                } else {
                    ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    // Going full screen: landscape is requested, then the display size is read to
                    // size the container to the whole screen.
                    DisplayMetrics metrics = new DisplayMetrics();
                    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

                    RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) simpleExoPlayerView.getLayoutParams();
                    params1.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    params1.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

                    // The dialog window is made to fill the screen, so the container can take the
                    // full display size.
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoLayout.getLayoutParams();
                    // The orientation request has not taken effect yet, so the metrics may still
                    // be in portrait; the longer side is always used as the width. For a 1080 x
                    // 1920 portrait reading, the container becomes 1920 wide and 1080 high.
                    if (metrics.widthPixels > metrics.heightPixels) {
                        params.width = metrics.widthPixels;
                        params.height = metrics.heightPixels;
                    } else {
                        params.width = metrics.heightPixels;
                        params.height = metrics.widthPixels;
                    }
                    params.leftMargin = 0;
                    mVideoLayout.setLayoutParams(params);

                    simpleExoPlayerView.setLayoutParams(params1);

                }

            }
        });

        LinearLayout downloadLl = (LinearLayout) dialog.findViewById(R.id.downloadfBtnLl);
        LinearLayout shareLl = (LinearLayout) dialog.findViewById(R.id.shareBtnLl);
        LinearLayout removeLl = (LinearLayout) dialog.findViewById(R.id.removeBtnLl);
        LinearLayout editLl = (LinearLayout) dialog.findViewById(R.id.editBtnLl);
        // Only the exact word "No", in any letter case, hides remove and edit; any other value
        // leaves both visible.
        if (item.getCanDelete().equalsIgnoreCase("No")) {
            removeLl.setVisibility(View.GONE);
            editLl.setVisibility(View.GONE);
        }
        editLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing here fires the dismiss listener below, which releases the player
                // before the edit dialog appears.
                dialog.dismiss();
                openEditMemoryDialog(item);
            }
        });

        downloadLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Download leaves the dialog open; downloadFile may instead start a permission
                // request.
                downloadFile(item.getFileName());
            }
        });
        shareLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareUrl(item.getFileName());
            }
        });

        removeLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewer closes before the confirmation appears, so cancelling the
                // confirmation does not bring the video back.
                dialog.dismiss();
                removeMemoryDialog(item.getId());
            }
        });

        // Every way of closing the video dialog forces portrait back, stops playback and releases
        // the player. Without this the activity could stay in landscape and audio would keep playing.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                player.stop();
                player.release();
            }
        });

        dialog.show();
    }

    /**
     * Opens the edit form with the current title and description, and a folder picker built as a
     * popup menu. The menu's item id 0 is the create-folder entry; every other id is a server
     * folder id added by getFolders or by a newly created folder.
     */
    private void openEditMemoryDialog(final MemoryResponse.MemoryList item) {
        mFId = mFolderId;
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.edit_memory_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final EditText titleEditText = (EditText) dialog.findViewById(R.id.titleEt);
        final EditText descEditText = (EditText) dialog.findViewById(R.id.descEt);
        final TextView folderTextView = (TextView) dialog.findViewById(R.id.folderTv);
        // Kept in a field, so it always refers to the view of the most recently opened edit
        // dialog.
        fileNameTv = (TextView) dialog.findViewById(R.id.fileNameTv);
        LinearLayout sendLayout = (LinearLayout) dialog.findViewById(R.id.sendLl);

        titleEditText.setText(item.getMemoryTitle());
        descEditText.setText(item.getMemoryDescription());

        final PopupMenu folderPopupMenu = new PopupMenu(context, folderTextView);
        // Id 0 is reserved for this entry; onMenuItemClick below tells "create" apart from a real
        // folder by that id alone.
        folderPopupMenu.getMenu().add(0, 0, 0, "+ create new folder");
        // Filled asynchronously. When the folder list arrives, the label is set to the folder
        // whose id equals mFId, which is why mFId is reset before this call.
        getFolders(folderPopupMenu, folderTextView);
        folderPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    // A successful creation sets mFId, adds the menu entry and updates the label
                    // itself, so nothing more is needed in this branch.
                    createFolderDialog(folderPopupMenu, folderTextView);
                } else {
                    folderTextView.setText(item.getTitle());
                    // A pick changes mFId at once; the next dialog starts again at the shown folder.
                    mFId = item.getItemId();
                }
                return false;
            }
        });
        folderTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                folderPopupMenu.show();
            }
        });

        sendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty label means no folder has been matched, picked or created yet, so the
                // request is withheld and a toast asks for a folder.
                if (folderTextView.getText().toString().trim().length() > 0) {
                    dialog.dismiss();
                    // The dialog is dismissed before the request. The folder id is not passed
                    // here; editMemory reads mFId when the request body is built.
                    editMemory(item.getId(), titleEditText.getText().toString(), descEditText.getText().toString());
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.select_folder), Toast.LENGTH_SHORT).show();
                }
            }
        });

        dialog.show();
    }

    /**
     * Fetches the user's folders for the current memory type and adds each one to the popup menu,
     * using the folder id as the menu item id. The label of the folder matching mFId is shown as
     * the current choice.
     */
    private void getFolders(final PopupMenu popupMenu, final TextView folderTv) {
        // A loading dialog covers the fetch; both the success path and the error path dismiss it.
        Global.showLoadingDialog(context);
        StringRequest strreq = new StringRequest(Request.Method.GET, Webservices.GET_FOLDERS_BY_TYPE,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String Response) {
                        Global.dismissLoadingDialog();
                        Log.e("Response", " == " + Response);
                        Gson gson = new Gson();
                        FolderListResponse folderListResponse = gson.fromJson(Response, FolderListResponse.class);
                        // Only statusCode "1" adds folders. Any other code leaves the menu holding
                        // just the create entry and the label unchanged.
                        if (folderListResponse.getStatusCode().equalsIgnoreCase("1")) {
                            ArrayList<FolderListResponse.FolderList> folderList = folderListResponse.getFolderList();
                            for (int i = 0; i < folderList.size(); i++) {
                                // Using the server folder id as the menu item id lets the click
                                // handler recover the id straight from the MenuItem, with no
                                // separate lookup table.
                                popupMenu.getMenu().add(0, folderList.get(i).getFId(), 0, folderList.get(i).getFolderName());
                                if (folderList.get(i).getFId() == mFId) {
                                    folderTv.setText(folderList.get(i).getFolderName());
                                }
                            }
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
                // Sends the stored user id (as a string), the auth token and the memory type, so
                // the list is specific to this user and type.
                Map<String, String> params = new HashMap<>();
                params.put("userId", "" + Prefs.getInstance(context).getStoreInt(Prefs.USER_ID));
                params.put("authToken", Prefs.getInstance(context).getStoreString(Prefs.AUTH_TOKAN));
                params.put("memoryType", mMemoryType);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strreq);
    }

    /**
     * Asks for a folder name and posts it. A successful response makes the new folder the current
     * choice for the open edit dialog, both in mFId and in its label.
     */
    private void createFolderDialog(final PopupMenu popupMenu, final TextView textView) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_create_folder);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView createTextView = (TextView) dialog.findViewById(R.id.createBtn);
        final EditText nameEditText = (EditText) dialog.findViewById(R.id.nameEt);

        createTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A name that is empty or only whitespace is rejected with a toast and no request
                // is made.
                if (nameEditText.getText().toString().trim().length() > 0) {
                    Global.showLoadingDialog(context);
                    StringRequest strreq = new StringRequest(Request.Method.POST, Webservices.ADD_FOLDER,
                            new Response.Listener<String>() {

                                @Override
                                public void onResponse(String Response) {
                                    Global.dismissLoadingDialog();
                                    Log.e("Response", " == " + Response);
                                    Gson gson = new Gson();
                                    CreateFolderResponse folderResponse = gson.fromJson(Response, CreateFolderResponse.class);
                                    if (folderResponse.getStatusCode().equalsIgnoreCase("1")) {
                                        // The new folder becomes selected at once: mFId takes its
                                        // id, the menu gains an entry under that id, and the label
                                        // shows the name.
                                        mFId = folderResponse.getFolderId();
                                        popupMenu.getMenu().add(0, folderResponse.getFolderId(), 0, nameEditText.getText().toString());
                                        textView.setText(nameEditText.getText().toString());
                                    } else {
                                        Toast.makeText(context, folderResponse.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                    // Any parsed response closes the dialog, success or not. A
                                    // network error only hides the loader, so the dialog stays
                                    // open for another try.
                                    dialog.dismiss();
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
                            params.put("userId", "" + Prefs.getInstance(context).getStoreInt(Prefs.USER_ID));
                            params.put("authToken", Prefs.getInstance(context).getStoreString(Prefs.AUTH_TOKAN));
                            params.put("memoryType", mMemoryType);
                            // The name is trimmed only for the emptiness check and is sent as
                            // typed, so "  Trips " goes to the server with its spaces.
                            params.put("folderName", nameEditText.getText().toString());
                            return params;
                        }
                    };
                    AppController.getInstance().addToRequestQueue(strreq);
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.enter_folder_name), Toast.LENGTH_LONG).show();
                }

            }
        });
        dialog.show();
    }

    /**
     * Posts the new title, description and folder for a memory, then shows the server's message in
     * a dialog. statusCode "1" also triggers a refresh through updateList.
     */
    private void editMemory(final int memoryId, final String title, final String description) {
        Global.showLoadingDialog(context);
        StringRequest strreq = new StringRequest(Request.Method.POST, Webservices.EDIT_MEMORY,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String Response) {
                        Log.e("Response", " == " + Response);
                        String message;
                        try {
                            JSONObject jsonObject = new JSONObject(Response);
                            message = jsonObject.getString("message");
                            if (jsonObject.getString("statusCode").equalsIgnoreCase("1")) {
                                updateList(memoryId);
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            message = "Error!";
                        }
                        Global.dismissLoadingDialog();
                        new Global().openSuccessDialog(context, message);
                    }
                }, new Response.ErrorListener() {

            // A network failure hides the loader and shows no message to the user.
            @Override
            public void onErrorResponse(VolleyError e) {
                Global.dismissLoadingDialog();
                e.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("memoryId", "" + memoryId);
                params.put("userId", "" + Prefs.getInstance(context).getStoreInt(Prefs.USER_ID));
                params.put("authToken", Prefs.getInstance(context).getStoreString(Prefs.AUTH_TOKAN));
                params.put("memoryTitle", title);
                params.put("memoryDescription", description);
                // mFId is read here, after the edit dialog has closed, so it holds whatever the
                // last reset, pick or folder creation left. For example, with the shown folder at
                // 3 and a pick of folder 7, the body carries folderId "7".
                params.put("folderId", "" + mFId);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strreq);
    }

    /**
     * Shows the photo's full file URL in a zoomable view, with the same action buttons as the
     * other dialogs and a button that swaps in a separate full-screen dialog.
     */
    private void showPhotoDialog(final MemoryResponse.MemoryList item) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.photo_open_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LinearLayout downloadLl = (LinearLayout) dialog.findViewById(R.id.downloadfBtnLl);
        LinearLayout shareLl = (LinearLayout) dialog.findViewById(R.id.shareBtnLl);
        LinearLayout removeLl = (LinearLayout) dialog.findViewById(R.id.removeBtnLl);

        ImageView mFullscreenImageView = (ImageView) dialog.findViewById(R.id.fullscreenIv);
        final RelativeLayout layout = (RelativeLayout) dialog.findViewById(R.id.videoLayout);
        LinearLayout editLl = (LinearLayout) dialog.findViewById(R.id.editBtnLl);

        if (item.getCanDelete().equalsIgnoreCase("No")) {
            removeLl.setVisibility(View.GONE);
            editLl.setVisibility(View.GONE);
        }
        editLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openEditMemoryDialog(item);
            }
        });

        ZoomageView zoomageView = (ZoomageView) dialog.findViewById(R.id.myZoomageView);

        // The full file URL is loaded, not a thumbnail; it shares the cache and placeholder
        // options used for the list thumbnails.
        imageLoader.displayImage(item.getFileName(), zoomageView, options);

        downloadLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadFile(item.getFileName());
            }
        });
        shareLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareUrl(item.getFileName());
            }
        });

        removeLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                removeMemoryDialog(item.getId());
            }
        });

        // Full screen is a second dialog, not a resize: the photo dialog is dismissed and a window
        // that fills the screen shows the same image. The photo dialog object and its listeners
        // stay alive for the way back.
        mFullscreenImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                final Dialog fullDialog = new Dialog(context);
                fullDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                fullDialog.setContentView(R.layout.dialog_fullscreen_image);
                fullDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                DisplayMetrics metrics = new DisplayMetrics();
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
                fullDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                ImageView fullImageView = (ImageView) fullDialog.findViewById(R.id.fullscreenIv);
                ZoomageView fullZoomageView = (ZoomageView) fullDialog.findViewById(R.id.myZoomageView);

                imageLoader.displayImage(item.getFileName(), fullZoomageView, options);

                // Closing full screen reshows the original photo dialog first, then dismisses the
                // full-screen one.
                fullImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.show();
                        fullDialog.dismiss();
                    }
                });
                fullDialog.show();

            }
        });

        dialog.show();
    }

    /**
     * Shows a document inside a WebView through an online viewer, with the same download, share,
     * remove and edit actions as the other dialogs.
     */
    private void showDocumentDialog(final MemoryResponse.MemoryList item) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.document_open_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Log.e("File Name", " == " + item.getFileName());

        LinearLayout downloadLl = (LinearLayout) dialog.findViewById(R.id.downloadfBtnLl);
        LinearLayout shareLl = (LinearLayout) dialog.findViewById(R.id.shareBtnLl);
        LinearLayout removeLl = (LinearLayout) dialog.findViewById(R.id.removeBtnLl);
        LinearLayout editLl = (LinearLayout) dialog.findViewById(R.id.editBtnLl);

        if (item.getCanDelete().equalsIgnoreCase("No")) {
            removeLl.setVisibility(View.GONE);
            editLl.setVisibility(View.GONE);
        }
        editLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openEditMemoryDialog(item);
            }
        });

        WebView webView = (WebView) dialog.findViewById(R.id.webview);
        // Documents are shown through the Google Docs viewer in embedded mode, with the file URL
        // encoded after "url=".
        final String mainUrl = "https://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(item.getFileName());
        Log.e("Mainh Url", " == " + mainUrl);
        webView.loadUrl(mainUrl);
        // The embedded viewer page is script-driven, so JavaScript is enabled for this WebView.
        webView.getSettings().setJavaScriptEnabled(true);
        // Any navigation the page starts is answered by loading the viewer URL again, which keeps
        // the view on that one document.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(mainUrl);
                return false;
            }
        });

        downloadLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadFile(item.getFileName());
            }
        });
        shareLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareUrl(item.getFileName());
            }
        });

        removeLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                removeMemoryDialog(item.getId());
            }
        });
        dialog.show();
    }

    /**
     * Shows a GIF by loading its file URL directly in a WebView, reusing the document layout and
     * making its full-screen button visible. Wide-viewport and overview settings scale the image
     * to the view's width.
     */
    private void showGifDialog(final MemoryResponse.MemoryList item) {
        isFullScreen = false;
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.document_open_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView mFullscreenImageView = (ImageView) dialog.findViewById(R.id.fullscreenIv);
        mFullscreenImageView.setVisibility(View.VISIBLE);

        LinearLayout downloadLl = (LinearLayout) dialog.findViewById(R.id.downloadfBtnLl);
        LinearLayout shareLl = (LinearLayout) dialog.findViewById(R.id.shareBtnLl);
        LinearLayout removeLl = (LinearLayout) dialog.findViewById(R.id.removeBtnLl);
        LinearLayout editLl = (LinearLayout) dialog.findViewById(R.id.editBtnLl);
        final RelativeLayout mVideoLayout = (RelativeLayout) dialog.findViewById(R.id.videoLayout);

        if (item.getCanDelete().equalsIgnoreCase("No")) {
            removeLl.setVisibility(View.GONE);
            editLl.setVisibility(View.GONE);
        }
        WebView webView = (WebView) dialog.findViewById(R.id.webview);
        webView.loadUrl(item.getFileName());
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Navigation from the page reloads the GIF URL, the same way the document dialog keeps to
        // its viewer page.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(item.getFileName());
                return false;
            }
        });
        editLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openEditMemoryDialog(item);
            }
        });

        downloadLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadFile(item.getFileName());
            }
        });

        shareLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareUrl(item.getFileName());
            }
        });

        removeLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                removeMemoryDialog(item.getId());
            }
        });
        mFullscreenImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back to normal size: the window wraps its content, and the container spans the
                // width with the dp_500 dimension on tablets and dp_350 elsewhere, a taller box
                // than the video dialog uses.
                if (isFullScreen) {
                    isFullScreen = false;
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoLayout.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    boolean tabletSize = context.getResources().getBoolean(R.bool.isTablet);
                    if (tabletSize) {
                        params.height = (int) context.getResources().getDimension(R.dimen.dp_500);
                    } else {
                        params.height = (int) context.getResources().getDimension(R.dimen.dp_350);
                    }
                    params.setMargins(1, 1, 1, 1);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

                    mVideoLayout.setLayoutParams(params);
                    mVideoLayout.postInvalidate();
                } else {
                    // Unlike the video dialog, this path requests no orientation change; the
                    // container is sized to the display metrics exactly as they are read now.
                    isFullScreen = true;
                    DisplayMetrics metrics = new DisplayMetrics();
                    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoLayout.getLayoutParams();
                    params.width = metrics.widthPixels;
                    params.height = metrics.heightPixels;
                    params.leftMargin = 0;
                    mVideoLayout.setLayoutParams(params);
                }
            }
        });
        dialog.show();
    }

    /**
     * Asks for confirmation before a removal. OK starts the request and closes the dialog right
     * away, without waiting for the reply; cancel just closes it.
     */
    public void removeMemoryDialog(final int id) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.message_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView messageTv = (TextView) dialog.findViewById(R.id.messageTv);
        ImageView okBtn = (ImageView) dialog.findViewById(R.id.okBtn);
        ImageView cancelBtn = (ImageView) dialog.findViewById(R.id.cancelBtn);
        messageTv.setText(context.getResources().getString(R.string.remove_memory));

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeMemory(id);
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
     * Shares the file's URL as plain text through a chooser, not the file itself.
     */
    private void shareUrl(String url) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, url);
        context.startActivity(Intent.createChooser(share, "Share link!"));
    }

    /**
     * Downloads a URL into the public Downloads folder through DownloadManager, but only when
     * write-storage permission is already granted. Otherwise the URL is stored in mDownloadUrl and
     * permission is requested, so a later downloadFile(null) call can resume with it.
     */
    public void downloadFile(String url) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if (url == null)
                url = mDownloadUrl;

            DownloadManager mgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // The file name is the text after the last slash. For a URL ending in
            // "/memories/photo.jpg" the name is "photo.jpg"; a query string stays in the name, as
            // in "photo.jpg?v=2". With no slash at all, the index is -1 + 1 = 0 and the whole
            // string is used.
            String fileName = url.substring(url.lastIndexOf("/") + 1);

            Uri downloadUri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(downloadUri);

            //Restrict the types of networks over which this download may proceed.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            //Set whether this download may proceed over a roaming connection.
            request.setAllowedOverRoaming(false);
            //Set the title of this download, to be displayed in notifications (if enabled).
            request.setTitle(fileName);
            //Set a description of this download, to be displayed in notifications (if enabled)
            request.setDescription(fileName);
            request.setVisibleInDownloadsUi(true);
            //Set the local destination for the downloaded file to a path within the public external storage directory
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            // The notification shows while the download runs and stays after it completes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            //Enqueue a new download
            mgr.enqueue(request);
        } else {
            // The URL is saved before the request so that it survives until permission is granted.
            // The result arrives at the Activity with the request code
            // UploadFragment.WRITE_STORAGE.
            mDownloadUrl = url;
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, UploadFragment.WRITE_STORAGE);
        }
    }

    /**
     * Posts the removal and shows the server's message. statusCode "1" triggers a refresh. No
     * loading dialog is shown, and a network error is only logged.
     */
    private void removeMemory(final int memoryId) {
        StringRequest strreq = new StringRequest(Request.Method.POST, Webservices.REMOVE_MEMORY,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String Response) {
                        Log.e("Response", " == " + Response);
                        String message;
                        try {
                            JSONObject jsonObject = new JSONObject(Response);
                            message = jsonObject.getString("message");
                            if (jsonObject.getString("statusCode").equalsIgnoreCase("1")) {
                                updateList(memoryId);
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            message = "Error!";
                        }
                        new Global().openSuccessDialog(context, message);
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
                params.put("memoryId", "" + memoryId);
                params.put("userId", "" + Prefs.getInstance(context).getStoreInt(Prefs.USER_ID));
                params.put("authToken", Prefs.getInstance(context).getStoreString(Prefs.AUTH_TOKAN));
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strreq);
    }

    /**
     * Refreshes through the fragment: updateIcons is called for Global.CURRENT_TYPE, then
     * getMemory reloads the items, and the same refresh runs whichever memory changed.
     */
    private void updateList(int id) {
        mUploadFragment.updateIcons(Global.CURRENT_TYPE);
        mUploadFragment.getMemory();
    }

}

/*
 * Shows a profile editor whose name, email and photo fields are filled from the fragment's
 * arguments, and sends the edited values to the server as a multipart POST. A photo is chosen
 * through chooseFileDialog, which calls openPhotoCamera or openPhotoGallery. The result comes back
 * through onActivityResult, which stores the file path in filePath and shows the image as a
 * circle. Tapping continue checks that name and email are not blank, then editProfile sends them
 * together with the user id and token from Prefs and the image at filePath. The server's reply is
 * parsed into a message and status code for showDialog, whose OK button leaves the screen only on
 * code "1".
 */
package com.brilaro.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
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
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.SimpleMultiPartRequest;
import com.brilaro.AppController;
import com.brilaro.R;
import com.brilaro.utils.Global;
import com.brilaro.utils.Prefs;
import com.brilaro.utils.Webservices;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.io.File;

import org.json.JSONObject;

public class EditProfileFragment extends Fragment {

    private LinearLayout mContinueLayout;
    private ImageView mUserPhotoIv;
    private EditText mNameEditText, mEmailEditText;
    ImageLoader imageLoader;
    DisplayImageOptions options;
    /**
     * filePath is the local path of the last picked or captured photo, which editProfile sends as
     * the "image" part; it keeps its starting value until a photo result arrives.
     */
    private String filePath = "", mMediaType = "";
    /**
     * The two request codes let onActivityResult tell a camera result (102) from a gallery result
     * (202).
     */
    private static final int PHOTO_CAPTURE = 102;
    private static final int PICK_IMAGE_CODE = 202;
    /**
     * Target file the camera writes into; it is kept between openPhotoCamera and onActivityResult
     * because the capture result is read from this URI, not from the returned intent.
     */
    private Uri fileUri;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_editprofile, container, false);


        mContinueLayout = (LinearLayout) rootView.findViewById(R.id.continueLl);
        mNameEditText = (EditText) rootView.findViewById(R.id.nameEdittext);
        mEmailEditText = (EditText) rootView.findViewById(R.id.emailEdittext);
        mUserPhotoIv = (ImageView) rootView.findViewById(R.id.userPhotoIv);
        // The fragment needs arguments: bundle is used below without a null check.
        final Bundle bundle = getArguments();

        imageLoader = ImageLoader.getInstance();

        // The same options are reused for local photos in onActivityResult, so every image is
        // cropped to a circle, cached, and replaced by profile_icon while loading, for an empty
        // URI or on failure.
        options = new DisplayImageOptions.Builder()
                .displayer(new CircleBitmapDisplayer())
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.profile_icon)
                .showImageForEmptyUri(R.drawable.profile_icon)
                .showImageOnFail(R.drawable.profile_icon)
                .build();

        mNameEditText.setText(bundle.getString("name"));
        mEmailEditText.setText(bundle.getString("email"));

        // The remote photo is requested only for a non-null, non-empty URL; otherwise the layout's
        // own image stays.
        if (bundle.getString("photoUrl") != null && bundle.getString("photoUrl").length()>0)
            imageLoader.displayImage(bundle.getString("photoUrl"), mUserPhotoIv, options);


        mContinueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Name is checked before email, each after trimming, so input of only spaces
                // counts as empty; one toast shows per tap and nothing is sent until both fields
                // have text.
                if (mNameEditText.getText().toString().trim().length()<=0){
                    Toast.makeText(getActivity(), getResources().getString(R.string.enter_name), Toast.LENGTH_SHORT).show();
                } else if (mEmailEditText.getText().toString().trim().length()<=0){
                    Toast.makeText(getActivity(), getResources().getString(R.string.enter_email), Toast.LENGTH_SHORT).show();
                } else {
                    editProfile();
                }

            }
        });

        mUserPhotoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseFileDialog();
            }
        });

        return rootView;
    }

    private void chooseFileDialog() {
        // Reuses the shared media-choice layout but hides its file option, so only camera and
        // library are offered.
        final Dialog dialog = new Dialog(getActivity());

        dialog.setContentView(R.layout.dialog_select_media);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView cameraTv = (TextView) dialog.findViewById(R.id.cameraTv);
        TextView gallaryTv = (TextView) dialog.findViewById(R.id.libraryTv);
        TextView fileTv = (TextView) dialog.findViewById(R.id.fileTv);

        fileTv.setVisibility(View.GONE);

        cameraTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPhotoCamera();
                dialog.dismiss();
            }
        });

        gallaryTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                openPhotoGallery();
            }
        });


        dialog.show();
    }

    private void openPhotoCamera() {

        // Without camera permission only the request is made and no capture starts in this call,
        // so the user taps the camera option again once permission is granted.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);

        } else {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            File applicationDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

            // The file is named by the current time in milliseconds, so a capture at millisecond
            // 12345 would write Pictures/12345.png; different milliseconds give distinct names.
            File mediaFile = new File(applicationDir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".png");


            // Passing this file URI as EXTRA_OUTPUT makes the camera write the full image there
            // rather than return a thumbnail in the intent.
            fileUri = Uri.fromFile(mediaFile);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

            getActivity().startActivityForResult(cameraIntent, PHOTO_CAPTURE);
        }
    }

    private void openPhotoGallery() {
        // As with the camera, a missing read permission only triggers the request, and the picker
        // is not opened in this call.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);

        } else {
            Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            getActivity().startActivityForResult(Intent.createChooser(galleryIntent, "Select Pictures"), PICK_IMAGE_CODE);
        }
    }


    private void editProfile() {

        // Both the success and the error listener dismiss this loading dialog, so it never
        // outlives the request.
        Global.showLoadingDialog(getActivity());
        SimpleMultiPartRequest smr = new SimpleMultiPartRequest(Request.Method.POST, Webservices.EDIT_PROFILE,
                new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Log.e("REsponse ", " == " + response);
                Global.dismissLoadingDialog();

                // If the reply is not JSON or lacks "message" or "statusCode", msg becomes
                // "Error!" even when a message was read; code then keeps its initial value, which
                // cannot equal "1", so the dialog will not leave the screen.
                String msg;
                String code = "";
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    msg = jsonObject.getString("message");
                    code = jsonObject.getString("statusCode");
                } catch (Exception e) {
                    msg = "Error!";
                }

                showDialog(msg, code);

            }

        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {


                        // On a network or server error the loading dialog closes and the trace is
                        // printed, but the user sees no message.
                        Global.dismissLoadingDialog();
                        error.printStackTrace();

                    }
                });
        // The stored integer id is turned into a string by concatenation, since multipart string
        // params take text only.
        smr.addStringParam("userId", "" + Prefs.getInstance(getActivity())
                .getStoreInt(Prefs.USER_ID));
        smr.addStringParam("authToken", Prefs.getInstance(getActivity())
                .getStoreString(Prefs.AUTH_TOKAN));
        smr.addStringParam("fullName", mNameEditText.getText().toString().trim());
        smr.addStringParam("email", mEmailEditText.getText().toString().trim());
        // The path is whatever the last photo result left in filePath, so a user who never chose a
        // photo sends its starting value.
        smr.addFile("image", filePath);
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        // Clearing the shared queue's cache drops every cached response in the app, not just this
        // request's.
        queue.getCache().clear();
        queue.add(smr);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("ACTIVITY RESULT", requestCode + "    " + resultCode + "  -1  " + data);
        // A gallery pick returns a content URI, which is resolved to a file path by querying the
        // MediaStore DATA column, because the image loader and the upload both need a file path.
        if (requestCode == PICK_IMAGE_CODE) {
            if (resultCode == getActivity().RESULT_OK && data != null) {
                Uri PickedImage = data.getData();
                String[] FILE = {MediaStore.Images.Media.DATA};


                Cursor cursor = getActivity().getContentResolver().query(PickedImage,
                        FILE, null, null, null);

                // An image that the media store answers with no cursor, no row or no file path is
                // not taken.
                if (cursor == null) {
                    return;
                }
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(FILE[0]);
                // A cursor with no rows gives null here, and the pick is then ignored like a
                // missing cursor.
                String ImageDecode = cursor.getCount() > 0 ? cursor.getString(columnIndex) : null;
                cursor.close();
                if (ImageDecode == null) {
                    return;
                }

                filePath = ImageDecode;
                mMediaType = Global.TYPE_PHOTO;
                Log.e("File Path", " == " + filePath);
                imageLoader.displayImage("file://" + filePath, mUserPhotoIv, options);
            }
        } else if (requestCode == PHOTO_CAPTURE) {
            // The camera branch ignores data and rebuilds the path from fileUri, the file chosen
            // before the camera was launched.
            if (resultCode == getActivity().RESULT_OK) {

                Log.e("FILsdfsdfsdE", " = " + fileUri.getPath());
                filePath = fileUri.getPath();
                imageLoader.displayImage("file://" + filePath, mUserPhotoIv, options);
                mMediaType = Global.TYPE_PHOTO;
            }
        }
    }

    private void showDialog(String msg, final String code) {

        final Dialog dialog = new Dialog(getActivity());
        // Not cancelable, so the only way out is the OK button and its status-code check.
        dialog.setCancelable(false);

        dialog.setContentView(R.layout.dialog_upload_success);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        ImageView okIv = (ImageView) dialog.findViewById(R.id.okBtn);
        TextView msgTv = (TextView) dialog.findViewById(R.id.msgTv);

        msgTv.setText(msg);

        okIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only status code "1" counts as success, compared without case, and pops back to
                // the previous screen; any other code just closes the dialog and leaves the form
                // open for another try.
                if (code.equalsIgnoreCase("1")) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}

/*
 * Holds one shared loading dialog, the memory type names and the currently selected type. All of
 * these are static, so every screen sees the same values. showLoadingDialog and
 * showUploadingDialog store their dialog in loadingDialog, and dismissLoadingDialog closes
 * whichever was stored last. The two message dialogs are instance methods; each builds and shows
 * its own dialog, which its buttons close. getDeviceId returns the Android secure ID for the given
 * context.
 */
package com.brilaro.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilaro.R;

public class Global {
    /**
     * The only reference to the current loading or uploading dialog. Each show that builds a
     * dialog replaces it, and that dialog's dismiss listener stops its frame animation.
     */
    static Dialog loadingDialog;

    public static String TYPE_VIDEO = "video";
    public static String TYPE_PHOTO = "image";
    public static String TYPE_DOC = "document";
    public static String TYPE_ALL = "all";
    /**
     * Starts as TYPE_ALL and is overwritten by updateIcons in UserMemoryFragment whenever a type
     * is chosen.
     */
    public static String CURRENT_TYPE = TYPE_ALL;
    public static long USED_MEMORY = 0;

    /**
     * Not cancelable, so back presses are ignored and only the OK image closes the dialog.
     */
    public void openSuccessDialog(Context context, String msg){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_upload_success);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        ImageView mOkBtnIv = (ImageView)dialog.findViewById(R.id.okBtn);
        TextView messageTv = (TextView)dialog.findViewById(R.id.msgTv);
        messageTv.setText(msg);


        mOkBtnIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * The button row is hidden, so only the message shows. setCancelable is never called, so the
     * dialog keeps the default and a back press closes it.
     */
    public void openDialogNoBtn(Context context, String msg){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.message_dialog);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        TextView messageTv = (TextView)dialog.findViewById(R.id.messageTv);
        ImageView mOkBtnIv = (ImageView)dialog.findViewById(R.id.okBtn);
        ImageView mCancelBtnIv = (ImageView)dialog.findViewById(R.id.cancelBtn);
        LinearLayout btnLayout = (LinearLayout)dialog.findViewById(R.id.btnLayout);
        btnLayout.setVisibility(View.GONE);


        messageTv.setText(msg);
        mOkBtnIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        mCancelBtnIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public static void showLoadingDialog(Context context) {
        // A dialog that is already showing is kept, so overlapping requests share one spinner and
        // the first dismiss closes it for all of them.
        if(loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = new Dialog(context);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.loading_dialog);
            loadingDialog.setCancelable(false);
            loadingDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            ImageView imageView = (ImageView) loadingDialog.findViewById(R.id.animIv);
            imageView.setBackgroundResource(R.drawable.loading_anim);

            // The cast requires loading_anim to be a frame animation drawable. The animation
            // starts before show and is stopped by the dismiss listener.
            final AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getBackground();
            frameAnimation.start();

            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    frameAnimation.stop();
                }
            });

            Log.e("show", "== show");

            loadingDialog.show();
        }
    }

    /**
     * Requires an earlier show call; until then loadingDialog is null.
     */
    public static void dismissLoadingDialog(){
        Log.e("Dismiss", "== Dismiss");
        loadingDialog.dismiss();
    }

    /**
     * Unlike showLoadingDialog, this always builds a new dialog showing the upload text and
     * replaces the stored reference, so a later dismissLoadingDialog closes this one.
     */
    public static void showUploadingDialog(Context context) {

        loadingDialog = new Dialog(context);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        loadingDialog.setContentView(R.layout.loading_dialog);
        loadingDialog.setCancelable(false);
        loadingDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        ImageView imageView = (ImageView) loadingDialog.findViewById(R.id.animIv);
        TextView msgTv = (TextView) loadingDialog.findViewById(R.id.textView2);
        msgTv.setText("Upload in Progress");
        imageView.setBackgroundResource(R.drawable.loading_anim);

        final AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getBackground();
        frameAnimation.start();

        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                frameAnimation.stop();
            }
        });

        loadingDialog.show();
    }

    /**
     * Reads the ANDROID_ID value from the secure settings for this device.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}

/*
 * Drives the upload dialog opened from uploadIv through its three file sources and its send
 * checks. Media is registered under MediaStore's authority before each test and answers
 * library-picked Uris with a DATA path from ROWS, which media fills. file writes zero-filled files
 * of a given size into the cache dir. The upload field holds the dialog each helper acts on, so
 * openUpload, or the tap in the send-check test, must run before choose, chooseFile, text or a
 * send.
 */
package com.brilaro;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.github.angads25.filepicker.view.FilePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The upload dialog (type, folder, files from the library, the file picker and the camera, send) and its send checks. */
public class UploadTest extends MainTest {
    /**
     * Set by openUpload or by the direct tap on uploadIv; every helper reads its views from this
     * dialog.
     */
    private Dialog upload;

    /** The device's MediaStore: the rows of the content Uris the system picker answers with, no cursor for others. */
    public static class Media extends Provider {
        /**
         * Keyed by Uri. A key whose path is null still yields a row, but its DATA value is null.
         */
        static final Map<Uri, String> ROWS = new HashMap<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A Uri with no entry gets no cursor at all; the pick of id 4 in
            // libraryPickSkipsMediaWithoutAFilePath relies on this.
            if (!ROWS.containsKey(uri)) return null;
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{ROWS.get(uri)});
            return cursor;
        }
    }

    @Before
    public void grantStorageAndCamera() {
        // Registered under MediaStore.AUTHORITY so the activity's queries on picked Uris reach
        // Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // Granted up front so the library and camera taps start their intents instead of asking
        // for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @Test
    public void uploadSendsLibraryPickedDocumentAndCapturedFiles() throws Exception {
        int notes = folder("document", "Notes");
        int clips = folder("video", "Clips");
        start();
        // Type item 0 is used with library pngs, 1 with a video folder and the camera, and 2 with
        // a document folder and the file picker.
        openUpload(0);
        // Folder item 0 opens a create-folder dialog instead of selecting an existing folder.
        choose(R.id.folderTv, 0);
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.nameEt)).setText("Trip");
        click(create.findViewById(R.id.createBtn));
        // The new folder is created by a request and then selected, so the label is awaited.
        waitFor(() -> text(R.id.folderTv).equals("Trip"));
        ShadowActivity.IntentForResult pick = chooseFile(R.id.libraryTv);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Intent picked = new Intent();
        // Two content Uris in one ClipData, backed by rows that point to a 30-byte and a 40-byte
        // file.
        picked.setClipData(ClipData.newRawUri("", media(1, file("a.png", 30))));
        picked.getClipData().addItem(new ClipData.Item(media(2, file("b.png", 40))));
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        // Several chosen files are summed up as a count, not listed by name.
        assertEquals("2 files chosen", text(R.id.fileNameTv));
        sendAndWaitFor("2 memories have been uploaded.");
        // The grid reload after the OK tap lists Trip.
        waitFor(() -> rows().equals(Arrays.asList("Trip")));

        openUpload(2);
        choose(R.id.folderTv, notes);
        chooseFile(R.id.fileTv);
        FilePickerDialog picker = (FilePickerDialog) ShadowDialog.getLatestDialog();
        picker.markFiles(Arrays.asList(file("plan.pdf", 50)));
        // markFiles sets the picker's selection, and its own select button passes that selection
        // to the app.
        click(picker.findViewById(com.github.angads25.filepicker.R.id.select));
        assertEquals("plan.pdf", text(R.id.fileNameTv));
        sendAndWaitFor("Your memory has been uploaded.");

        openUpload(1);
        choose(R.id.folderTv, clips);
        // The name of the camera's output file becomes the chosen-file label.
        assertEquals(capture(60), text(R.id.fileNameTv));
        sendAndWaitFor("Your memory has been uploaded.");
        // Usage counts every byte sent in this test: 30 + 40 + 50 + 60 = 180.
        assertEquals(180, as(user, "getFolderListByType", "memoryType", "all").getAsJsonObject("reamingSize").get("currentUsage").getAsInt());
        assertEquals(1, as(user, "listMemoriesbyfiltertype", "folderId", "" + clips, "filtertype", "video").get("totalCount").getAsInt());
    }

    @Test
    public void libraryPickSkipsMediaWithoutAFilePath() throws Exception {
        start();
        openUpload(0);
        ShadowActivity.IntentForResult pick = chooseFile(R.id.libraryTv);
        Intent picked = new Intent();
        picked.setClipData(ClipData.newRawUri("", media(3, null)));
        // Three picks: a row whose path is null, a Uri with no row at all, and one real file; only
        // c.png is kept.
        picked.getClipData().addItem(new ClipData.Item(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "4")));
        picked.getClipData().addItem(new ClipData.Item(media(5, file("c.png", 10))));
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        assertEquals("c.png", text(R.id.fileNameTv));
    }

    /** Recreated while the camera and the library are open, the activity drops their results: the dialog they fed is gone. */
    @Test
    public void resultsAfterRecreateDoNotCrash() throws Exception {
        start();
        openUpload(1);
        Intent capture = chooseFile(R.id.cameraTv).intent;
        Intent pick = chooseFile(R.id.libraryTv).intent;
        // recreate replaces the activity. main is reassigned so that receiveResult reaches the new
        // instance, which does not hold the upload dialog; the test passes if neither result
        // throws.
        main = controller.recreate().get();
        // The camera result carries null data, since the capture goes to the EXTRA_OUTPUT file.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        Intent picked = new Intent();
        picked.setClipData(ClipData.newRawUri("", media(6, file("d.mp4", 10))));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, picked);
    }

    @Test
    public void sendChecksRunInOrderEachWithItsToast() throws Exception {
        int clips = folder("video", "Clips");
        start();
        click(main.findViewById(R.id.uploadIv));
        // The dialog is opened without choosing a type, so the first send has nothing selected.
        upload = ShadowDialog.getLatestDialog();
        sendAndExpectToast(R.string.select_media_type);
        choose(R.id.typeTv, 1);
        sendAndExpectToast(R.string.select_folder);
        choose(R.id.folderTv, clips);
        sendAndExpectToast(R.string.select_media);
        // A 100-byte video is now chosen, so the checks that follow are about space and the plan.
        capture(100);
        main.updateMemoryUseTv(1000, 950, "false");
        // With these figures, the chosen 100-byte file is refused for space.
        sendAndExpectToast(R.string.exceed_memory);
        main.updateMemoryUseTv(1000, 950, "true");
        // Only the third argument changes, and the refusal moves to the plan check.
        sendAndExpectToast(R.string.plan_expire);
    }

    private void openUpload(int type) throws Exception {
        click(main.findViewById(R.id.uploadIv));
        upload = ShadowDialog.getLatestDialog();
        choose(R.id.typeTv, type);
    }

    /** Taps the dialog's view and, once the server filled its menu, the menu item of this id. */
    private void choose(int view, int item) throws Exception {
        click(upload.findViewById(view));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Items can come from a request, as folder items do, so the wait lasts until the wanted id
        // is in the menu.
        waitFor(() -> menu.getMenu().findItem(item) != null);
        // Calls the listener directly with the item whose id was asked for.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    private ShadowActivity.IntentForResult chooseFile(int source) {
        click(upload.findViewById(R.id.fileBtn));
        click(ShadowDialog.getLatestDialog().findViewById(source));
        // Returns the intent the source started for a result, so the caller can answer it through
        // receiveResult.
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /** The camera writes a video of this size to the file Uri the app gave it; returns the file's name. */
    private String capture(int size) throws Exception {
        Intent capture = chooseFile(R.id.cameraTv).intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        // The app picks the output path itself; the test writes size zero bytes there, as a camera
        // would.
        File video = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Creates the directory of the app's chosen path, which may not exist yet.
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), new byte[size]);
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        return video.getName();
    }

    private void sendAndWaitFor(String message) throws Exception {
        click(upload.findViewById(R.id.sendLl));
        // A loading dialog can sit above the success dialog, so the success dialog is found by its
        // message among all shown dialogs rather than taken as the latest one.
        waitFor(() -> success(message) != null);
        click(success(message).findViewById(R.id.okBtn));
    }

    /** The success dialog showing this message: the grid's reload may have shown a loading dialog above it. */
    private static Dialog success(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView msg = dialog.findViewById(R.id.msgTv);
            if (dialog.isShowing() && msg != null && msg.getText().toString().equals(message)) return dialog;
        }
        return null;
    }

    private void sendAndExpectToast(int message) {
        click(upload.findViewById(R.id.sendLl));
        // The refusal toasts during the click itself, so it is checked at once, with no wait.
        assertEquals(main.getString(message), ShadowToast.getTextOfLatestToast());
    }

    private String text(int id) {
        return ((TextView) upload.findViewById(id)).getText().toString();
    }

    private static String file(String name, int size) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), new byte[size]);
        return file.getPath();
    }

    private static Uri media(int id, String path) {
        // Every id forms a Uri under the images collection, even for d.mp4; only ROWS decides what
        // query answers.
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        Media.ROWS.put(uri, path);
        return uri;
    }
}

/*
 * Drives the memory viewer dialogs that open from a folder's grid, and checks each action both on
 * the grid and in what the server lists for the user. Both tests seed folders and uploads through
 * the user's requests before start, then reach a viewer through open. edit and pick drive the edit
 * dialog's folder PopupMenu, whose item ids are folder ids. The photo test checks that download
 * waits for the storage grant, that share reuses the downloaded file's URL, and that saving a move
 * takes the memory off the shown grid.
 */
package com.brilaro;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A memory's viewer by type, with download (after the storage permission), share, edit and remove. */
public class MemoryTest extends MainTest {
    @Test
    public void photoViewerDownloadsSharesAndEditsTitleDescriptionAndFolder() throws Exception {
        // Seeds two 10-byte images in Beach. The second image folder, Other, is the target of
        // every move below.
        upload(user, folder("image", "Beach"), "image", 10, "a.png", "b.png");
        int other = folder("image", "Other");
        start();
        Dialog photo = open("Beach", "a.png");
        assertNotNull(photo.findViewById(R.id.myZoomageView));
        click(photo.findViewById(R.id.fullscreenIv));
        Dialog full = ShadowDialog.getLatestDialog();
        // Fullscreen swaps one dialog for another instead of stacking them: the viewer hides while
        // the full-screen dialog shows, and the same button there swaps back.
        assertTrue(full.isShowing() && !photo.isShowing());
        click(full.findViewById(R.id.fullscreenIv));
        assertTrue(photo.isShowing() && !full.isShowing());

        // Files are served beside the API root, with the api path segment replaced by files.
        String url = server.baseUrl().replace("/api/", "/files/");
        ShadowDownloadManager downloads = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
        click(photo.findViewById(R.id.downloadfBtnLl));
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked.requestedPermissions));
        // Before the grant, the tap only asks for the permission and queues no download.
        assertEquals(0, downloads.getRequestCount());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not answer a permission request by itself, so the granted result is
        // delivered by hand; this makes the activity queue the one pending download.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, downloads.getRequestCount());
        String file = shadowOf(downloads.getRequest(0)).getUri().toString();
        // file is kept, because it is also the expected share text below.
        assertTrue(file, file.startsWith(url) && file.endsWith("a.png"));

        click(photo.findViewById(R.id.shareBtnLl));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an inner intent whose text extra is the same file URL that was
        // downloaded.
        assertEquals(file, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        click(photo.findViewById(R.id.editBtnLl));
        Dialog edit = ShadowDialog.getLatestDialog();
        TextView folderTv = edit.findViewById(R.id.folderTv);
        // The folder label fills in asynchronously, so the test waits for the current folder's
        // name before changing any field.
        waitFor(() -> folderTv.getText().toString().equals("Beach"));
        ((EditText) edit.findViewById(R.id.titleEt)).setText("Sunset");
        ((EditText) edit.findViewById(R.id.descEt)).setText("At the pier");
        click(folderTv);
        pick(other);
        click(edit.findViewById(R.id.sendLl));
        // After the save, a.png leaves Beach's grid and only b.png remains.
        waitFor(() -> rows().equals(Arrays.asList("b.png")));
        // The server lists the moved memory under Other with the new title and description; get(0)
        // relies on it being the only memory there.
        JsonObject moved = as(user, "listMemoriesbyfiltertype", "folderId", "" + other, "filtertype", "image")
                .getAsJsonArray("memoryList").get(0).getAsJsonObject();
        assertEquals("Sunset", moved.get("memoryTitle").getAsString());
        assertEquals("At the pier", moved.get("memoryDescription").getAsString());

        // Each edit dialog starts on the shown folder: neither that saved move nor an unsaved pick carries over.
        Dialog unsaved = edit("b.png");
        assertEquals("Beach", ((TextView) unsaved.findViewById(R.id.folderTv)).getText().toString());
        pick(other);
        unsaved.dismiss();
        Dialog titleOnly = edit("b.png");
        assertEquals("Beach", ((TextView) titleOnly.findViewById(R.id.folderTv)).getText().toString());
        ((EditText) titleOnly.findViewById(R.id.titleEt)).setText("Dunes");
        click(titleOnly.findViewById(R.id.sendLl));
        waitFor(() -> rows().equals(Arrays.asList("Dunes")));

        Dialog last = edit("Dunes");
        pick(other);
        click(last.findViewById(R.id.sendLl));
        // Moving the last memory out empties the grid and shows the no-memory message.
        waitFor(() -> rows().isEmpty() && main.findViewById(R.id.nomemoryTv).getVisibility() == View.VISIBLE);
    }

    @Test
    public void eachTypeOpensItsViewerAndRemoveRemovesTheMemory() throws Exception {
        upload(user, folder("video", "Clips"), "video", 10, "v.mp4");
        upload(user, folder("document", "Notes"), "document", 10, "d.pdf", "g.gif");
        start();
        // A video memory opens a viewer that holds an exoplayer view.
        assertNotNull(open("Clips", "v.mp4").findViewById(R.id.exoplayer));

        Dialog document = open("Notes", "d.pdf");
        String url = shadowOf((WebView) document.findViewById(R.id.webview)).getLastLoadedUrl();
        // A pdf loads in the embedded Google Drive viewer with the file URL at the end, and its
        // viewer hides the fullscreen button.
        assertTrue(url, url.startsWith("https://drive.google.com/viewerng/viewer?embedded=true&url=") && url.endsWith("d.pdf"));
        assertEquals(View.GONE, document.findViewById(R.id.fullscreenIv).getVisibility());

        Dialog gif = open("Notes", "g.gif");
        url = shadowOf((WebView) gif.findViewById(R.id.webview)).getLastLoadedUrl();
        // A gif is seeded as a document, yet it loads straight from the files URL and keeps the
        // fullscreen button.
        assertTrue(url, url.startsWith(server.baseUrl().replace("/api/", "/files/")) && url.endsWith("g.gif"));
        assertEquals(View.VISIBLE, gif.findViewById(R.id.fullscreenIv).getVisibility());

        click(gif.findViewById(R.id.removeBtnLl));
        // Confirms through okBtn on the dialog that the remove tap opened.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.okBtn));
        waitFor(() -> rows().equals(Arrays.asList("d.pdf")));
        // The server's count of 1 shows the removal was saved, not just hidden from the grid.
        assertEquals(1, as(user, "listMemoriesbyfiltertype", "filtertype", "document").get("totalCount").getAsInt());
    }

    /** Taps the memory, then Edit; returns the edit dialog once its folder menu has loaded. */
    private Dialog edit(String memory) throws Exception {
        click(row(memory));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.editBtnLl));
        Dialog edit = ShadowDialog.getLatestDialog();
        click(edit.findViewById(R.id.folderTv));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The menu fills from a request; waiting for its three items lets a later pick find its
        // folder.
        waitFor(() -> menu.getMenu().size() == 3);
        return edit;
    }

    /** Picks the folder in the latest edit dialog's folder menu. */
    private static void pick(int folder) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the listener directly with the item whose id is the folder id. findItem returns
        // null for an id that is not in the menu.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(folder));
    }

    /** From the folder grid: taps the folder, then its memory; returns the viewer that opens. */
    private Dialog open(String folder, String memory) throws Exception {
        click(main.findViewById(R.id.uploadLl));
        // The tap on uploadLl leads to the folder grid, whose rows load by request, hence the wait
        // before each tap.
        waitFor(() -> rows().contains(folder));
        click(row(folder));
        waitFor(() -> rows().contains(memory));
        click(row(memory));
        return ShadowDialog.getLatestDialog();
    }
}

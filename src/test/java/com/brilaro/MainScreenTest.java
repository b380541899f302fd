/*
 * Checks the main screen for a signed-in user whose folders and uploads are created through server
 * calls before MainActivity starts. It covers the usage line, the folder grid, the bottom tabs
 * that switch fragments, and the type tabs that filter folders. It also covers a folder's memories
 * loaded ten per page until all are shown, renaming and deleting a folder by long press, and how
 * the usage line is formed from total and used bytes.
 */
package com.brilaro;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.brilaro.fragments.AccountFragment;
import com.brilaro.fragments.ConnectFragment;
import com.brilaro.fragments.FoldersFragment;
import com.brilaro.fragments.HelpFragment;
import com.brilaro.fragments.UploadFragment;
import com.brilaro.response.FolderListResponse;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, the folder type tabs, a folder's memories with paging, rename and delete. */
public class MainScreenTest extends MainTest {
    @Test
    public void mainScreenShowsFoldersUsageAndTabs() throws Exception {
        upload(user, folder("image", "Beach"), "image", 2048, "a.png");
        folder("video", "Party");
        start();
        // 2048 bytes of 1 GB is under one percent, so no percentage is shown.
        assertEquals("2.0 KB of 1 GB used", usage());
        assertEquals(Arrays.asList("Beach", "Party"), rows());

        click(main.findViewById(R.id.helpLl));
        assertTrue(fragment() instanceof HelpFragment);
        // The help screen leaves the usage line empty. Returning to uploads refills it, together
        // with both rows.
        assertEquals("", usage());
        click(main.findViewById(R.id.accountLl));
        assertTrue(fragment() instanceof AccountFragment);
        settle();
        click(main.findViewById(R.id.connectLl));
        assertTrue(fragment() instanceof ConnectFragment);
        settle();
        click(main.findViewById(R.id.uploadLl));
        assertTrue(fragment() instanceof FoldersFragment);
        waitFor(() -> usage().length() > 0 && rows().size() == 2);
    }

    @Test
    public void typeTabsReloadTheGrid() throws Exception {
        folder("image", "Beach");
        folder("video", "Party");
        folder("document", "Notes");
        start();
        // Each type tab narrows the grid to its own folders, and the all tab shows all three.
        click(main.findViewById(R.id.videoLl));
        waitFor(() -> rows().equals(Arrays.asList("Party")));
        click(main.findViewById(R.id.photoLl));
        waitFor(() -> rows().equals(Arrays.asList("Beach")));
        click(main.findViewById(R.id.documentLl));
        waitFor(() -> rows().equals(Arrays.asList("Notes")));
        click(main.findViewById(R.id.allLl));
        waitFor(() -> rows().size() == 3);
        click(row("Beach"));
        assertTrue(fragment() instanceof UploadFragment);
        settle();
        // The video tab also works from inside a folder, going back to the filtered folder grid.
        click(main.findViewById(R.id.videoLl));
        waitFor(() -> fragment() instanceof FoldersFragment && rows().equals(Arrays.asList("Party")));
    }

    @Test
    public void folderListsItsMemoriesTenAPageUntilTotalCount() throws Exception {
        int trip = folder("image", "Trip");
        // Twelve memories make one full page of ten plus a second page of two. Other's one memory
        // must never appear among them.
        upload(user, trip, "image", 10, "1.png", "2.png", "3.png", "4.png", "5.png", "6.png", "7.png", "8.png", "9.png", "10.png", "11.png", "12.png");
        int other = folder("image", "Other");
        upload(user, other, "image", 10, "other.png");
        start();
        click(row("Trip"));
        waitFor(() -> fragment() instanceof UploadFragment && rows().size() == 10);
        scrollToEnd();
        waitFor(() -> rows().size() == 12);
        assertTrue(rows().contains("1.png") && !rows().contains("other.png"));

        // With all twelve loaded, another scroll to the end shows no new loading dialog, so no
        // further page is asked for.
        Dialog loading = ShadowDialog.getLatestDialog();
        scrollToEnd();
        assertSame(loading, ShadowDialog.getLatestDialog());

        // Another folder starts at its first page in a list of its own; a rebuilt view shows its folder anew.
        UploadFragment memories = (UploadFragment) fragment();
        memories.onClickFolder(new Gson().fromJson("{fId: " + other + "}", FolderListResponse.FolderList.class));
        waitFor(() -> rows().equals(Arrays.asList("other.png")));
        main.getSupportFragmentManager().beginTransaction().detach(memories).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(memories).commitNow();
        // The rebuilt view goes back to Trip's first page of ten, not Other's list.
        waitFor(() -> rows().size() == 10 && !rows().contains("other.png"));
    }

    @Test
    public void longPressRenamesOrDeletesAFolderWithItsMemories() throws Exception {
        upload(user, folder("image", "Beach"), "image", 1024, "a.png");
        folder("video", "Party");
        start();
        grid().getChildAt(rows().indexOf("Party")).performLongClick();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.renameTv));
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.nameEt)).setText("Party 2019");
        click(rename.findViewById(R.id.renameBtn));
        waitFor(() -> rows().contains("Party 2019"));

        row("Beach").performLongClick();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.deleteTv));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.okBtn));
        waitFor(() -> rows().equals(Arrays.asList("Party 2019")));
        // Deleting Beach also deleted its memory: the server counts none of any type.
        assertEquals(0, as(user, "listMemoriesbyfiltertype", "filtertype", "all").get("totalCount").getAsInt());
    }

    @Test
    public void usageLineFormsAndAnExpiredFolderStaysShut() throws Exception {
        start();
        long gb = 1073741824L;
        // The arguments are the total, the used bytes and the expired flag. 1.5 GB of 5 GB is
        // exactly 30%.
        main.updateMemoryUseTv(5 * gb, 1610612736L, "false");
        assertEquals("1.5 GB (30%) of 5 GB used", usage());
        // 20 MB of 1024 MB is 1.95%, shown as 1%, so the percentage is cut down, not rounded.
        main.updateMemoryUseTv(gb, 20 * 1048576L, "false");
        assertEquals("20.0 MB (1%) of 1 GB used", usage());
        // 5 MB of 1024 MB is 0.49%, which cuts to 0, so the percentage is left out.
        main.updateMemoryUseTv(gb, 5 * 1048576L, "false");
        assertEquals("5.0 MB of 1 GB used", usage());
        // With a total of zero, the line shows only the current usage: 512 bytes is 0.5 KB.
        main.updateMemoryUseTv(0, 512, "false");
        assertEquals("current usage: 0.5 KB", usage());
        // An expired flag of "true" also drops the total and shows only the current usage.
        main.updateMemoryUseTv(gb, gb, "true");
        assertEquals("current usage: 1.0 GB", usage());

        FoldersFragment folders = (FoldersFragment) fragment();
        // Clicking a folder marked expired leaves the same FoldersFragment in place.
        folders.onClickFolder(new Gson().fromJson("{fId: 1, memoryType: 'image', isExpire: 'true'}", FolderListResponse.FolderList.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(folders, fragment());
    }

    /** A drag up on the grid, then a still finger lifted: the grid settles idle at its end. */
    private void scrollToEnd() {
        android.view.View grid = grid();
        long t = SystemClock.uptimeMillis();
        // The finger moves from y 900 to y 100. It lifts at the same point half a second later, so
        // the release carries no fling.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 900, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 500, 100, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 500, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}

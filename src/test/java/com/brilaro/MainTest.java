/*
 * Gives main-screen tests a signed-in user on the all-types tab, plus helpers that act on
 * MainActivity and read back what it shows. signInOnAllTab runs before each test, so user is set
 * before folder uses it to create a folder through as and return the reply's folderId. click and
 * settle drive the screen and drain the main looper. usage, grid and rows read the usage text and
 * the laid-out grid, and row picks the grid child at the index where rows found a name.
 */
package com.brilaro;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brilaro.utils.Global;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the main-screen tests: a user's folders at the server stand-in, MainActivity's usage line and grid. */
public abstract class MainTest extends AppTest {
    protected JsonObject user;

    @Before
    public void signInOnAllTab() throws Exception {
        // CURRENT_TYPE is a static field, so it is reset before every test instead of keeping
        // whatever an earlier test set.
        Global.CURRENT_TYPE = Global.TYPE_ALL;
        user = signIn("Mia");
    }

    protected int folder(String type, String name) throws Exception {
        // A reply without folderId makes get return null, and getAsInt then throws a
        // NullPointerException instead of yielding an id.
        return as(user, "addFolderName", "memoryType", type, "folderName", name).get("folderId").getAsInt();
    }

    protected void click(View view) {
        view.performClick();
        // Runs the tasks the click posted to the main looper, so any dialog or fragment change
        // they queue is in place when click returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until no loading dialog shows: the requests the screen started have answered. */
    protected void settle() throws Exception {
        waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // A showing dialog that contains animIv counts as a loading dialog, and any such
                // dialog keeps the wait going.
                if (dialog.isShowing() && dialog.findViewById(R.id.animIv) != null) return false;
            }
            return true;
        });
    }

    protected String usage() {
        return ((TextView) main.findViewById(R.id.memoryUseTv)).getText().toString();
    }

    protected RecyclerView grid() {
        // Needs main, so a test must have started the screen before calling this.
        return laidOut(main.findViewById(R.id.recycler_view));
    }

    /** The names (folders) or titles (memories) the grid shows. */
    protected List<String> rows() {
        List<String> rows = new ArrayList<>();
        RecyclerView grid = grid();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.folderNameTv);
            // Folder cells carry folderNameTv and memory cells carry country_name; a cell with
            // neither throws a NullPointerException here.
            rows.add((name != null ? name : (TextView) grid.getChildAt(i).findViewById(R.id.country_name)).getText().toString());
        }
        return rows;
    }

    protected View row(String name) {
        // For a name not among the laid-out rows, indexOf gives -1 and getChildAt(-1) returns null
        // rather than throwing.
        return grid().getChildAt(rows().indexOf(name));
    }
}

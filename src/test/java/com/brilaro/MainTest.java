package com.brilaro;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brilaro.activities.MainActivity;
import com.brilaro.utils.Global;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the main-screen tests: a user's folders and memories at the server stand-in, MainActivity, its grid. */
public abstract class MainTest extends AppTest {
    protected JsonObject user;
    protected MainActivity main;

    @Before
    public void signInOnAllTab() throws Exception {
        Global.CURRENT_TYPE = Global.TYPE_ALL;
        user = signIn("Mia");
    }

    protected String[] auth(String... more) {
        List<String> kv = new ArrayList<>(Arrays.asList("userId", user.get("userId").getAsString(), "authToken", user.get("authToken").getAsString()));
        kv.addAll(Arrays.asList(more));
        return kv.toArray(new String[0]);
    }

    protected int folder(String type, String name) throws Exception {
        return post("addFolderName", auth("memoryType", type, "folderName", name)).get("folderId").getAsInt();
    }

    /** Uploads files of these names, size bytes each, in one multipart request as another device of the user would. */
    protected void upload(int folderId, String type, int size, String... names) throws Exception {
        StringBuilder b = new StringBuilder();
        String[] kv = auth("folderId", "" + folderId, "memoryType", type);
        for (int i = 0; i < kv.length; i += 2) {
            b.append("--B\r\nContent-Disposition: form-data; name=\"" + kv[i] + "\"\r\n\r\n" + kv[i + 1] + "\r\n");
        }
        for (int i = 0; i < names.length; i++) {
            b.append("--B\r\nContent-Disposition: form-data; name=\"file[" + i + "]\"; filename=\"" + names[i] + "\"\r\n\r\n")
                    .append(new String(new char[size]).replace('\0', 'x')).append("\r\n");
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "uploadMemory").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=B");
        try (OutputStream out = c.getOutputStream()) {
            out.write((b + "--B--\r\n").getBytes("UTF-8"));
        }
        assertTrue(new Scanner(c.getInputStream()).useDelimiter("\\A").next().contains("\"statusCode\":\"1\""));
    }

    protected void start() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> usage().length() > 0);
    }

    protected Fragment fragment() {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    protected void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until no loading dialog shows: the requests the screen started have answered. */
    protected void settle() throws Exception {
        waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog.findViewById(R.id.animIv) != null) return false;
            }
            return true;
        });
    }

    protected String usage() {
        return ((TextView) main.findViewById(R.id.memoryUseTv)).getText().toString();
    }

    /** The grid laid out tall enough to show every row. */
    protected RecyclerView grid() {
        RecyclerView grid = main.findViewById(R.id.recycler_view);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 100000);
        return grid;
    }

    /** The names (folders) or titles (memories) the grid shows. */
    protected List<String> rows() {
        List<String> rows = new ArrayList<>();
        RecyclerView grid = grid();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.folderNameTv);
            rows.add((name != null ? name : (TextView) grid.getChildAt(i).findViewById(R.id.country_name)).getText().toString());
        }
        return rows;
    }

    protected View row(String name) {
        return grid().getChildAt(rows().indexOf(name));
    }
}

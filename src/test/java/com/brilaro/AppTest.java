package com.brilaro;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brilaro.activities.MainActivity;
import com.brilaro.stub.StubServer;
import com.brilaro.utils.Global;
import com.brilaro.utils.Prefs;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: one server stand-in per JVM, started before the app's Webservices class
 * reads its base URL, and helpers that wait for the app's requests to answer on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServer server;
    private static int seq;
    protected MainActivity main;
    protected ActivityController<MainActivity> controller;

    @BeforeClass
    public static void startServer() {
        server = StubServer.shared();
    }

    /** Global's loading dialog is static: a test must not inherit the previous test's one. */
    @Before
    public void forgetLoadingDialog() throws Exception {
        Field dialog = Global.class.getDeclaredField("loadingDialog");
        dialog.setAccessible(true);
        dialog.set(null, null);
    }

    /** Runs the main looper until the condition holds; requests answer from another thread. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Posts a form to the server stand-in, as a second device would, and returns its JSON reply. */
    protected static JsonObject post(String endpoint, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        return send(endpoint, "application/x-www-form-urlencoded", body.toString());
    }

    /** A call of this user's device: the user's userId and authToken, then these keys and values. */
    protected static JsonObject as(JsonObject user, String endpoint, String... keyValues) throws Exception {
        return post(endpoint, auth(user, keyValues));
    }

    /** Uploads files of these names, size bytes each, to the user's folder in one multipart request, as the user's device would. */
    protected static void upload(JsonObject user, int folderId, String type, int size, String... names) throws Exception {
        StringBuilder b = new StringBuilder();
        String[] kv = auth(user, "folderId", "" + folderId, "memoryType", type);
        for (int i = 0; i < kv.length; i += 2) {
            b.append("--B\r\nContent-Disposition: form-data; name=\"" + kv[i] + "\"\r\n\r\n" + kv[i + 1] + "\r\n");
        }
        for (int i = 0; i < names.length; i++) {
            b.append("--B\r\nContent-Disposition: form-data; name=\"file[" + i + "]\"; filename=\"" + names[i] + "\"\r\n\r\n")
                    .append(new String(new char[size]).replace('\0', 'x')).append("\r\n");
        }
        assertEquals("1", send("uploadMemory", "multipart/form-data; boundary=B", b + "--B--\r\n").get("statusCode").getAsString());
    }

    private static String[] auth(JsonObject user, String... keyValues) {
        List<String> all = new ArrayList<>(Arrays.asList("userId", user.get("userId").getAsString(), "authToken", user.get("authToken").getAsString()));
        all.addAll(Arrays.asList(keyValues));
        return all.toArray(new String[0]);
    }

    private static JsonObject send(String endpoint, String contentType, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + endpoint).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new Gson().fromJson(in.next(), JsonObject.class);
        }
    }

    /** Signs a new user up at the server stand-in and stores it as the app's signed-in user. */
    protected static JsonObject signIn(String name) throws Exception {
        String email = name.toLowerCase() + (++seq) + System.nanoTime() + "@example.com";
        JsonObject user = post("register", "fullName", name, "email", email, "password", "secret1",
                "deviceToken", "", "platformType", "android", "deviceType", "phone");
        Prefs prefs = Prefs.getInstance(RuntimeEnvironment.getApplication());
        prefs.setStoreInt(Prefs.USER_ID, user.get("userId").getAsInt());
        prefs.setStoreString(Prefs.AUTH_TOKAN, user.get("authToken").getAsString());
        user.addProperty("email", email);
        return user;
    }

    /** Starts MainActivity for the signed-in user and waits for the usage line its first request fills. */
    protected void start() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        TextView usage = main.findViewById(R.id.memoryUseTv);
        waitFor(() -> usage.getText().toString().contains("used"));
    }

    protected Fragment fragment() {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** The grid laid out tall enough to show every row. */
    protected static RecyclerView laidOut(RecyclerView grid) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 100000);
        return grid;
    }

    /** The message of the latest dialog if it is showing, else "". */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.msgTv);
        return message == null ? "" : message.getText().toString();
    }

    /** A content provider of the device that only answers queries. */
    public abstract static class Provider extends ContentProvider {
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}

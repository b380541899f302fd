package com.brilaro;

import android.os.Looper;

import com.brilaro.stub.StubServer;
import com.brilaro.utils.Global;
import com.brilaro.utils.Prefs;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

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

    @BeforeClass
    public static void startServer() {
        server = StubServer.shared();
    }

    /** Global's loading dialog is static: a test must not inherit the previous test's one. */
    @Before
    public void forgetLoadingDialog() throws Exception {
        Field dialog = Global.class.getDeclaredField("loadingDialo");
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
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + endpoint).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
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
}

/*
 * Robolectric tests of the account tab. Each test signs a fresh user in, starts MainActivity,
 * opens the account tab and waits for the profile name, then drives the screens with clicks, typed
 * text and dialog OK taps. Replies arrive asynchronously, so each check after a request polls with
 * waitFor on visible text or dialog text. Each tap or OK also runs pending fragment transactions,
 * so the next screen's views can be found at once. Some tests then query the service through
 * as(...) to confirm a change the screen reported. A content provider answers the gallery's media
 * query.
 */
package com.brilaro;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilaro.activities.RegisterActivity;
import com.brilaro.fragments.AccountFragment;
import com.brilaro.utils.Prefs;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account tab, edit profile, change password, plans, payment history, log out. */
public class AccountTest extends AppTest {

    /**
     * openAccount already matched the name; this test adds that the email label equals the
     * signed-in user's email.
     */
    @Test
    public void accountTabShowsProfile() throws Exception {
        JsonObject user = openAccount("Ana Bell");
        assertTrue(fragment() instanceof AccountFragment);
        assertEquals(user.get("email").getAsString(), text(R.id.emailTv));
    }

    @Test
    public void editProfileChangesNameEmailAndPhoto() throws Exception {
        JsonObject user = openAccount("Edna");
        tap(R.id.editProfileTv);
        assertEquals(user.get("email").getAsString(), text(R.id.emailEdittext));
        // nanoTime makes the address differ from run to run.
        String email = "moss" + System.nanoTime() + "@example.com";
        type(R.id.nameEdittext, "Edna Moss");
        type(R.id.emailEdittext, email);

        // The gallery answers with a content Uri whose _data column names the picked file.
        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
        File photo = File.createTempFile("photo", ".png");
        photo.deleteOnExit();
        Files.write(photo.toPath(), png);
        Robolectric.setupContentProvider(Gallery.class, "media");
        // Granted so the app may read the picked file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // First a pick that the media store has no cursor for: it is skipped.
        for (String path : new String[]{null, photo.getPath()}) {
            Gallery.path = path;
            tap(R.id.userPhotoIv);
            ShadowDialog.getLatestDialog().findViewById(R.id.libraryTv).performClick();
            // The library row starts a chooser that wraps an ACTION_PICK, so the inner intent is
            // read from EXTRA_INTENT.
            Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
            // Delivers a successful pick carrying a media Uri. On the null pass, Gallery returns
            // no cursor.
            shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        }

        tap(R.id.continueLl);
        // Success is known only from the dialog text. After OK, the account tab shows the new name
        // once its profile reply arrives.
        waitFor(() -> "Your profile has been updated.".equals(dialogText()));
        ok();
        waitFor(() -> text(R.id.userNameTv).equals("Edna Moss"));
        assertEquals(email, text(R.id.emailTv));
        ImageView shown = main.findViewById(R.id.userPhotoIv);
        // AccountFragment's CircleBitmapDisplayer wraps each loaded bitmap in a CircleDrawable, so
        // this class shows the photo was loaded and is not the profile_icon placeholder.
        waitFor(() -> shown.getDrawable() instanceof CircleBitmapDisplayer.CircleDrawable);
        JsonObject profile = as(user, "viewProfile");
        // Downloads the URL that viewProfile now reports and compares it byte for byte with the
        // picked file.
        try (InputStream in = new URL(profile.get("userImage").getAsString()).openStream()) {
            assertArrayEquals(png, readAll(in));
        }
    }

    @Test
    public void changePasswordRefusesWrongCurrentAndAcceptsRightOne() throws Exception {
        JsonObject user = openAccount("Paco");
        tap(R.id.changePasswordTv);
        // passwords fills current, new and confirm; this first try uses a wrong current password.
        passwords("wrong1", "newpass1", "newpass1");
        tap(R.id.continueLl);
        waitFor(() -> "The current password is wrong.".equals(dialogText()));
        ok();
        passwords("secret1", "newpass1", "newpass1");
        tap(R.id.continueLl);
        waitFor(() -> "Your password has been changed.".equals(dialogText()));
        ok();
        waitFor(() -> text(R.id.userNameTv).equals("Paco"));
        // The service accepts newpass1 as the current password, which proves the change took
        // effect.
        assertEquals("1", as(user, "changePassword", "currentPassowrd", "newpass1", "newPassword", "newpass1").get("statusCode").getAsString());
    }

    @Test
    public void passwordAndProfileFormsCheckTheirFieldsInOrder() throws Exception {
        openAccount("Rita");
        tap(R.id.changePasswordTv);
        // Each row gives current, new and confirm text and the toast the form must show. Each row
        // fills one more field than the row before, so the checks must run in the order current,
        // new, confirm, then match.
        Object[][] steps = {{"", "", "", R.string.enter_current_pass}, {"a1", "", "", R.string.enter_new_pass},
                {"a1", "b1", "", R.string.enter_confirm}, {"a1", "b1", "c1", R.string.new_password_not_match}};
        for (Object[] step : steps) {
            passwords((String) step[0], (String) step[1], (String) step[2]);
            tap(R.id.continueLl);
            // The text is compared, not just counted, so a check run out of order fails here.
            assertEquals(main.getString((Integer) step[3]), ShadowToast.getTextOfLatestToast());
        }
        main.onBackPressed();
        waitFor(() -> text(R.id.userNameTv).equals("Rita"));
        tap(R.id.editProfileTv);
        // A name of one space must still be refused as empty.
        type(R.id.nameEdittext, " ");
        tap(R.id.continueLl);
        assertEquals(main.getString(R.string.enter_name), ShadowToast.getTextOfLatestToast());
        type(R.id.nameEdittext, "Rita");
        type(R.id.emailEdittext, "");
        tap(R.id.continueLl);
        assertEquals(main.getString(R.string.enter_email), ShadowToast.getTextOfLatestToast());
        // Six toasts in all: four from the password rows and two from the profile form, so none
        // was shown twice.
        assertEquals(steps.length + 2, ShadowToast.shownToastCount());
    }

    @Test
    public void plansBuyIsUnpaidAndDisabledRowDoesNotReact() throws Exception {
        JsonObject user = openAccount("Olga");
        ListView plans = openList(R.id.plansTv);
        // Each row reads its price and name joined by a slash.
        assertEquals("$0/Free", rowText(plans, 0, R.id.nameTv));
        assertEquals("$4.99/Silver", rowText(plans, 1, R.id.nameTv));
        assertEquals("$19.99/Gold", rowText(plans, 2, R.id.nameTv));

        // Row 0 is disabled. A real touch reaches it but starts no request, so the latest dialog
        // is still the same object.
        Dialog before = ShadowDialog.getLatestDialog();
        touch(plans.getChildAt(0).findViewById(R.id.buyLayout));
        assertSame(before, ShadowDialog.getLatestDialog());

        // Row 1 is enabled; with billing unpaid, BuyPlanFragment shows the service's refusal
        // message.
        touch(plans.getChildAt(1).findViewById(R.id.buyLayout));
        waitFor(() -> "The payment was not completed, your plan is unchanged.".equals(dialogText()));
        ok();
        // The folder list still reports a total of 1073741824 bytes, so the refused buy left the
        // quota unchanged.
        assertEquals(1073741824L, as(user, "getFolderListByType", "memoryType", "all").getAsJsonObject("reamingSize").get("totalSize").getAsLong());
        main.onBackPressed();
        waitFor(() -> text(R.id.userNameTv).equals("Olga"));
        tap(R.id.paymentHistoryTv);
        // With nothing bought, the history screen shows the service's message instead of rows.
        waitFor(() -> "You have not bought a plan yet.".equals(dialogText()));
    }

    @Test
    public void paymentHistoryShowsPlansBought() throws Exception {
        openAccount("Pia");
        ListView plans = openList(R.id.plansTv);
        // The try/finally sets billing back to unpaid even if a wait fails, so later tests start
        // from unpaid.
        server.setBillingPaid(true);
        try {
            // Rows 1 and 2 are Silver and Gold, bought in that order.
            for (int row = 1; row <= 2; row++) {
                touch(plans.getChildAt(row).findViewById(R.id.buyLayout));
                String plan = row == 1 ? "Silver" : "Gold";
                waitFor(() -> ("You are now on the " + plan + " plan.").equals(dialogText()));
                ok();
            }
        } finally {
            server.setBillingPaid(false);
        }
        main.onBackPressed();
        waitFor(() -> text(R.id.userNameTv).equals("Pia"));
        ListView history = openList(R.id.paymentHistoryTv);
        // Two rows, in purchase order. The description, price and size must appear exactly as the
        // service sends them.
        assertEquals(2, history.getChildCount());
        assertEquals("Silver", rowText(history, 0, R.id.nameTv));
        assertEquals("Gold", rowText(history, 1, R.id.nameTv));
        assertEquals("100 GB for one year", rowText(history, 1, R.id.descValueTv));
        assertEquals("$19.99", rowText(history, 1, R.id.planValueTv));
        assertEquals("100 GB", rowText(history, 1, R.id.planSizeTv));
        // The expiry text must be four digits, two digits and two digits joined by dashes.
        assertTrue(rowText(history, 1, R.id.expValueTv).matches("\\d{4}-\\d\\d-\\d\\d"));
    }

    @Test
    public void logOutClearsUserAndReturnsToSignUp() throws Exception {
        openAccount("Leo");
        tap(R.id.logoutTv);
        Prefs prefs = Prefs.getInstance(main);
        // Cleared prefs read back as 0 and "".
        assertEquals(0, prefs.getStoreInt(Prefs.USER_ID));
        assertEquals("", prefs.getStoreString(Prefs.AUTH_TOKAN));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK must be set so that back from sign-up cannot reach MainActivity.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /** Signs a new user in, opens MainActivity's account tab and waits for the profile it shows. */
    private JsonObject openAccount(String name) throws Exception {
        // The user JSON from signIn is returned so tests can compare its fields with the screen
        // and pass it to as(...).
        JsonObject user = signIn(name);
        start();
        tap(R.id.accountLl);
        // Waiting on the name ensures the VIEW_PROFILE reply has been applied before any test step
        // runs.
        waitFor(() -> text(R.id.userNameTv).equals(name));
        return user;
    }

    /** Opens the account row's list screen and waits until its rows are laid out. */
    private ListView openList(int row) throws Exception {
        tap(row);
        ListView list = main.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        // populateItems lays the list out, so getChildAt returns row views that rowText can read.
        shadowOf(list).populateItems();
        return list;
    }

    private String text(int id) {
        View view = main.findViewById(id);
        // Returns "" while the view is absent, for example between screens, so waitFor predicates
        // never throw.
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    private static String rowText(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((TextView) main.findViewById(id)).setText(text);
    }

    private void passwords(String current, String fresh, String confirm) {
        // The change-password form reuses nameEdittext and emailEdittext for its current and new
        // fields.
        type(R.id.nameEdittext, current);
        type(R.id.emailEdittext, fresh);
        type(R.id.confirmEdittext, confirm);
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
        // Runs the committed transaction at once, so the next screen's views exist for the
        // following findViewById.
        main.getSupportFragmentManager().executePendingTransactions();
    }

    private void ok() {
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
    }

    /** A finger's tap: a disabled view gets it but does not click. */
    private static void touch(View view) {
        // A down at time 0 and an up at time 10, both at (1,1) inside the view, make one tap. The
        // click itself is posted, so the main looper is idled to run it.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies in 4096-byte chunks until read reports no more bytes.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** The device's media store as the gallery's pick reads it: one row whose _data is the picked file, or no cursor. */
    public static class Gallery extends Provider {
        /**
         * Static because Robolectric creates the provider itself. The test sets it before each
         * pick, and query reads it.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A null path means no cursor, the case the app must skip.
            if (path == null) return null;
            // The row has one value for the app's projection, so the app's query must ask for
            // exactly one column, the file path.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path});
            return cursor;
        }
    }
}

/*
 * Exercises RegisterActivity's sign-up flow against the server, along with the HelpActivity and
 * help-tab pages its links lead to. Each test builds a fresh activity with Robolectric, sets the
 * four fields through fill and taps continueLl; checkBoxIv toggles acceptance of the terms.
 * Results are read from toasts, the welcome dialog, the stored Prefs and a viewProfile request
 * made with the stored token. shownHtml finds the fragment tagged MainActivity.PRIVACY_FRAGMENT in
 * either activity and reads the HTML its WebView was given.
 */
package com.brilaro;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.brilaro.activities.HelpActivity;
import com.brilaro.activities.MainActivity;
import com.brilaro.activities.RegisterActivity;
import com.brilaro.utils.Prefs;
import com.brilaro.utils.Webservices;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-up, its terms and privacy links, and the help tab's pages. */
public class SignUpTest extends AppTest {

    @Test
    public void signUpStoresUserAndOkOpensMain() throws Exception {
        // The nanoTime suffix keeps the first sign-up from meeting an account left by an earlier
        // run.
        String email = "sam" + System.nanoTime() + "@example.com";
        RegisterActivity register = fill(Robolectric.buildActivity(RegisterActivity.class).setup().get(),
                "Sam Lee", email, "secret1", "secret1");
        register.findViewById(R.id.checkBoxIv).performClick();
        register.findViewById(R.id.continueLl).performClick();
        // The reply arrives asynchronously, and the welcome text naming the user shows that the
        // sign-up succeeded.
        waitFor(() -> dialogText().startsWith("Welcome Sam Lee"));

        Prefs prefs = Prefs.getInstance(register);
        int userId = prefs.getStoreInt(Prefs.USER_ID);
        String token = prefs.getStoreString(Prefs.AUTH_TOKAN);
        // The stored id and token are checked by fetching that profile from the server and
        // comparing its email.
        assertEquals(email, post("viewProfile", "userId", "" + userId, "authToken", token).get("email").getAsString());

        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        // OK starts MainActivity and also finishes the register screen.
        assertEquals(MainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        assertTrue(register.isFinishing());

        RegisterActivity again = fill(Robolectric.buildActivity(RegisterActivity.class).setup().get(),
                "Sam Other", email, "secret2", "secret2");
        again.findViewById(R.id.checkBoxIv).performClick();
        again.findViewById(R.id.continueLl).performClick();
        // Signing up again with the same email, but another name and password, is refused with a
        // toast.
        waitFor(() -> "This e-mail is already registered.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(userId, prefs.getStoreInt(Prefs.USER_ID));
        // The refused attempt leaves the first account's id and token in Prefs untouched.
        assertEquals(token, prefs.getStoreString(Prefs.AUTH_TOKAN));
    }

    @Test
    public void signUpRefusesAnEmptyOrNonJsonReply() throws Exception {
        JsonObject user = signIn("Rey");
        int folder = as(user, "addFolderName", "memoryType", "document", "folderName", "Replies").get("folderId").getAsInt();
        // Uploads an empty file and a 3-byte file; their URLs then serve as the sign-up replies in
        // the loop below.
        upload(user, folder, "document", 0, "empty.txt");
        upload(user, folder, "document", 3, "junk.txt");
        RegisterActivity register = fill(Robolectric.buildActivity(RegisterActivity.class).setup().get(),
                "Rey Ames", "rey" + System.nanoTime() + "@example.com", "secret1", "secret1");
        register.findViewById(R.id.checkBoxIv).performClick();
        // REGISTER is a static field. Its value is saved so that finally restores it even when an
        // assertion fails; otherwise later tests would send sign-ups to a file URL.
        String url = Webservices.REGISTER;
        try {
            for (JsonElement reply : as(user, "listMemoriesbyfiltertype", "folderId", "" + folder, "filtertype", "document").getAsJsonArray("memoryList")) {
                // Points the register endpoint at an uploaded file, so the sign-up request goes to
                // that file's URL.
                Webservices.REGISTER = reply.getAsJsonObject().get("fileName").getAsString();
                int toasts = ShadowToast.shownToastCount();
                register.findViewById(R.id.continueLl).performClick();
                // Counting toasts, instead of reading the latest one, keeps the second pass from
                // matching the Error! toast the first pass left behind.
                waitFor(() -> ShadowToast.shownToastCount() > toasts);
                assertEquals("Error!", ShadowToast.getTextOfLatestToast());
            }
        } finally {
            Webservices.REGISTER = url;
        }
        // A failed reply stores nothing, so the signed-in user's id stays in Prefs.
        assertEquals(user.get("userId").getAsInt(), Prefs.getInstance(register).getStoreInt(Prefs.USER_ID));
    }

    @Test
    public void signUpChecksFieldsInOrder() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Each row holds the four field values and the toast expected. Each row fixes only the
        // earlier checks, so the row order is the check order. For example, "Al" fails the
        // name-length check where "Alice" passes, and a single space counts as an empty email.
        Object[][] steps = {
                {"", "", "", "", R.string.enter_name},
                {"Al", "", "", "", R.string.fullname_condi_check},
                {"Alice", " ", "", "", R.string.enter_email},
                {"Alice", "alice@", "", "", R.string.email_condi_check},
                {"Alice", "alice@example.com", "", "", R.string.enter_password},
                {"Alice", "alice@example.com", "secret1", "", R.string.enter_confirm},
                {"Alice", "alice@example.com", "secret1", "secret2", R.string.password_not_match},
                {"Alice", "alice@example.com", "secret1", "secret1", R.string.terms_condi_check}};
        for (Object[] step : steps) {
            fill(register, (String) step[0], (String) step[1], (String) step[2], (String) step[3]);
            register.findViewById(R.id.continueLl).performClick();
            assertEquals(register.getString((Integer) step[4]), ShadowToast.getTextOfLatestToast());
        }
        // Exactly one toast per click shows that each tap stopped at a single check.
        assertEquals(steps.length, ShadowToast.shownToastCount());
        // The checkbox toggles: checked then unchecked again still refuses.
        register.findViewById(R.id.checkBoxIv).performClick();
        // The second tap unchecks the box again.
        register.findViewById(R.id.checkBoxIv).performClick();
        register.findViewById(R.id.continueLl).performClick();
        assertEquals(register.getString(R.string.terms_condi_check), ShadowToast.getTextOfLatestToast());
        // No dialog was shown at all, so none of these taps got as far as a request.
        assertNull("no request was sent", ShadowDialog.getLatestDialog());
    }

    @Test
    public void termsAndPrivacyLinksOpenHelpActivityWithThatPage() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        TextView terms = register.findViewById(R.id.temsTv);
        Spanned text = (Spanned) terms.getText();
        // The test expects the first two spans to be Terms of Service and then Privacy Policy.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        String[][] pages = {{"Terms of Service", "terms"}, {"Privacy Policy", "privacy"}};
        for (int i = 0; i < 2; i++) {
            assertEquals(pages[i][0], text.subSequence(text.getSpanStart(links[i]), text.getSpanEnd(links[i])).toString());
            String title = pages[i][0];
            // Calling onClick directly skips touch handling; the span starts HelpActivity with a
            // type extra.
            links[i].onClick(terms);
            Intent intent = shadowOf(register).getNextStartedActivity();
            assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(pages[i][1], intent.getStringExtra("type"));
            // The started intent is replayed into a new HelpActivity, which must load the page
            // whose heading matches the link.
            HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
            waitFor(() -> shownHtml(help).contains("<h2>" + title + "</h2>"));
        }
    }

    @Test
    public void helpTabOpensTermsAndPrivacyPages() throws Exception {
        signIn("Hana");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.helpLl).performClick();
        // Commits the help fragment that the tab tap queued, so termsRowTv exists before it is
        // clicked.
        main.getSupportFragmentManager().executePendingTransactions();
        main.findViewById(R.id.termsRowTv).performClick();
        waitFor(() -> shownHtml(main).contains("<h2>Terms of Service</h2>"));
        // Back leaves the terms page so the help list's privacy row can be tapped.
        main.onBackPressed();
        main.getSupportFragmentManager().executePendingTransactions();
        main.findViewById(R.id.privacyRowTv).performClick();
        waitFor(() -> shownHtml(main).contains("<h2>Privacy Policy</h2>"));
    }

    private static RegisterActivity fill(RegisterActivity register, String name, String email, String pass, String confirm) {
        ((EditText) register.findViewById(R.id.nameEdittext)).setText(name);
        ((EditText) register.findViewById(R.id.emailEdittext)).setText(email);
        ((EditText) register.findViewById(R.id.passwordEdittext)).setText(pass);
        ((EditText) register.findViewById(R.id.confirmPassEdittext)).setText(confirm);
        return register;
    }

    /** The HTML that the PrivacyFragment shown in this activity loaded, or "". */
    private static String shownHtml(FragmentActivity activity) {
        // Flushes pending transactions so a page that was just requested can be found by its tag.
        activity.getSupportFragmentManager().executePendingTransactions();
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag(MainActivity.PRIVACY_FRAGMENT);
        WebView web = page == null || page.getView() == null ? null : page.getView().findViewById(R.id.webview);
        // Returns "" until the fragment, its view and its WebView's loaded data all exist, so
        // waitFor keeps polling instead of failing on null.
        return web == null || shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }
}

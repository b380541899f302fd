/*
 * Drives the connect screen in Robolectric against the shared server stub. Each test signs users
 * up, builds invitations, connections and blocks through direct server calls as those users, then
 * starts MainActivity and taps the connect tab. Because signIn stores its user as the app's user,
 * the last user signed in, Ann in every test, is the one the app acts as. Results are checked in
 * the shown lists and dialogs, and again by asking the server as one of the users. The helpers
 * open a header and wait for its list, tap a row button and confirm its dialog, or wait for a
 * refused answer and check that the row stayed.
 */
package com.brilaro;

import android.Manifest;
import android.app.Dialog;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brilaro.fragments.ConnectFragment;
import com.brilaro.fragments.FoldersFragment;
import com.brilaro.fragments.UserMemoryFragment;
import com.brilaro.response.FolderListResponse;
import com.brilaro.utils.Global;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Invitations by e-mail and from contacts, the four connect lists, a connection's folders and memories. */
public class ConnectTest extends AppTest {

    /** The device's contacts: id, name, e-mail. */
    public static class Contacts extends Provider {
        /**
         * Static so a test can fill it before Robolectric creates the provider. Each row holds the
         * contact id, the display name and the e-mail address, in that order.
         */
        static String[][] rows;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Queries whose path begins with "/data/emails" are answered as e-mail lookups. Any
            // other path is answered as the contact list. The selection text and the projection
            // are ignored.
            boolean emails = uri.getPath().startsWith("/data/emails");
            // An e-mail lookup returns the address column only. The contact list returns the id
            // and name columns.
            MatrixCursor cursor = new MatrixCursor(emails ? new String[]{ContactsContract.CommonDataKinds.Email.DATA}
                    : new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            for (String[] row : rows) {
                if (!emails) cursor.addRow(new Object[]{row[0], row[1]});
                else if (row[0].equals(args[0])) cursor.addRow(new Object[]{row[2]});
            }
            return cursor;
        }
    }

    @Test
    public void invitesByTypedEmails() throws Exception {
        // Ann is signed in last, so the app runs as Ann and Bob is the one invited.
        JsonObject bob = signIn("Bob");
        JsonObject ann = signIn("Ann");
        View root = connect();
        // The boxes of a dialog closed with Back are not sent by the next one.
        root.findViewById(R.id.inviteEmailLl).performClick();
        Dialog closed = ShadowDialog.getLatestDialog();
        ((EditText) ((LinearLayout) closed.findViewById(R.id.emailLayout)).getChildAt(0)).setText("eve@example.com");
        closed.onBackPressed();
        root.findViewById(R.id.inviteEmailLl).performClick();
        Dialog invite = ShadowDialog.getLatestDialog();
        LinearLayout boxes = invite.findViewById(R.id.emailLayout);
        // The reopened dialog starts again with its four boxes, and all of them are empty.
        assertEquals(4, boxes.getChildCount());
        invite.findViewById(R.id.sendTv).performClick();
        // With every box blank, Send only shows a toast and closes nothing.
        assertEquals(main.getString(R.string.enter_email), ShadowToast.getTextOfLatestToast());

        // Adding a box appends a fifth one at index 4.
        invite.findViewById(R.id.addEmailIv).performClick();
        ((EditText) boxes.getChildAt(4)).setText(" " + email(bob) + " ");
        invite.findViewById(R.id.sendTv).performClick();
        waitFor(() -> "Your invitation has been sent.".equals(dialogText()));
        assertFalse(invite.isShowing());
        // Bob's invitations name Ann. Ann has sent exactly one invitation, so the address typed
        // into the discarded dialog was never sent.
        assertEquals("Ann", first(as(bob, "myInvitations"), "invitationList"));
        assertEquals(1, as(ann, "sendInvitations").getAsJsonArray("sendInvitaionList").size());
    }

    @Test
    public void invitesPickedContacts() throws Exception {
        JsonObject bob = signIn("Bob");
        JsonObject ann = signIn("Ann");
        // Bob has his registered address. Gus has an address that no user signed up with.
        Contacts.rows = new String[][]{{"1", "Bob", email(bob)}, {"2", "Gus", "gus@example.com"}};
        // Registered under the contacts authority so that the app's resolver queries reach
        // Contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Granted beforehand so the app reads contacts without asking for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        connect().findViewById(R.id.contactLl).performClick();
        // The picker's list is shown only after the contacts are read, so the test waits for it.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.listView) != null);
        Dialog pick = ShadowDialog.getLatestDialog();
        ListView contacts = pick.findViewById(R.id.listView);
        // Sending with nobody picked is refused with a toast.
        pick.findViewById(R.id.sendTv).performClick();
        assertEquals(main.getString(R.string.select_contact), ShadowToast.getTextOfLatestToast());

        assertEquals("Gus", name(contacts, 1));
        // Bob is picked. Gus is picked and then unpicked, which leaves only Bob chosen.
        contacts.getChildAt(0).performClick();
        contacts.getChildAt(1).performClick();
        contacts.getChildAt(1).performClick();
        // Scrolled rows are re-used: each shows whether its own contact is picked.
        View bobRow = contacts.getChildAt(0), gusRow = contacts.getChildAt(1);
        // Each row view is rebound to the other contact. Bob's old row must now show Gus as
        // unpicked, and Gus's old row must show Bob as picked.
        assertFalse(shownPicked(contacts, 1, bobRow));
        assertTrue(shownPicked(contacts, 0, gusRow));
        pick.findViewById(R.id.sendTv).performClick();
        waitFor(() -> "Your invitation has been sent.".equals(dialogText()));
        assertFalse(pick.isShowing());
        JsonObject sent = as(ann, "sendInvitations");
        assertEquals(1, sent.getAsJsonArray("sendInvitaionList").size());
        // Ann's sent list holds only Bob. Gus was unpicked, so no invitation went to him.
        assertEquals("Bob", first(sent, "sendInvitaionList"));
    }

    @Test
    public void fourListsAnswerInvitationsAndChangeConnections() throws Exception {
        // Bob, Cid and Dee invite Ann. Fay's invitation follows later, so she lands in the blocked
        // list after Dee.
        JsonObject bob = signIn("Bob"), cid = signIn("Cid"), dee = signIn("Dee"), fay = signIn("Fay"), ann = signIn("Ann");
        invite(bob, ann);
        invite(cid, ann);
        invite(dee, ann);
        // Ann invites an address that nobody signed up with. It is expected later in the pending
        // list.
        as(ann, "Invitebyemail", "email", "[\"eve@example.com\"]");
        View root = connect();

        // Invitations are listed Bob, Cid, Dee. Accepting Bob, declining Cid and accepting Dee
        // empties the list and leaves Bob and Dee connected.
        ListView invitations = open(root, R.id.invitationLl, R.id.invitaionListView);
        assertEquals("Bob", name(invitations, 0));
        answer(invitations, 0, R.id.acceptIv);
        waitFor(() -> invitations.getAdapter().getCount() == 2);
        answer(invitations, 0, R.id.declineIv);
        waitFor(() -> invitations.getAdapter().getCount() == 1);
        answer(invitations, 0, R.id.acceptIv);
        waitFor(() -> invitations.getAdapter().getCount() == 0);

        ListView connections = open(root, R.id.connectionLl, R.id.connectionLv);
        assertEquals("Bob", name(connections, 0));
        assertEquals("Dee", name(connections, 1));
        // Removing Bob leaves Dee. Blocking Dee then empties the connections and moves Dee to the
        // blocked list.
        answer(connections, 0, R.id.removeIv);
        waitFor(() -> connections.getAdapter().getCount() == 1);
        answer(connections, 0, R.id.blockIv);
        waitFor(() -> connections.getAdapter().getCount() == 0);

        // Fay is connected and blocked through the server, not through the app, so the blocked
        // list holds Dee first and then Fay.
        invite(fay, ann);
        as(ann, "acceptDeclineConnectionRequest", "fromUserId", id(fay), "toUserId", id(ann), "status", "Accept");
        as(ann, "blockUnblockConnections", "fromUserId", id(ann), "toUserId", id(fay), "isBlocked", "Yes");
        ListView blocked = open(root, R.id.blockedLl, R.id.blockLv);
        assertEquals("Dee", name(blocked, 0));
        // Both unblocked before either answer arrives: each answer drops its own row.
        answer(blocked, 0, R.id.unblockIv);
        answer(blocked, 1, R.id.unblockIv);
        waitFor(() -> blocked.getAdapter().getCount() == 0);
        // After unblocking, Dee and Fay are both connections again, and Dee is listed first.
        assertEquals("Dee", first(as(ann, "myConnections"), "connectionList"));
        assertEquals(2, as(ann, "myConnections").getAsJsonArray("connectionList").size());

        ListView pending = open(root, R.id.pendingLl, R.id.pendingLv);
        assertEquals("eve@example.com", name(pending, 0));
        // An invitation to an unregistered address shows its address as the name and "pending" as
        // its status label.
        assertEquals("pending", ((TextView) pending.getChildAt(0).findViewById(R.id.unblockTv)).getText().toString());

        // This header's list is closed and no invitations are left, so the tap shows a dialog
        // instead of an empty list.
        root.findViewById(R.id.invitationLl).performClick();
        waitFor(() -> "You have no invitations.".equals(dialogText()));
    }

    @Test
    public void connectionOpensItsFoldersAndMemoriesViewOnly() throws Exception {
        JsonObject bob = signIn("Bob"), ann = signIn("Ann");
        invite(bob, ann);
        // Ann accepts through the server. Bob then makes one folder and puts one small document in
        // it.
        as(ann, "acceptDeclineConnectionRequest", "fromUserId", id(bob), "toUserId", id(ann), "status", "Accept");
        int folder = as(bob, "addFolderName", "memoryType", "document", "folderName", "Notes").get("folderId").getAsInt();
        upload(bob, folder, "document", 8, "plan.txt");
        // Global.CURRENT_TYPE is static and outlives a test. It is set to all here so the
        // connection's folder grid does not depend on what an earlier test left there.
        Global.CURRENT_TYPE = Global.TYPE_ALL;
        ListView connections = open(connect(), R.id.connectionLl, R.id.connectionLv);
        // Makes the list build its row views so that row 0 exists to be clicked.
        shadowOf(connections).populateItems();
        // Clicking Bob's connection replaces the fragment with FoldersFragment, showing Bob's name
        // and folders.
        connections.performItemClick(connections.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        FoldersFragment folders = (FoldersFragment) fragment();
        assertEquals("Bob", ((TextView) folders.getView().findViewById(R.id.userNameTv)).getText().toString());
        RecyclerView grid = folders.getView().findViewById(R.id.recycler_view);
        // The grid gets its adapter only once the folder request answers.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1);
        // The grid has no child views until it is measured and laid out, and laidOut gives it room
        // for every row.
        laidOut(grid).getChildAt(0).findViewById(R.id.rootLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView memories = fragment().getView().findViewById(R.id.recycler_view);
        assertTrue(fragment() instanceof UserMemoryFragment);
        waitFor(() -> memories.getAdapter() != null && memories.getAdapter().getItemCount() == 1);
        laidOut(memories).getChildAt(0).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        // A connection's memory opens read-only: download is offered, while remove and edit are
        // hidden.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.downloadfBtnLl).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.removeBtnLl).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.editBtnLl).getVisibility());

        // Another folder starts at its first page in a list of its own; a rebuilt view shows its folder anew.
        viewer.dismiss();
        int plans = as(bob, "addFolderName", "memoryType", "document", "folderName", "Plans").get("folderId").getAsInt();
        upload(bob, plans, "document", 8, "b.txt");
        UserMemoryFragment shown = (UserMemoryFragment) fragment();
        // The folder is parsed from lenient JSON that carries only its id. Every other field keeps
        // its default.
        shown.onClickFolder(new Gson().fromJson("{fId: " + plans + "}", FolderListResponse.FolderList.class));
        // The old recycler reference now lists only b.txt, so Notes' memory is not mixed into
        // Plans' list.
        waitFor(() -> titles(memories).equals(Arrays.asList("b.txt")));
        main.getSupportFragmentManager().beginTransaction().detach(shown).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(shown).commitNow();
        // The rebuilt view lists plan.txt again. That is the folder the fragment was opened with,
        // not the one onClickFolder switched to.
        waitFor(() -> titles(shown.getView().findViewById(R.id.recycler_view)).equals(Arrays.asList("plan.txt")));
    }

    /**
     * Reads each laid-out row's title in order. It returns an empty list while the adapter is
     * still unset.
     */
    private static List<String> titles(RecyclerView memories) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; memories.getAdapter() != null && i < laidOut(memories).getChildCount(); i++) {
            titles.add(((TextView) memories.getChildAt(i).findViewById(R.id.country_name)).getText().toString());
        }
        return titles;
    }

    @Test
    public void headerCollapsesWithoutRequestAndOnlyOneListIsOpen() throws Exception {
        // Bob's invitation stays open and Cid becomes a connection, so both lists have a row.
        JsonObject bob = signIn("Bob"), cid = signIn("Cid"), ann = signIn("Ann");
        invite(bob, ann);
        invite(cid, ann);
        as(ann, "acceptDeclineConnectionRequest", "fromUserId", id(cid), "toUserId", id(ann), "status", "Accept");
        View root = connect();
        ListView invitations = open(root, R.id.invitationLl, R.id.invitaionListView);
        ListView connections = open(root, R.id.connectionLl, R.id.connectionLv);
        // Opening the connections list has closed the invitations list.
        assertEquals(View.GONE, invitations.getVisibility());

        // The test counts the shown dialogs before tapping. An unchanged count after the collapse
        // is taken as meaning no request was made.
        int dialogs = ShadowDialog.getShownDialogs().size();
        root.findViewById(R.id.connectionLl).performClick();
        assertEquals(View.GONE, connections.getVisibility());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void rowLeavesItsListOnlyOnStatusOne() throws Exception {
        // Bob's invitation is pending, Cid is connected, and Dee is connected and then blocked by
        // Ann.
        JsonObject bob = signIn("Bob"), cid = signIn("Cid"), dee = signIn("Dee"), ann = signIn("Ann");
        invite(bob, ann);
        invite(cid, ann);
        invite(dee, ann);
        for (JsonObject from : Arrays.asList(cid, dee)) {
            as(ann, "acceptDeclineConnectionRequest", "fromUserId", id(from), "toUserId", id(ann), "status", "Accept");
        }
        as(ann, "blockUnblockConnections", "fromUserId", id(ann), "toUserId", id(dee), "isBlocked", "Yes");
        View root = connect();

        ListView invitations = open(root, R.id.invitationLl, R.id.invitaionListView);
        // The invitation is denied on the server behind the shown list. The app's accept is then
        // refused, and the row must stay.
        as(ann, "acceptDeclineConnectionRequest", "fromUserId", id(bob), "toUserId", id(ann), "status", "Deny");
        refused(invitations, R.id.acceptIv);

        ListView connections = open(root, R.id.connectionLl, R.id.connectionLv);
        // Cid has already removed the connection, so Ann's remove is refused.
        as(cid, "removeConnections", "fromUserId", id(cid), "toUserId", id(ann));
        refused(connections, R.id.removeIv);

        ListView blocked = open(root, R.id.blockedLl, R.id.blockLv);
        // Dee has already removed the connection, so Ann's unblock is refused.
        as(dee, "removeConnections", "fromUserId", id(dee), "toUserId", id(ann));
        refused(blocked, R.id.unblockIv);
    }

    /** Starts MainActivity for the signed-in user and taps its connect tab; returns ConnectFragment's view. */
    private View connect() throws Exception {
        // start waits until the first request has filled the usage line. The idle that follows
        // runs the tab's fragment transaction.
        start();
        main.findViewById(R.id.connectLl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment() instanceof ConnectFragment);
        return fragment().getView();
    }

    /**
     * The list is looked up before the tap, because it exists hidden. The test waits until it
     * becomes visible, which happens once its request answers.
     */
    private static ListView open(View root, int header, int list) throws Exception {
        ListView view = root.findViewById(list);
        root.findViewById(header).performClick();
        waitFor(() -> view.getVisibility() == View.VISIBLE);
        return view;
    }

    /** Taps a row's button and OK in the dialog it asks. */
    private static void answer(ListView list, int row, int button) {
        // The rows must exist before a button in them can be clicked. The OK in the confirm dialog
        // sends the request, and this method does not wait for the reply.
        shadowOf(list).populateItems();
        list.getChildAt(row).findViewById(button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
    }

    /** The server refuses the first row's action: once its answer is in, the row is still listed. */
    private static void refused(ListView list, int button) throws Exception {
        // A reply is detected by a new log entry under the tag "Response". The row count taken
        // before the tap must be the same once that entry arrives.
        int answers = ShadowLog.getLogsForTag("Response").size();
        int rows = list.getAdapter().getCount();
        answer(list, 0, button);
        waitFor(() -> ShadowLog.getLogsForTag("Response").size() > answers);
        assertEquals(rows, list.getAdapter().getCount());
    }

    /** Binds the contact into a re-used row; whether the row shows it picked, by tick and colour alike. */
    private static boolean shownPicked(ListView contacts, int position, View row) {
        // Passing the row as the reused view rebinds it to this position. The tick and the
        // background must agree, with white meaning not picked.
        View bound = contacts.getAdapter().getView(position, row, contacts);
        boolean ticked = ((CheckBox) bound.findViewById(R.id.checkBox)).isChecked();
        assertEquals(ticked, ((ColorDrawable) bound.getBackground()).getColor() != Color.WHITE);
        return ticked;
    }

    private static String name(ListView list, int row) {
        shadowOf(list).populateItems();
        return ((TextView) list.getChildAt(row).findViewById(R.id.nameTv)).getText().toString();
    }

    private static String first(JsonObject reply, String list) {
        return reply.getAsJsonArray(list).get(0).getAsJsonObject().get("fullName").getAsString();
    }

    private static String id(JsonObject user) {
        return user.get("userId").getAsString();
    }

    private static String email(JsonObject user) {
        return user.get("email").getAsString();
    }

    private static void invite(JsonObject from, JsonObject to) throws Exception {
        // The address is sent as a one-element JSON array, and a status code of "1" is required.
        assertEquals("1", as(from, "Invitebyemail", "email", "[\"" + email(to) + "\"]").get("statusCode").getAsString());
    }
}

/*
 * Covers the parent's messages: the inbox list, reading and replying to a message, the sent items,
 * composing to a chosen teacher, and the two-tab screen. In the inbox, unread subjects are bold
 * and a download icon appears only where the message has an attachment. Reading a message marks it
 * read and can open its PDF. inbox() passes the inbox extra, message() waits for the opened
 * message's sender line, and sentItems() waits for the list's adapter, so each test starts from
 * loaded data. Several tests stop the server to check that a failed download or reply ends with a
 * toast and leaves no dialog showing.
 */
package com.pridevio.velocity.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.pridevio.velocity.ComposeNotf;
import com.pridevio.velocity.GridActivity;
import com.pridevio.velocity.NewNotifications.InboxNotificationsActivity;
import com.pridevio.velocity.NewNotifications.SentItemsActivity;
import com.pridevio.velocity.Parent_NotificationView;
import com.pridevio.velocity.Parent_Notifications;
import com.pridevio.velocity.R;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Inbox, reading and replying, sent items, compose and the tabs, against the stand-in. */
public class NotificationsTest extends Screens {

    private InboxNotificationsActivity inbox() {
        // The inbox extra "yes" is the same extra that a sent reply passes back, as the reply test
        // checks.
        return Robolectric.buildActivity(InboxNotificationsActivity.class,
                new Intent(app, InboxNotificationsActivity.class).putExtra("inbox", "yes")).setup().get();
    }

    private Parent_NotificationView message(String id) throws Exception {
        Parent_NotificationView view = Robolectric.buildActivity(Parent_NotificationView.class, new Intent(app, Parent_NotificationView.class)
                .putExtra("fromAct", "inbox").putExtra("notification_id", id)).setup().get();
        TextView from = view.findViewById(R.id.tvViewfrom);
        // The test treats the filled-in sender line as the sign that the message has been fetched
        // and shown.
        assertTrue(idleUntil(() -> from.getText().toString().equals("From : Priya Nair")));
        return view;
    }

    private RecyclerView sentItems(SentItemsActivity activity) throws Exception {
        RecyclerView list = activity.findViewById(R.id.rvSentBox);
        assertTrue(idleUntil(() -> list.getAdapter() != null));
        return list;
    }

    @Test
    public void inboxListsTheStudentsMessagesUnreadInBoldAndSearches() throws Exception {
        signIn("ST101");
        InboxNotificationsActivity activity = inbox();
        RecyclerView list = activity.findViewById(R.id.rvInbox);
        assertTrue(idleUntil(() -> list.getAdapter() != null));
        // The inbox request sends only the school and student ids; unlike the circulars request,
        // it has no class id.
        assertEquals("{\"school_id\":\"SC1634\",\"student_id\":\"ST101\"}", sent("get-parent-notifications.php").get(0));

        List<String> rows = rows(list);
        assertEquals(2, rows.size());
        // Each row reads sender, timestamp, subject and body joined by " | ", with the newer
        // message first.
        assertEquals("Priya Nair | 2026-03-02 09:15:00 | Field trip on Friday | Please send the signed consent form by Thursday.", rows.get(0));
        assertTrue(rows.get(1).startsWith("Arjun Mehta | 2026-02-20 14:05:09 | Maths test results"));
        // The first message is unread and has an attachment, so its subject is bold and its
        // download icon visible; the second is read and has no attachment, so it shows neither.
        assertEquals(Typeface.BOLD, ((TextView) list.getChildAt(0).findViewById(R.id.tvMsgSub)).getTypeface().getStyle());
        assertEquals(Typeface.NORMAL, ((TextView) list.getChildAt(1).findViewById(R.id.tvMsgSub)).getTypeface().getStyle());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.download).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.download).getVisibility());

        EditText search = activity.findViewById(R.id.search_box);
        // "unit test" matches a row whose subject does not contain it, so the filter looks beyond
        // the subject.
        search.setText("unit test");
        rows = rows(list);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).contains("Maths test results"));
        // the read row is shown in the row the unread one was bound to, and is not bold
        assertEquals(Typeface.NORMAL, ((TextView) list.getChildAt(0).findViewById(R.id.tvMsgSub)).getTypeface().getStyle());
        search.setText("");
        assertEquals(2, rows(list).size());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        Intent grid = next(activity);
        assertEquals(GridActivity.class.getName(), grid.getComponent().getClassName());
        // The up button clears the back stack: the grid intent carries exactly CLEAR_TOP and
        // CLEAR_TASK and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK, grid.getFlags());
    }

    @Test
    public void anEmptyInboxShowsTheNoDataPanelAndASearchTypedEarlyIsHarmless() throws Exception {
        signIn("ST102");
        InboxNotificationsActivity activity = inbox();
        ((EditText) activity.findViewById(R.id.search_box)).setText("trip");
        assertTrue(idleUntil(() -> activity.findViewById(R.id.laynoData).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, activity.findViewById(R.id.rvInbox).getVisibility());

        // The home button both finishes the inbox and starts the grid.
        activity.findViewById(R.id.homebutton).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(GridActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void readingAMessageMarksItReadAndOpensItsAttachment() throws Exception {
        signIn("ST101");
        Parent_NotificationView view = message("1");
        assertEquals("Subject : Field trip on Friday", ((TextView) view.findViewById(R.id.tvViewforsub)).getText().toString());
        // The date line shows only the short month and the day, followed by two spaces.
        assertEquals("Mar 02  ", ((TextView) view.findViewById(R.id.tvDate)).getText().toString());
        // Opening the message sends update-notification-status.php, and the server row's status
        // then changes to "2"; the wait is needed because this update follows the load.
        assertTrue(idleUntil(() -> server.first("notifications", "id", "1").get("status").getAsString().equals("2")));
        assertEquals("{\"school_id\":\"SC1634\",\"notification_id\":\"1\"}", sent("update-notification-status.php").get(0));

        // The attachment is saved under the external cache's Pridevio/AssignmentFiles folder and
        // opened as a PDF through the app's file provider authority; checking the file's bytes
        // shows that the served content was written.
        view.findViewById(R.id.download_file).performClick();
        Intent open = next(view);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        assertEquals("com.pridevio.velocity.GenericFileProvider", open.getData().getAuthority());
        File file = new File(app.getExternalCacheDir() + "/Pridevio/AssignmentFiles", "consent_form.pdf");
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("(consent_form.pdf)"));
    }

    @Test
    public void anInboxAttachmentIsSavedUnderItsOwnNameAndAFailedOneIsTold() throws Exception {
        signIn("ST101");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        InboxNotificationsActivity activity = inbox();
        RecyclerView list = activity.findViewById(R.id.rvInbox);
        assertTrue(idleUntil(() -> list.getAdapter() != null));
        // The returned rows are not used; the call is here so the list has child views to click.
        rows(list);
        list.getChildAt(0).findViewById(R.id.download).performClick();
        assertEquals("application/pdf", next(activity).getType());
        // Downloads from the inbox list go to the Acmeapp/downloads folder, not the message view's
        // folder, and keep the attachment's own file name.
        assertTrue(new File(app.getExternalCacheDir() + "/Acmeapp/downloads", "consent_form.pdf").isFile());

        // With the server stopped, the same tap fails, and the test waits for the failure toast.
        server.stop();
        list.getChildAt(0).findViewById(R.id.download).performClick();
        assertTrue(idleUntil(() -> ShadowToast.showedToast("Unable to download the file")));
    }

    @Test
    public void aFailedDownloadOrReplyLeavesNoDialogUp() throws Exception {
        signIn("ST101");
        Parent_NotificationView view = message("1");
        server.stop();
        view.findViewById(R.id.download_file).performClick();
        assertTrue(idleUntil(() -> ShadowToast.showedToast("Unable to download the file")));
        // Every dialog shown during the failed download must be dismissed, or this wait fails.
        assertTrue(idleUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing)));

        view.findViewById(R.id.btnReply).performClick();
        ((EditText) view.findViewById(R.id.reply_msg)).setText("Noted, thank you.");
        // The reply is sent while the server is still stopped, so it fails too and must not leave
        // a dialog up.
        view.findViewById(R.id.btnsubmitView).performClick();
        assertTrue(idleUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing)));
    }

    @Test
    public void aReplyGoesToTheSenderAndLeadsBackToTheInbox() throws Exception {
        signIn("ST101");
        Parent_NotificationView view = message("1");
        view.findViewById(R.id.btnReply).performClick();
        TextView submit = view.findViewById(R.id.btnsubmitView);
        assertEquals("Send Reply", submit.getText().toString());
        EditText reply = view.findViewById(R.id.reply_msg);
        submit.performClick();
        // An empty reply is rejected with an inline error, written with a lower-case "be", unlike
        // the login screen's message.
        assertEquals("Cannot be Empty", reply.getError().toString());

        reply.setText("The signed form is in Aarav's bag.");
        submit.performClick();
        // A sent reply goes back to the inbox with its extra and shows a success toast.
        Intent back = next(view);
        assertEquals(InboxNotificationsActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("yes", back.getStringExtra("inbox"));
        assertEquals("Reply Sent Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(1, sent("replyNotification.php").size());
        JsonObject row = server.first("notifications", "message_body", "The signed form is in Aarav's bag.");
        // The stored reply goes from the student id to the original sender's id and keeps the
        // original subject.
        assertEquals("ST101 E11 Field trip on Friday", row.get("sender_id").getAsString() + " "
                + row.get("receiver_id").getAsString() + " " + row.get("subject").getAsString());
    }

    @Test
    public void theMessagesOwnReplyButtonOpensTheReplyBox() throws Exception {
        signIn("ST101");
        Parent_NotificationView view = message("1");
        TextView submit = view.findViewById(R.id.btnsubmitView);
        // Clicking the submit view before Reply opens the reply box instead of sending anything,
        // and switches its label to Send Reply.
        submit.performClick();
        assertEquals("Send Reply", submit.getText().toString());
        assertTrue(view.findViewById(R.id.reply_msg).isShown());
    }

    @Test
    public void sentItemsListWhatTheParentSentAndATapShowsIt() throws Exception {
        signIn("ST101");
        SentItemsActivity activity = Robolectric.buildActivity(SentItemsActivity.class).setup().get();
        RecyclerView list = sentItems(activity);
        List<String> rows = rows(list);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).startsWith("Priya Nair | 2026-02-25 08:00:00 | Leave on Monday"));

        // A sent-items row opens the same message view with fromAct set to "sent", which changes
        // the header to "To :" and hides the Reply button.
        list.getChildAt(0).performClick();
        Intent shown = next(activity);
        assertEquals("sent", shown.getStringExtra("fromAct"));
        Parent_NotificationView view = Robolectric.buildActivity(Parent_NotificationView.class, shown).setup().get();
        assertEquals("To : Priya Nair", ((TextView) view.findViewById(R.id.tvViewfrom)).getText().toString());
        assertEquals("Subject : Leave on Monday", ((TextView) view.findViewById(R.id.tvViewforsub)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.btnReply).getVisibility());
    }

    @Test
    public void aComposedMessageGoesToTheChosenTeacherAndShowsInSentItems() throws Exception {
        signIn("ST101");
        ComposeNotf compose = Robolectric.buildActivity(ComposeNotf.class).setup().get();
        Spinner teachers = compose.findViewById(R.id.spTeachers);
        // The spinner holds three entries, with the teachers from index 1 on; index 0 is the
        // starting selection and counts as no teacher chosen, as the next test shows.
        assertTrue(idleUntil(() -> teachers.getAdapter() != null));
        assertEquals(3, teachers.getAdapter().getCount());
        assertEquals("Arjun Mehta", teachers.getAdapter().getItem(2));

        select(teachers, 2);
        ((EditText) compose.findViewById(R.id.etSubject)).setText("Weekend homework");
        ((EditText) compose.findViewById(R.id.etMessage)).setText("Could it be a little lighter?");
        compose.findViewById(R.id.btnSend).performClick();
        // Waiting on isFinishing waits for the send to complete, since the screen closes after the
        // success toast.
        assertTrue(idleUntil(compose::isFinishing));
        assertEquals("Message Sent Successfully", ShadowToast.getTextOfLatestToast());

        SentItemsActivity activity = Robolectric.buildActivity(SentItemsActivity.class).setup().get();
        List<String> rows = rows(sentItems(activity));
        assertEquals(2, rows.size());
        // The new message is listed first, ahead of the earlier sent item; only its ends are
        // checked because its timestamp is set when it is sent.
        assertTrue(rows.get(0).startsWith("Arjun Mehta | "));
        assertTrue(rows.get(0).endsWith(" | Weekend homework | Could it be a little lighter?"));
    }

    @Test
    public void composeAsksForATeacherASubjectAndAMessage() throws Exception {
        signIn("ST101");
        ComposeNotf compose = Robolectric.buildActivity(ComposeNotf.class).setup().get();
        Spinner teachers = compose.findViewById(R.id.spTeachers);
        assertTrue(idleUntil(() -> teachers.getAdapter() != null));
        View send = compose.findViewById(R.id.btnSend);
        EditText subject = compose.findViewById(R.id.etSubject);
        EditText body = compose.findViewById(R.id.etMessage);

        send.performClick();
        assertEquals("Please Select Teacher", ShadowToast.getTextOfLatestToast());
        select(teachers, 1);
        send.performClick();
        assertEquals("Cannot be Empty", subject.getError().toString());
        subject.setText("Weekend homework");
        // A body made only of spaces counts as empty.
        body.setText("   ");
        send.performClick();
        assertEquals("Cannot be Empty", body.getError().toString());
        // settle lets pending work run, so a send that had started would be logged before the
        // check below.
        settle();
        assertTrue(sent("compose-notifications-parent.php").isEmpty());
        assertFalse(compose.isFinishing());
    }

    @Test
    public void theTabsHoldTheInboxAndSentListsAndOpenCompose() throws Exception {
        signIn("ST101");
        Parent_Notifications tabs = Robolectric.buildActivity(Parent_Notifications.class).setup().get();
        ActionBar bar = tabs.getSupportActionBar();
        // Both tab labels begin with a space.
        assertEquals(" INBOX", bar.getTabAt(0).getText());
        assertEquals(" SENT", bar.getTabAt(1).getText());
        // Both lists load at once, one per tab page, each found by its folder argument.
        RecyclerView inbox = page(tabs, "inbox"), sent = page(tabs, "sentbox");
        assertTrue(idleUntil(() -> inbox.getAdapter() != null && sent.getAdapter() != null));
        String inboxRows = rows(inbox).toString();
        String sentRows = rows(sent).toString();
        assertTrue(inboxRows.contains("Field trip on Friday") && inboxRows.contains("Maths test results"));
        // The sent page must not hold inbox messages, which shows that the two folders are queried
        // separately.
        assertTrue(sentRows.contains("Leave on Monday") && !sentRows.contains("Field trip"));

        // Selecting the second tab moves the view pager to page index 1.
        bar.selectTab(bar.getTabAt(1));
        assertEquals(1, ((ViewPager) tabs.findViewById(R.id.pager)).getCurrentItem());
        tabs.findViewById(R.id.compose_rlay).performClick();
        assertEquals(ComposeNotf.class.getName(), next(tabs).getComponent().getClassName());
    }

    /** The list of the tabs' page for the folder ("inbox" or "sentbox"). */
    private static RecyclerView page(Parent_Notifications tabs, String folder) {
        // Searches every fragment in the manager for the one whose folder argument matches;
        // fragments without arguments are skipped, and a missing page fails the test with the
        // folder's name.
        for (Fragment page : tabs.getSupportFragmentManager().getFragments()) {
            if (page.getArguments() != null && folder.equals(page.getArguments().getString("folder"))) {
                // The cast assumes the page's root view is the RecyclerView itself.
                return (RecyclerView) page.getView();
            }
        }
        throw new AssertionError("no page " + folder);
    }
}

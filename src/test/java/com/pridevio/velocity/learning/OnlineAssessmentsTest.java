/*
 * Drives the online assessments screens under Robolectric: the subjects grid opens a subject's
 * chapter list, tapping a chapter row expands its nested topic list, and a topic's button then
 * opens the pre-test screen, asks before a retake, or shows a toast. The class does not extend
 * ServerTest, so no sign-in or server tables are set up here. The helpers row and text bind
 * adapter rows off-screen and read their labels. topicsOfChapter walks the full path from the
 * Science card on each call and hands the opened chapters activity back through a one-element
 * array, so a test can check which activity that screen starts next.
 */
package com.pridevio.velocity.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.velocity.R;
import com.pridevio.velocity.OnlineAssesments.ChaptersListActivity;
import com.pridevio.velocity.OnlineAssesments.PreTestActivity;
import com.pridevio.velocity.OnlineAssesments.SubjectsListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Online assessments as the code has them: subjects, a subject's chapters and topics, the pre-test information. */
@RunWith(RobolectricTestRunner.class)
public class OnlineAssessmentsTest {

    /**
     * A fresh holder is created and bound for the position, so a row can be read and clicked even
     * though the RecyclerView was never laid out; view type 0 is always requested.
     */
    static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * A missing id, or a view that is not a TextView, throws here and so fails the test.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The topics of a chapter, opened from the Science card: each chapter lists its own one topic. */
    private RecyclerView topicsOfChapter(int chapter, ChaptersListActivity[] opened) {
        // Science is expected at grid position 1 of the 8 subject cards.
        SubjectsListActivity subjects = Robolectric.buildActivity(SubjectsListActivity.class).setup().get();
        RecyclerView grid = subjects.findViewById(R.id.rvSubjectgrid);
        assertEquals(8, grid.getAdapter().getItemCount());
        View science = row(grid, 1);
        assertEquals("Science", text(science, R.id.tvSubjectName));
        // Robolectric only records the intent a click starts, so the chapters activity is built
        // from that intent by hand.
        science.findViewById(R.id.cvItem).performClick();
        Intent next = shadowOf(subjects).getNextStartedActivity();
        assertEquals(ChaptersListActivity.class.getName(), next.getComponent().getClassName());

        // Java returns a single value, so the activity goes out through opened[0] while the topics
        // list is the return value; callers need the activity to read what it starts.
        ChaptersListActivity chapters = Robolectric.buildActivity(ChaptersListActivity.class, next).setup().get();
        opened[0] = chapters;
        assertEquals("Science", chapters.getSupportActionBar().getTitle());
        RecyclerView list = chapters.findViewById(R.id.rvListOfChapters);
        assertEquals(7, list.getAdapter().getItemCount());
        // Chapter numbers start at 1 and adapter positions at 0, so chapter 2 is read from
        // position 1.
        View row = row(list, chapter - 1);
        assertEquals("Chapter - " + chapter, text(row, R.id.tvHeaderTitle));
        // Tapping layChapter expands the row in place: its nested rvTopicTests turns visible and
        // holds exactly one topic.
        row.findViewById(R.id.layChapter).performClick();
        RecyclerView topics = row.findViewById(R.id.rvTopicTests);
        assertEquals(View.VISIBLE, topics.getVisibility());
        assertEquals(1, topics.getAdapter().getItemCount());
        return topics;
    }

    @Test
    public void aTopicToTakeOpensItsPreTestInformation() {
        // A one-element array that topicsOfChapter fills with the chapters activity it opened.
        ChaptersListActivity[] chapters = new ChaptersListActivity[1];
        RecyclerView topics = topicsOfChapter(2, chapters);
        View green = row(topics, 0);
        // Chapter 2's topic is one to take: its button reads Test, and the pre-test screen started
        // from it shows the status Take.
        assertEquals("Topic - 2 Parts Of Speech - 2", text(green, R.id.tvTopicName));
        assertEquals("Test", text(green, R.id.isAvailable));
        green.findViewById(R.id.isAvailable).performClick();

        Intent next = shadowOf(chapters[0]).getNextStartedActivity();
        assertEquals(PreTestActivity.class.getName(), next.getComponent().getClassName());
        PreTestActivity preTest = Robolectric.buildActivity(PreTestActivity.class, next).setup().get();
        assertEquals("2", text(preTest.getWindow().getDecorView(), R.id.tvChapterNo));
        assertEquals("Chapter - 2", text(preTest.getWindow().getDecorView(), R.id.tvChapterName));
        assertEquals("Topic - 2 Parts Of Speech - 2", text(preTest.getWindow().getDecorView(), R.id.tvTopicName));
        assertEquals("Take", text(preTest.getWindow().getDecorView(), R.id.tvTopicStatus));
        // Only the prefix is compared; the id value itself is left unchecked.
        assertTrue(text(preTest.getWindow().getDecorView(), R.id.tvTopicId).startsWith("Topic Id - "));
    }

    @Test
    public void aRetakeAsksFirstAndAnUnassignedTopicIsNotAvailable() {
        // Chapter 3's topic has been taken before, so its button reads ReTake and a confirmation
        // dialog comes first.
        ChaptersListActivity[] chapters = new ChaptersListActivity[1];
        RecyclerView topics = topicsOfChapter(3, chapters);
        View red = row(topics, 0);
        assertEquals("ReTake", text(red, R.id.isAvailable));

        red.findViewById(R.id.isAvailable).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are You Sure! You want to Retake?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // The negative button must start nothing; the looper is idled so the dismissal runs before
        // isShowing is checked.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(confirm.isShowing());
        assertNull(shadowOf(chapters[0]).getNextStartedActivity());

        // A second tap builds a new dialog; this time the positive button starts the pre-test
        // screen with the status Re-Take.
        red.findViewById(R.id.isAvailable).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(chapters[0]).getNextStartedActivity();
        PreTestActivity preTest = Robolectric.buildActivity(PreTestActivity.class, next).setup().get();
        assertEquals("Topic - 3 Parts Of Speech - 3", text(preTest.getWindow().getDecorView(), R.id.tvTopicName));
        assertEquals("Re-Take", text(preTest.getWindow().getDecorView(), R.id.tvTopicStatus));

        // Chapter 1 is reached through a new subjects screen, which overwrites chapters[0]; its
        // topic is not assigned, so the tap only shows a toast.
        View yellow = row(topicsOfChapter(1, chapters), 0);
        assertEquals("Not Assigned", text(yellow, R.id.isAvailable));
        yellow.findViewById(R.id.isAvailable).performClick();
        assertEquals("Not Available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecycledChapterRowShowsTheStateOfTheChapterItNowHolds() {
        // Expansion must follow the chapter a holder shows, not the holder: one holder is bound to
        // chapter 2 and expanded, then rebound to chapter 4, which was never expanded, and then to
        // chapter 1, which was expanded earlier through a different holder.
        ChaptersListActivity[] chapters = new ChaptersListActivity[1];
        topicsOfChapter(1, chapters);
        RecyclerView list = chapters[0].findViewById(R.id.rvListOfChapters);
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, 1);
        holder.itemView.findViewById(R.id.layChapter).performClick();
        RecyclerView topics = holder.itemView.findViewById(R.id.rvTopicTests);
        list.getAdapter().bindViewHolder(holder, 3);
        // Position 3 was never tapped, so the topics list reused from chapter 2's expansion must
        // be hidden again.
        assertEquals(View.GONE, topics.getVisibility());
        list.getAdapter().bindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, topics.getVisibility());
        // The same nested list, now rebound, must show chapter 1's topic rather than chapter 2's.
        assertEquals("Topic - 1 Parts Of Speech - 1", text(row(topics, 0), R.id.tvTopicName));
    }
}

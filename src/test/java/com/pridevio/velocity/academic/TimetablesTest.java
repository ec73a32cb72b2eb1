/*
 * Drives the class timetable and exam timetable screens for signed-in students and reads the
 * rendered rows back. The class timetable is a two-level list: days are the groups, and each day's
 * child holds a ListView of lessons with subject, teacher, start time and end time. The exam
 * timetable adds one LinearLayout row per day, and each day's exam list stays collapsed until its
 * header is touched. ST103 has no exams and gets the no-data panel instead.
 */
package com.pridevio.velocity.academic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.velocity.Examtimetable;
import com.pridevio.velocity.R;
import com.pridevio.velocity.ServerTest;
import com.pridevio.velocity.Timetable;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The TIME TABLE and EXAM TIMETABLE tiles against the stand-in. */
public class TimetablesTest extends ServerTest {

    /**
     * Casts without checking, so an id that is absent from the row fails the test with a
     * NullPointerException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void timetableShowsEachDaysLessons() throws Exception {
        signIn("ST101");
        Timetable screen = Robolectric.buildActivity(Timetable.class).setup().get();
        ExpandableListView days = screen.findViewById(R.id.expandlist);
        assertTrue(idleUntil(() -> days.getExpandableListAdapter() != null));
        // The only request is the class timetable for the student's school and class C5A, logged
        // as the endpoint name followed by the JSON body.
        assertEquals("getClassTimetable.php {\"school_id\":\"SC1634\",\"class_id\":\"C5A\"}", server.requests.get(0));

        ExpandableListAdapter adapter = days.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        assertEquals("Monday", text(adapter.getGroupView(0, false, null, days), R.id.textViewName1));
        assertEquals("Tuesday", text(adapter.getGroupView(1, false, null, days), R.id.textViewName1));

        // Child 0 of each day group wraps all of that day's lessons in one ListView with id listt.
        ListView monday = adapter.getChildView(0, 0, true, null, days).findViewById(R.id.listt);
        ListAdapter lessons = monday.getAdapter();
        assertEquals(2, lessons.getCount());
        View english = lessons.getView(0, null, monday);
        assertEquals("English", text(english, R.id.textViewTitle11));
        assertEquals("Anita Verma", text(english, R.id.textViewTitle22));
        // Times are shown in 12-hour form with AM or PM, as the Tuesday lesson's 01:30 PM to 02:15
        // PM also shows.
        assertEquals("09:00 AM", text(english, R.id.textViewTitle3));
        assertEquals("09:45 AM", text(english, R.id.textViewTitle4));
        ListView tuesday = adapter.getChildView(1, 0, true, null, days).findViewById(R.id.listt);
        View science = tuesday.getAdapter().getView(0, null, tuesday);
        assertEquals("01:30 PM", text(science, R.id.textViewTitle3));
        assertEquals("02:15 PM", text(science, R.id.textViewTitle4));
    }

    @Test
    public void examTimetableDaysOpenToTheirExams() throws Exception {
        signIn("ST101");
        Examtimetable screen = Robolectric.buildActivity(Examtimetable.class).setup().get();
        LinearLayout list = screen.findViewById(R.id.linear_listview);
        assertTrue(idleUntil(() -> list.getChildCount() > 0));
        // Once rows are added, the shimmer placeholder and the rllay no-data panel are both
        // hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.shimmerFrame).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.rllay).getVisibility());
        assertEquals(2, list.getChildCount());

        View tuesday = list.getChildAt(1);
        assertEquals("Tuesday", text(tuesday, R.id.textViewName));
        ViewGroup exams = tuesday.findViewById(R.id.linear_scroll);
        assertEquals(View.GONE, exams.getVisibility());
        // each day opens on its own touch, whether or not another day is open
        View monday = list.getChildAt(0);
        // A bare ACTION_DOWN on the header is enough to expand a day; no ACTION_UP or click is
        // sent.
        monday.findViewById(R.id.linearFirst).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(View.VISIBLE, monday.findViewById(R.id.linear_scroll).getVisibility());
        tuesday.findViewById(R.id.linearFirst).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(View.VISIBLE, exams.getVisibility());
        assertEquals(2, exams.getChildCount());
        // Each exam line is the date, four spaces, then the subject; the second text holds the
        // exam's note.
        assertEquals("2021-09-14    Mathematics", text(exams.getChildAt(0), R.id.textViewTitle));
        assertEquals("Bring a geometry box", text(exams.getChildAt(0), R.id.textViewTitle2));
        assertEquals("2021-09-14    Science", text(exams.getChildAt(1), R.id.textViewTitle));
    }

    @Test
    public void examTimetableWithNoExamsShowsTheNoDataPanel() throws Exception {
        signIn("ST103");
        Examtimetable screen = Robolectric.buildActivity(Examtimetable.class).setup().get();
        // With no exams the rllay panel shows, the rlay content hides and no day rows are added.
        assertTrue(idleUntil(() -> screen.findViewById(R.id.rllay).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, screen.findViewById(R.id.rlay).getVisibility());
        assertEquals(0, ((LinearLayout) screen.findViewById(R.id.linear_listview)).getChildCount());
    }
}

/*
 * Drives the calendar screen against the test server for a signed-in student, with two tests. One
 * reads the events tab's rows, taps the second row and checks the detail screen that the tap
 * opens. The other selects the holidays tab first and does the same for a holiday. Both tabs are
 * fragments whose list has the id evhlist. rowsOf lays the window out and waits for a tab's list
 * to get an adapter before ListRows reads its rows, and list finds that view by fragment class.
 */
package com.pridevio.velocity.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pridevio.velocity.EventsFragment;
import com.pridevio.velocity.Full_desc_holidays;
import com.pridevio.velocity.FulldescofEventsHolidays;
import com.pridevio.velocity.HolidaysFragment;
import com.pridevio.velocity.R;
import com.pridevio.velocity.ServerTest;
import com.pridevio.velocity.calenderModule.Callendar_updated;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The grid's CALENDAR: events and holidays tabs, and one of each in full. */
public class CalendarTest extends ServerTest {
    /**
     * Each test sets this before calling rowsOf or list, and both of those read it, so an activity
     * must be built first.
     */
    private Callendar_updated calendar;

    /** The rows of the tab's list once the fragment of the given class has its answer. */
    private List<String> rowsOf(Class<? extends Fragment> tab) throws Exception {
        // Lays out the whole window at 1080 x 2000, so the views inside the pager get a size
        // before the wait below looks for the tab's list.
        View decor = calendar.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 2000);
        // Checks that the list exists before asking for its adapter, so getAdapter is never called
        // on null while the fragment has no view yet.
        assertTrue(idleUntil(() -> list(tab) != null && list(tab).getAdapter() != null));
        return ListRows.of(list(tab));
    }

    /**
     * Both tabs' fragments use the same list id, so the fragment class is what tells them apart.
     * This returns the first attached match that has a view, or null while none does.
     */
    private ListView list(Class<? extends Fragment> tab) {
        for (Fragment fragment : calendar.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment) && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.evhlist);
            }
        }
        return null;
    }

    /**
     * The view must exist in the activity's layout and be a TextView, or the cast or getText call
     * throws.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void eventsTabListsTheClassEventsAndATapShowsOneInFull() throws Exception {
        signIn("ST103");
        calendar = Robolectric.buildActivity(Callendar_updated.class).setup().get();
        assertEquals(Arrays.asList("Annual Day | 2025-12-20", "Science Fair | 2025-11-14"), rowsOf(EventsFragment.class));
        ListView events = list(EventsFragment.class);
        // Position and id are both 1, the second row, Science Fair. The intent must carry that
        // event's id, EV2.
        events.performItemClick(events.getChildAt(1), 1, 1);
        Intent next = shadowOf(calendar).getNextStartedActivity();
        assertEquals(FulldescofEventsHolidays.class.getName(), next.getComponent().getClassName());
        assertEquals("EV2", next.getStringExtra("event_id"));

        FulldescofEventsHolidays event = Robolectric.buildActivity(FulldescofEventsHolidays.class, next).setup().get();
        assertTrue(idleUntil(() -> text(event, R.id.title).length() > 0));
        assertEquals("Science Fair", text(event, R.id.title));
        assertEquals("From : 2025-11-14", text(event, R.id.startdate));
        assertEquals("09:30", text(event, R.id.starttime));
        assertEquals("To : 2025-11-15", text(event, R.id.enddate));
        assertEquals("Class 8 projects on show.", text(event, R.id.desc));
        // Back is expected to start the calendar activity again rather than only finish, so the
        // next started intent names Callendar_updated.
        event.onBackPressed();
        assertEquals(Callendar_updated.class.getName(), shadowOf(event).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void holidaysTabListsTheSchoolHolidaysAndATapShowsOneInFull() throws Exception {
        signIn("ST101");
        calendar = Robolectric.buildActivity(Callendar_updated.class).setup().get();
        // Selects the second action bar tab. The next line checks that the pager followed to page
        // 1.
        calendar.getSupportActionBar().selectTab(calendar.getSupportActionBar().getTabAt(1));
        assertEquals(1, ((ViewPager) calendar.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(Arrays.asList("Diwali | 2025-10-20", "Christmas | 2025-12-25"), rowsOf(HolidaysFragment.class));
        // ST101 sees one event where ST103 saw two, so the list depends on the signed-in student.
        // Reading it here also needs the events fragment to still have its view while the holidays
        // page is current.
        assertEquals(Arrays.asList("Annual Day | 2025-12-20"), rowsOf(EventsFragment.class));
        ListView holidays = list(HolidaysFragment.class);
        // Taps row 0, Diwali, whose id HD1 must arrive under holiday_id rather than event_id.
        holidays.performItemClick(holidays.getChildAt(0), 0, 0);
        Intent next = shadowOf(calendar).getNextStartedActivity();
        assertEquals(Full_desc_holidays.class.getName(), next.getComponent().getClassName());
        assertEquals("HD1", next.getStringExtra("holiday_id"));

        Full_desc_holidays holiday = Robolectric.buildActivity(Full_desc_holidays.class, next).setup().get();
        assertTrue(idleUntil(() -> text(holiday, R.id.title).length() > 0));
        assertEquals("Diwali", text(holiday, R.id.title));
        // Only the end date is checked for a holiday, with the same "To : " prefix as the event
        // screen.
        assertEquals("To : 2025-10-22", text(holiday, R.id.enddate));
        assertEquals("Diwali holidays.", text(holiday, R.id.desc));
    }
}

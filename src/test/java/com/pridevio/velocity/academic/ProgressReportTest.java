/*
 * Exercises the progress-report screens after student ST101 signs in. It covers the report-card
 * list fetched per academic year, the PDF each row downloads and opens, and two graph screens fed
 * with the marks page the server returns. reports() and graphPage() build the signed-in screens.
 * The marks test writes the fetched graph page into shared preferences before building
 * Graph_updated, and the screen reads its marks from that store. The empty-store test builds the
 * graph without signing in or storing anything.
 */
package com.pridevio.velocity.academic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.google.gson.Gson;
import com.pridevio.velocity.GraphView;
import com.pridevio.velocity.Graph_updated;
import com.pridevio.velocity.R;
import com.pridevio.velocity.ServerTest;
import com.pridevio.velocity.activities.ProgressnewActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The PROGRESS REPORT tile, the marks graph and the web graph against the stand-in. */
public class ProgressReportTest extends ServerTest {

    /**
     * Sign-in must come first, because the first request the screen sends, checked at index 0
     * below, already carries ST101 as student_id.
     */
    private ProgressnewActivity reports() throws Exception {
        signIn("ST101");
        return Robolectric.buildActivity(ProgressnewActivity.class).setup().get();
    }

    /** The graph page GraphView loads for the signed-in student. */
    private String graphPage() throws Exception {
        // Builds GraphView, takes the URL its WebView last loaded, fetches that URL directly and
        // returns the URL and the body joined by a newline, so callers split on \n and read index
        // 0 as the URL and index 1 as the page.
        GraphView screen = Robolectric.buildActivity(GraphView.class).setup().get();
        String url = shadowOf((WebView) screen.findViewById(R.id.parent_webView1)).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream()) {
            return url + "\n" + new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Collects each bar's y value in entry order, so a whole series can be compared with a list in
     * one assertion.
     */
    private static List<Float> values(BarDataSet set) {
        List<Float> values = new ArrayList<>();
        for (BarEntry entry : set.getYVals()) {
            values.add(entry.getVal());
        }
        return values;
    }

    @Test
    public void reportCardsDownloadAndOpenAsPdf() throws Exception {
        ProgressnewActivity screen = reports();
        ListView list = screen.findViewById(R.id.progressList);
        assertTrue(idleUntil(() -> list.getAdapter() != null));
        // Academic year 7 is what the screen asks for before the user picks any year.
        assertTrue(server.requests.get(0).contains("\"student_id\":\"ST101\",\"academic_year\":\"7\""));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        View term1 = list.getAdapter().getView(0, null, list);
        assertEquals("Term 1", ((TextView) term1.findViewById(android.R.id.text1)).getText().toString());

        // Clicking a row saves its card in the external cache under Velocity
        // Parent/ProgressReports as T1.pdf for the first row, then opens it with a content URI
        // from the file provider, where the space becomes %20.
        term1.performClick();
        assertTrue(idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null));
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        assertEquals("content://com.pridevio.velocity.GenericFileProvider/external_cache/Velocity%20Parent/ProgressReports/T1.pdf",
                open.getData().toString());
        File pdf = new File(screen.getExternalCacheDir(), "Velocity Parent/ProgressReports/T1.pdf");
        // ISO-8859-1 maps each byte to one char, so the PDF bytes read back intact and the check
        // only needs the name (ST101_term1.pdf) to appear among them.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).contains("(ST101_term1.pdf)"));

        list.getAdapter().getView(1, null, list).performClick();
        assertTrue(idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null));
        assertTrue(shadowOf(screen).getNextStartedActivity().getData().toString().endsWith("/ProgressReports/T2.pdf"));
        // The second card comes from its own GET /files/report_ST101_T2, so each row fetches its
        // own file.
        assertTrue(server.requests.contains("GET /files/report_ST101_T2"));
    }

    @Test
    public void aYearWithoutReportsShowsTheNoDataPanel() throws Exception {
        ProgressnewActivity screen = reports();
        assertTrue(idleUntil(() -> ((ListView) screen.findViewById(R.id.progressList)).getAdapter() != null));
        // Picking the spinner's second year sends request 1 with academic year 8; that year has no
        // reports, so the list hides and nodataLay shows.
        select(screen.findViewById(R.id.academic_year), 1);
        assertTrue(idleUntil(() -> screen.findViewById(R.id.nodataLay).getVisibility() == View.VISIBLE));
        assertTrue(server.requests.get(1).contains("\"academic_year\":\"8\""));
        assertEquals(View.GONE, screen.findViewById(R.id.progressList).getVisibility());
    }

    @Test
    public void webGraphLoadsTheClassTypesPageFromTheServer() throws Exception {
        signIn("ST101");
        String[] page = graphPage().split("\n");
        // The WebView URL carries school id, registration id and password as query parameters.
        assertEquals(baseUrl + "get-cbse-graph.php?school_id=SC1634&reg_id=VPS101&password=2015-04-12", page[0]);
        // Index 1 of the page is JSON. The first Term 1 subject under exam_marks holds the
        // student's percentage, the class average and the top score.
        JSONObject english = new JSONObject(page[1]).getJSONObject("exam_marks").getJSONArray("Term 1").getJSONObject(0);
        assertEquals("English 82 88 94", english.getString("subject_name") + " " + english.getInt("percentage")
                + " " + english.getInt("avgScore") + " " + english.getInt("topScore"));
    }

    @Test
    public void marksGraphShowsStudentClassAverageAndTopperPerExam() throws Exception {
        signIn("ST101");
        // the store as Graph_updated parses it: the graph page's marks, escaped and quoted
        app.getSharedPreferences("Progreaa_report_data", Context.MODE_PRIVATE).edit()
                .putString("graph_data", new Gson().toJson(graphPage().split("\n")[1])).commit();
        Graph_updated screen = Robolectric.buildActivity(Graph_updated.class).setup().get();
        Spinner exams = screen.findViewById(R.id.terms);
        BarChart chart = screen.findViewById(R.id.chart);
        // Three spinner items: the Select Exam prompt at position 0, then the two exams.
        assertEquals(3, exams.getCount());
        assertEquals("Select Exam", exams.getItemAtPosition(0));
        assertTrue(idleUntil(() -> chart.getData() != null));

        // Before any pick the chart shows the first exam. It has one x value per subject and three
        // data sets in this order: student percentage, class average and top score. English 82, 88
        // and 94 match the web page's JSON.
        BarData term1 = chart.getData();
        assertEquals(List.of("English", "Mathematics"), term1.getXVals());
        assertEquals(List.of(82f, 91f), values(term1.getDataSets().get(0)));
        assertEquals(List.of(88f, 83f), values(term1.getDataSets().get(1)));
        assertEquals(List.of(94f, 91f), values(term1.getDataSets().get(2)));

        // Position 2, the second exam, replaces the chart data with a new BarData holding only
        // English at 78.
        select(exams, 2);
        assertTrue(idleUntil(() -> chart.getData() != term1));
        assertEquals(List.of("English"), chart.getData().getXVals());
        assertEquals(List.of(78f), values(chart.getData().getDataSets().get(0)));
        BarData term2 = chart.getData();
        // Going back to the prompt at position 0 leaves the chart as it was, so the prompt is not
        // treated as an exam.
        select(exams, 0);
        assertEquals(term2, chart.getData());
    }

    @Test
    public void marksGraphWithAnEmptyStoreShowsNothing() throws Exception {
        // With no sign-in and nothing stored, the screen still sets up, but its spinner has no
        // adapter and its chart has no data.
        Graph_updated screen = Robolectric.buildActivity(Graph_updated.class).setup().get();
        assertNull(((Spinner) screen.findViewById(R.id.terms)).getAdapter());
        assertNull(((BarChart) screen.findViewById(R.id.chart)).getData());
    }
}

/*
 * Draws a grouped bar chart of exam marks from JSON stored under graph_data in the
 * Progreaa_report_data shared preferences. onCreate unescapes and parses that text and lists each
 * key of its exam_marks object in a spinner after a leading "Select Exam" entry. Each spinner
 * selection looks up that exam's array and rebuilds three bar sets: the student's percentage, the
 * class average and the top score. The chart has one bar group per subject and uses the shared
 * subjects list as its x-axis labels.
 */
package com.pridevio.velocity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.pridevio.velocity.model.SubjectMarks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class Graph_updated extends AppCompatActivity {
    SharedPreferences prefs;
    TextView backButton;
    JSONObject examMarks;
    BarChart chart;
    Spinner termsSpinner;


    HashMap<String, ArrayList<SubjectMarks>> marksByExam = new HashMap<>();
    /**
     * Shared with getSubjects and cleared at the start of each selection, so it holds the labels
     * of the most recent selection.
     */
    ArrayList<String> subjects = new ArrayList<>();
    /**
     * Index 0 is the "Select Exam" placeholder, so spinner position n maps to the exam key
     * examNames.get(n).
     */
    ArrayList<String> examNames = new ArrayList<>();

    private ArrayList<String> getSubjects() {
        return subjects;
    }

    /**
     * Must not be called before prefs is assigned in onCreate. A missing key yields the
     * empty-string default, and the null check also turns a null into an empty string.
     */
    public String getPreference(String key) {
        String data = prefs.getString(key, "");
        if (data == null) return "";
        return data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView. The action bar is then hidden
        // separately, because the fullscreen flag alone does not remove it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_graph_updated);
        getSupportActionBar().hide();

        chart = (BarChart) findViewById(R.id.chart);
        termsSpinner = (Spinner) findViewById(R.id.terms);

        backButton = (TextView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        prefs = getSharedPreferences(
                "Progreaa_report_data", Context.MODE_PRIVATE);

        examNames.add("Select Exam");


        try {
            Log.e("progress_datavvvvbvb ", "bb" + getPreference("graph_data").replaceAll("\\\\", ""));

            // The stored JSON is escaped and wrapped in quotes: drop the backslashes and the outer characters
            String graphJson = getPreference("graph_data").replaceAll("\\\\", "").substring(1, getPreference("graph_data").replaceAll("\\\\", "").length() - 1);

            // Example of the unescaping step: a stored value "{\"exam_marks\":{...}}" loses every
            // backslash, becoming "{"exam_marks":{...}}", and substring then removes the outer
            // quotes. Backslashes inside the values are stripped as well.
            JSONObject graphData = new JSONObject(graphJson);
            examMarks = graphData.getJSONObject("exam_marks");


            Log.e("progress_datavvv ", examMarks.toString());
            // Exam names are added in the iteration order of keys(), which sets their spinner
            // order.
            Iterator<String> iterator = examMarks.keys();

            while (iterator.hasNext()) {
                examNames.add(iterator.next());
            }


            ArrayAdapter adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, examNames);
            termsSpinner.setAdapter(adapter);
            // Preselects the first real exam rather than the placeholder when at least one exam
            // exists.
            if (examNames.size() > 1)
                termsSpinner.setSelection(1);

            termsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {

                        // Choosing the placeholder at position 0 looks up a "Select Exam" key.
                        // When that key is absent, getJSONArray throws and the catch below only
                        // logs, so the previous chart stays.
                        JSONArray examMarksArray = examMarks.getJSONArray(examNames.get(position));
                        ArrayList<SubjectMarks> marksList = new ArrayList<>();
                        subjects.clear();
                        ArrayList<BarEntry> studentSet = new ArrayList<>();
                        ArrayList<BarEntry> classAvgSet = new ArrayList<>();
                        ArrayList<BarEntry> topperSet = new ArrayList<>();
                        // Bar index a ties each triple of entries to subjects.get(a), so the
                        // labels and all three sets must be filled in the same loop order.
                        for (int a = 0; a < examMarksArray.length(); a++) {
                            JSONObject examdata = examMarksArray.getJSONObject(a);
                            subjects.add(examdata.getString("subject_name"));

                            Log.e("graphdata", "" + examdata.getLong("percentage")+" - data - "+examdata.getString("percentage"));
                            // getLong truncates fractional marks, so a percentage of 87.6 plots as
                            // 87. The same applies to avgScore and topScore.
                            BarEntry studentEntry = new BarEntry(examdata.getLong("percentage"), a);
                            BarEntry classAvgEntry = new BarEntry(examdata.getLong("avgScore"), a);
                            BarEntry topperEntry = new BarEntry(examdata.getLong("topScore"), a);

                            studentSet.add(studentEntry);
                            classAvgSet.add(classAvgEntry);
                            topperSet.add(topperEntry);
                        }
                        BarDataSet studentDataSet = new BarDataSet(studentSet, "Student Scored");
                        studentDataSet.setColor(getResources().getColor(R.color.title1));

                        BarDataSet classAvgDataSet = new BarDataSet(classAvgSet, "Class Avg");
                        classAvgDataSet.setColor(getResources().getColor(R.color.title2));

                        BarDataSet topperDataSet = new BarDataSet(topperSet, "Topper");
                        topperDataSet.setColor(getResources().getColor(R.color.title));

                        ArrayList dataSets = new ArrayList<>();
                        dataSets.add(studentDataSet);
                        dataSets.add(classAvgDataSet);
                        dataSets.add(topperDataSet);

                        // BarData takes the subject names as x-axis labels and draws the three
                        // sets as grouped bars, in the order they were added.
                        BarData barData = new BarData(getSubjects(), dataSets);


                        chart.setData(barData);
                        chart.setDescription("");
                        // Animates both axes over 2000 ms each, and invalidate forces a redraw
                        // with the new data.
                        chart.animateXY(2000, 2000);
                        chart.invalidate();

                    } catch (Exception e) {
                        Log.e("graphdata", e.toString());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        } catch (Exception e) {
            // Any parse failure lands here, including an empty graph_data, where substring(1, -1)
            // throws. In that case the spinner has no adapter and the chart stays empty.
            Log.v("Null pointer exception ", e.toString());
        }

    }

}

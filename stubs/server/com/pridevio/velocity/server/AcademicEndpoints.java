/*
 * Stand-in endpoints of the school's web server for the academic screens: the class timetable, the
 * exam timetable, the progress report cards (PDFs under <base URL>files/) and the marks graph pages.
 * State from seed-academic.json beside this file.
 */
package com.pridevio.velocity.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

public class AcademicEndpoints {
    private final SchoolServer server;

    public AcademicEndpoints(SchoolServer server) {
        this.server = server;
        server.load("seed-academic.json");
        server.on("getClassTimetable.php", this::classTimetable);
        server.on("get-exam-timetable.php", this::examTimetable);
        server.on("get-updated-exam-results.php", this::examResults);
        server.on("get-cbse-graph.php", this::graph);
        server.on("get-others-graph.php", this::graph);
        server.on("get-state-graph.php", this::graph);
    }

    /** The rows of a table for the request's school and class (or student). */
    private List<JsonObject> rows(String table, JsonObject request, String key) {
        List<JsonObject> rows = server.where(table, "school_id", SchoolServer.text(request, "school_id"));
        rows.removeIf(r -> !SchoolServer.text(r, key).equals(SchoolServer.text(request, key)));
        return rows;
    }

    /** The class's periods grouped by day (in seed order): subject, teacher, start and end time. */
    JsonObject classTimetable(JsonObject request) {
        if (server.first("schools", "school_id", SchoolServer.text(request, "school_id")) == null) {
            return SchoolServer.status("failed");
        }
        JsonObject days = new JsonObject();
        for (JsonObject row : rows("class_timetable", request, "class_id")) {
            String day = SchoolServer.text(row, "day");
            if (!days.has(day)) {
                days.add(day, new JsonArray());
            }
            JsonObject lesson = new JsonObject();
            for (String key : new String[]{"subject_name", "teacher_name", "start_time", "end_time"}) {
                lesson.add(key, row.get(key));
            }
            days.getAsJsonArray(day).add(lesson);
        }
        JsonObject answer = SchoolServer.status("success");
        answer.add("class_timetable", days);
        return answer;
    }

    /** The class's exams grouped by day, each with its date and notes; count the number of exams. */
    JsonObject examTimetable(JsonObject request) {
        if (server.first("schools", "school_id", SchoolServer.text(request, "school_id")) == null) {
            return SchoolServer.status("failed");
        }
        List<JsonObject> exams = rows("exam_timetable", request, "class_id");
        JsonObject days = new JsonObject();
        for (JsonObject row : exams) {
            String day = SchoolServer.text(row, "day");
            if (!days.has(day)) {
                days.add(day, new JsonArray());
            }
            JsonObject exam = new JsonObject();
            for (String key : new String[]{"subject_name", "exam_date", "notes"}) {
                exam.add(key, row.get(key));
            }
            days.getAsJsonArray(day).add(exam);
        }
        JsonObject answer = SchoolServer.status("success");
        answer.addProperty("count", String.valueOf(exams.size()));
        answer.add("time_table", days);
        return answer;
    }

    /** The student's report cards of the academic year: a stored PDF (manual) or one made per exam (dynamic). */
    JsonObject examResults(JsonObject request) {
        if (server.first("schools", "school_id", SchoolServer.text(request, "school_id")) == null) {
            JsonObject failed = SchoolServer.status("failed");
            failed.addProperty("count", 0);
            return failed;
        }
        List<JsonObject> cards = rows("report_cards", request, "student_id");
        cards.removeIf(r -> !SchoolServer.text(r, "academic_year").equals(SchoolServer.text(request, "academic_year")));
        JsonArray exams = new JsonArray();
        for (JsonObject card : cards) {
            JsonObject exam = new JsonObject();
            for (String key : new String[]{"examtype_id", "type_of_exam", "url_type", "reportcard"}) {
                exam.add(key, card.get(key));
            }
            exams.add(exam);
        }
        JsonObject answer = SchoolServer.status("success");
        answer.addProperty("count", exams.size());
        answer.addProperty("manual_url", server.baseUrl() + "files/");
        answer.addProperty("dynamic_url", server.baseUrl() + "files/report_" + SchoolServer.text(request, "student_id") + "_");
        answer.add("exams", exams);
        return answer;
    }

    /**
     * The graph page of the student with the request's school and registration id: per exam and
     * subject the student's percentage, the class average and the topper's percentage.
     */
    JsonObject graph(JsonObject request) {
        JsonObject student = null;
        for (JsonObject s : server.where("students", "school_id", SchoolServer.text(request, "school_id"))) {
            if (SchoolServer.text(s, "student_reg_id").equals(SchoolServer.text(request, "reg_id"))) {
                student = s;
            }
        }
        if (student == null) {
            return SchoolServer.status("failed");
        }
        JsonObject marks = new JsonObject();
        for (JsonObject row : server.where("exam_marks", "student_id", SchoolServer.text(student, "student_id"))) {
            String exam = SchoolServer.text(row, "exam");
            String subject = SchoolServer.text(row, "subject_name");
            int sum = 0, count = 0, top = 0;
            for (JsonObject other : server.where("exam_marks", "class_id", SchoolServer.text(row, "class_id"))) {
                if (SchoolServer.text(other, "exam").equals(exam) && SchoolServer.text(other, "subject_name").equals(subject)) {
                    int percentage = other.get("percentage").getAsInt();
                    sum += percentage;
                    count++;
                    top = Math.max(top, percentage);
                }
            }
            JsonObject mark = new JsonObject();
            mark.addProperty("subject_name", subject);
            mark.addProperty("percentage", row.get("percentage").getAsInt());
            mark.addProperty("avgScore", Math.round((float) sum / count));
            mark.addProperty("topScore", top);
            if (!marks.has(exam)) {
                marks.add(exam, new JsonArray());
            }
            marks.getAsJsonArray(exam).add(mark);
        }
        JsonObject answer = SchoolServer.status("success");
        answer.add("exam_marks", marks);
        return answer;
    }
}

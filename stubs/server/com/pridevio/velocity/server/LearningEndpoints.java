/*
 * The school server's learning endpoints (stand-in): homework diary, assignments, subjects, homework
 * submissions and their remarks, online classes and attendance, digital content and chapters, the
 * online exam timetable, its settings and answer sheets. State from seed-learning.json; submissions
 * are kept and listed back.
 */
package com.pridevio.velocity.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LearningEndpoints {
    private final SchoolServer server;

    public LearningEndpoints(SchoolServer server) {
        this.server = server;
        server.load("seed-learning.json");
        server.on("homework.php", this::homework);
        server.on("assignments_listview.php", this::assignments);
        server.on("get_subjects.php", this::subjects);
        server.on("addHomeworkImageSubmission.php", r -> addSubmission(r, "homework_submissions", "1"));
        server.on("addHomeworkPdfSubmissionBase64.php", r -> addSubmission(r, "homework_submissions", "2"));
        server.on("getStudentHomeworkSubmissions.php", this::submissions);
        server.on("parent_online_classes.php", this::onlineClasses);
        server.on("student_online_class_attendance.php", this::attendance);
        server.on("getDigitalContent.php", this::digitalContent);
        server.on("getSubjectChapters.php", this::chapters);
        server.on("get-online-exam-timetable.php", this::examTimetable);
        server.on("getOnlineExamGeneralSettings.php", this::examSettings);
        server.on("addAnswersheetImageSubmission.php", r -> addSubmission(r, "answer_sheets", "1"));
        server.on("addAnswersheetPdfSubmissionBase64.php", r -> addSubmission(r, "answer_sheets", "2"));
    }


    private JsonObject student(JsonObject request) {
        JsonObject student = server.first("students", "student_id", SchoolServer.text(request, "student_id"));
        String school = SchoolServer.text(request, "school_id");
        return student != null && (school.isEmpty() || school.equals(SchoolServer.text(student, "school_id"))) ? student : null;
    }

    /** Rows of a table for the student's school and class. */
    private List<JsonObject> ofClass(String table, JsonObject student) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : server.where(table, "class_id", SchoolServer.text(student, "class_id"))) {
            if (SchoolServer.text(row, "school_id").equals(SchoolServer.text(student, "school_id"))) {
                rows.add(row);
            }
        }
        return rows;
    }

    private String subjectName(String subjectId) {
        JsonObject subject = server.first("subjects", "subject_id", subjectId);
        return subject == null ? "" : SchoolServer.text(subject, "subject_name");
    }

    /** The class's homework diary, grouped by its dd/MM/yyyy dates. */
    JsonObject homework(JsonObject request) {
        JsonObject student = student(request);
        if (student == null) {
            return SchoolServer.status("failed");
        }
        JsonObject byDate = new JsonObject();
        int count = 0;
        for (JsonObject row : ofClass("homework", student)) {
            String date = SchoolServer.text(row, "date");
            if (!byDate.has(date)) {
                byDate.add(date, new JsonArray());
            }
            JsonObject item = new JsonObject();
            item.addProperty("subject_name", subjectName(SchoolServer.text(row, "subject_id")));
            item.addProperty("notes", SchoolServer.text(row, "notes"));
            item.addProperty("class_notes", SchoolServer.text(row, "class_notes"));
            byDate.getAsJsonArray(date).add(item);
            count++;
        }
        JsonObject answer = SchoolServer.status("success");
        answer.addProperty("count", count);
        if (count > 0) {
            answer.add("subjects", byDate);
        }
        return answer;
    }

    /** The assignments (newest first) of the class of the student with that registration id; none: "No Data". */
    JsonObject assignments(JsonObject request) {
        JsonObject student = null;
        for (JsonObject s : server.where("students", "student_reg_id", SchoolServer.text(request, "reg_id"))) {
            if (SchoolServer.text(s, "school_id").equals(SchoolServer.text(request, "school_id"))) {
                student = s;
            }
        }
        if (student == null) {
            return SchoolServer.status("failed");
        }
        JsonArray list = new JsonArray();
        for (JsonObject row : ofClass("assignments", student)) {
            JsonObject item = row.deepCopy();
            item.addProperty("subject_name", subjectName(SchoolServer.text(row, "subject_id")));
            list.add(item);
        }
        if (list.size() == 0) {
            return SchoolServer.status("No Data");
        }
        List<JsonElement> newestFirst = new ArrayList<>();
        list.forEach(newestFirst::add);
        newestFirst.sort((a, b) -> SchoolServer.text(b.getAsJsonObject(), "date").compareTo(SchoolServer.text(a.getAsJsonObject(), "date")));
        list = new JsonArray();
        newestFirst.forEach(list::add);
        JsonObject answer = SchoolServer.status("success");
        answer.addProperty("imageUri", server.baseUrl() + "files/");
        answer.add("assignments", list);
        return answer;
    }

    JsonObject subjects(JsonObject request) {
        JsonObject student = student(request);
        JsonArray list = new JsonArray();
        if (student != null) {
            for (JsonObject row : ofClass("subjects", student)) {
                JsonObject item = new JsonObject();
                item.addProperty("subject_id", SchoolServer.text(row, "subject_id"));
                item.addProperty("subject_name", SchoolServer.text(row, "subject_name"));
                list.add(item);
            }
        }
        JsonObject answer = SchoolServer.status(student == null ? "failed" : "success");
        answer.addProperty("count", list.size());
        answer.add("subjects", list);
        return answer;
    }

    /**
     * Keeps a submission (category "1": base64 JPEGs joined by commas, "2": one base64 PDF) of a
     * student of the school, for a subject of the student's class (homework) or an exam of it.
     */
    JsonObject addSubmission(JsonObject request, String table, String category) {
        JsonObject student = student(request);
        boolean exam = table.equals("answer_sheets");
        String subjectId = SchoolServer.text(request, "subject_id");
        String examId = SchoolServer.text(request, "exam_id");
        boolean known = student != null && (exam
                ? ofClass("online_exams", student).stream().anyMatch(e -> SchoolServer.text(e, "exam_id").equals(examId))
                : ofClass("subjects", student).stream().anyMatch(s -> SchoolServer.text(s, "subject_id").equals(subjectId)));
        String files = SchoolServer.text(request, "files");
        if (!known || files.isEmpty()) {
            return SchoolServer.status("failed");
        }
        int id = server.table(table).size() + 1;
        List<String> names = new ArrayList<>();
        String[] parts = category.equals("1") ? files.split(",") : new String[]{files};
        for (int i = 0; i < parts.length; i++) {
            byte[] data = Base64.getMimeDecoder().decode(parts[i]);
            boolean pdf = new String(data, 0, Math.min(4, data.length)).equals("%PDF");
            if (category.equals("2") != pdf) {
                return SchoolServer.status("failed");
            }
            names.add((exam ? "answer_" : "hw_") + SchoolServer.text(student, "student_id") + "_" + id
                    + (pdf ? ".pdf" : "_" + (i + 1) + ".jpg"));
        }
        JsonObject row = new JsonObject();
        row.addProperty("submission_id", id);
        row.addProperty("school_id", SchoolServer.text(student, "school_id"));
        row.addProperty("student_id", SchoolServer.text(student, "student_id"));
        row.addProperty(exam ? "exam_id" : "subject_id", exam ? examId : subjectId);
        row.addProperty("category", category);
        row.addProperty("files", String.join(",", names));
        row.addProperty("comments", "");
        row.addProperty("created_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        server.table(table).add(row);
        return SchoolServer.status("success");
    }

    /** The student's homework submissions, newest first, with the teachers' remarks and their subjects. */
    JsonObject submissions(JsonObject request) {
        JsonObject student = student(request);
        JsonArray homework = new JsonArray();
        Map<String, String> subjects = new LinkedHashMap<>();
        if (student != null) {
            for (JsonObject row : server.where("homework_submissions", "student_id", SchoolServer.text(student, "student_id"))) {
                JsonObject item = row.deepCopy();
                String subjectId = SchoolServer.text(row, "subject_id");
                item.addProperty("subject_name", subjectName(subjectId));
                subjects.put(subjectId, subjectName(subjectId));
                homework.add(item);
            }
        }
        JsonArray newestFirst = new JsonArray();
        for (int i = homework.size() - 1; i >= 0; i--) {
            newestFirst.add(homework.get(i));
        }
        JsonArray subjectList = new JsonArray();
        for (Map.Entry<String, String> subject : subjects.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("subject_id", subject.getKey());
            item.addProperty("subject_name", subject.getValue());
            subjectList.add(item);
        }
        JsonObject answer = SchoolServer.status(student == null ? "failed" : "success");
        answer.addProperty("count", newestFirst.size());
        answer.addProperty("images_path", server.baseUrl() + "files");
        answer.add("subjects", subjectList);
        answer.add("homework", newestFirst);
        return answer;
    }

    /** The class's online classes ("success" 1), a live one available to join; none: "success" 4. */
    JsonObject onlineClasses(JsonObject request) {
        JsonObject student = student(request);
        JsonArray classes = new JsonArray();
        if (student != null) {
            for (JsonObject row : ofClass("online_classes", student)) {
                JsonObject item = row.deepCopy();
                item.addProperty("subject_name", subjectName(SchoolServer.text(row, "subject_id")));
                item.addProperty("availability", String.valueOf(SchoolServer.text(row, "status").equals("live")));
                classes.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", classes.size() > 0 ? 1 : 4);
        answer.add("classes", classes);
        return answer;
    }

    /** Marks the student present in a live class of theirs. */
    JsonObject attendance(JsonObject request) {
        JsonObject student = student(request);
        JsonObject online = null;
        if (student != null) {
            for (JsonObject row : ofClass("online_classes", student)) {
                if (SchoolServer.text(row, "id").equals(SchoolServer.text(request, "details_id"))
                        && SchoolServer.text(row, "online_class_id").equals(SchoolServer.text(request, "online_id"))) {
                    online = row;
                }
            }
        }
        if (online == null || !SchoolServer.text(online, "status").equals("live")) {
            return SchoolServer.status("failed");
        }
        JsonObject row = new JsonObject();
        for (String key : new String[]{"details_id", "online_id", "student_id", "school_id", "class_id", "attd_date"}) {
            row.addProperty(key, SchoolServer.text(request, key));
        }
        server.table("online_class_attendance").add(row);
        return SchoolServer.status("success");
    }

    /** The class's digital content and the subjects it covers. */
    JsonObject digitalContent(JsonObject request) {
        JsonObject student = student(request);
        if (student == null) {
            return SchoolServer.status("failed");
        }
        JsonArray items = new JsonArray();
        JsonArray subjects = new JsonArray();
        List<String> seen = new ArrayList<>();
        for (JsonObject row : ofClass("digital_content", student)) {
            items.add(row);
            String subjectId = SchoolServer.text(row, "master_class_subject_id");
            if (!seen.contains(subjectId)) {
                seen.add(subjectId);
                JsonObject subject = new JsonObject();
                subject.addProperty("master_class_subject_id", subjectId);
                subject.addProperty("subject_name", subjectName(subjectId));
                subjects.add(subject);
            }
        }
        JsonObject answer = SchoolServer.status("success");
        answer.addProperty("vimeo_url", server.baseUrl() + "video/");
        answer.addProperty("images_path", server.baseUrl() + "files");
        answer.add("digital_content", items);
        answer.add("subjects", subjects);
        return answer;
    }

    JsonObject chapters(JsonObject request) {
        JsonArray chapters = new JsonArray();
        for (JsonObject row : server.where("chapters", "master_class_subject_id", SchoolServer.text(request, "master_class_subject_id"))) {
            if (SchoolServer.text(row, "school_id").equals(SchoolServer.text(request, "school_id"))) {
                chapters.add(row);
            }
        }
        JsonObject answer = SchoolServer.status("success");
        answer.add("chapters", chapters);
        return answer;
    }

    /** The class's online exams, each marked as submitted once the student's answer sheet is kept. */
    JsonObject examTimetable(JsonObject request) {
        JsonObject student = student(request);
        if (student == null) {
            return SchoolServer.status("failed");
        }
        JsonArray exams = new JsonArray();
        for (JsonObject row : ofClass("online_exams", student)) {
            JsonObject item = row.deepCopy();
            item.addProperty("subject_name", subjectName(SchoolServer.text(row, "subject_id")));
            boolean submitted = false;
            for (JsonElement sheet : server.table("answer_sheets")) {
                submitted |= SchoolServer.text(sheet.getAsJsonObject(), "exam_id").equals(SchoolServer.text(row, "exam_id"))
                        && SchoolServer.text(sheet.getAsJsonObject(), "student_id").equals(SchoolServer.text(student, "student_id"));
            }
            item.addProperty("submitted", submitted ? "yes" : "no");
            exams.add(item);
        }
        JsonObject answer = SchoolServer.status("success");
        answer.addProperty("count", exams.size());
        answer.add("exams", exams);
        return answer;
    }

    JsonObject examSettings(JsonObject request) {
        JsonObject settings = server.first("online_exam_settings", "school_id", SchoolServer.text(request, "school_id"));
        if (settings == null) {
            return SchoolServer.status("failed");
        }
        JsonObject answer = settings.deepCopy();
        answer.addProperty("status", "success");
        return answer;
    }
}

/*
 * Stand-in endpoints for the grid's screens: profile, attendance, settings (password), calendar (events,
 * holidays), showcase albums; the school's social links (served with the school details by GridEndpoints).
 * State: seed-screens.json.
 */
package com.pridevio.velocity.server;

import static com.pridevio.velocity.server.SchoolServer.status;
import static com.pridevio.velocity.server.SchoolServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;


public class ScreenEndpoints {
    private final SchoolServer server;

    public ScreenEndpoints(SchoolServer server) {
        this.server = server;
        server.load("seed-screens.json");
        server.on("get-student-info.php", this::studentInfo);
        server.on("get-parent-absents.php", this::absents);
        server.on("get-student-absents-report.php", this::absentsReport);
        server.on("parent-change-pwd.php", this::changePassword);
        server.on("get-events.php", r -> list(r, "events", true));
        server.on("get-holidays.php", r -> list(r, "holidays", false));
        server.on("get-event-details.php", r -> details(r, "events", "event_id", "event"));
        server.on("get-holiday-details.php", r -> details(r, "holidays", "holiday_id", "holiday"));
        server.on("get-showcase.php", this::showcase);
        server.on("get-post-images.php", this::postImages);
    }

    /** The student of the request's school, or null. */
    private JsonObject student(JsonObject request) {
        return server.student(text(request, "school_id"), text(request, "student_id"));
    }

    JsonObject studentInfo(JsonObject request) {
        JsonObject student = student(request);
        if (student == null) {
            JsonObject answer = status("failed");
            answer.addProperty("message", "Student not found");
            return answer;
        }
        JsonObject info = new JsonObject();
        for (String key : new String[]{"student_id", "first_name", "last_name", "student_reg_id", "dob", "gender",
                "parent_name", "parent_mobile", "parent_email"}) {
            info.addProperty(key, text(student, key));
        }
        info.addProperty("class_name", text(server.first("classes", "class_id", text(student, "class_id")), "class_name"));
        JsonObject profile = server.first("profiles", "student_id", text(student, "student_id"));
        for (String key : new String[]{"address", "blood_group", "admission_date"}) {
            info.addProperty(key, profile == null ? "" : text(profile, key));
        }
        JsonObject answer = status("success");
        answer.add("student_info", info);
        return answer;
    }

    JsonObject absents(JsonObject request) {
        JsonArray absents = new JsonArray();
        for (JsonObject row : server.where("absences", "student_id", text(request, "student_id"))) {
            if (text(row, "school_id").equals(text(request, "school_id"))) {
                absents.add(row);
            }
        }
        JsonObject answer = status("success");
        answer.addProperty("count", absents.size());
        answer.add("absents", absents);
        return answer;
    }

    /** Per month of the school's working days: the student's absent and present days, and the totals. */
    JsonObject absentsReport(JsonObject request) {
        JsonObject student = student(request);
        if (student == null) {
            return status("failed");
        }
        JsonArray report = new JsonArray();
        int working = 0, absent = 0;
        for (JsonObject month : server.where("working_days", "school_id", text(request, "school_id"))) {
            int days = month.get("days").getAsInt(), absentDays = 0;
            for (JsonObject row : server.where("absences", "student_id", text(student, "student_id"))) {
                absentDays += text(row, "date").startsWith(text(month, "month")) ? 1 : 0;
            }
            JsonObject line = new JsonObject();
            line.addProperty("month", text(month, "month_name"));
            line.addProperty("working_days", days);
            line.addProperty("absent_days", absentDays);
            line.addProperty("present_days", days - absentDays);
            report.add(line);
            working += days;
            absent += absentDays;
        }
        JsonObject answer = status("success");
        answer.add("report", report);
        answer.addProperty("total_working_days", working);
        answer.addProperty("total_absent_days", absent);
        answer.addProperty("percentage", working == 0 ? "0" : String.format("%.1f", 100.0 * (working - absent) / working));
        return answer;
    }

    JsonObject changePassword(JsonObject request) {
        JsonObject student = student(request);
        JsonObject answer;
        if (student == null || !text(student, "password").equals(text(request, "old_password"))) {
            answer = status("failed");
            answer.addProperty("message", "Old password is incorrect");
        } else {
            student.addProperty("password", text(request, "new_password"));
            answer = status("success");
            answer.addProperty("message", "Password changed successfully");
        }
        return answer;
    }

    /** The school's events (all classes or the request's class) or holidays. */
    JsonObject list(JsonObject request, String table, boolean byClass) {
        JsonArray rows = new JsonArray();
        for (JsonObject row : server.where(table, "school_id", text(request, "school_id"))) {
            if (!byClass || text(row, "class_id").isEmpty() || text(row, "class_id").equals(text(request, "class_id"))) {
                rows.add(row);
            }
        }
        JsonObject answer = status("success");
        answer.addProperty("count", rows.size());
        answer.add(table, rows);
        return answer;
    }

    JsonObject details(JsonObject request, String table, String idKey, String name) {
        JsonObject row = server.first(table, idKey, text(request, idKey));
        if (row == null || !text(row, "school_id").equals(text(request, "school_id"))) {
            return status("failed");
        }
        JsonObject answer = status("success");
        answer.add(name, row);
        return answer;
    }

    /** The school's albums, each with its number of images. */
    JsonObject showcase(JsonObject request) {
        JsonArray albums = new JsonArray();
        for (JsonObject row : server.where("showcase", "school_id", text(request, "school_id"))) {
            JsonObject album = row.deepCopy();
            album.addProperty("image_count", server.where("showcase_images", "post_id", text(row, "post_id")).size());
            albums.add(album);
        }
        JsonObject answer = status("success");
        answer.addProperty("count", albums.size());
        answer.add("showcase", albums);
        return answer;
    }

    JsonObject postImages(JsonObject request) {
        JsonObject post = server.first("showcase", "post_id", text(request, "post_id"));
        if (post == null || !text(post, "school_id").equals(text(request, "school_id"))) {
            return status("failed");
        }
        JsonArray images = new JsonArray();
        for (JsonObject row : server.where("showcase_images", "post_id", text(post, "post_id"))) {
            images.add(text(row, "image"));
        }
        JsonObject answer = status("success");
        answer.addProperty("images_path", server.baseUrl() + "files");
        answer.add("images", images);
        return answer;
    }
}

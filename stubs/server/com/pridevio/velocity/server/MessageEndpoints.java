/*
 * The school server stand-in's messaging endpoints: notifications in and out per student, the class's
 * teachers, circulars with attachments, support tickets with categories, assigned employees, comments
 * and images. State: seed-messages.json beside this file (plus the core seed's schools, classes and
 * students). Files are served by SchoolServer under <base URL>files/.
 */
package com.pridevio.velocity.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class MessageEndpoints {
    private static final DateTimeFormatter STORED = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);

    private final SchoolServer server;

    public MessageEndpoints(SchoolServer server) {
        this.server = server;
        server.load("seed-messages.json");
        server.on("get-parent-notifications.php", this::inbox);
        server.on("get-parent-sent-notifications.php", this::sent);
        server.on("getNotification.php", this::notification);
        server.on("update-notification-status.php", this::markRead);
        server.on("replyNotification.php", this::send);
        server.on("compose-notifications-parent.php", this::send);
        server.on("get-teachers.php", this::teachers);
        server.on("getCirculars.php", this::circulars);
        server.on("get-issue-categories.php", this::categories);
        server.on("getParentSupportTickets.php", this::tickets);
        server.on("getSupportTicketDetails.php", this::ticket);
        server.on("addSupportTicketComments.php", this::comment);
        server.on("raise-support-ticket.php", this::raise);
    }

    // ---- notifications ----

    /** The student's received notifications, newest first; unread ones carry status 1. */
    JsonObject inbox(JsonObject request) {
        JsonArray rows = new JsonArray();
        for (JsonObject n : newestFirst(mine("notifications", request, "receiver_id"))) {
            JsonObject row = new JsonObject();
            row.addProperty("id", text(n, "id"));
            row.addProperty("first_name", name(text(n, "sender_id")));
            row.addProperty("time", text(n, "created_date"));
            row.addProperty("subject", text(n, "subject"));
            row.addProperty("message_body", text(n, "message_body"));
            row.addProperty("status", Integer.parseInt(text(n, "status")));
            row.addProperty("sender_id", text(n, "sender_id"));
            row.addProperty("receiver_id", text(n, "receiver_id"));
            row.addProperty("upload_file", text(n, "upload_file"));
            row.addProperty("sender_profile_pic", picture(text(n, "sender_id")));
            rows.add(row);
        }
        return list(rows, "notifications", "files");
    }

    /** What the student's parent sent, newest first, addressed by the receiver's name. */
    JsonObject sent(JsonObject request) {
        JsonArray rows = new JsonArray();
        for (JsonObject n : newestFirst(mine("notifications", request, "sender_id"))) {
            JsonObject row = new JsonObject();
            row.addProperty("id", text(n, "id"));
            row.addProperty("to_address", name(text(n, "receiver_id")));
            row.addProperty("time", text(n, "created_date"));
            row.addProperty("subject", text(n, "subject"));
            row.addProperty("message_body", text(n, "message_body"));
            rows.add(row);
        }
        return list(rows, "notifications", "files");
    }

    JsonObject notification(JsonObject request) {
        JsonObject n = server.first("notifications", "id", text(request, "notification_id"));
        if (n == null) {
            return SchoolServer.status("failed");
        }
        JsonObject details = n.deepCopy();
        details.addProperty("sender_name", name(text(n, "sender_id")));
        details.addProperty("sender_profile_pic", picture(text(n, "sender_id")));
        JsonObject answer = SchoolServer.status("success");
        answer.addProperty("images_path", server.baseUrl() + "files/");
        answer.add("notification", details);
        return answer;
    }

    JsonObject markRead(JsonObject request) {
        JsonObject n = server.first("notifications", "id", text(request, "notification_id"));
        if (n == null || !text(n, "school_id").equals(text(request, "school_id"))) {
            return SchoolServer.status("failed");
        }
        n.addProperty("status", "2");
        return SchoolServer.status("success");
    }

    /** A reply or a new message from the parent to one of the school's employees. */
    JsonObject send(JsonObject request) {
        String school = text(request, "school_id");
        JsonObject to = server.first("employees", "id", text(request, "receiver_id"));
        if (to == null || !text(to, "school_id").equals(school) || text(request, "sender_id").isEmpty()
                || text(request, "subject").isEmpty() || text(request, "message_body").isEmpty()) {
            return SchoolServer.status("failed");
        }
        JsonObject n = new JsonObject();
        n.addProperty("id", String.valueOf(server.table("notifications").size() + 1));
        n.addProperty("school_id", school);
        n.addProperty("sender_id", text(request, "sender_id"));
        n.addProperty("receiver_id", text(to, "id"));
        n.addProperty("subject", text(request, "subject"));
        n.addProperty("message_body", text(request, "message_body"));
        n.addProperty("upload_file", "");
        n.addProperty("status", "1");
        n.addProperty("created_date", LocalDateTime.now().format(STORED));
        server.table("notifications").add(n);
        return SchoolServer.status("success");
    }

    /** The teachers of the student's class. */
    JsonObject teachers(JsonObject request) {
        JsonObject student = server.first("students", "student_id", text(request, "student_id"));
        JsonArray rows = new JsonArray();
        for (JsonObject e : server.where("employees", "school_id", text(request, "school_id"))) {
            if (student != null && text(e, "class_id").equals(text(student, "class_id"))) {
                JsonObject row = new JsonObject();
                row.addProperty("id", text(e, "id"));
                row.addProperty("first_name", text(e, "first_name"));
                row.addProperty("last_name", text(e, "last_name"));
                rows.add(row);
            }
        }
        JsonObject answer = SchoolServer.status(student == null ? "failed" : "success");
        answer.add("teachers", rows);
        return answer;
    }

    // ---- circulars ----

    /** The school's circulars for all classes or the given class, newest first. */
    JsonObject circulars(JsonObject request) {
        JsonArray rows = new JsonArray();
        for (JsonObject c : newestFirst(server.where("circulars", "school_id", text(request, "school_id")))) {
            String forClass = text(c, "class_id");
            if (forClass.isEmpty() || forClass.equals(text(request, "class_id"))) {
                rows.add(c.deepCopy());
            }
        }
        JsonObject answer = SchoolServer.status("success");
        answer.addProperty("images_path", server.baseUrl() + "files");
        answer.add("posts", rows);
        return answer;
    }

    // ---- support tickets ----

    JsonObject categories(JsonObject request) {
        JsonArray rows = new JsonArray();
        for (JsonObject c : server.where("support_categories", "school_id", text(request, "school_id"))) {
            rows.add(c.deepCopy());
        }
        JsonObject answer = SchoolServer.status(rows.size() > 0 ? "success" : "failed");
        answer.add("category_details", rows);
        return answer;
    }

    /** Status "3" asks for the closed tickets, any other for the open ones; none found: "failed". */
    JsonObject tickets(JsonObject request) {
        boolean closed = text(request, "status").equals("3");
        JsonArray rows = new JsonArray();
        for (JsonObject t : newestFirst(mine("tickets", request, "student_id"))) {
            if (text(t, "status").equals("3") == closed) {
                JsonObject student = server.first("students", "student_id", text(t, "student_id"));
                JsonObject row = t.deepCopy();
                row.addProperty("first_name", text(student, "first_name"));
                row.addProperty("class_name", className(student));
                row.addProperty("custom_date", shown(text(t, "created_date")));
                row.addProperty("category_name", category(t));
                row.addProperty("image", text(student, "image"));
                rows.add(row);
            }
        }
        JsonObject answer = SchoolServer.status(rows.size() > 0 ? "success" : "failed");
        answer.addProperty("images_path", server.baseUrl() + "files");
        answer.add("support_queries", rows);
        return answer;
    }

    JsonObject ticket(JsonObject request) {
        JsonObject t = ticketOf(request);
        if (t == null) {
            return SchoolServer.status("failed");
        }
        JsonObject student = server.first("students", "student_id", text(t, "student_id"));
        JsonObject details = t.deepCopy();
        details.addProperty("student_name", text(student, "first_name") + " " + text(student, "last_name"));
        details.addProperty("class_name", className(student));
        details.addProperty("custom_date", shown(text(t, "created_date")));
        details.addProperty("category_name", category(t));
        details.addProperty("student_pic", text(student, "image"));
        JsonArray employees = new JsonArray();
        for (JsonObject link : server.where("ticket_employees", "ticket_id", text(t, "id"))) {
            JsonObject e = server.first("employees", "id", text(link, "employee_id"));
            JsonObject row = new JsonObject();
            row.addProperty("first_name", text(e, "first_name"));
            row.addProperty("role_name", text(e, "role_name"));
            employees.add(row);
        }
        JsonArray comments = new JsonArray();
        for (JsonObject c : server.where("ticket_comments", "ticket_id", text(t, "id"))) {
            JsonObject row = new JsonObject();
            row.addProperty("first_name", name(text(c, "user_id")).split(" ")[0]);
            row.addProperty("comments", text(c, "comments"));
            row.addProperty("custom_date", shown(text(c, "created_date")));
            comments.add(row);
        }
        JsonObject answer = SchoolServer.status("success");
        answer.addProperty("images_path", server.baseUrl() + "files/");
        answer.add("ticket_details", details);
        answer.add("assigned_employees", employees);
        answer.add("comments", comments);
        return answer;
    }

    /** Adds a comment; status "3" closes the ticket with it. */
    JsonObject comment(JsonObject request) {
        JsonObject t = ticketOf(request);
        if (t == null || text(request, "comments").isEmpty()) {
            return SchoolServer.status("failed");
        }
        JsonObject c = new JsonObject();
        c.addProperty("ticket_id", text(t, "id"));
        c.addProperty("user_id", text(request, "user_id"));
        c.addProperty("comments", text(request, "comments"));
        c.addProperty("created_date", LocalDateTime.now().format(STORED));
        server.table("ticket_comments").add(c);
        if (text(request, "status").equals("3")) {
            t.addProperty("status", "3");
            t.addProperty("feedback", text(request, "comments"));
        }
        return SchoolServer.status("success");
    }

    /** A new ticket of one of the school's categories; the photos come as comma-joined Base64 JPEGs. */
    JsonObject raise(JsonObject request) {
        String school = text(request, "school_id");
        JsonObject student = server.student(school, text(request, "student_id"));
        JsonObject category = server.first("support_categories", "id", text(request, "id"));
        if (student == null || category == null
                || !text(category, "school_id").equals(school) || text(request, "description").isEmpty()) {
            return SchoolServer.status("failed");
        }
        String id = String.valueOf(server.table("tickets").size() + 1);
        List<String> files = new ArrayList<>();
        for (String image : text(request, "upload_file").split(",")) {
            if (!image.isEmpty()) {
                byte[] jpeg = Base64.getDecoder().decode(image);
                if (jpeg.length < 2 || jpeg[0] != (byte) 0xFF || jpeg[1] != (byte) 0xD8) {
                    return SchoolServer.status("failed");
                }
                files.add("ticket_" + id + "_" + (files.size() + 1) + ".jpg");
            }
        }
        JsonObject t = new JsonObject();
        t.addProperty("id", id);
        t.addProperty("school_id", school);
        t.addProperty("student_id", text(student, "student_id"));
        t.addProperty("reference_id", String.format("PS-%04d", Integer.parseInt(id)));
        t.addProperty("support_category_id", text(category, "id"));
        t.addProperty("description", text(request, "description"));
        t.addProperty("upload_file", String.join(",", files));
        t.addProperty("status", "1");
        t.addProperty("feedback", "");
        t.addProperty("created_date", LocalDateTime.now().format(STORED));
        server.table("tickets").add(t);
        return SchoolServer.status("success");
    }

    // ---- helpers ----

    private static String text(JsonObject row, String key) {
        return row == null ? "" : SchoolServer.text(row, key);
    }

    /** Rows of the request's school whose field holds the request's student. */
    private List<JsonObject> mine(String table, JsonObject request, String field) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : server.where(table, field, text(request, "student_id"))) {
            if (text(row, "school_id").equals(text(request, "school_id"))) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> rows) {
        rows.sort(Comparator.comparing((JsonObject r) -> text(r, "created_date")).reversed());
        return rows;
    }

    private JsonObject list(JsonArray rows, String key, String files) {
        JsonObject answer = SchoolServer.status("success");
        answer.addProperty("count", String.valueOf(rows.size()));
        answer.addProperty("images_path", server.baseUrl() + files);
        answer.add(key, rows);
        return answer;
    }

    /** An employee's or a student's full name. */
    private String name(String id) {
        JsonObject person = server.first("employees", "id", id);
        if (person == null) {
            person = server.first("students", "student_id", id);
        }
        return (text(person, "first_name") + " " + text(person, "last_name")).trim();
    }

    private String picture(String id) {
        JsonObject e = server.first("employees", "id", id);
        return e != null ? text(e, "profile_pic") : text(server.first("students", "student_id", id), "image");
    }

    private String className(JsonObject student) {
        return text(server.first("classes", "class_id", text(student, "class_id")), "class_name");
    }

    private String category(JsonObject ticket) {
        return text(server.first("support_categories", "id", text(ticket, "support_category_id")), "category_name");
    }

    private JsonObject ticketOf(JsonObject request) {
        JsonObject t = server.first("tickets", "id", text(request, "parent_support_query_id"));
        return t != null && text(t, "school_id").equals(text(request, "school_id")) ? t : null;
    }

    private static String shown(String stored) {
        return LocalDateTime.parse(stored, STORED).format(SHOWN);
    }
}

/*
 * The school server's endpoints behind the parents' home grid (GridActivity, Menu, SiblingActivity,
 * and the student refresh of SplashActivity): the student header, the school's menu of modules, the
 * transport trip, chat support, school details (app version, banners), the app-allowed check, logout,
 * a parent's children and the uploads of the MENU screen. State: the core seed and seed-grid.json
 * (tables grid_*); the fee dues (also behind the menu's payment_status and the fee reminder), pending
 * payments and their invoices are FeeEndpoints' (seed-fees.json).
 */
package com.pridevio.velocity.server;

import static com.pridevio.velocity.server.SchoolServer.status;
import static com.pridevio.velocity.server.SchoolServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

public class GridEndpoints {
    private final SchoolServer server;

    public GridEndpoints(SchoolServer server) {
        this.server = server;
        server.load("seed-grid.json");
        server.on("getstudent.php", this::student);
        server.on("get-school-menu.php", this::menu);
        server.on("track-trip.php", this::trackTrip);
        server.on("getChatURL.php", this::chatUrl);
        server.on("get-school-details.php", this::schoolDetails);
        server.on("getAppDetails.php", this::appDetails);
        server.on("parent-logout.php", this::logout);
        server.on("getbulkStudentDetails.php", this::bulkStudentDetails);
        server.on("get-uploads.php", this::uploads);
    }


    /** Whether a fee row of the request's student is past its due date. */
    private boolean overdue(JsonObject request) {
        for (JsonObject due : FeeEndpoints.dues(server, request)) {
            if (due.get("last_date").getAsLong() < 0) {
                return true;
            }
        }
        return false;
    }

    /** The header's student: "success" with the details, "9" once the student is deactivated, else "failed". */
    JsonObject student(JsonObject request) {
        JsonObject student = server.student(text(request, "school_id"), text(request, "student_id"));
        if (student == null) {
            return status("failed");
        }
        if (!text(student, "status").equals("1")) {
            JsonObject answer = status("9");
            answer.addProperty("message", "Your access has been withdrawn by the school");
            return answer;
        }
        JsonObject school = server.first("schools", "school_id", text(student, "school_id"));
        JsonObject details = server.first("grid_school_details", "school_id", text(student, "school_id"));
        JsonObject out = new JsonObject();
        for (String key : new String[]{"student_id", "first_name", "last_name", "class_id", "image"}) {
            out.addProperty(key, text(student, key));
        }
        out.addProperty("school_name", text(school, "school_name"));
        out.addProperty("image_url", server.baseUrl() + "images/");
        out.addProperty("fee_reminder_status",
                details != null && text(details, "fee_reminder").equals("Yes") && !FeeEndpoints.dues(server, request).isEmpty() ? "Yes" : "No");
        JsonObject answer = status("success");
        answer.add("student_details", out);
        return answer;
    }

    /**
     * The school's modules in its order, each with its restriction and a count of the student's
     * new items since last_launch_time; payment_status "due" while a fee is past its date.
     */
    JsonObject menu(JsonObject request) {
        String schoolId = text(request, "school_id");
        String studentId = text(request, "student_id");
        if (server.student(schoolId, studentId) == null) {
            return status("failed");
        }
        String since = text(request, "last_launch_time");
        JsonArray modules = new JsonArray();
        for (JsonObject row : server.where("grid_menus", "school_id", schoolId)) {
            int count = 0;
            for (JsonObject badge : server.where("grid_badges", "student_id", studentId)) {
                if (badge.get("module_id").equals(row.get("module_id")) && text(badge, "created").compareTo(since) > 0) {
                    count++;
                }
            }
            JsonObject module = new JsonObject();
            module.add("module_id", row.get("module_id"));
            module.addProperty("restriction", text(row, "restriction"));
            module.addProperty("count", count);
            modules.add(module);
        }
        JsonObject answer = status("success");
        answer.addProperty("payment_status", overdue(request) ? "due" : "paid");
        answer.add("modules", modules);
        return answer;
    }

    /** "1" with the vehicle while the student's trip runs, "2" before it starts, "0" without transport. */
    JsonObject trackTrip(JsonObject request) {
        for (JsonObject trip : server.where("grid_trips", "student_id", text(request, "studentId"))) {
            if (!text(trip, "school_id").equals(text(request, "schoolId"))) {
                continue;
            }
            if (!text(trip, "trip_status").equals("running")) {
                return status("2");
            }
            JsonObject answer = status("1");
            answer.addProperty("vehicle_type", text(trip, "vehicle_type"));
            answer.addProperty("vehicleNumber", text(trip, "vehicle_number"));
            answer.addProperty("transport_account_id", text(trip, "transport_account_id"));
            return answer;
        }
        return status("0");
    }

    /** The school's chat link ("" while no agent is on). */
    JsonObject chatUrl(JsonObject request) {
        JsonObject details = server.first("grid_school_details", "school_id", text(request, "school_id"));
        if (details == null) {
            return status("failed");
        }
        String path = text(details, "chat_url");
        JsonObject answer = status("success");
        answer.addProperty("chat_url", path.isEmpty() ? "" : server.baseUrl() + path);
        return answer;
    }

    /** The school's app version and update flags, and its banners (or gallery images). */
    JsonObject schoolDetails(JsonObject request) {
        JsonObject details = server.first("grid_school_details", "school_id", text(request, "school_id"));
        if (details == null) {
            if (server.first("schools", "school_id", text(request, "school_id")) == null) {
                return status("0");
            }
            details = new JsonObject();
            details.add("gallery", new JsonArray());
        }
        JsonObject out = new JsonObject();
        for (String key : new String[]{"app_version", "app_update_status", "app_force_update_status"}) {
            out.addProperty(key, text(details, key));
        }
        JsonObject social = server.first("school_social", "school_id", text(request, "school_id"));
        for (String key : new String[]{"facebook_link", "twitter_link", "instagram_link", "youtube_link"}) {
            out.addProperty(key, social == null ? "" : text(social, key));
        }
        JsonElement banners = details.get("banner_images");
        out.add("banner_images", banners == null ? JsonNull.INSTANCE : banners);
        JsonArray images = new JsonArray();
        for (JsonElement image : details.getAsJsonArray("gallery")) {
            images.add(server.baseUrl() + "images/" + image.getAsString());
        }
        JsonObject answer = status("1");
        answer.add("schoolDetails", out);
        answer.addProperty("image_url", server.baseUrl() + "images/banners/");
        answer.add("images", images);
        return answer;
    }

    /** Whether the school lets this app be used, and the package it should use instead. */
    JsonObject appDetails(JsonObject request) {
        JsonObject details = server.first("grid_school_details", "school_id", text(request, "school_id"));
        if (details == null) {
            return status("failed");
        }
        JsonObject app = new JsonObject();
        app.addProperty("Sk_android_app", text(details, "Sk_android_app"));
        app.addProperty("package_name", text(details, "android_package"));
        JsonObject answer = status("success");
        answer.add("appDetails", app);
        return answer;
    }

    /** Logs the device (gcm_id) of the student out: recorded in grid_logouts. */
    JsonObject logout(JsonObject request) {
        if (server.student(text(request, "school_id"), text(request, "student_id")) == null) {
            return status("failed");
        }
        JsonObject row = new JsonObject();
        for (String key : new String[]{"school_id", "student_id", "gcm_id"}) {
            row.addProperty(key, text(request, key));
        }
        server.table("logouts").add(row);
        return status("success");
    }

    /** All children of the parent's mobile in the school, with what a login stores of each. */
    JsonObject bulkStudentDetails(JsonObject request) {
        JsonArray children = new JsonArray();
        for (JsonObject student : server.where("students", "parent_mobile", text(request, "mobile"))) {
            if (!text(student, "school_id").equals(text(request, "school_id"))) {
                continue;
            }
            JsonObject school = server.first("schools", "school_id", text(student, "school_id"));
            JsonObject type = server.first("classes", "class_id", text(student, "class_id"));
            JsonObject child = new JsonObject();
            for (String key : new String[]{"student_id", "school_id", "first_name", "class_id", "user_type", "student_reg_id", "dob", "image", "status"}) {
                child.addProperty(key, text(student, key));
            }
            child.addProperty("class_name", text(type, "class_name"));
            child.addProperty("class_type", text(type, "class_type"));
            child.addProperty("school_name", text(school, "school_name"));
            child.addProperty("school_tel", text(school, "school_tel"));
            children.add(child);
        }
        JsonObject answer = status(children.size() > 0 ? "success" : "failed");
        answer.addProperty("count", children.size());
        answer.addProperty("image_url", server.baseUrl() + "images/");
        answer.add("student_details", children);
        return answer;
    }

    /** The latest upload (the MENU screen's picture) of the class. */
    JsonObject uploads(JsonObject request) {
        JsonObject latest = null;
        for (JsonObject upload : server.where("grid_uploads", "class_id", text(request, "class_id"))) {
            if (text(upload, "school_id").equals(text(request, "school_id"))
                    && (latest == null || text(upload, "posted").compareTo(text(latest, "posted")) > 0)) {
                latest = upload;
            }
        }
        if (latest == null) {
            return status("failed");
        }
        JsonObject post = new JsonObject();
        post.addProperty("title", text(latest, "title"));
        post.addProperty("uploads", text(latest, "uploads"));
        post.addProperty("posted", text(latest, "posted"));
        JsonArray posts = new JsonArray();
        posts.add(post);
        JsonObject answer = status("success");
        answer.addProperty("images_path", server.baseUrl() + "uploads/" + text(request, "school_id"));
        answer.add("posts", posts);
        return answer;
    }
}

/*
 * Stand-in for the school server's login endpoints: the schools of an app,
 * the OTP sent to a parent's mobile and its resend, the token update that logs the chosen students
 * in, and the normal login with registration id and password. State: the core seed's schools,
 * classes and students, and the table "otps" (each OTP sent, made here).
 */
package com.pridevio.velocity.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LoginEndpoints {
    private final SchoolServer server;
    private final Random random = new Random();

    public LoginEndpoints(SchoolServer server) {
        this.server = server;
        server.on("get_schools_by_package_name.php", this::schoolsByPackage);
        server.on("get-schools.php", this::schools);
        server.on("updatedParentLoginSendOtp.php", this::sendOtp);
        server.on("parentLoginResendOtp.php", this::resendOtp);
        server.on("parentLoginUpdateToken.php", this::updateToken);
        server.on("parent-login.php", this::parentLogin);
    }

    /** The schools of the app's package; none: "schools" null. */
    JsonObject schoolsByPackage(JsonObject request) {
        JsonObject answer = SchoolServer.status("success");
        JsonArray schools = list(server.where("schools", "package_name", SchoolServer.text(request, "package_name")));
        answer.add("schools", schools.size() == 0 ? JsonNull.INSTANCE : schools);
        return answer;
    }

    /** Every school, for the normal login's list. */
    JsonObject schools(JsonObject request) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement row : server.table("schools")) {
            rows.add(row.getAsJsonObject());
        }
        JsonObject answer = SchoolServer.status("success");
        answer.add("schools", list(rows));
        return answer;
    }

    /**
     * The students of the school linked to the mobile, with a new OTP (kept in "otps"); the
     * student's own status is handed on, the app decides on it.
     */
    JsonObject sendOtp(JsonObject request) {
        String schoolId = SchoolServer.text(request, "school_id");
        String mobile = SchoolServer.text(request, "mobile");
        if (schoolId.isEmpty() || mobile.isEmpty()) {
            return failed("Mandatory fields are required");
        }
        JsonObject school = server.first("schools", "school_id", schoolId);
        JsonArray details = new JsonArray();
        for (JsonObject student : server.where("students", "parent_mobile", mobile)) {
            if (SchoolServer.text(student, "school_id").equals(schoolId)) {
                JsonObject type = server.first("classes", "class_id", SchoolServer.text(student, "class_id"));
                JsonObject detail = new JsonObject();
                for (String key : new String[]{"student_id", "first_name", "parent_email", "image"}) {
                    detail.addProperty(key, SchoolServer.text(student, key));
                }
                // an active student of the seed ("1") is "0" to the app, which reads 1, 3 and 4 as inactive
                detail.addProperty("status", SchoolServer.text(student, "status").equals("1") ? "0" : "3");
                detail.addProperty("class_name", type == null ? "" : SchoolServer.text(type, "class_name"));
                detail.addProperty("school_tel", SchoolServer.text(school, "school_tel"));
                details.add(detail);
            }
        }
        if (details.size() == 0) {
            return failed("There is no students are linked with this mobile");
        }
        int otp = 1000 + random.nextInt(9000);
        JsonObject sent = new JsonObject();
        sent.addProperty("school_id", schoolId);
        sent.addProperty("mobile", mobile);
        sent.addProperty("otp", otp);
        sent.addProperty("sent", 1);
        server.table("otps").add(sent);
        JsonObject answer = SchoolServer.status("success");
        answer.addProperty("count", details.size());
        answer.addProperty("otp", otp);
        answer.addProperty("image_url", server.baseUrl() + "files/");
        answer.add("student_details", details);
        return answer;
    }

    /** Sends the OTP of that school and mobile again; one that was never sent: "failed". */
    JsonObject resendOtp(JsonObject request) {
        for (JsonObject sent : server.where("otps", "mobile", SchoolServer.text(request, "mobile"))) {
            if (SchoolServer.text(sent, "school_id").equals(SchoolServer.text(request, "school_id"))
                    && SchoolServer.text(sent, "otp").equals(SchoolServer.text(request, "otp"))) {
                sent.addProperty("sent", sent.get("sent").getAsInt() + 1);
                return SchoolServer.status("success");
            }
        }
        return failed("Invalid OTP");
    }

    /**
     * Logs in the students (ids separated by commas) of the school: keeps the device token on each
     * and answers their details; an id not of that school: "failed".
     */
    JsonObject updateToken(JsonObject request) {
        JsonArray details = new JsonArray();
        for (String id : SchoolServer.text(request, "student_id").split(",")) {
            JsonObject student = server.student(SchoolServer.text(request, "school_id"), id.trim());
            if (student == null) {
                return withImagesPath(failed("Invalid student"));
            }
            student.addProperty("gcm_id", SchoolServer.text(request, "gcm_id"));
            details.add(details(student));
        }
        JsonObject answer = withImagesPath(SchoolServer.status("success"));
        answer.add("student_details", details);
        return answer;
    }

    /** The student of the school with that registration id and password, logged in with the token. */
    JsonObject parentLogin(JsonObject request) {
        for (JsonObject student : server.where("students", "student_reg_id", SchoolServer.text(request, "student_reg_id"))) {
            if (SchoolServer.text(student, "school_id").equals(SchoolServer.text(request, "school_id"))
                    && SchoolServer.text(student, "password").equals(SchoolServer.text(request, "password"))) {
                student.addProperty("gcm_id", SchoolServer.text(request, "gcm_id"));
                JsonObject answer = withImagesPath(SchoolServer.status("success"));
                JsonArray details = new JsonArray();
                details.add(details(student));
                answer.add("student_details", details);
                return answer;
            }
        }
        return failed("Invalid Registration Id or Password");
    }

    private JsonObject details(JsonObject student) {
        JsonObject school = server.first("schools", "school_id", SchoolServer.text(student, "school_id"));
        JsonObject type = server.first("classes", "class_id", SchoolServer.text(student, "class_id"));
        JsonObject detail = new JsonObject();
        for (String key : new String[]{"student_id", "first_name", "school_id", "class_id", "user_type",
                "student_reg_id", "dob", "image"}) {
            detail.addProperty(key, SchoolServer.text(student, key));
        }
        detail.addProperty("class_type", SchoolServer.text(type, "class_type"));
        detail.addProperty("school_name", SchoolServer.text(school, "school_name"));
        return detail;
    }

    private JsonArray list(List<JsonObject> schools) {
        JsonArray list = new JsonArray();
        for (JsonObject school : schools) {
            JsonObject item = new JsonObject();
            item.addProperty("school_id", SchoolServer.text(school, "school_id"));
            item.addProperty("school_name", SchoolServer.text(school, "school_name"));
            list.add(item);
        }
        return list;
    }

    private static JsonObject failed(String message) {
        JsonObject answer = SchoolServer.status("failed");
        answer.addProperty("message", message);
        return answer;
    }

    private JsonObject withImagesPath(JsonObject answer) {
        answer.addProperty("images_path", server.baseUrl() + "files");
        return answer;
    }
}

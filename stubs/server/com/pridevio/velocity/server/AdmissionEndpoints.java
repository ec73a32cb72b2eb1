/*
 * Stand-in endpoints of the school's web server for the admission enquiry screens: the enquiries
 * of a mobile number (with the OTP sent to it), an enquiry to show, adding or editing one, and the
 * enquiry fee's payment request and gateway response. State from seed-admission.json beside this
 * file; the branches are schools of seed.json.
 */
package com.pridevio.velocity.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonArray;

import java.security.SecureRandom;

public class AdmissionEndpoints {
    private static final String[] ENQUIRY_FIELDS = {"ward_name", "father_name", "admission_opted_for"};
    private static final String[] GATEWAY_FIELDS = {"login", "password", "product_id", "account_number",
            "request_hash_key", "response_hash_key", "school_id"};
    private final SchoolServer server;
    private final SecureRandom random = new SecureRandom();

    public AdmissionEndpoints(SchoolServer server) {
        this.server = server;
        server.load("seed-admission.json");
        server.on("getEnquiriesbyMobile.php", this::enquiriesByMobile);
        server.on("getEnquiry.php", this::enquiry);
        server.on("addEnquiry.php", this::addEnquiry);
        server.on("enquiry-payment-request-service.php", this::paymentRequest);
        server.on("enquiry-payment-response-service.php", this::paymentResponse);
    }

    /** An active school of the seed that takes admissions (has a fee gateway), or null. */
    private JsonObject gateway(JsonObject request) {
        String schoolId = SchoolServer.text(request, "school_id");
        JsonObject school = server.first("schools", "school_id", schoolId);
        if (school == null || !school.get("active").getAsBoolean()) {
            return null;
        }
        return server.first("admission_gateways", "school_id", schoolId);
    }

    private JsonObject findEnquiry(JsonObject request) {
        JsonObject enquiry = server.first("enquiries", "id", SchoolServer.text(request, "enquiry_id"));
        return enquiry != null && SchoolServer.text(enquiry, "school_id").equals(SchoolServer.text(request, "school_id"))
                ? enquiry : null;
    }

    /** The enquiry with the school's gateway details, as the payment needs them. */
    private JsonObject withGateway(JsonObject answer, JsonObject gateway) {
        JsonObject details = new JsonObject();
        for (String key : GATEWAY_FIELDS) {
            details.add(key, gateway.get(key));
        }
        answer.add("gateway_details", details);
        return answer;
    }

    /** Sends a new OTP to the mobile (kept in enquiry_otps) and lists its enquiries at the branch. */
    JsonObject enquiriesByMobile(JsonObject request) {
        String mobile = SchoolServer.text(request, "mobile");
        if (gateway(request) == null || mobile.length() != 10) {
            return SchoolServer.status("failed");
        }
        String otp = String.valueOf(1000 + random.nextInt(9000));
        JsonArray otps = server.table("enquiry_otps");
        for (int i = otps.size() - 1; i >= 0; i--) {
            JsonObject row = otps.get(i).getAsJsonObject();
            if (SchoolServer.text(row, "mobile").equals(mobile) && SchoolServer.text(row, "school_id").equals(SchoolServer.text(request, "school_id"))) {
                otps.remove(i);
            }
        }
        JsonObject sent = new JsonObject();
        sent.addProperty("school_id", SchoolServer.text(request, "school_id"));
        sent.addProperty("mobile", mobile);
        sent.addProperty("otp", otp);
        otps.add(sent);

        JsonArray enquiries = new JsonArray();
        for (JsonObject enquiry : server.where("enquiries", "mobile", mobile)) {
            if (SchoolServer.text(enquiry, "school_id").equals(SchoolServer.text(request, "school_id"))) {
                enquiries.add(enquiry.deepCopy());
            }
        }
        JsonObject answer = SchoolServer.status("success");
        answer.addProperty("otp", otp);
        answer.add("enquiries", enquiries);
        return answer;
    }

    /** One enquiry of the school, to show and edit, with its gateway details. */
    JsonObject enquiry(JsonObject request) {
        JsonObject gateway = gateway(request);
        JsonObject enquiry = findEnquiry(request);
        if (gateway == null || enquiry == null) {
            return SchoolServer.status("failed");
        }
        JsonObject answer = SchoolServer.status("success");
        answer.add("enquiry", enquiry.deepCopy());
        return withGateway(answer, gateway);
    }

    /** A new enquiry (empty enquiry_id, its fee due) or the edit of an existing one. */
    JsonObject addEnquiry(JsonObject request) {
        JsonObject gateway = gateway(request);
        if (gateway == null || SchoolServer.text(request, "ward_name").isEmpty()) {
            return SchoolServer.status("failed");
        }
        JsonObject enquiry;
        if (SchoolServer.text(request, "enquiry_id").isEmpty()) {
            int id = 0;
            for (JsonElement row : server.table("enquiries")) {
                id = Math.max(id, row.getAsJsonObject().get("id").getAsInt());
            }
            enquiry = new JsonObject();
            enquiry.addProperty("id", id + 1);
            enquiry.addProperty("enquiry_number", "ENQ-" + SchoolServer.text(request, "school_id") + "-" + (id + 1));
            enquiry.addProperty("school_id", SchoolServer.text(request, "school_id"));
            enquiry.addProperty("mobile", SchoolServer.text(request, "mobile"));
            enquiry.addProperty("payment_status", "due");
            server.table("enquiries").add(enquiry);
        } else if ((enquiry = findEnquiry(request)) == null) {
            return SchoolServer.status("failed");
        }
        for (String key : ENQUIRY_FIELDS) {
            enquiry.addProperty(key, SchoolServer.text(request, key));
        }
        JsonObject answer = SchoolServer.status("success");
        answer.addProperty("enquiry_id", SchoolServer.text(enquiry, "id"));
        answer.addProperty("enquiry_number", SchoolServer.text(enquiry, "enquiry_number"));
        answer.addProperty("payment_status", SchoolServer.text(enquiry, "payment_status"));
        return withGateway(answer, gateway);
    }

    /** Opens a payment of the enquiry's fee (status 1, its transaction id) when the fee is due. */
    JsonObject paymentRequest(JsonObject request) {
        JsonObject gateway = gateway(request);
        JsonObject enquiry = findEnquiry(request);
        JsonObject answer = new JsonObject();
        if (gateway == null || enquiry == null || !SchoolServer.text(enquiry, "payment_status").equals("due")
                || !SchoolServer.text(gateway, "login").equals(SchoolServer.text(request, "merchant_id"))) {
            answer.addProperty("status", 0);
            return answer;
        }
        JsonObject payment = new JsonObject();
        payment.addProperty("transaction_id", "ETX" + (server.table("enquiry_payments").size() + 1));
        for (String key : new String[]{"enquiry_id", "school_id", "mer_txn", "amt", "date"}) {
            payment.addProperty(key, SchoolServer.text(request, key));
        }
        payment.addProperty("status", "initiated");
        server.table("enquiry_payments").add(payment);
        answer.addProperty("status", 1);
        answer.addProperty("transaction_id", SchoolServer.text(payment, "transaction_id"));
        answer.addProperty("mer_txn", SchoolServer.text(payment, "mer_txn"));
        return answer;
    }

    /** The gateway's answer for a payment: f_code "Ok" pays the enquiry fee (status 1); else the payment failed (0). */
    JsonObject paymentResponse(JsonObject request) {
        JsonObject payment = server.first("enquiry_payments", "transaction_id", SchoolServer.text(request, "transaction_id"));
        JsonObject enquiry = findEnquiry(request);
        JsonObject answer = new JsonObject();
        if (payment == null || enquiry == null || !SchoolServer.text(payment, "enquiry_id").equals(SchoolServer.text(enquiry, "id"))) {
            answer.addProperty("status", 0);
            return answer;
        }
        boolean paid = SchoolServer.text(request, "f_code").equals("Ok");
        payment.addProperty("status", paid ? "paid" : "failed");
        payment.addProperty("mmp_txn", SchoolServer.text(request, "mmp_txn"));
        payment.addProperty("bank_txn", SchoolServer.text(request, "bank_txn"));
        if (paid) {
            enquiry.addProperty("payment_status", "paid");
        }
        answer.addProperty("status", paid ? 1 : 0);
        return answer;
    }
}

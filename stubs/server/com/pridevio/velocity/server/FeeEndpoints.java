/*
 * Part of the stand-in for the school's web server: the fee endpoints (academic years, fee rows with
 * balances and discounts, the payment gateway's details, payment requests and responses that change
 * balances and make invoices, invoice details, collection history, dues, the custom fee plan) and the
 * home grid's fee calls (dues, the state of pending payments, their invoices); GridEndpoints reads the
 * dues from here too.
 * State: seed-fees.json beside this file.
 */
package com.pridevio.velocity.server;

import static com.pridevio.velocity.server.SchoolServer.status;
import static com.pridevio.velocity.server.SchoolServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FeeEndpoints {
    private final SchoolServer server;

    public FeeEndpoints(SchoolServer server) {
        this.server = server;
        server.load("seed-fees.json");
        server.on("get-academic-years.php", this::academicYears);
        server.on("get-fee-details.php", this::feeDetails);
        server.on("get-custom-fee-details.php", this::customFeeDetails);
        server.on("payment-request-updated-service.php", this::paymentRequest);
        server.on("update-payment-response-service.php", this::paymentResponse);
        server.on("getInvoiceDetails.php", this::invoiceDetails);
        server.on("getStudentCollectionHistory.php", this::collectionHistory);
        server.on("getFeeDues.php", this::feeDues);
        server.on("getTransactions.php", this::transactions);
    }


    /** The student of the request, if of the request's school. */
    private JsonObject student(JsonObject request) {
        return server.student(text(request, "school_id"), text(request, "student_id"));
    }

    /** The fee rows of the request's student in the given year, of the given plan ("" the plain rows). */
    private static List<JsonObject> feeRows(SchoolServer server, JsonObject request, String year, String plan) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : server.where("fee_rows", "student_id", text(request, "student_id"))) {
            if ((year == null || text(row, "academic_year").equals(year)) && text(row, "plan").equals(plan)
                    && text(row, "school_id").equals(text(request, "school_id"))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The school's gateway account, or false when it takes no online payments. */
    private JsonElement gateway(String schoolId) {
        JsonObject gateway = server.first("fee_gateways", "school_id", schoolId);
        return gateway == null ? new JsonPrimitive(false) : gateway;
    }

    JsonObject academicYears(JsonObject request) {
        List<JsonObject> years = server.where("fee_academic_years", "school_id", text(request, "school_id"));
        if (years.isEmpty()) {
            return status("failed");
        }
        JsonObject answer = status("success");
        JsonArray list = new JsonArray();
        years.forEach(list::add);
        answer.add("academicYears", list);
        return answer;
    }

    /** The plain fee rows of a student and year, with the school's gateway. */
    JsonObject feeDetails(JsonObject request) {
        if (student(request) == null) {
            return status("failed");
        }
        JsonObject answer = status("success");
        JsonArray rows = new JsonArray();
        feeRows(server, request, text(request, "academic_year"), "").forEach(rows::add);
        answer.add("feeDetails", rows);
        answer.add("gateway_details", gateway(text(request, "school_id")));
        return answer;
    }

    /** The custom plan: the one-time mobile app fee, monthly fees (with their full payment), termwise fees. */
    JsonObject customFeeDetails(JsonObject request) {
        if (student(request) == null) {
            return status("failed");
        }
        String year = text(request, "academic_year");
        JsonObject answer = status("success");
        List<JsonObject> usage = feeRows(server, request, year, "MobileAppUsage");
        answer.add("MobileAppUsage", usage.isEmpty() ? new JsonObject() : usage.get(0));
        List<JsonObject> monthly = feeRows(server, request, year, "Monthly");
        JsonObject full = new JsonObject();
        if (!monthly.isEmpty()) {
            List<String> ids = new ArrayList<>();
            List<Integer> balances = new ArrayList<>();
            int total = 0;
            for (JsonObject row : monthly) {
                ids.add(text(row, "fee_dts_id"));
                balances.add(row.get("balance").getAsInt());
                total += row.get("total_fee").getAsInt();
            }
            full.addProperty("fee_dts_id", String.join(",", ids));
            full.addProperty("fee_head", text(monthly.get(0), "module"));
            full.addProperty("total_fee", total);
            full.addProperty("total_balance", balances.stream().mapToInt(Integer::intValue).sum());
            full.addProperty("balance", balances.toString());
        }
        answer.add("MonthlyFeeFullPayment", full);
        answer.add("feeDetails", byModule(monthly));
        answer.add("termwiseFeeDetails", byModule(feeRows(server, request, year, "Termwise")));
        answer.add("gateway_details", gateway(text(request, "school_id")));
        return answer;
    }

    private static JsonObject byModule(List<JsonObject> rows) {
        JsonObject modules = new JsonObject();
        for (JsonObject row : rows) {
            if (!modules.has(text(row, "module"))) {
                modules.add(text(row, "module"), new JsonArray());
            }
            modules.getAsJsonArray(text(row, "module")).add(row);
        }
        return modules;
    }

    /** Records a pending payment of the given fee rows, if they are the student's and due. */
    JsonObject paymentRequest(JsonObject request) {
        JsonObject student = student(request);
        if (student == null) {
            return message(0, "Unknown student");
        }
        int due = 0;
        for (String id : text(request, "fee_dts_id").split(",")) {
            JsonObject row = server.first("fee_rows", "fee_dts_id", id);
            if (row == null || !text(row, "student_id").equals(text(student, "student_id"))) {
                return message(0, "Unknown fee " + id);
            }
            due += row.get("balance").getAsInt();
        }
        if (due <= 0) {
            return message(0, "No dues");
        }
        JsonObject payment = new JsonObject();
        payment.addProperty("transaction_id", "TXN" + (server.table("fee_payment_requests").size() + 1));
        for (String key : new String[]{"mer_txn", "school_id", "student_id", "fee_dts_id", "amounts", "discount_amounts", "amt"}) {
            payment.addProperty(key, text(request, key));
        }
        payment.addProperty("payment_status", "pending");
        server.table("fee_payment_requests").add(payment);
        JsonObject answer = message(1, "Payment request saved");
        answer.addProperty("transaction_id", text(payment, "transaction_id"));
        answer.addProperty("mer_txn", text(payment, "mer_txn"));
        answer.addProperty("residence_phone", text(student, "parent_mobile"));
        answer.addProperty("parent_email", text(student, "parent_email"));
        return answer;
    }

    /** The gateway's answer for a pending payment: paid (f_code "Ok") settles the rows and makes an invoice. */
    JsonObject paymentResponse(JsonObject request) {
        JsonObject payment = server.first("fee_payment_requests", "transaction_id", text(request, "transaction_id"));
        if (payment == null || !text(payment, "payment_status").equals("pending")
                || !text(payment, "school_id").equals(text(request, "school_id"))) {
            return message(0, "Unknown transaction");
        }
        if (!text(request, "f_code").equalsIgnoreCase("Ok")) {
            payment.addProperty("payment_status", "failed");
            return message(0, "Transaction failed");
        }
        String[] ids = text(payment, "fee_dts_id").split(",");
        String[] amounts = text(payment, "amounts").split(",");
        String[] discounts = text(payment, "discount_amounts").split(",");
        String invoiceId = String.valueOf(1001 + server.table("fee_invoices").size());
        int total = 0;
        for (int i = 0; i < ids.length; i++) {
            JsonObject row = server.first("fee_rows", "fee_dts_id", ids[i]);
            int amount = (int) Double.parseDouble(amounts[i]);
            int discount = i < discounts.length && !discounts[i].isEmpty() ? (int) Double.parseDouble(discounts[i]) : 0;
            if (amount + discount <= 0) {
                continue;
            }
            row.addProperty("balance", Math.max(0, row.get("balance").getAsInt() - amount - discount));
            JsonObject detail = new JsonObject();
            detail.addProperty("invoice_id", invoiceId);
            detail.addProperty("fee_dts_id", ids[i]);
            detail.addProperty("fee_head", text(row, "fee_head"));
            detail.addProperty("term_name", text(row, "term_name"));
            detail.addProperty("fee", amount);
            server.table("fee_invoice_details").add(detail);
            total += amount;
        }
        JsonObject invoice = new JsonObject();
        invoice.addProperty("invoice_id", invoiceId);
        invoice.addProperty("school_id", text(payment, "school_id"));
        invoice.addProperty("student_id", text(payment, "student_id"));
        invoice.addProperty("payment_date", LocalDate.now().toString());
        invoice.addProperty("created_time", LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")));
        invoice.addProperty("total_amount", total);
        invoice.addProperty("payment_mode", "ONLINE");
        invoice.addProperty("transaction_id", text(request, "mmp_txn"));
        server.table("fee_invoices").add(invoice);
        payment.addProperty("payment_status", "success");
        payment.addProperty("invoice_id", invoiceId);
        JsonObject answer = message(1, "Payment successful");
        answer.addProperty("invoice_id", invoiceId);
        return answer;
    }

    /** An invoice of the school with its fee lines and the link to its PDF. */
    JsonObject invoiceDetails(JsonObject request) {
        JsonObject invoice = server.first("fee_invoices", "invoice_id", text(request, "invoice_id"));
        if (invoice == null || !text(invoice, "school_id").equals(text(request, "school_id"))) {
            return status("0");
        }
        JsonObject answer = status("1");
        answer.add("invoice", invoice);
        JsonArray details = new JsonArray();
        server.where("fee_invoice_details", "invoice_id", text(invoice, "invoice_id")).forEach(details::add);
        answer.add("invoice_details", details);
        answer.addProperty("download_pdf_url", server.baseUrl() + "files/receipt_" + text(invoice, "invoice_id") + ".pdf");
        return answer;
    }

    /** The student's invoices; the app appends the invoice id to download_pdf_url. */
    JsonObject collectionHistory(JsonObject request) {
        JsonObject student = student(request);
        if (student == null) {
            return status("0");
        }
        JsonArray list = new JsonArray();
        for (JsonObject invoice : server.where("fee_invoices", "student_id", text(student, "student_id"))) {
            JsonObject row = invoice.deepCopy();
            row.addProperty("first_name", text(student, "first_name"));
            list.add(row);
        }
        JsonObject answer = status("1");
        answer.add("collection_details", list);
        answer.addProperty("download_pdf_url", server.baseUrl() + "files/receipt_");
        return answer;
    }

    /**
     * The plain fee rows (all years) of the request's school_id and student_id still due; last_date: days
     * left to the due date (negative: overdue). Also the grid's menu and fee reminder read them.
     */
    static List<JsonObject> dues(SchoolServer server, JsonObject request) {
        List<JsonObject> dues = new ArrayList<>();
        for (JsonObject row : feeRows(server, request, null, "")) {
            if (row.get("balance").getAsDouble() > 0) {
                JsonObject due = row.deepCopy();
                due.addProperty("last_date", ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(text(row, "term_date"))));
                dues.add(due);
            }
        }
        return dues;
    }

    /** The student's fee rows still due. */
    JsonObject feeDues(JsonObject request) {
        if (student(request) == null) {
            return status("failed");
        }
        JsonArray dues = new JsonArray();
        dues(server, request).forEach(dues::add);
        JsonObject answer = status("success");
        answer.add("feeDetails", dues);
        return answer;
    }

    /**
     * The state of the student's payment requests among the listed merchant ids ("T1, T2", the grid's
     * Users.mer_txns): success with its invoice, pending, or removed once failed.
     */
    JsonObject transactions(JsonObject request) {
        if (student(request) == null) {
            return status("0");
        }
        List<String> ids = Arrays.asList(text(request, "transaction_ids").split(",\\s*"));
        JsonArray rows = new JsonArray();
        for (JsonObject payment : server.where("fee_payment_requests", "student_id", text(request, "student_id"))) {
            if (ids.contains(text(payment, "mer_txn"))) {
                JsonObject row = new JsonObject();
                row.addProperty("mer_txn", text(payment, "mer_txn"));
                String state = text(payment, "payment_status");
                row.addProperty("payment_status", state.equals("failed") ? "removed" : state);
                row.addProperty("invoice_id", text(payment, "invoice_id"));
                rows.add(row);
            }
        }
        JsonObject answer = status("1");
        answer.add("transactions", rows);
        return answer;
    }

    private static JsonObject message(int status, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("message", message);
        return answer;
    }
}

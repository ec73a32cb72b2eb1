/*
 * The school server stand-in's products, cart, order payments and appointments (state from
 * seed-shop.json). Each answer is computed from the state and the request.
 */
package com.pridevio.velocity.server;

import static com.pridevio.velocity.server.SchoolServer.status;
import static com.pridevio.velocity.server.SchoolServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Iterator;
import java.util.List;

public class ShopEndpoints {
    private final SchoolServer server;

    public ShopEndpoints(SchoolServer server) {
        this.server = server;
        server.load("seed-shop.json");
        server.on("getproductcategories.php", this::categories);
        server.on("getproducts.php", this::products);
        server.on("addCartProducts.php", this::addToCart);
        server.on("getCartProducts.php", this::cart);
        server.on("clearCartProducts.php", this::clearCart);
        server.on("order-payment-request-service.php", this::orderRequest);
        server.on("update-order-payment-response-service.php", this::orderResponse);
        server.on("getMyAppointments.php", this::myAppointments);
        server.on("getEmployeesbySlots.php", this::employeesBySlots);
        server.on("getEmployeeSlots.php", this::employeeSlots);
        server.on("saveAppointment.php", this::saveAppointment);
        server.on("cancelAppointment.php", this::cancelAppointment);
        server.on("completeAppointmentbyUser.php", this::completeAppointment);
    }

    // ---- products and cart ----

    /** The school's product categories (an empty list when it has none). */
    JsonObject categories(JsonObject request) {
        JsonArray list = new JsonArray();
        for (JsonObject row : server.where("product_categories", "school_id", text(request, "school_id"))) {
            list.add(row.deepCopy());
        }
        JsonObject answer = status("success");
        answer.add("product_categories", list);
        return answer;
    }

    /** The products of a category (or the one product_id) with their sizes, and the school's gateway. */
    JsonObject products(JsonObject request) {
        String key = request.has("product_id") ? "id" : "category_id";
        String value = text(request, request.has("product_id") ? "product_id" : "category_id");
        JsonArray list = new JsonArray();
        for (JsonObject row : server.where("products", key, value)) {
            if (!text(row, "school_id").equals(text(request, "school_id"))) {
                continue;
            }
            JsonObject product = row.deepCopy();
            JsonArray sizes = new JsonArray();
            for (JsonObject size : server.where("product_attributes", "product_id", text(row, "id"))) {
                sizes.add(size.deepCopy());
            }
            product.add("sizes", sizes);
            list.add(product);
        }
        JsonObject answer = status("success");
        answer.add("products", list);
        JsonObject gateway = server.first("gateways", "school_id", text(request, "school_id"));
        answer.add("gateway_details", gateway == null ? new JsonPrimitive(false) : gateway.deepCopy());
        return answer;
    }

    /** Puts a size of a product in the student's cart (one more of it when it is there already). */
    JsonObject addToCart(JsonObject request) {
        JsonObject size = server.first("product_attributes", "id", text(request, "product_attribute_id"));
        if (size == null || !text(size, "product_id").equals(text(request, "product_id"))) {
            return status("failed");
        }
        int quantity = request.has("quantity") ? Integer.parseInt(text(request, "quantity")) : 1;
        for (JsonObject row : cartOf(request)) {
            if (text(row, "product_attribute_id").equals(text(size, "id"))) {
                row.addProperty("quantity", String.valueOf(Integer.parseInt(text(row, "quantity")) + quantity));
                return status("success");
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("id", String.valueOf(nextId("cart", "id")));
        row.addProperty("school_id", text(request, "school_id"));
        row.addProperty("student_id", text(request, "student_id"));
        row.addProperty("product_id", text(size, "product_id"));
        row.addProperty("product_attribute_id", text(size, "id"));
        row.addProperty("quantity", String.valueOf(quantity));
        server.table("cart").add(row);
        return status("success");
    }

    /** The student's cart rows, each with its product, size and amount (price times quantity). */
    JsonObject cart(JsonObject request) {
        JsonArray list = new JsonArray();
        for (JsonObject row : cartOf(request)) {
            JsonObject product = server.first("products", "id", text(row, "product_id"));
            JsonObject size = server.first("product_attributes", "id", text(row, "product_attribute_id"));
            JsonObject item = row.deepCopy();
            item.addProperty("product_name", text(product, "product_name"));
            item.addProperty("image", text(product, "image"));
            item.addProperty("attribute", text(size, "attribute"));
            item.addProperty("amount", String.valueOf(amount(row)));
            list.add(item);
        }
        JsonObject answer = status("success");
        if (list.size() > 0) {
            answer.add("cart_products", list);
        }
        return answer;
    }

    /** Takes the given product (or, without product_id, everything) out of the student's cart. */
    JsonObject clearCart(JsonObject request) {
        String productId = text(request, "product_id");
        List<JsonObject> rows = cartOf(request);
        for (Iterator<JsonElement> it = server.table("cart").iterator(); it.hasNext(); ) {
            JsonObject row = it.next().getAsJsonObject();
            if (rows.contains(row) && (productId.isEmpty() || text(row, "product_id").equals(productId))) {
                it.remove();
            }
        }
        return status("success");
    }

    /** An order of the student's cart: "1" with its transaction id when amt is the cart's total, else "0". */
    JsonObject orderRequest(JsonObject request) {
        List<JsonObject> rows = cartOf(request);
        int total = 0;
        JsonArray items = new JsonArray();
        for (JsonObject row : rows) {
            total += amount(row);
            items.add(row.deepCopy());
        }
        if (rows.isEmpty() || !String.valueOf(total).equals(text(request, "amt"))) {
            return status("0");
        }
        JsonObject order = new JsonObject();
        order.addProperty("transaction_id", "ORD" + (server.table("orders").size() + 1001));
        order.addProperty("mer_txn", text(request, "mer_txn"));
        order.addProperty("school_id", text(request, "school_id"));
        order.addProperty("student_id", text(request, "student_id"));
        order.addProperty("amount", String.valueOf(total));
        order.add("items", items);
        order.addProperty("status", "pending");
        server.table("orders").add(order);
        JsonObject answer = status("1");
        answer.addProperty("transaction_id", text(order, "transaction_id"));
        answer.addProperty("mer_txn", text(order, "mer_txn"));
        return answer;
    }

    /** The gateway's answer for an order: f_code "Ok" makes it paid (status 1), anything else failed (0). */
    JsonObject orderResponse(JsonObject request) {
        JsonObject order = server.first("orders", "transaction_id", text(request, "transaction_id"));
        JsonObject answer = new JsonObject();
        if (order == null || !text(order, "status").equals("pending")
                || !text(order, "student_id").equals(text(request, "student_id"))) {
            answer.addProperty("status", 0);
            return answer;
        }
        boolean paid = text(request, "f_code").equals("Ok") && text(request, "amt").equals(text(order, "amount"));
        order.addProperty("status", paid ? "paid" : "failed");
        if (paid) {
            JsonObject payment = new JsonObject();
            payment.addProperty("transaction_id", text(order, "transaction_id"));
            payment.addProperty("mmp_txn", text(request, "mmp_txn"));
            payment.addProperty("bank_txn", text(request, "bank_txn"));
            payment.addProperty("amount", text(order, "amount"));
            payment.addProperty("student_id", text(order, "student_id"));
            server.table("order_payments").add(payment);
        }
        answer.addProperty("status", paid ? 1 : 0);
        return answer;
    }

    private List<JsonObject> cartOf(JsonObject request) {
        List<JsonObject> rows = server.where("cart", "student_id", text(request, "student_id"));
        rows.removeIf(row -> !text(row, "school_id").equals(text(request, "school_id")));
        return rows;
    }

    private int amount(JsonObject cartRow) {
        JsonObject size = server.first("product_attributes", "id", text(cartRow, "product_attribute_id"));
        return Integer.parseInt(text(size, "amount")) * Integer.parseInt(text(cartRow, "quantity"));
    }

    private int nextId(String table, String field) {
        int max = 0;
        for (JsonElement row : server.table(table)) {
            max = Math.max(max, Integer.parseInt(text(row.getAsJsonObject(), field).replaceAll("\\D", "")));
        }
        return max + 1;
    }

    // ---- appointments ----

    /** The student's appointments, each with its employee and its slot's date and time. */
    JsonObject myAppointments(JsonObject request) {
        JsonArray list = new JsonArray();
        for (JsonObject row : server.where("appointments", "student_id", text(request, "student_id"))) {
            if (!text(row, "school_id").equals(text(request, "school_id"))) {
                continue;
            }
            JsonObject slot = server.first("employee_slots", "slot_id", text(row, "slot_id"));
            JsonObject item = row.deepCopy();
            item.addProperty("employee_name", text(server.first("employees", "employee_id", text(row, "employee_id")), "employee_name"));
            item.addProperty("date", text(slot, "slot_date"));
            item.addProperty("time", text(slot, "start_time"));
            list.add(item);
        }
        JsonObject answer = status("success");
        answer.add("appointments", list);
        return answer;
    }

    /** The school's employees who have an open slot on the date. */
    JsonObject employeesBySlots(JsonObject request) {
        JsonArray list = new JsonArray();
        for (JsonObject employee : server.where("employees", "school_id", text(request, "school_id"))) {
            for (JsonObject slot : slotsOf(text(employee, "employee_id"), text(request, "date"))) {
                if (isOpen(slot)) {
                    list.add(employee.deepCopy());
                    break;
                }
            }
        }
        JsonObject answer = status("success");
        answer.add("employees", list);
        return answer;
    }

    /** An employee's slots on the date, each "open" or "closed" by its bookings. */
    JsonObject employeeSlots(JsonObject request) {
        JsonArray list = new JsonArray();
        for (JsonObject slot : slotsOf(text(request, "employee_id"), text(request, "date"))) {
            if (text(slot, "school_id").equals(text(request, "school_id"))) {
                JsonObject item = slot.deepCopy();
                item.addProperty("slot_status", isOpen(slot) ? "open" : "closed");
                list.add(item);
            }
        }
        JsonObject answer = status("success");
        answer.add("slots", list);
        return answer;
    }

    /** Books an open slot of the employee for the student (status 1, pending). */
    JsonObject saveAppointment(JsonObject request) {
        JsonObject slot = server.first("employee_slots", "slot_id", text(request, "slot_id"));
        if (slot == null || !isOpen(slot) || !text(slot, "employee_id").equals(text(request, "employee_id"))
                || !text(slot, "school_id").equals(text(request, "school_id"))) {
            return status("failed");
        }
        JsonObject row = new JsonObject();
        row.addProperty("employee_appointment_id", "A" + nextId("appointments", "employee_appointment_id"));
        for (String key : new String[]{"school_id", "student_id", "employee_id", "slot_id", "agenda", "reason"}) {
            row.addProperty(key, text(request, key));
        }
        for (String key : new String[]{"remarks", "user_feed_back", "school_feed_back", "cancel_reason", "canceled_by"}) {
            row.addProperty(key, "");
        }
        row.addProperty("status", 1);
        server.table("appointments").add(row);
        return status("success");
    }

    /** Cancels a pending appointment of the school with the reason (status 3). */
    JsonObject cancelAppointment(JsonObject request) {
        JsonObject row = appointment(request);
        if (row == null || row.get("status").getAsInt() != 1) {
            return status("failed");
        }
        row.addProperty("status", 3);
        row.addProperty("cancel_reason", text(request, "cancel_reason"));
        row.addProperty("canceled_by", text(request, "canceled_by"));
        return status("success");
    }

    /** Completes a pending appointment, or updates a completed one's feedback (status 2). */
    JsonObject completeAppointment(JsonObject request) {
        JsonObject row = appointment(request);
        if (row == null || row.get("status").getAsInt() == 3) {
            return status("failed");
        }
        row.addProperty("status", 2);
        row.addProperty("user_feed_back", text(request, "user_feed_back"));
        return status("success");
    }

    private JsonObject appointment(JsonObject request) {
        JsonObject row = server.first("appointments", "employee_appointment_id", text(request, "employee_appointment_id"));
        return row != null && text(row, "school_id").equals(text(request, "school_id")) ? row : null;
    }

    private List<JsonObject> slotsOf(String employeeId, String date) {
        List<JsonObject> slots = server.where("employee_slots", "employee_id", employeeId);
        slots.removeIf(slot -> !text(slot, "slot_date").equals(date));
        return slots;
    }

    private boolean isOpen(JsonObject slot) {
        int booked = 0;
        for (JsonObject row : server.where("appointments", "slot_id", text(slot, "slot_id"))) {
            if (row.get("status").getAsInt() != 3) {
                booked++;
            }
        }
        return booked < slot.get("max_bookings").getAsInt();
    }
}

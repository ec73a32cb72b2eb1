/*
 * Stand-in for the school's web server (the real one can't be had): a small working replacement on
 * 127.0.0.1 built on the JDK's HTTP server. Every request is a POST of a JSON body (form fields and
 * query parameters are read as well) to <base URL><endpoint>.php, or a GET of a file under
 * <base URL>files/; each endpoint is a small handler that computes its JSON answer from the state,
 * loaded from seed.json (and the area seeds that the endpoint classes load) beside this file, and the
 * request. No canned answers. Run alone: see README.md.
 */
package com.pridevio.velocity.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SchoolServer {
    /** One endpoint: the answer to a request, from the state. */
    public interface Endpoint {
        JsonObject answer(JsonObject request);
    }

    /** The state: one array of rows per table, as in seed.json. */
    public final JsonObject db;
    /** Each request served, as "endpoint.php {body}", in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private HttpServer http;

    public SchoolServer() {
        db = new JsonObject();
        load("seed.json");
        on("school-status.php", this::schoolStatus);
        new AcademicEndpoints(this);
        new AdmissionEndpoints(this);
        new ShopEndpoints(this);
        new ScreenEndpoints(this);
        new MessageEndpoints(this);
        new GridEndpoints(this);
        new LoginEndpoints(this);
        new FeeEndpoints(this);
        new LearningEndpoints(this);
    }

    /** Adds the tables of a seed file beside this class to the state. */
    public void load(String seed) {
        JsonObject tables = JsonParser.parseReader(new InputStreamReader(
                SchoolServer.class.getResourceAsStream(seed), StandardCharsets.UTF_8)).getAsJsonObject();
        for (String name : tables.keySet()) {
            table(name).addAll(tables.getAsJsonArray(name));
        }
    }

    public void on(String endpoint, Endpoint handler) {
        endpoints.put(endpoint, handler);
    }

    /** Starts on 127.0.0.1 (port 0: a free one) and returns the base URL the app is pointed at. */
    public String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
        return baseUrl();
    }

    /** The base URL it serves at, for the file links the endpoints hand out. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Endpoint endpoint = endpoints.get(name);
        byte[] out;
        int code = 200;
        if (path.contains("/files/")) {
            requests.add("GET " + path);
            out = document(name);
        } else if (endpoint == null) {
            code = 404;
            out = ("no endpoint " + name).getBytes(StandardCharsets.UTF_8);
        } else {
            JsonObject request = parse(body, exchange.getRequestURI().getRawQuery());
            requests.add(name + " " + request);
            JsonObject answer;
            synchronized (db) {
                answer = endpoint.answer(request);
            }
            out = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        }
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** The school's files (receipts, attachments, reports): a one-page PDF that names the file. */
    static byte[] document(String name) {
        String text = "BT /F1 12 Tf 40 780 Td (" + name + ") Tj ET";
        String pdf = "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
                + "2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
                + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Contents 4 0 R"
                + "/Resources<</Font<</F1<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>>>>>>>endobj\n"
                + "4 0 obj<</Length " + text.length() + ">>stream\n" + text + "\nendstream endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n";
        return pdf.getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A JSON body, or form fields; query parameters are added to either. */
    static JsonObject parse(String body, String query) {
        JsonObject request = new JsonObject();
        String trimmed = body.trim();
        if (trimmed.startsWith("{")) {
            request = JsonParser.parseString(trimmed).getAsJsonObject();
        } else {
            addFields(request, trimmed);
        }
        addFields(request, query);
        return request;
    }

    private static void addFields(JsonObject request, String fields) {
        if (fields == null || fields.isEmpty()) {
            return;
        }
        for (String pair : fields.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                request.addProperty(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    // ---- state helpers for the endpoints ----

    public JsonArray table(String name) {
        if (!db.has(name)) {
            db.add(name, new JsonArray());
        }
        return db.getAsJsonArray(name);
    }

    /** The rows of a table whose field equals the request's value of the same key. */
    public List<JsonObject> where(String table, String field, String value) {
        List<JsonObject> rows = new ArrayList<>();
        synchronized (db) {
            for (JsonElement row : table(table)) {
                JsonObject r = row.getAsJsonObject();
                if (r.has(field) && r.get(field).getAsString().equals(value)) {
                    rows.add(r);
                }
            }
        }
        return rows;
    }

    public JsonObject first(String table, String field, String value) {
        List<JsonObject> rows = where(table, field, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The seed's student of that id in that school, or null. */
    public JsonObject student(String schoolId, String studentId) {
        JsonObject student = first("students", "student_id", studentId);
        return student != null && text(student, "school_id").equals(schoolId) ? student : null;
    }

    public static String text(JsonObject request, String key) {
        return request.has(key) && !request.get(key).isJsonNull() ? request.get(key).getAsString() : "";
    }

    public static JsonObject status(String status) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        return answer;
    }

    // ---- endpoints ----

    /** An active school of the seed: "success"; a blocked one: "3"; an unknown one: "failed". */
    JsonObject schoolStatus(JsonObject request) {
        JsonObject school = first("schools", "school_id", text(request, "school_id"));
        if (school == null) {
            return status("failed");
        }
        return status(school.get("active").getAsBoolean() ? "success" : "3");
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        System.out.println("school server stand-in at " + new SchoolServer().start(port));
    }
}

package com.pridevio.velocity.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.android.volley.toolbox.Volley;
import com.pridevio.velocity.ServerTest;
import com.pridevio.velocity.request.JsonRequest;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;

/** The three ways the app posts JSON, each against the school server stand-in. */
public class PostTasksTest extends ServerTest {
    private final AtomicReference<String> answer = new AtomicReference<>();
    private final AtomicReference<Thread> thread = new AtomicReference<>();

    private static JSONObject school(String id) throws Exception {
        return new JSONObject().put("school_id", id);
    }

    /**
     * Waits for an answer, requires that the callback ran on the main looper's thread, and maps an
     * empty answer to "" without parsing it.
     */
    private String status() throws Exception {
        assertTrue(idleUntil(() -> answer.get() != null));
        assertEquals(Looper.getMainLooper().getThread(), thread.get());
        return answer.get().isEmpty() ? "" : new JSONObject(answer.get()).getString("status");
    }

    private void jsonPost(String id, String url) throws Exception {
        new JsonPostTask(app, school(id), url, s -> { thread.set(Thread.currentThread()); answer.set(s); }).execute();
    }

    private void loadingPost(String id, String url) throws Exception {
        new LoadingJsonPostTask(app, school(id), url, s -> { thread.set(Thread.currentThread()); answer.set(s); }).execute();
    }

    @Test
    public void jsonPostTaskDeliversTheAnswer() throws Exception {
        jsonPost("SC1634", baseUrl + "school-status.php");
        assertEquals("success", status());
        assertEquals("school-status.php {\"school_id\":\"SC1634\"}", server.requests.get(0));
    }

    @Test
    public void jsonPostTaskUnknownSchoolAndRefusedConnection() throws Exception {
        jsonPost("NOPE", baseUrl + "school-status.php");
        assertEquals("failed", status());
        // Clearing the answer is needed, or status() would return at once with the old one;
        // stopping the server turns the next post into a refused connection, which the task
        // reports as an empty answer.
        answer.set(null);
        server.stop();
        jsonPost("SC1634", baseUrl + "school-status.php");
        assertEquals("", status());
        server.start(0);
    }

    @Test
    public void loadingJsonPostTaskDeliversTheAnswer() throws Exception {
        loadingPost("SC2001", baseUrl + "school-status.php");
        assertEquals("3", status());
        answer.set(null);
        // An unknown endpoint also comes back as an empty answer.
        loadingPost("SC1634", baseUrl + "no-such-endpoint.php");
        assertEquals("", status());
    }

    @Test
    public void jsonRequestDeliversTheAnswerOrAnError() throws Exception {
        Volley.newRequestQueue(app).add(new JsonRequest(baseUrl + "school-status.php", school("SC1639"),
                r -> { thread.set(Thread.currentThread()); answer.set(r.toString()); },
                e -> { thread.set(Thread.currentThread()); answer.set(""); }));
        assertEquals("success", status());
        answer.set(null);
        // Only the error callback records the thread here, since the failing request is the one
        // expected to answer.
        Volley.newRequestQueue(app).add(new JsonRequest(baseUrl + "no-such-endpoint.php", school("SC1639"),
                r -> answer.set(r.toString()), e -> { thread.set(Thread.currentThread()); answer.set(""); }));
        assertEquals("", status());
    }
}

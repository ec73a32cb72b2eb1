package com.pridevio.velocity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.Spinner;

import androidx.core.content.FileProvider;

import com.google.gson.JsonObject;

import com.pridevio.velocity.config.ServerConfig;
import com.pridevio.velocity.network.SilentJsonPostTask;
import com.pridevio.velocity.server.SchoolServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the school server stand-in on a free port and points the app's setting at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected SchoolServer server;
    protected String baseUrl;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = new SchoolServer();
        baseUrl = server.start(0);
        app = RuntimeEnvironment.getApplication();
        pointAppAt(app, baseUrl);
        // FileProvider keeps the roots it resolved in a static cache, and each test has its own directories
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** What the start and the tests write before SplashActivity runs: the URL and config status "1". */
    public static void pointAppAt(Application app, String baseUrl) {
        ServerConfig config = new ServerConfig(app);
        config.setServerUrl(baseUrl);
        config.setValue(ServerConfig.CONFIG_STATUS, "1");
    }

    /**
     * The store a login leaves for the given students of the seed (the first one current): the
     * SchoolParent row and the "Users" entries mobile, school_id and user_data.
     */
    protected void signIn(String... studentIds) throws Exception {
        JSONArray users = new JSONArray();
        SQLiteDatabase database = app.openOrCreateDatabase("SchoolParent", Context.MODE_PRIVATE, null);
        database.execSQL("CREATE TABLE IF NOT EXISTS SchoolParent(id INTEGER PRIMARY KEY AUTOINCREMENT, school_id varchar, school_name varchar, student_name varchar, student_id varchar, uemail varchar, upwd varchar,utype varchar,class_type varchar, class_id varchar, mute varchar, ulogin varchar,gcm_id text)");
        JsonObject first = null;
        for (String id : studentIds) {
            JsonObject student = server.first("students", "student_id", id);
            JsonObject school = server.first("schools", "school_id", SchoolServer.text(student, "school_id"));
            JsonObject type = server.first("classes", "class_id", SchoolServer.text(student, "class_id"));
            JSONObject user = new JSONObject()
                    .put("school_id", SchoolServer.text(student, "school_id"))
                    .put("uemail", SchoolServer.text(student, "student_reg_id"))
                    .put("upwd", SchoolServer.text(student, "dob"))
                    .put("utype", SchoolServer.text(student, "user_type"))
                    .put("mute", "1").put("ulogin", "1")
                    .put("school_name", SchoolServer.text(school, "school_name"))
                    .put("student_name", SchoolServer.text(student, "first_name"))
                    .put("student_id", id)
                    .put("class_id", SchoolServer.text(student, "class_id"))
                    .put("class_type", SchoolServer.text(type, "class_type"))
                    .put("gcm_id", "")
                    .put("student_profile", baseUrl + "images/" + SchoolServer.text(student, "image"));
            users.put(user);
            if (first == null) {
                first = student;
                ContentValues row = new ContentValues();
                for (String column : new String[]{"school_id", "uemail", "upwd", "utype", "mute", "ulogin", "school_name",
                        "student_name", "student_id", "class_id", "class_type", "gcm_id"}) {
                    row.put(column, user.getString(column));
                }
                database.insert("SchoolParent", null, row);
            }
        }
        database.close();
        app.getSharedPreferences("Users", Context.MODE_PRIVATE).edit()
                .putString("mobile", SchoolServer.text(first, "parent_mobile"))
                .putString("school_id", SchoolServer.text(first, "school_id"))
                .putString("user_data", users.toString())
                .commit();
    }

    /**
     * Waits until the tasks the app queued so far have had their answers (AsyncTasks run one after
     * another): a request the app would have sent by now has been recorded.
     */
    protected void drainTasks() throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        new SilentJsonPostTask(app, new JSONObject(), baseUrl + "school-status.php", s -> done.set(true)).execute();
        assertTrue(idleUntil(done::get));
    }

    /** Picks a spinner's item as a user does: its listener runs with the next layout. */
    public static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Runs the main looper, its clock kept in step with real time (background threads are real), until
     * the condition holds, 10 s at most.
     */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }
}

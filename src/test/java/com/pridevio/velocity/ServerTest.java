package com.pridevio.velocity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.pridevio.velocity.config.ServerConfig;
import com.pridevio.velocity.server.SchoolServer;

import java.time.Duration;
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

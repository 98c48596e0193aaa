package com.jaltania.jcsaler;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Shared by the tests: starts the backend stand-in, waits for network replies, reads its test hooks.
 */
public final class TestSupport {

    private TestSupport() {}

    /** Starts the backend stand-in once per JVM (stubs/backend). */
    public static void startBackend() {
        backend.BackendServer.startOnce();
    }

    /**
     * Lets the main looper run (its clock moves on 100 ms a round) while network threads work, until the
     * condition holds; fails after 15 s of real time.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** GETs one of the backend stand-in's test hooks, e.g. "/stub/sms?phone=...", and returns its text. */
    public static String stub(String pathAndQuery) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://api.example" + pathAndQuery).openConnection();
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toString("UTF-8");
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}

package br.com.evtetix.passenger.drivermachine;

import android.content.Context;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.BackendServer;

/** Starts the stand-in backend on a free loopback port and points the app's settings at it. */
public class TestBackend extends ExternalResource {
    public BackendServer server;

    @Override
    protected void before() {
        server = BackendServer.start(0);
        pointAt(RuntimeEnvironment.getApplication(), server.baseUrl());
    }

    @Override
    protected void after() {
        server.stop();
    }

    public static void pointAt(Context context, String base) {
        context.getSharedPreferences("servidor", Context.MODE_PRIVATE).edit()
                .putString("url", base + "api/")
                .putString("url_sms", base + "sms-api/")
                .putString("url_google", base + "google/")
                .commit();
    }

    /** Runs the main looper until the condition holds (the async HTTP callbacks arrive there), at most 10 s. */
    public static void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        }
        ShadowLooper.idleMainLooper();
    }
}

/*
 * Runs the app from its launcher activity as a program. main starts a backend server, runs launch
 * through JUnitCore in the same JVM, prints any failure traces and exits with 0 on success or 1
 * otherwise. launch hands over the push token before the first activity is built. It then repeats
 * a cycle of idling the main looper, consuming the next started intent and building that activity,
 * for at most five hops. The last activity's visible, non-empty texts are printed.
 */
package br.com.evtetix.passenger.drivermachine.start;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import br.com.evtetix.passenger.drivermachine.TestBackend;
import standin.BackendServer;

/**
 * The start command (see README): the stand-in backend on port 8085, the push token handed to the
 * app as FCM would, then the app from its launcher under Robolectric, following the screens it
 * opens, and the screen that shows printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // Set before JUnitCore starts the Robolectric runner, which reads this property.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // The first argument, when given, is the port; a non-numeric value throws
        // NumberFormatException.
        BackendServer server = BackendServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
        System.out.println("stand-in backend: " + server.baseUrl());
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() {
        TestBackend.entregarTokenFcm();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(loadClass(launcher), launcher).setup().get();
        for (int hops = 0; hops < 5; hops++) {
            idle();
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            // No new intent means the current screen stays; the loop also ends after five hops.
            if (next == null) break;
            activity = Robolectric.buildActivity(loadClass(next), next).setup().get();
        }
        idle();
        System.out.println("screen: " + activity.getClass().getName());
        printTexts(activity.getWindow().getDecorView(), "  ");
    }

    static void idle() {
        // Twenty rounds of running the main looper and then sleeping 50 ms, about one second in
        // all, give background work time to post back. An interrupt ends the wait early.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(50); } catch (InterruptedException e) { return; }
        }
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> loadClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static void printTexts(View view, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children get the same indent, so the output is a flat list.
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i), indent);
        }
    }
}

package com.obvevia.loseweight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts screens as Android does, and runs the main thread.
 */
final class Screens {
    private Screens() {
    }

    /**
     * As on Android, an activity that finishes in onCreate is not started or resumed.
     */
    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        idle(0);
        return controller.get();
    }

    static <T extends Activity> T launch(Class<T> type) {
        return launch(type, null);
    }

    /**
     * Runs what the main thread has due within the given time, the clock moving on with it.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The class name of the activity that the given one started last, or null.
     */
    static String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }
}

package com.renvira.mobilegameengine;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import channel.MethodCall;
import channel.MethodChannel;

/**
 * Plays the Flutter app's Dart side: starts MainActivity as the host does, lets its 2-second billing start-up run,
 * sends the calls of the system property "calls" ("channel method key=value ...", separated by ';') and prints
 * each reply and the screen that a call opened. It is no test, and the plain test command does not run it:
 * mvn -B test -Dtest=FlutterHostExample -Dcalls="GetAndroidversion VersionChannel; INAPPSUB triggerInAppSub subscriptionID=lifetime_jun_2024"
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterHostExample {
    @Test
    public void run() {
        MainActivity activity = start();
        // An unset property gives one empty call, and the length check below skips it, as it does
        // a trailing ';'.
        for (String call : System.getProperty("calls", "").split(";")) {
            // The first word is the channel and the second the method. Every later word is one
            // argument.
            String[] words = call.trim().split("\\s+");
            if (words.length < 2) {
                continue;
            }
            Map<String, Object> arguments = new HashMap<>();
            for (int i = 2; i < words.length; i++) {
                // The limit of 2 keeps any '=' inside a value. A word without '=' gets the value
                // "".
                String[] keyAndValue = words[i].split("=", 2);
                arguments.put(keyAndValue[0], keyAndValue.length > 1 ? keyAndValue[1] : "");
            }
            System.out.println(call.trim() + " -> " + send(activity, words[0], words[1], arguments));
            // getNextStartedActivity removes the intent it returns, so each call reports only the
            // screen it started itself.
            Intent opened = shadowOf(activity).getNextStartedActivity();
            if (opened != null) {
                // An activity intent names a component, while a view intent such as the store page
                // carries only data.
                System.out.println("  opened " + (opened.getComponent() != null ? opened.getComponent().getClassName() : opened.getData()) + " " + opened.getExtras());
            }
        }
    }

    /** Starts MainActivity as the host does and lets its billing start-up run. */
    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Moving the main looper on 2 seconds lets the delayed billing start-up run before the
        // first call.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return activity;
    }

    /** Sends a call as the Dart side does; a screen's later answer lands in the same reply. */
    static Reply send(MainActivity activity, String channel, String method, Map<String, ?> arguments) {
        Reply reply = new Reply();
        // This reply object is the call's result, so an answer that a screen gives later fills the
        // same fields.
        activity.E().h().h().send(channel, new MethodCall(method, arguments), reply);
        return reply;
    }

    /** What the Dart side gets for a call. */
    static class Reply implements MethodChannel.Result {
        Object value;
        String error;
        boolean notImplemented;

        @Override
        public void b(Object result) {
            value = result;
        }

        @Override
        public void a(String errorCode, String errorMessage, Object errorDetails) {
            error = errorCode + ": " + errorMessage;
        }

        @Override
        public void c() {
            notImplemented = true;
        }

        @Override
        public String toString() {
            // Not implemented wins over an error, and an error wins over a value. A success with
            // null reads as "no reply".
            return notImplemented ? "not implemented" : error != null ? "error " + error : value != null ? "success " + value : "no reply";
        }
    }
}

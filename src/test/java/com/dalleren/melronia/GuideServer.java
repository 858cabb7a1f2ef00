/*
 * Runs a local Python guide server from stubs/server on a fixed port, points the app's SERVER_URL
 * at it and nulls the static instance field of three app singletons so the next test builds them
 * afresh. Call start before building any activity, and stop in teardown; the process handle is
 * static, so a later start reuses a live server but always redoes the reset. The await loop drives
 * Robolectric's paused main looper, because Volley answers on its own threads and delivers results
 * through main-thread tasks. awaitList and find then locate the filled list of the page shown in
 * the content frame.
 */
package com.dalleren.melronia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalleren.melronia.biz.ChannelRepository;
import com.dalleren.melronia.biz.ChannelStore;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import config.AppSettings;
import network.BillingManager;

/** Test helper: runs the guide-server stand-in from stubs/ on this machine and waits for Volley. */
final class GuideServer {

    /**
     * Read from the system property guide.port, falling back to 8766; the URL and the Python
     * script get the same value.
     */
    static final int PORT = Integer.getInteger("guide.port", 8766);
    /**
     * Shared by every test in the JVM; start checks isAlive, so a process that stop has ended is
     * replaced, never reused.
     */
    private static Process process;

    /** Starts the server (if not running) and forgets the app's singletons, as a new process would. */
    static void start() throws Exception {
        // Set before the singletons are cleared so that any instance built afterwards reads this
        // URL.
        AppSettings.SERVER_URL = "http://127.0.0.1:" + PORT + "/";
        for (Class<?> c : new Class<?>[]{ChannelRepository.class, ChannelStore.class, BillingManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            // Static field, so the target object is null; getDeclaredField throws
            // NoSuchFieldException if a class has no field named instance.
            f.set(null, null);
        }
        // The reset above runs even when the server is already up, which is how tests simulate a
        // new app process without restarting Python.
        if (process != null && process.isAlive()) {
            return;
        }
        process = new ProcessBuilder("python3", "stubs/server/guide_server.py", String.valueOf(PORT))
                .inheritIO().start();
        // Polls by opening a TCP connection up to 200 times with a 50 ms pause, about 10 s in all;
        // the first accepted connection ends the wait and try-with-resources closes it.
        for (int i = 0; i < 200; i++) {
            try (Socket ignored = new Socket("127.0.0.1", PORT)) {
                return;
            } catch (IOException e) {
                Thread.sleep(50);
            }
        }
        throw new IllegalStateException("guide server did not start");
    }

    static void stop() throws InterruptedException {
        if (process != null) {
            process.destroy();
            // Waiting for exit frees the port before a later start launches a new process.
            process.waitFor();
        }
    }

    /** Waits for the list of the page shown in the activity's content frame to be filled. */
    static ListView awaitList(Activity activity) throws InterruptedException {
        // Polls until the list has rows, then looks it up once more to return it.
        await(() -> pageList(activity) != null);
        return pageList(activity);
    }

    private static ListView pageList(Activity activity) {
        ViewGroup frame = activity.findViewById(R.id.content_frame);
        ListView list = frame == null ? null : find(frame, ListView.class);
        // A list without an adapter or with zero rows counts as not loaded yet, so waiting on an
        // empty page times out.
        return list != null && list.getAdapter() != null && list.getCount() > 0 ? list : null;
    }

    /**
     * Depth-first and pre-order: v itself is tested first, then each child in index order, and the
     * first match wins; null if none.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds: Volley answers from its own threads. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Fails after 15 s; each round runs every queued main-looper task, then sleeps 20 ms to
        // let the network threads progress.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the guide server");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}

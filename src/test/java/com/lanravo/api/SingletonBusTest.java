/*
 * Checks that SingletonBus delivers at once while running, holds events while paused, and releases
 * them in posting order on resume. It also checks that a post from a worker thread arrives on the
 * main looper thread. A registered Screen records each String event and the thread that delivered
 * it, so the test can assert both.
 */
package com.lanravo.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The screens' event bus: events are held while the bus is paused and delivered on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class SingletonBusTest {

    public static class Screen {
        final List<String> events = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();

        @Subscribe
        public void on(String event) {
            events.add(event);
            threads.add(Thread.currentThread());
        }
    }

    private final Screen screen = new Screen();

    @After
    public void tearDown() {
        // INSTANCE is shared by the whole process, so each test must leave it unpaused and without
        // this screen registered.
        SingletonBus.INSTANCE.setPaused(false);
        SingletonBus.INSTANCE.unregister(screen);
    }

    @Test
    public void eventsPostedWhilePausedArriveInOrderOnResume() throws Exception {
        SingletonBus.INSTANCE.register(screen);
        SingletonBus.INSTANCE.post("first");
        // A post from the main thread while the bus is running is delivered before post returns,
        // with no looper idling needed.
        assertEquals(Arrays.asList("first"), screen.events);

        SingletonBus.INSTANCE.setPaused(true);
        SingletonBus.INSTANCE.post("second");
        SingletonBus.INSTANCE.post("third");
        // Running the main looper's pending work shows that the paused events are held by the bus,
        // not just waiting in the looper queue.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("first"), screen.events);

        SingletonBus.INSTANCE.setPaused(false);
        // Unpausing delivers the two held events at once, in the order they were posted.
        assertEquals(Arrays.asList("first", "second", "third"), screen.events);

        // An event posted from another thread reaches the screen on the main thread.
        Thread worker = new Thread(() -> SingletonBus.INSTANCE.post("fourth"));
        worker.start();
        worker.join();
        // join makes sure the post has happened; idling is still needed because that delivery runs
        // as a message on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("first", "second", "third", "fourth"), screen.events);
        // Index 3 is the fourth event, the one posted from the worker thread.
        assertEquals(Looper.getMainLooper().getThread(), screen.threads.get(3));
    }
}

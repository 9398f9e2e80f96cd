/*
 * Tests EventDispatcher: delivery to all registered receivers or only to a named destination,
 * dropping receivers that were garbage collected, and the event queue kept by flush and read by
 * getEvent and peekEvent. Receiver records each event it gets, so counts show who was reached.
 */
package app.util;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.config.EventField;
import app.data.DbRow;
import app.data.EventReceiver;

@RunWith(RobolectricTestRunner.class)
public class EventDispatcherTest {

    /**
     * Collects every event delivered to it, in order.
     */
    static class Receiver implements EventReceiver {
        final List<DbRow> got = new ArrayList<>();

        @Override
        public void onEvent(DbRow event) {
            got.add(event);
        }
    }

    /**
     * Registering inside a separate method leaves no strong reference in the test's frame. Only
     * the WeakReference comes back, so the receiver can be collected.
     */
    static WeakReference<Receiver> registerAndForget() {
        Receiver gone = new Receiver();
        EventDispatcher.register(gone);
        return new WeakReference<>(gone);
    }

    @Test
    public void eventsReachEveryListenerOrOnlyTheirDestinationAndCollectedListenersAreDropped() {
        Receiver a = new Receiver();
        Receiver b = new Receiver();
        EventDispatcher.register(a);
        EventDispatcher.register(b);
        // Registering a a second time does not make it receive an event twice.
        EventDispatcher.register(a);
        EventDispatcher.sendEvent("ping", true);
        assertEquals(1, a.got.size());
        assertEquals(1, b.got.size());
        // With EventField.dest_pp naming b, only b gets the event; a's count stays at 1.
        EventDispatcher.sendEvent("ping", true, EventField.dest_pp, b);
        assertEquals(1, a.got.size());
        assertEquals(2, b.got.size());

        WeakReference<Receiver> gone = registerAndForget();
        // Runs the collector up to 50 times, stopping once the receiver is cleared. If it is never
        // cleared, the size check below can fail.
        for (int i = 0; i < 50 && gone.get() != null; i++) {
            System.gc();
        }
        EventDispatcher.sendEvent("ping", true);
        // After the collected receiver is gone, only a and b remain registered.
        assertEquals(2, EventDispatcher.listeners.size());
    }

    @Test
    public void flushReplacesTheRowOfTheSameKeysAndRowsAreFoundByTheirValues() {
        EventDispatcher.flush("fg_edit", true, "position", 1, EventField.executed, false);
        EventDispatcher.flush("other", true);
        EventDispatcher.flush("fg_edit", true, "position", 4, EventField.executed, false);
        // The second "fg_edit" flush replaces the first instead of adding to the queue, so two
        // rows remain.
        assertEquals(2, EventDispatcher.eventQueue.size());
        // getEvent picks the row whose values match, here returning position 4 from the replacing
        // flush.
        assertEquals(4, EventDispatcher.getEvent("fg_edit", true, EventField.executed, false).getInt("position"));

        // With no matching row, peekEvent gives null, while getEvent gives an empty row.
        assertNull(EventDispatcher.peekEvent("fg_edit", true, EventField.executed, true));
        assertTrue(EventDispatcher.getEvent("fg_edit", true, EventField.executed, true).isEmpty());
        EventDispatcher.getEvent("fg_edit", true).putValues(EventField.executed, true);
        // The row getEvent returns is the queued row itself, so putValues on it changes what
        // peekEvent finds.
        assertEquals(4, EventDispatcher.peekEvent("fg_edit", true, EventField.executed, true).getInt("position"));
    }
}

/*
 * Works as an in-process event bus. Receivers are held by WeakReference in a static list, and
 * every access to that list locks on the list itself. sendEvent packs alternating keys and values
 * into a DbRow. dispatchEvent then delivers the row either to the single receiver stored under
 * EventField.dest_pp or to every live registered receiver, pruning collected ones along the way.
 * Separately, eventQueue stores rows that flush replaces and getEvent and peekEvent look up
 * through RowLookup.
 */
package app.util;

import app.config.EventField;

import app.data.DbRow;
import app.data.DbRowList;
import app.data.EventReceiver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/** Dispatches events to registered listeners. */
public abstract class EventDispatcher {

    /** List of registered listeners. */
    public static List listeners = new ArrayList();

    /** Stored event rows. */
    public static final DbRowList eventQueue = new DbRowList();

    /**
     * Registers a new listener.
     *
     * @param listener Target listener. Ignored if null.
     */
    public static void register(EventReceiver listener) {
        if (listener == null) {
            return;
        }
        // isRegistered takes the same lock again inside this block; Java monitors are reentrant,
        // so this thread does not block itself.
        synchronized (listeners) {
            if (!isRegistered(listener)) {
                // A weak reference means registration does not keep the receiver alive; once it is
                // collected, its entry is removed during a later scan.
                listeners.add(new WeakReference(listener));
            }
        }
    }

    /**
     * Removes a listener, so that it receives no more events.
     *
     * @param listener Target listener.
     */
    public static void unregister(EventReceiver listener) {
        synchronized (listeners) {
            ListIterator listenerList = listeners.listIterator();
            while (listenerList.hasNext()) {
                // Compares by identity and removes every matching entry; passing null also removes
                // entries whose receiver has been collected.
                if (((WeakReference) listenerList.next()).get() == listener) {
                    listenerList.remove();
                }
            }
        }
    }

    /**
     * Check if the listener is already registered.
     *
     * @param listener Target listener. Null counts as registered.
     *
     * @return True if the listener is registered, false if it is not.
     */
    public static boolean isRegistered(EventReceiver listener) {
        if (listener == null) {
            // Treating null as registered keeps a null listener out of the list.
            return true;
        }
        boolean val = false;
        synchronized (listeners) {
            ListIterator listenerList = listeners.listIterator();
            while (listenerList.hasNext()) {
                WeakReference weakReference = (WeakReference) listenerList.next();
                EventReceiver currentListener = (EventReceiver) weakReference.get();
                if (currentListener != null && currentListener == listener) {
                    val = true;
                }
                // Remove for garbage collection
                if (currentListener == null) {
                    // Besides answering, each call prunes entries whose receiver has been
                    // collected.
                    listenerList.remove();
                }
            }
        }
        return val;
    }

    /**
     * Removes stored rows matching the given keys, then adds a row for them.
     *
     * @param keys Objects used as search keys.
     */
    public static void flush(Object... keys) {
        int index;
        // Removing a row shifts the rows after it, so the search restarts after each removal; it
        // ends once indexOf reports a negative index, meaning nothing matches any more.
        do {
            index = RowLookup.indexOf(eventQueue, keys);
            if (index >= 0) {
                eventQueue.removeRow(index);
            }
        } while (index >= 0);
        // Exactly one new row built from keys is appended after the old matches are gone.
        eventQueue.addRow(keys);
    }

    /**
     * Finds the row that matches the given keys.
     *
     * @param keys Objects used as search keys.
     * @return Found {@link DbRow} or empty instance if none found.
     */
    public static DbRow getEvent(Object... keys) {
        DbRow event = RowLookup.findRow(eventQueue, keys);
        // Never returns null, unlike peekEvent; a caller cannot tell an empty result from a stored
        // empty row.
        return event == null ? new DbRow() : event;
    }

    /**
     * Looks up the row that matches the given keys.
     *
     * @param keys Currently checked keys.
     * @return Stored {@link DbRow} mapped to key values.
     */
    public static DbRow peekEvent(Object... keys) {
        // Returns whatever findRow gives, which getEvent treats as possibly null.
        return RowLookup.findRow(eventQueue, keys);
    }

    /**
     * Sends event with parsed key-value pairs.
     *
     * @param keyValPairs Alternating keys and values.
     */
    public static void sendEvent(Object... keyValPairs) {
        DbRow parsed = new DbRow();
        int index = 0;
        int len = keyValPairs.length;
        // Decode key-value pairs
        for (; index <= len - 1; index += 2) {
            parsed.put(keyValPairs[index], keyValPairs[index + 1]);
        }
        dispatchMap(parsed);
    }

    /**
     * Dispatches event from key-value map.
     *
     * @param row Currently tracked parameters.
     */
    public static void dispatchMap(DbRow row) {
        if (row == null)
            return;
        dispatchEvent(row);
    }

    /**
     * Dispatch event to current listeners.
     *
     * @param event Target event. Ignored if null.
     */
    public static void dispatchEvent(DbRow event) {
        if (event == null) {
            return;
        }
        // Check if immediate listener is provided
        EventReceiver eventListener = (EventReceiver) event
                .getValue(EventField.dest_pp);
        // A targeted receiver gets the event outside the lock and need not be registered, and no
        // broadcast follows.
        if (eventListener != null) {
            // Send only for listener
            eventListener.onEvent(event);
            return;
        }
        // onEvent runs while the lock is held, so register and unregister calls from other threads
        // wait until delivery ends.
        synchronized (listeners) {
            // Send for all listeners
            ListIterator listenerList = listeners.listIterator();
            while (listenerList.hasNext()) {
                WeakReference weakReference = (WeakReference) listenerList.next();
                EventReceiver currentListener = (EventReceiver) weakReference.get();
                if (currentListener != null) {
                    currentListener.onEvent(event);
                } else {
                    // Remove for garbage collection
                    listenerList.remove();
                }
            }
        }
    }

}

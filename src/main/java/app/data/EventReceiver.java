package app.data;

/** Receives the events that EventDispatcher sends. */
public interface EventReceiver {

    void onEvent(DbRow event);
}

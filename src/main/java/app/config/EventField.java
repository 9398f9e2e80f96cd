/*
 * Names the keys of event rows; EventDispatcher.dispatchEvent reads dest_pp to pick a single
 * receiver.
 */
package app.config;

/**
 * Field keys used in events.
 */
public enum EventField {

    executed,

    back_pushed,

    time_id,

    /** Key of the single receiver an event is sent to */
    dest_pp,

    envl_mm,

    proj_mm,

}

/*
 * Names the extras and result values exchanged between components.
 */
package app.config;

/**
 * Keys for extras and results passed between components.
 */
public enum ExtraKey {

    new_data_tag,

    request_code,

    result_code,

    intent,

}

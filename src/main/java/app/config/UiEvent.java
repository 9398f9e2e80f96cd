/*
 * Names the UI events, such as back clicks.
 */
package app.config;

/**
 * UI event keys.
 */
public enum UiEvent {

    back_click,

    ad_visi__set,

}

/*
 * Holds one chosen tag key and value in public mutable fields that the JSON reader fills.
 */
package te2.io.userpreferences.models;

/**
 * A value the user has chosen for a screen tag, as the screen flow returns it. A plain class so
 * that Moshi's class adapter reads it inside the generated ScreenTag adapter.
 */
public class ScreenUserTag {
    public String tagKey;
    public String tagValue;
}

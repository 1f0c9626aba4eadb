/*
 * Carries one tag to post in public final fields set once by the constructor; any of them may be
 * null.
 */
package te2.io.userpreferences.models;

/**
 * A tag the app posts for the user: the question's key, the chosen value (null: none chosen), a
 * level and the venue. A plain class so that Moshi's class adapter writes it.
 */
public class UserTag {
    public final String tagKey;
    public final String tagValue;
    public final String userTagLevel;
    public final String venueId;

    /**
     * PreferencesSignUpViewModel always passes a null userTagLevel.
     */
    public UserTag(String tagKey, String tagValue, String userTagLevel, String venueId) {
        this.tagKey = tagKey;
        this.tagValue = tagValue;
        this.userTagLevel = userTagLevel;
        this.venueId = venueId;
    }
}

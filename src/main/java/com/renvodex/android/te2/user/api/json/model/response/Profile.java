/*
 * Read from MeResponse.profile. Each field is an object holding its string in value, so either the
 * field or its value can be null.
 */
package com.renvodex.android.te2.user.api.json.model.response;

/**
 * The profile fields of a MeResponse; each field wraps its value.
 */
public class Profile {
    public Field uuid;
    public Field firstName;
    public Field lastName;
    public Field email;
    public Field birthMonth;
    public Field birthDayOfMonth;
    public Field phoneNumber;
    public Field favoriteStoreId;
    public Field dateOfBirth;

    public static class Field {
        public String value;
    }
}

/*
 * Sent as the body of updatePassword, while the account id travels separately as a query
 * parameter.
 */
package com.renvodex.android.te2.user.api.json.model.request;

/**
 * A password change (existing and new credential) or a reset (one-time code and new credential).
 */
public class PasswordRequest {
    public String existingCredential;
    public String newCredential;
    public String otp;
}

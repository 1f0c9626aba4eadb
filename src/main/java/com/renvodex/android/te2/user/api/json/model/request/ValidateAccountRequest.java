/*
 * Body of validateAccount; the account id travels as a query parameter.
 */
package com.renvodex.android.te2.user.api.json.model.request;

/**
 * The one-time code that validates an account.
 */
public class ValidateAccountRequest {
    public String otp;
}

/*
 * Body sent by createAccountAsync; each public field becomes a body property, and fields left
 * unset stay null.
 */
package com.renvodex.android.te2.user.api.json.model.request;

import com.renvodex.android.te2.user.api.json.model.CredentialType;

/**
 * A new account: its id (the email), credential and profile.
 */
public class CreateAccountRequest {
    public String accountId;
    public String credential;
    public CredentialType credentialType;
    public UpdateUserRequest profile;
    public String dateOfBirth;
}

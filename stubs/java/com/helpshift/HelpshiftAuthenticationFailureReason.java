package com.helpshift;

/** Stand-in for the Helpshift SDK's reason why a user's authentication was refused. */
public enum HelpshiftAuthenticationFailureReason {
    REASON_AUTH_TOKEN_NOT_PROVIDED,
    REASON_INVALID_AUTH_TOKEN
}
